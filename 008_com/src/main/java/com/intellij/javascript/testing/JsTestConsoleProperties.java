/*
 * Sets up console properties for JavaScript test runs that gather stack-trace filters and feed
 * them to failed-line tracking. The constructor starts with an empty composite filter for the run
 * configuration's project, and callers add filters to it. The events converter made by
 * createTestEventsConverter holds the same filter object and, once it receives a processor,
 * registers the processor and filter with JSTestFailedLineManager. getErrorNavigatable then asks
 * that manager for the failed line of a test location.
 */
package com.intellij.javascript.testing;

import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.filters.CompositeFilter;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsTestConsoleProperties extends SMTRunnerConsoleProperties implements SMCustomMessagesParsing {

  /**
   * One object shared by reference with every JSTestEventsConverter built from these properties,
   * so filters added after the converter exists still reach it.
   */
  private final CompositeFilter myStackTraceFilter;

  public JsTestConsoleProperties(@NotNull RunConfiguration config, @NotNull String testFrameworkName, @NotNull Executor executor) {
    super(config, testFrameworkName, executor);
    myStackTraceFilter = new CompositeFilter(config.getProject());
  }

  public void addStackTraceFilter(@NotNull Filter filter) {
    myStackTraceFilter.addFilter(filter);
  }

  @NotNull
  public List<Filter> getStackTrackFilters() {
    return myStackTraceFilter.getFilters();
  }

  @Nullable
  public Navigatable getErrorNavigatable(@NotNull Location<?> location, @NotNull String stacktrace) {
    // With no filter added, no failed-line lookup is attempted and the result is null.
    if (myStackTraceFilter.isEmpty()) {
      return null;
    }
    JSTestFailedLineManager testFailedLineManager = JSTestFailedLineManager.getInstance(getProject());
    JSTestFailedLineManager.ResolveResult result = testFailedLineManager.findFailedLineForTest(location.getPsiElement());
    return result != null ? result.getDescriptor() : null;
  }

  @Override
  public OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                                      @NotNull TestConsoleProperties consoleProperties) {
    // The cast expects these same properties class; any other TestConsoleProperties subtype throws
    // ClassCastException here.
    return new JSTestEventsConverter((JsTestConsoleProperties)consoleProperties);
  }

  public static class JSTestEventsConverter extends OutputToGeneralTestEventsConverter {
    private final Project myProject;
    private final Filter myStackTraceFilter;

    protected JSTestEventsConverter(@NotNull JsTestConsoleProperties consoleProperties) {
      super(consoleProperties.getTestFrameworkName(), consoleProperties.isEditable());
      myProject = consoleProperties.getProject();
      myStackTraceFilter = consoleProperties.myStackTraceFilter;
    }

    @SuppressWarnings("unused")
    @Deprecated
    public JSTestEventsConverter(String testFrameworkName, boolean stdinEnabled) {
      super(testFrameworkName, stdinEnabled);
      // Left null, so setProcessor below never registers with the failed-line manager for
      // converters built this way.
      myProject = null;
      myStackTraceFilter = null;
    }

    @Override
    public void setProcessor(@Nullable GeneralTestEventsProcessor processor) {
      // Registration needs a processor, a project and a filter; the super call still runs in every
      // case, including a null processor.
      if (processor != null && myProject != null && myStackTraceFilter != null) {
        JSTestFailedLineManager.getInstance(myProject).onTestConfigurationStarted(processor, myStackTraceFilter);
      }
      super.setProcessor(processor);
    }
  }
}
