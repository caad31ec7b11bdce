// Stand-in for the host IDE's remote-server framework: a kind of server (registered), which makes its settings, connector and deployment configurator.
package com.intellij.remoteServer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;

import javax.swing.Icon;

public abstract class ServerType<C extends ServerConfiguration> {
  public static final ExtensionPointName<ServerType<?>> EP_NAME = ExtensionPointName.create("com.intellij.remoteServer.type");

  private final String myId;

  protected ServerType(String id) {
    myId = id;
  }

  public final String getId() {
    return myId;
  }

  public abstract String getPresentableName();

  public abstract Icon getIcon();

  public abstract C createDefaultConfiguration();

  public abstract DeploymentConfigurator<?, C> createDeploymentConfigurator(Project project);

  public abstract ServerConnector<?> createConnector(C configuration, ServerTaskExecutor asyncTasksExecutor);
}
