package com.intellij.lang.javascript.inspections;

/**
 * The unused global symbol check's options: whether unused object literal properties and unused assignments of members
 * ("a.b = ...") are reported.
 */
public class JSUnusedGlobalSymbolsInspection {
  /**
   * Both reports are on unless turned off.
   */
  public boolean myReportUnusedProperties = true;
  public boolean myReportUnusedDefinitions = true;
}
