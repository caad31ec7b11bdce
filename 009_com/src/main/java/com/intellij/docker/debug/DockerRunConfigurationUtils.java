/*
 * Static helpers that inspect a Docker deploy run configuration: they find its singleton
 * deployment source type, take that source's icon, and read the service names and commands from
 * its Docker Compose file. The panel uses the first two to classify and draw run configurations,
 * while reloadServices parses the compose file and returns an empty map for any unsupported or
 * unreadable input instead of failing.
 */
package com.intellij.docker.debug;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.compose.configuration.beans.DockerComposeConfigurationParser;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeCommand;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBase;
import com.intellij.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.SingletonDeploymentSourceType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.util.ObjectUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DockerRunConfigurationUtils {
  @Nullable
  static SingletonDeploymentSourceType getDeploymentSourceType(@Nullable DeployToServerRunConfiguration<?, ?> runConfiguration) {
    // Each step may yield null: no configuration, no deployment source, no source type, or a type
    // that is not a SingletonDeploymentSourceType, and any of these gives a null result.
    SingletonDeploymentSourceType sourceType =
      Optional.ofNullable(runConfiguration)
              .map(DeployToServerRunConfiguration::getDeploymentSource)
              .map(DeploymentSource::getType)
              .map(o -> ObjectUtils.tryCast(o, SingletonDeploymentSourceType.class))
              .orElse(null);

    return sourceType;
  }

  @Nullable
  static Icon getRunConfigurationIcon(@Nullable DeployToServerRunConfiguration<?, ?> runConfiguration) {
    SingletonDeploymentSourceType sourceType = getDeploymentSourceType(runConfiguration);
    // No icon when the source type cannot be resolved.
    return sourceType == null ? null : sourceType.getSingletonSource().getIcon();
  }

  @NotNull
  static Map<String, DockerComposeCommand> reloadServices(@NotNull DeployToServerRunConfiguration<?, ?> dockerRunConfig) {
    SingletonDeploymentSourceType sourceType = DockerRunConfigurationUtils.getDeploymentSourceType(dockerRunConfig);
    if (sourceType != DockerComposeDeploymentSourceType.getInstance()) {
      return Collections.emptyMap();
    }
    // Assumes the deployment configuration of a compose run configuration is a
    // DockerDeploymentConfiguration; any other type fails with ClassCastException.
    DockerDeploymentConfiguration deployment = (DockerDeploymentConfiguration)dockerRunConfig.getDeploymentConfiguration();
    File composeFile = DockerDeploymentConfiguration.ProjectAwareHelper.getSourceFile(dockerRunConfig.getProject(), deployment);
    if (composeFile == null || !composeFile.exists()) {
      return Collections.emptyMap();
    }
    // LinkedHashMap keeps services in the order the parsed configuration yields them, so lists
    // built from the keys stay stable.
    Map<String, DockerComposeCommand> result = new LinkedHashMap<>();
    DockerComposeConfigurationParser composeParser = DockerComposeConfigurationParser.newInstance();
    try {
      DockerComposeConfiguration bean = composeParser.parseBean(composeFile.getPath(), true);
      // Compose V1 and V2 beans are handled the same way, each passing its own service map to
      // collectServices.
      bean.accept(new DockerComposeConfiguration.Visitor<Void>() {
        @Override
        public Void visit(@NotNull DockerComposeConfigurationV1 composeV1) {
          collectServices(composeV1.getServices());
          return null;
        }

        @Override
        public Void visit(@NotNull DockerComposeConfigurationV2 composeV2) {
          collectServices(composeV2.getServices());
          return null;
        }

        private void collectServices(Map<String, ? extends DockerComposeServiceBase> services) {
          for (Map.Entry<String, ? extends DockerComposeServiceBase> entry : services.entrySet()) {
            String name = entry.getKey();
            // A service whose entry is null or that has no command is still recorded, with a null
            // command, so every service name appears in the result.
            DockerComposeCommand command = Optional.ofNullable(entry.getValue()).map(DockerComposeServiceBase::getCommand).orElse(null);
            result.put(name, command);
          }
        }
      });
    }
    catch (IOException e) {
      // Parsing failures are only logged at debug level and reported to callers as "no services"
      // rather than an error.
      DockerBeforeRunTaskUI.LOG.debug(e);
      return Collections.emptyMap();
    }
    return result;
  }
}
