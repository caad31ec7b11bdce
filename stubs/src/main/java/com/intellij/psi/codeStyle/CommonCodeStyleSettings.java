// Stand-in for the host IDE's platform: the code style options every language has, with only the members the parts read.
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings {
  private final IndentOptions myIndentOptions = new IndentOptions();
  public int KEEP_BLANK_LINES_IN_CODE = 2;

  public IndentOptions getIndentOptions() { return myIndentOptions; }

  public static class IndentOptions {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
  }
}
