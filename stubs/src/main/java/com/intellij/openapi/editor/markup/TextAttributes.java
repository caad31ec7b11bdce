// Stand-in for the host IDE's platform: how text looks: colors and font type.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

public class TextAttributes {
  public static final TextAttributes ERASE_MARKER = new TextAttributes();
  private Color myForegroundColor;
  private Color myBackgroundColor;
  private Color myEffectColor;
  private EffectType myEffectType;
  private int myFontType = Font.PLAIN;

  public TextAttributes() { }

  public TextAttributes(Color foreground, Color background, Color effectColor, EffectType effectType, int fontType) {
    myForegroundColor = foreground;
    myBackgroundColor = background;
    myEffectColor = effectColor;
    myEffectType = effectType;
    myFontType = fontType;
  }

  public Color getForegroundColor() { return myForegroundColor; }
  public void setForegroundColor(Color color) { myForegroundColor = color; }
  public Color getBackgroundColor() { return myBackgroundColor; }
  public void setBackgroundColor(Color color) { myBackgroundColor = color; }
  public Color getEffectColor() { return myEffectColor; }
  public void setEffectColor(Color color) { myEffectColor = color; }
  public EffectType getEffectType() { return myEffectType; }
  public void setEffectType(EffectType effectType) { myEffectType = effectType; }
  public int getFontType() { return myFontType; }
  public void setFontType(int type) { myFontType = type; }
}
