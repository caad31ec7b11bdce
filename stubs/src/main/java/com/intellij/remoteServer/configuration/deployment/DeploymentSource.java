// Stand-in for the host IDE's remote-server framework: what a deployment deploys.
package com.intellij.remoteServer.configuration.deployment;

import java.io.File;

public interface DeploymentSource {
  String getPresentableName();

  File getFile();

  DeploymentSourceType<?> getType();

  javax.swing.Icon getIcon();
}
