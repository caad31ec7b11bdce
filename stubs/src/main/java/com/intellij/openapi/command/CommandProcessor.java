// Stand-in for the host IDE's platform: runs a command (one undoable step) with its name; there is no undo here.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class CommandProcessor {
  private static final CommandProcessor ourInstance = new CommandProcessor();

  public static CommandProcessor getInstance() { return ourInstance; }

  public void executeCommand(Project project, Runnable command, String name, Object groupId) { command.run(); }
  public void runUndoTransparentAction(Runnable action) { action.run(); }

  public void executeCommand(Project project, Runnable command, String name, Object groupId, Object document) { command.run(); }
}
