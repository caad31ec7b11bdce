// Stand-in for the host IDE's platform: receives a test run's events (suites and tests started, finished, failed).
package com.intellij.execution.testframework.sm.runner;

public abstract class GeneralTestEventsProcessor {
}
