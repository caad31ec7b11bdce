// Stand-in for the host IDE's platform: the console properties of a test run whose tree comes from the test framework's messages.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;

public class SMTRunnerConsoleProperties extends TestConsoleProperties {
  private final String myTestFrameworkName;

  public SMTRunnerConsoleProperties(RunConfiguration configuration, String testFrameworkName, Executor executor) {
    super(configuration, executor);
    myTestFrameworkName = testFrameworkName;
  }

  public String getTestFrameworkName() { return myTestFrameworkName; }
}
