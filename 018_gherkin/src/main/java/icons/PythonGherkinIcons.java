package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icons of the behave and lettuce run configuration types.
 */
public final class PythonGherkinIcons {
  private PythonGherkinIcons() {
  }

  /**
   * The leading slash makes the path absolute on the class path of this class's loader.
   */
  public static final Icon Behave = IconLoader.getIcon("/icons/behave.png", PythonGherkinIcons.class);
  public static final Icon Lettuce = IconLoader.getIcon("/icons/lettuce.png", PythonGherkinIcons.class);
}
