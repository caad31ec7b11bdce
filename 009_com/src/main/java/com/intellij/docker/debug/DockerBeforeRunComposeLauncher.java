/*
 * Prepares a Docker Compose deployment so that one target service starts for debugging, then
 * recognises that service's runtime once it is up. validateBeforeRunTask rejects a missing service
 * name before anything is scheduled. adjustDeployment works on a copy of the deployment
 * configuration: it adds the target service to a non-empty service selection, builds an override
 * Compose configuration that publishes the main debug port and sets the adjusted command, writes
 * it to a file and lists that file as a secondary source. getDeploymentMatcher replaces the base
 * class's name match with a check on the runtime hierarchy.
 */
package com.intellij.docker.debug;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.service.commands.ServiceCmdExecUtils;
import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.runtimes.ComposeDeploymentRuntime;
import com.intellij.docker.runtimes.ComposeServiceRuntime;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class DockerBeforeRunComposeLauncher extends DockerBeforeRunTaskLauncherBase {
  private final DockerBeforeRunTask.TargetComposeRunConfig myTargetRunConfig;

  public DockerBeforeRunComposeLauncher(@NotNull ExecutionEnvironment environment,
                                        @NotNull DockerBeforeRunTask task,
                                        @NotNull DockerBeforeRunTask.TargetComposeRunConfig targetRunConfig) {
    super(environment, task);
    myTargetRunConfig = targetRunConfig;
  }

  @Override
  protected void validateBeforeRunTask() throws RuntimeConfigurationException {
    // Only null or empty names are rejected here; this runs before deployment starts, so the error
    // stops the before-run step.
    if (StringUtil.isEmpty(myTargetRunConfig.getServiceName())) {
      throw new RuntimeConfigurationException("Target service name is required");
    }
  }

  @Override
  protected void adjustDeployment(@NotNull DockerDeploymentConfiguration deployment) throws IOException {
    String targetServiceName = myTargetRunConfig.getServiceName();

    assert !StringUtil.isEmptyOrSpaces(targetServiceName);

    // An empty service list is left unchanged, and the contains check keeps the target from being
    // added twice to a non-empty one.
    if (!deployment.getServices().isEmpty() && !deployment.getServices().contains(targetServiceName)) {
      deployment.getServices().add(targetServiceName);
    }

    DockerBeforeRunTask task = getBeforeRunTask();

    // The mapping needs the main debug port request, and the assert below requires one to exist.
    RemotePortRequest portRequest = task.getRequest().findMainDebugPortRequest();

    assert portRequest != null;

    // Publishes the request's local port against its effective remote port; the first constructor
    // argument is left null.
    DockerComposePort composePortMapping = new DockerComposePort(null, portRequest.getLocalPort(), portRequest.getEffectiveRemotePort());

    File composeFile =
      DockerDeploymentConfiguration.ProjectAwareHelper.getSourceFile(getProject(), deployment);

    assert composeFile != null;

    // The builder is created from the path of the deployment's own Compose source file, with an
    // empty list as its second argument.
    DockerComposeConfigurationBuilder<?, ?, ?> builder =
      ServiceCmdExecUtils.createConfigurationBuilder(composeFile.toPath(), new ArrayList<>());

    builder.addService(targetServiceName)
      .withPorts(Collections.singletonList(composePortMapping))
      .withCommand(StringUtil.nullize(task.getAdjustedCommand(getHostDebugRunConfiguration())));

    File overrideYml = ServiceCmdExecUtils.writeDockerComposeOverrideYml(builder.build());

    // Only the copied configuration receives the override path, so the saved run configuration
    // keeps its original source files.
    deployment.getSecondarySourceFiles().add(overrideYml.toPath().toString());
  }

  @NotNull
  @Override
  protected Condition<Deployment> getDeploymentMatcher(@NotNull String deploymentName) {
    return matchByComposeDeploymentNameAndService(deploymentName, myTargetRunConfig.getServiceName());
  }

  private static Condition<Deployment> matchByComposeDeploymentNameAndService(@NotNull String composeDeploymentName,
                                                                              @NotNull String serviceName) {
    // Matches a runtime whose parent is a Compose service runtime with the wanted service name and
    // whose grandparent is the runtime of the connection's deployment named composeDeploymentName.
    return deployment -> {
      DeploymentRuntime parentRuntime = deployment.getParentRuntime();

      String actualServiceName = Optional.ofNullable(parentRuntime)
        .map(rt -> ObjectUtils.tryCast(rt, ComposeServiceRuntime.class))
        .map(ComposeServiceRuntime::getServiceName)
        .orElse(null);

      // parentRuntime cannot be null past the first test: actualServiceName is non-null only when
      // a Compose service runtime was found. The grandparent runtime must also be, by identity,
      // the runtime of a deployment on the same connection whose name is composeDeploymentName.
      return serviceName.equals(actualServiceName) && parentRuntime.getParent() instanceof ComposeDeploymentRuntime &&
             ContainerUtil.exists(deployment.getConnection().getDeployments(),
                                  d -> composeDeploymentName.equals(d.getName()) && d.getRuntime() == parentRuntime.getParent());
    };
  }
}
