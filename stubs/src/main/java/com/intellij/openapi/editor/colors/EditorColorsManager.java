// Stand-in for the host IDE's platform: the editor colour schemes, with only the members the parts call. It holds one plain light
// scheme (black monospaced text on white), used for the current UI theme.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.awt.Font;

public class EditorColorsManager {
  private static final EditorColorsManager ourInstance = new EditorColorsManager();

  /** Where the change of the global scheme is published. */
  public static final com.intellij.util.messages.Topic<Listener> TOPIC =
    com.intellij.util.messages.Topic.create("EditorColorsListener", Listener.class);

  /** Told when the global colour scheme changes. */
  public interface Listener {
    void globalSchemeChange(EditorColorsScheme scheme);
  }

  private final EditorColorsScheme myScheme = new EditorColorsScheme() {
    private final Font myFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);

    @Override
    public Font getFont(EditorFontType type) {
      return myFont.deriveFont(type.getStyle());
    }

    @Override
    public Color getDefaultForeground() {
      return Color.BLACK;
    }

    @Override
    public Color getDefaultBackground() {
      return Color.WHITE;
    }
  };

  public static EditorColorsManager getInstance() {
    return ourInstance;
  }

  public EditorColorsScheme getGlobalScheme() {
    return myScheme;
  }

  public EditorColorsScheme getSchemeForCurrentUITheme() {
    return myScheme;
  }
}
