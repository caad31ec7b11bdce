// Stand-in for the host IDE's platform: console properties that make their own converter of the test process's output.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;

public interface SMCustomMessagesParsing {
  OutputToGeneralTestEventsConverter createTestEventsConverter(String testFrameworkName, TestConsoleProperties consoleProperties);
}
