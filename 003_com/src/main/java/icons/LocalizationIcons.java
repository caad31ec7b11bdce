/*
 * Loads icons once, at class initialization, resolving each path against this class's resources.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class LocalizationIcons {

  private static Icon load(String path) {
    return IconLoader.getIcon(path, LocalizationIcons.class);
  }

  public static final Icon I18n = load("/icons/com/jetbrains/localization/i18n.svg");
}
