package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.DataKey;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import javax.swing.JTree;

import org.apache.commons.vfs2.FileObject;

/**
 * The data of the remote host browser an action may run with: its tree, the selected remote items, their server and connection.
 */
public final class WebDeploymentDataKeys {
  /**
   * Data is found by these names, so renaming one cuts off every provider and action still using
   * the old name.
   */
  public static final DataKey<JTree> SERVER_TREE = DataKey.create("WebDeployment.ServerTree");
  public static final DataKey<FileObject[]> REMOTE_ITEMS = DataKey.create("WebDeployment.RemoteItems");
  public static final DataKey<Deployable> DEPLOYABLE = DataKey.create("WebDeployment.Deployable");
  public static final DataKey<RemoteConnection> REMOTE_CONNECTION = DataKey.create("WebDeployment.RemoteConnection");

  /**
   * Holds the keys only and is never instantiated.
   */
  private WebDeploymentDataKeys() {
  }
}
