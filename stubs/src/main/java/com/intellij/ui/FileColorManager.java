// Stand-in for the host IDE's platform: the project's named colours of files (the standard ones).
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileColorManager {
  private static final Map<String, Color> COLORS = new LinkedHashMap<>();
  static {
    COLORS.put("Blue", new Color(0xEAF6FF));
    COLORS.put("Green", new Color(0xEFFAE7));
    COLORS.put("Orange", new Color(0xF6E9DC));
    COLORS.put("Rose", new Color(0xF2DCDA));
    COLORS.put("Violet", new Color(0xE6E0F1));
    COLORS.put("Yellow", new Color(0xFFFFE4));
    COLORS.put("Gray", new Color(0xF5F5F5));
  }

  private static final FileColorManager INSTANCE = new FileColorManager();

  /**
   * Ignores the project here; the platform keeps one per project.
   */
  public static FileColorManager getInstance(Project project) { return INSTANCE; }

  public Collection<String> getColorNames() { return COLORS.keySet(); }

  /** The colour of the name (null: no colour of that name). */
  public Color getColor(String name) { return COLORS.get(name); }
}
