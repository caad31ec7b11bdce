/*
 * Loads the Sass plugin's mixin and Sass file icons once, from class-path resources relative to
 * this class.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class SassIcons {
  private static Icon load(String path) {
    return IconLoader.getIcon(path, SassIcons.class);
  }

  public static final Icon Mixin = load("/org/jetbrains/plugins/sass/mixin.svg");
  public static final Icon Sass = load("/org/jetbrains/plugins/sass/sass.svg");
}
