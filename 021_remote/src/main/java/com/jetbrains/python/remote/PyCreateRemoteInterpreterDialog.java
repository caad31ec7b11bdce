package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.util.Collection;

/**
 * The dialog that adds a remote interpreter (its fields start empty; editing reuses it).
 */
public class PyCreateRemoteInterpreterDialog extends PyEditRemoteInterpreterDialog {
  /**
   * Only the title differs from editing. setEditing is not called, so the fields keep their
   * defaults, port "22" and "/usr/bin/python3".
   */
  public PyCreateRemoteInterpreterDialog(@NotNull Project project, @NotNull Collection<Sdk> existingSdks) {
    super(project, existingSdks);
    setTitle("Add Remote Python Interpreter");
  }

  public PyCreateRemoteInterpreterDialog(Component parent, @NotNull Collection<Sdk> existingSdks) {
    super(parent, existingSdks);
    setTitle("Add Remote Python Interpreter");
  }
}
