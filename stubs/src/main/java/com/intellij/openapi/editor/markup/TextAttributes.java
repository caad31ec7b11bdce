// Stand-in for the host IDE's platform: the colours and font style text is shown with.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

public class TextAttributes {
  private Color myForegroundColor;
  private Color myBackgroundColor;
  private Color myEffectColor;
  private EffectType myEffectType;
  private int myFontType;

  public TextAttributes() { this(null, null, null, null, Font.PLAIN); }

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
    myForegroundColor = foregroundColor;
    myBackgroundColor = backgroundColor;
    myEffectColor = effectColor;
    myEffectType = effectType;
    myFontType = fontType;
  }

  public Color getForegroundColor() { return myForegroundColor; }
  public void setForegroundColor(Color color) { myForegroundColor = color; }
  public Color getBackgroundColor() { return myBackgroundColor; }
  public void setBackgroundColor(Color color) { myBackgroundColor = color; }
  public Color getEffectColor() { return myEffectColor; }
  public EffectType getEffectType() { return myEffectType; }
  public int getFontType() { return myFontType; }
}
