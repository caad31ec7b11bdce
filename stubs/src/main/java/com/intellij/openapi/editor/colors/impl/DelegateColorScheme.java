// Stand-in for the host IDE's platform: a colour scheme taking all from another, with its own font size.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public class DelegateColorScheme implements EditorColorsScheme {
  private final EditorColorsScheme myDelegate;
  private int myFontSize = -1;

  public DelegateColorScheme(EditorColorsScheme delegate) {
    myDelegate = delegate;
  }

  public EditorColorsScheme getDelegate() { return myDelegate; }

  /**
   * Kept in this scheme only; the platform's passes it to the delegate.
   */
  public void setEditorFontSize(int fontSize) { myFontSize = fontSize; }

  @Override
  public Font getFont(EditorFontType type) {
    Font font = myDelegate.getFont(type);
    return myFontSize > 0 ? font.deriveFont((float)myFontSize) : font;
  }

  @Override public Color getDefaultForeground() { return myDelegate.getDefaultForeground(); }
  @Override public Color getDefaultBackground() { return myDelegate.getDefaultBackground(); }
  @Override public TextAttributes getAttributes(TextAttributesKey key) { return myDelegate.getAttributes(key); }
}
