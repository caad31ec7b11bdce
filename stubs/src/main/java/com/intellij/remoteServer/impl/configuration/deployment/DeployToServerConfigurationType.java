// Stand-in for the host IDE's remote-server framework: the run configuration type deploying to the servers of a server type (id: the server type's
// id with "-deploy"), with a factory per source type that has a source of its own (factory id: the source type's id). The host makes one for each
// registered server type.
package com.intellij.remoteServer.impl.configuration.deployment;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.configuration.ServerConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurator;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class DeployToServerConfigurationType implements ConfigurationType {
  private final ServerType<?> myServerType;

  private DeployToServerConfigurationType(ServerType<?> serverType) {
    myServerType = serverType;
  }

  /** The type of the server type (registered with the run configuration types when first asked for). */
  public static synchronized DeployToServerConfigurationType getInstance(ServerType<?> serverType) {
    for (ConfigurationType type : CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (type instanceof DeployToServerConfigurationType && ((DeployToServerConfigurationType)type).myServerType == serverType) {
        return (DeployToServerConfigurationType)type;
      }
    }
    DeployToServerConfigurationType type = new DeployToServerConfigurationType(serverType);
    CONFIGURATION_TYPE_EP.getPoint().registerExtension(type);
    return type;
  }

  public ServerType<?> getServerType() {
    return myServerType;
  }

  @Override
  public String getDisplayName() {
    return myServerType.getPresentableName() + " Deployment";
  }

  @Override
  public String getConfigurationTypeDescription() {
    return "Deploys to " + myServerType.getPresentableName();
  }

  @Override
  public Icon getIcon() {
    return myServerType.getIcon();
  }

  @Override
  public String getId() {
    return myServerType.getId() + "-deploy";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    List<ConfigurationFactory> factories = new ArrayList<>();
    for (DeploymentSourceType<?> sourceType : DeploymentSourceType.EP_NAME.getExtensionList()) {
      if (sourceType instanceof SingletonDeploymentSourceType) factories.add(new SourceFactory((SingletonDeploymentSourceType)sourceType));
    }
    return factories.toArray(new ConfigurationFactory[0]);
  }

  /** Makes configurations deploying the source type's source. */
  private final class SourceFactory extends ConfigurationFactory {
    private final SingletonDeploymentSourceType mySourceType;

    SourceFactory(SingletonDeploymentSourceType sourceType) {
      super(DeployToServerConfigurationType.this);
      mySourceType = sourceType;
    }

    @Override
    public String getId() {
      return mySourceType.getId();
    }

    @Override
    public String getName() {
      return mySourceType.getPresentableName();
    }

    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return create(project, myServerType);
    }

    private <S extends ServerConfiguration> RunConfiguration create(Project project, ServerType<S> serverType) {
      @SuppressWarnings("unchecked")
      DeploymentConfigurator<DeploymentConfiguration, S> configurator =
        (DeploymentConfigurator<DeploymentConfiguration, S>)serverType.createDeploymentConfigurator(project);
      DeployToServerRunConfiguration<S, DeploymentConfiguration> configuration =
        new DeployToServerRunConfiguration<>(project, this, "", serverType, configurator);
      configuration.setDeploymentSource(mySourceType.getSingletonSource());
      configuration.setDeploymentConfiguration(configurator.createDefaultConfiguration(mySourceType.getSingletonSource()));
      return configuration;
    }
  }
}
