// Stand-in for the host IDE's remote-server framework: a deployment configuration whose state is its own bean properties (copied on loadState).
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.util.xmlb.XmlSerializerUtil;

public abstract class DeploymentConfigurationBase<Self extends DeploymentConfigurationBase<Self>> extends DeploymentConfiguration
  implements PersistentStateComponent<Self> {
  @Override
  @SuppressWarnings("unchecked")
  public Self getState() {
    return (Self)this;
  }

  @Override
  public void loadState(Self state) {
    XmlSerializerUtil.copyBean(state, this);
  }
}
