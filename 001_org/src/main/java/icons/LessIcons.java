/*
 * Loads the LESS plugin's SVG icons once, when the class is initialized, from resource paths
 * resolved against this class.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class LessIcons {
  private static Icon load(String path) {
    return IconLoader.getIcon(path, LessIcons.class);
  }

  public static final Icon Less = load("/org/jetbrains/plugins/less/less.svg");
  public static final Icon Mixin = load("/org/jetbrains/plugins/less/mixin.svg");
}
