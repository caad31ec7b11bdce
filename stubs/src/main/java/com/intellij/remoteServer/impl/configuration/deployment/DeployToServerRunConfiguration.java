// Stand-in for the host IDE's remote-server framework: a run configuration that deploys a source to a server: the server (by name), the source
// and the deployment's settings; stored as server-name="..." with <deployment type="SOURCE-TYPE-ID"><settings>(the settings' options)</settings>.
// Running it connects to the server and deploys there; the deployment and its logs show in the servers' views (no process is started).
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import com.intellij.remoteServer.runtime.ui.RemoteServersView;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Element;

import javax.swing.JComponent;

public class DeployToServerRunConfiguration<S extends ServerConfiguration, D extends DeploymentConfiguration> extends RunConfigurationBase<Object> {
  private final ServerType<S> myServerType;
  private final DeploymentConfigurator<D, S> myConfigurator;
  private String myServerName;
  private DeploymentSource myDeploymentSource;
  private D myDeploymentConfiguration;

  public DeployToServerRunConfiguration(Project project, ConfigurationFactory factory, String name, ServerType<S> serverType,
                                        DeploymentConfigurator<D, S> configurator) {
    super(project, factory, name);
    myServerType = serverType;
    myConfigurator = configurator;
  }

  public ServerType<S> getServerType() {
    return myServerType;
  }

  public String getServerName() {
    return myServerName;
  }

  public void setServerName(String serverName) {
    myServerName = serverName;
  }

  public DeploymentSource getDeploymentSource() {
    return myDeploymentSource;
  }

  public void setDeploymentSource(DeploymentSource deploymentSource) {
    myDeploymentSource = deploymentSource;
  }

  public D getDeploymentConfiguration() {
    return myDeploymentConfiguration;
  }

  public void setDeploymentConfiguration(D deploymentConfiguration) {
    myDeploymentConfiguration = deploymentConfiguration;
  }

  private RemoteServer<S> findServer() {
    return myServerName == null ? null : RemoteServersManager.getInstance().findByName(myServerName, myServerType);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    RemoteServer<S> server = findServer();
    if (server == null) throw new RuntimeConfigurationError(myServerName == null ? "Server is not specified" : "Server '" + myServerName + "' not found");
    if (myDeploymentSource == null) throw new RuntimeConfigurationError("Deployment is not selected");
    myDeploymentConfiguration.checkConfiguration(server, myDeploymentSource, getProject());
  }

  /** Connects to the server and deploys; the deployment shows in the servers' views. */
  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    RemoteServer<S> server = findServer();
    if (server == null) throw new ExecutionException(myServerName == null ? "Server is not specified" : "Server '" + myServerName + "' not found");
    if (myDeploymentSource == null) throw new ExecutionException("Deployment is not selected");
    return (anExecutor, runner) -> {
      ServerConnection<D> connection = ServerConnectionManager.getInstance().getOrCreateConnection(server);
      RemoteServersView.getInstance(getProject()).showServerConnection(connection);
      connection.deploy(new DeploymentTaskImpl<>(myDeploymentSource, myDeploymentConfiguration, getProject(), null, environment),
                        deploymentName -> RemoteServersView.getInstance(getProject()).showDeployment(connection, deploymentName));
      return null;
    };
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    myServerName = element.getAttributeValue("server-name");
    Element deployment = element.getChild("deployment");
    if (deployment == null) return;
    DeploymentSourceType<?> sourceType = findSourceType(deployment.getAttributeValue("type"));
    if (sourceType instanceof com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType) {
      myDeploymentSource = ((com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType)sourceType).getSingletonSource();
    }
    if (myDeploymentSource == null) throw new InvalidDataException("no deployment source type " + deployment.getAttributeValue("type"));
    myDeploymentConfiguration = myConfigurator.createDefaultConfiguration(myDeploymentSource);
    Element settings = deployment.getChild("settings");
    if (settings != null) XmlSerializer.deserializeInto(myDeploymentConfiguration, settings);
  }

  @Override
  public void writeExternal(Element element) {
    if (myServerName != null) element.setAttribute("server-name", myServerName);
    if (myDeploymentSource == null) return;
    Element deployment = new Element("deployment").setAttribute("type", myDeploymentSource.getType().getId());
    deployment.addContent(XmlSerializer.serialize(myDeploymentConfiguration).setName("settings"));
    element.addContent(deployment);
  }

  private static DeploymentSourceType<?> findSourceType(String id) {
    for (DeploymentSourceType<?> type : DeploymentSourceType.EP_NAME.getExtensionList()) if (type.getId().equals(id)) return type;
    return null;
  }

  /** A copy with its own deployment settings. */
  @SuppressWarnings("unchecked")
  @Override
  public DeployToServerRunConfiguration<S, D> clone() {
    DeployToServerRunConfiguration<S, D> copy = (DeployToServerRunConfiguration<S, D>)super.clone();
    if (myDeploymentSource != null && myDeploymentConfiguration != null) {
      copy.myDeploymentConfiguration = myConfigurator.createDefaultConfiguration(myDeploymentSource);
      XmlSerializer.deserializeInto(copy.myDeploymentConfiguration, XmlSerializer.serialize(myDeploymentConfiguration));
    }
    return copy;
  }

  /** The editor of the deployment's settings, as the server type's configurator makes it for the source. */
  @Override
  public SettingsEditor<DeployToServerRunConfiguration<S, D>> getConfigurationEditor() {
    SettingsEditor<D> deploymentEditor = myConfigurator.createEditor(myDeploymentSource, findServer());
    return new SettingsEditor<DeployToServerRunConfiguration<S, D>>() {
      @Override
      protected void resetEditorFrom(DeployToServerRunConfiguration<S, D> configuration) {
        deploymentEditor.resetFrom(configuration.getDeploymentConfiguration());
      }

      @Override
      protected void applyEditorTo(DeployToServerRunConfiguration<S, D> configuration) throws ConfigurationException {
        deploymentEditor.applyTo(configuration.getDeploymentConfiguration());
      }

      @Override
      protected JComponent createEditor() {
        return deploymentEditor.getComponent();
      }
    };
  }
}
