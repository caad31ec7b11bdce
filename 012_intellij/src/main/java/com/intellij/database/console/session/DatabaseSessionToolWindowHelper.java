package com.intellij.database.console.session;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tool window the database sessions' views are shown in (one per project, registered when first asked for); the projects whose
 * window state is tracked are the ones whose window was asked for and whose last session view has not closed.
 */
public final class DatabaseSessionToolWindowHelper {
  public static final DatabaseSessionToolWindowHelper INSTANCE = new DatabaseSessionToolWindowHelper();
  private static final String TOOL_WINDOW_ID = "Database Console";
  /**
   * A concurrent key set, so adding and removing need no lock.
   */
  private static final Set<Project> ourTracked = ConcurrentHashMap.newKeySet();

  private DatabaseSessionToolWindowHelper() {
  }

  public @NotNull String getToolWindowId() {
    return TOOL_WINDOW_ID;
  }

  public @Nullable ToolWindow getToolWindow(@NotNull Project project) {
    // A disposed project gets no window and is not tracked.
    if (project.isDisposed()) return null;
    ToolWindowManager manager = ToolWindowManager.getInstance(project);
    ToolWindow window = manager.getToolWindow(TOOL_WINDOW_ID);
    // The window is registered only on the first call for the project; later calls find it by the
    // id.
    if (window == null) window = manager.registerToolWindow(TOOL_WINDOW_ID, true);
    // Tracked again on every call; the set ignores duplicates.
    ourTracked.add(project);
    return window;
  }

  public static void stopTrackToolWindowState(@NotNull Project project) {
    ourTracked.remove(project);
  }
}
