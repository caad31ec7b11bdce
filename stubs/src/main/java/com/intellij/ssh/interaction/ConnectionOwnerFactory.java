// Stand-in for the host IDE's SSH module: the owner of connections whose questions (host keys, passwords) go to the user.
package com.intellij.ssh.interaction;

import com.intellij.openapi.project.Project;

public final class ConnectionOwnerFactory {
  private ConnectionOwnerFactory() { }

  public static Object createConnectionOwnerWithDialogMessages(Project project) {
    return project != null ? project : ConnectionOwnerFactory.class;
  }
}
