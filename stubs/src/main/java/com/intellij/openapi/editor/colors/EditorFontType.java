// Stand-in for the host IDE's platform: the editor font styles, with only the members the parts call.
package com.intellij.openapi.editor.colors;

import java.awt.Font;

public enum EditorFontType {
  PLAIN(Font.PLAIN),
  BOLD(Font.BOLD),
  CONSOLE_PLAIN(Font.PLAIN);

  private final int myStyle;

  EditorFontType(int style) {
    myStyle = style;
  }

  /** The java.awt.Font style of this type. */
  public int getStyle() {
    return myStyle;
  }
}
