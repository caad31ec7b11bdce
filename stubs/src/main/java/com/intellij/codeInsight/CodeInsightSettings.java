// Stand-in for the host IDE's platform: the editor's smart-key settings (the application's one set).
package com.intellij.codeInsight;

public class CodeInsightSettings {
  private static final CodeInsightSettings ourInstance = new CodeInsightSettings();

  /** Typing an opening bracket inserts its closing one. */
  public boolean AUTOINSERT_PAIR_BRACKET = true;

  public static CodeInsightSettings getInstance() { return ourInstance; }
}
