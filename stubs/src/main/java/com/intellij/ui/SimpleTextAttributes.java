// Stand-in for the host IDE's platform: style and colour of a text fragment (none are modelled), with only the members the parts call.
package com.intellij.ui;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = java.awt.Font.PLAIN;
  public static final int STYLE_BOLD = java.awt.Font.BOLD;
  public static final int STYLE_ITALIC = java.awt.Font.ITALIC;
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes();
  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, java.awt.Color.RED);
  /**
   * Plain with no colour in this stub, unlike the platform, whose link attributes are underlined
   * and coloured as a link.
   */
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes();
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, java.awt.Color.GRAY);
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, java.awt.Color.GRAY);

  private final int myStyle;
  private final java.awt.Color myFgColor;

  public SimpleTextAttributes() { this(STYLE_PLAIN, null); }

  public SimpleTextAttributes(int style, java.awt.Color fgColor) {
    myStyle = style;
    myFgColor = fgColor;
  }

  /** The font style (Font.PLAIN, BOLD, ITALIC) of the text. */
  public int getFontStyle() { return myStyle; }

  public com.intellij.openapi.editor.markup.TextAttributes toTextAttributes() {
    return new com.intellij.openapi.editor.markup.TextAttributes(myFgColor, null, null, null, myStyle);
  }

  /** The text's colour, or null for the component's. */
  public java.awt.Color getFgColor() { return myFgColor; }
}
