package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The TypeScript tool window of a project: where the service's errors are listed.
 */
public final class TypeScriptToolWindowProvider {
  private static final Key<JSLanguageServiceToolWindowManager> TOOL_WINDOW = Key.create("typescript.tool.window");

  private TypeScriptToolWindowProvider() {
  }

  @Nullable
  public static JSLanguageServiceToolWindowManager getToolWindow(@NotNull Project project) {
    // A disposed project gets null rather than a new manager stored on it.
    if (project.isDisposed()) return null;
    // A lock on the shared key keeps two threads from each creating a manager, so a project has
    // one manager only.
    synchronized (TOOL_WINDOW) {
      JSLanguageServiceToolWindowManager manager = project.getUserData(TOOL_WINDOW);
      if (manager == null) {
        manager = new JSLanguageServiceToolWindowManager();
        project.putUserData(TOOL_WINDOW, manager);
      }
      return manager;
    }
  }
}
