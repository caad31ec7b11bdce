package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import org.jetbrains.annotations.NotNull;

/**
 * The tool window of the data sources' object sources (the {@code dbsrc} files): it is there while the project has data sources.
 */
public final class DbSrcToolWindowFactory {
  public static final String ID = "DB Sources";

  private DbSrcToolWindowFactory() {
  }

  /**
   * Shows or hides the tool window (where the project has one) as the project has data sources or not.
   */
  public static void updateAvailability(@NotNull Project project) {
    ToolWindowManager manager = ToolWindowManager.getInstance(project);
    // A project without a tool window manager, or without this window registered, is left alone.
    ToolWindow window = manager == null ? null : manager.getToolWindow(ID);
    if (window == null) return;
    boolean available = !DbPsiFacade.getInstance(project).getDataSources().isEmpty();
    // Availability is set only when it changes.
    if (window.isAvailable() != available) window.setAvailable(available);
  }
}
