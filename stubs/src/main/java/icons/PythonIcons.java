// Stand-in for the IDE's Python plug-in: its icons, blank placeholders of 16x16.
package icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class PythonIcons {
  private PythonIcons() { }

  public static final class Python {
    public static final Icon Python = EmptyIcon.create(16);
    public static final Icon Ssh = EmptyIcon.create(16);
    public static final Icon Vagrant = EmptyIcon.create(16);
    public static final Icon IpythonNotebook = EmptyIcon.create(16);
  }
}
