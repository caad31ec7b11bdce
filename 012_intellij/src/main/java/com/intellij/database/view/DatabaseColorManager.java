package com.intellij.database.view;

import com.intellij.database.psi.DbElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colours assigned to database elements (a data source, a schema...) of a project, by name (a file colour's name or a hex
 * colour); an element without a colour of its own has its parent's. Kept for the session of the project.
 */
public final class DatabaseColorManager {
  private static final Key<Map<String, String>> COLORS = Key.create("DatabaseColorManager.COLORS");

  private DatabaseColorManager() {
  }

  private static Map<String, String> colors(@NotNull Project project) {
    // The map is made on first use and kept in the project's user data.
    Map<String, String> colors = project.getUserData(COLORS);
    if (colors == null) {
      colors = new ConcurrentHashMap<>();
      project.putUserData(COLORS, colors);
    }
    return colors;
  }

  /** The element's key: its data source's id, then the names down to it. */
  private static String keyOf(@NotNull DbElement element) {
    StringBuilder key = new StringBuilder();
    for (DbElement e = element; e != null; e = e.getDasParent()) {
      // The walk stops at the data source, so names above it are not in the key. An element with
      // no data source among its parents gets a key of its names alone.
      if (e == element.getDataSource()) {
        key.insert(0, element.getDataSource().getUniqueId());
        break;
      }
      // For example, table t in schema s of a data source with id ds1 gives "ds1/s/t".
      key.insert(0, "/" + e.getName());
    }
    return key.toString();
  }

  /** The element's colour, else its nearest parent's (inherited tells which). */
  @Nullable
  public static String getColorName(@NotNull DbElement element, @NotNull Ref<Boolean> inherited) {
    Map<String, String> colors = colors(element.getProject());
    // This tells whether the colour found came from a parent. It is reset to false when no colour
    // is found at all.
    inherited.set(false);
    for (DbElement e = element; e != null; e = e.getDasParent()) {
      String color = colors.get(keyOf(e));
      if (color != null) return color;
      // It is set before moving up, so any colour found after this point belongs to a parent.
      inherited.set(true);
      // The data source is the last level looked at; parents above it are not checked.
      if (e == element.getDataSource()) break;
    }
    inherited.set(false);
    return null;
  }

  /** Gives the element the colour (null: none), and its children too when recursive (they lose their own). */
  public static void setColorName(@NotNull DbElement element, @Nullable String colorName, boolean recursive, boolean notify) {
    Map<String, String> colors = colors(element.getProject());
    String key = keyOf(element);
    // The trailing slash keeps the colours of siblings whose names merely start alike, such as s
    // and s2.
    if (recursive) colors.keySet().removeIf(k -> k.startsWith(key + "/"));
    // Null removes the element's own colour, so it inherits again.
    if (colorName == null) colors.remove(key);
    else colors.put(key, colorName);
  }
}
