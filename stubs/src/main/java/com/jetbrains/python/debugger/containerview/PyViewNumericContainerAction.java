// Stand-in for the IDE's Python plug-in: the numeric viewer of arrays and data frames (a window; this host shows none, it logs the value).
package com.jetbrains.python.debugger.containerview;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.debugger.PyDebugValue;

public final class PyViewNumericContainerAction {
  private PyViewNumericContainerAction() { }

  public static void showNumericViewer(Project project, PyDebugValue value) {
    Logger.getInstance(PyViewNumericContainerAction.class).info("No window to view " + value);
  }
}
