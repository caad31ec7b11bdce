// Stand-in for the host IDE's platform: a project's tool windows (kept with the project), which can also be hidden by id.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.impl.ToolWindowImpl;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.SwingUtilities;

public class ToolWindowManagerEx extends ToolWindowManager {
  private static final Key<ToolWindowManagerEx> KEY = Key.create("ToolWindowManagerEx");

  private final Map<String, ToolWindowImpl> myToolWindows = new LinkedHashMap<>();

  public static ToolWindowManagerEx getInstanceEx(Project project) {
    synchronized (project) {
      ToolWindowManagerEx manager = project.getUserData(KEY);
      if (manager == null) project.putUserData(KEY, manager = new ToolWindowManagerEx());
      return manager;
    }
  }

  @Override
  public synchronized ToolWindow registerToolWindow(String id, boolean canCloseContent) {
    // An id registered twice gives back the first window here; the platform throws instead.
    return myToolWindows.computeIfAbsent(id, key -> new ToolWindowImpl(key, canCloseContent));
  }

  @Override
  public synchronized ToolWindow getToolWindow(String id) {
    return myToolWindows.get(id);
  }

  @Override
  public synchronized String[] getToolWindowIds() {
    return myToolWindows.keySet().toArray(new String[0]);
  }

  @Override
  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public void hideToolWindow(String id, boolean hideSide) {
    ToolWindow toolWindow = getToolWindow(id);
    if (toolWindow != null) toolWindow.hide(null);
  }
}
