// Stand-in for the host IDE's remote-server framework: a kind of deployment source, registered by id.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class DeploymentSourceType<S extends DeploymentSource> {
  public static final ExtensionPointName<DeploymentSourceType<?>> EP_NAME = ExtensionPointName.create("com.intellij.remoteServer.deploymentSource.type");

  private final String myId;

  protected DeploymentSourceType(String id) {
    myId = id;
  }

  public final String getId() {
    return myId;
  }

  public static <T extends DeploymentSourceType<?>> T getInstance(Class<T> aClass) {
    for (DeploymentSourceType<?> type : EP_NAME.getExtensionList()) if (aClass.isInstance(type)) return aClass.cast(type);
    throw new IllegalStateException("Not registered: " + aClass.getName());
  }
}
