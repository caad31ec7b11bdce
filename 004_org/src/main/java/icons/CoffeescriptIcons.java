package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class CoffeescriptIcons {
  private static Icon load(final String path) {
    return IconLoader.getIcon(path, CoffeescriptIcons.class); // the second parameter is used for finding the path
  }

  /**
   * Icons are loaded once, when the class is first used; the paths are resolved against the
   * resources visible to this class.
   */
  public static final Icon Coffeescript = load("/org/bralarex/images/coffeescript.svg");
  public static final Icon Coffeescript_filetype = load("/org/bralarex/images/coffeescript_filetype.svg");
}
