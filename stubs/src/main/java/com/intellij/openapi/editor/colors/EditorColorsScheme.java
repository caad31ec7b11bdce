// Stand-in for the host IDE's platform: an editor colour scheme, with only the members the parts call.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.awt.Font;

public interface EditorColorsScheme {
  Font getFont(EditorFontType type);

  Color getDefaultForeground();

  Color getDefaultBackground();
}
