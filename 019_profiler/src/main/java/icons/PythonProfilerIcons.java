package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * The profiler's icons, loaded from this part's resources.
 */
public final class PythonProfilerIcons {
  /**
   * There are no instances: the class only holds static icons.
   */
  private PythonProfilerIcons() {
  }

  private static Icon load(String path) {
    // The path is looked up among the resources of this class.
    return IconLoader.getIcon(path, PythonProfilerIcons.class);
  }

  /** A profiling snapshot: the action opening one and the editor tab of the results. */
  public static final Icon Open_PYHeapSnapshot = load("/icons/com/jetbrains/python/profiler/openPYHeapSnapshot.svg");
}
