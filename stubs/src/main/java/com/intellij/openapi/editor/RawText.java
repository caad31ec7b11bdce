// Stand-in for the host IDE's platform: the text as it was in the editor it was copied from (before a copy processor changed it).
package com.intellij.openapi.editor;

public class RawText {
  public String rawText;

  public RawText(String rawText) {
    this.rawText = rawText;
  }
}
