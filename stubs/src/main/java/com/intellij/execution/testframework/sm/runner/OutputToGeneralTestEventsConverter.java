// Stand-in for the host IDE's platform: turns a test process's output (service messages) into test events for a processor.
package com.intellij.execution.testframework.sm.runner;

public class OutputToGeneralTestEventsConverter {
  private final String myTestFrameworkName;
  private GeneralTestEventsProcessor myProcessor;

  public OutputToGeneralTestEventsConverter(String testFrameworkName, boolean stdinEnabled) {
    myTestFrameworkName = testFrameworkName;
  }

  public String getTestFrameworkName() { return myTestFrameworkName; }

  public void setProcessor(GeneralTestEventsProcessor processor) { myProcessor = processor; }

  public GeneralTestEventsProcessor getProcessor() { return myProcessor; }
}
