// Stand-in for the host IDE's platform: an editor colour scheme, with only the members the parts call.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.awt.Font;

public interface EditorColorsScheme {
  Font getFont(EditorFontType type);

  Color getDefaultForeground();

  Color getDefaultBackground();

  default int getConsoleFontSize() { return getFont(EditorFontType.CONSOLE_PLAIN).getSize(); }

  default float getConsoleLineSpacing() { return 1.2f; }

  default int getEditorFontSize() { return getFont(EditorFontType.PLAIN).getSize(); }

  /** The attributes the scheme gives the key: those of the key's fallback chain; none set when the scheme has none for it. */
  default com.intellij.openapi.editor.markup.TextAttributes getAttributes(TextAttributesKey key) { return new com.intellij.openapi.editor.markup.TextAttributes(); }
}
