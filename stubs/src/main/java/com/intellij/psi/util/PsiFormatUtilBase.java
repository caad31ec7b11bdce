// Stand-in for the host IDE's platform: the option flags of an element's one-line presentation and the helper its formatters share.
package com.intellij.psi.util;

public class PsiFormatUtilBase {
  public static final int SHOW_NAME = 0x0001;
  public static final int SHOW_TYPE = 0x0002;
  public static final int TYPE_AFTER = 0x0004;
  public static final int SHOW_PARAMETERS = 0x0080;
  public static final int MAX_PARAMS_TO_SHOW = 7;

  /** Adds a space unless the text is empty or ends with one. */
  public static void appendSpaceIfNeeded(StringBuilder buffer) {
    if (buffer.length() != 0 && !Character.isSpaceChar(buffer.charAt(buffer.length() - 1))) buffer.append(' ');
  }
}
