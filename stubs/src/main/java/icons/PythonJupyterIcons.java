// Stand-in for the IDE's Python plug-in: the icons of its Jupyter support, blank placeholders of 16x16.
package icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class PythonJupyterIcons {
  private PythonJupyterIcons() { }

  public static final Icon StatusBarJupyter = EmptyIcon.create(16);
  public static final Icon ToolWindowJupyter = EmptyIcon.create(13);
}
