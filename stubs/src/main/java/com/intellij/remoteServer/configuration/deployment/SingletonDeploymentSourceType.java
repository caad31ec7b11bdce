// Stand-in for the host IDE's remote-server framework: a source type with one source of its own (named and iconed like the type).
package com.intellij.remoteServer.configuration.deployment;

import javax.swing.Icon;
import java.io.File;

public abstract class SingletonDeploymentSourceType extends DeploymentSourceType<DeploymentSource> {
  private final String myPresentableName;
  private final Icon myIcon;
  private final DeploymentSource mySource = new DeploymentSource() {
    @Override
    public String getPresentableName() {
      return myPresentableName;
    }

    @Override
    public File getFile() {
      return null;
    }

    @Override
    public Icon getIcon() {
      return myIcon;
    }

    @Override
    public DeploymentSourceType<?> getType() {
      return SingletonDeploymentSourceType.this;
    }
  };

  protected SingletonDeploymentSourceType(String id, String presentableName, Icon icon) {
    super(id);
    myPresentableName = presentableName;
    myIcon = icon;
  }

  public DeploymentSource getSingletonSource() {
    return mySource;
  }

  public String getPresentableName() {
    return myPresentableName;
  }

  public Icon getIcon() {
    return myIcon;
  }
}
