package org.bralarex.codeinsight.inspections;

/** The groups CoffeeScript's inspections are shown under (below "CoffeeScript"). */
public final class CoffeeScriptInspectionGroupNames {
  /**
   * Shown below "CoffeeScript"; this text does not go through CsBundle.
   */
  public static final String GENERAL_NAME = "General";

  private CoffeeScriptInspectionGroupNames() {
  }
}
