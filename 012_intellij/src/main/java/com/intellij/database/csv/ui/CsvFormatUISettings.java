package com.intellij.database.csv.ui;

/**
 * How a UI of CSV formats is set up; the default one shows the formats' list and the editor of the selected format.
 */
public final class CsvFormatUISettings {
  /**
   * The only instance; the private constructor allows no other.
   */
  public static final CsvFormatUISettings DEFAULT = new CsvFormatUISettings();

  private CsvFormatUISettings() {
  }
}
