// Stand-in for the host IDE's platform: the code style options every language has, with only the members the parts read.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

public class CommonCodeStyleSettings {
  private final Language myLanguage;
  private final IndentOptions myIndentOptions = new IndentOptions();
  public int KEEP_BLANK_LINES_IN_CODE = 2;
  public int BLANK_LINES_AROUND_CLASS = 1;
  public boolean SPACE_BEFORE_METHOD_LBRACE = true;
  public boolean SPACE_AFTER_COLON = true;
  public boolean SPACE_BEFORE_COLON = false;
  public boolean SPACE_AFTER_COMMA = true;
  public boolean KEEP_LINE_BREAKS = true;

  public CommonCodeStyleSettings(Language language) { myLanguage = language; }

  public Language getLanguage() { return myLanguage; }
  public IndentOptions getIndentOptions() { return myIndentOptions; }

  public static class IndentOptions {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER = false;
  }
}
