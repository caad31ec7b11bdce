/*
 * Runs a Docker deploy run configuration as a before-run step and reports through a future when
 * the deployed container is ready. startAsBeforeRunStep does every check on the calling thread, so
 * a configuration error is thrown to the caller and the promise is left untouched. The deployment
 * then starts on the UI thread: the task's request is rebound, the deployment configuration is
 * copied, a subclass adjusts the copy, and the copy is deployed. Once the connection reports the
 * deployment name, waiting moves to a pooled thread. The promise is completed with the waiter's
 * result, or exceptionally if adjusting the copy fails.
 */
package com.intellij.docker.debug;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;
import com.intellij.remoteServer.runtime.ui.RemoteServersView;
import com.intellij.ui.GuiUtils;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 *   Before run task launcher behaviour shared between Docker container and Compose before run tasks.
 *   It starts the DeployToServerRunConfiguration deployment with an adjusted copy of its deployment configuration
 *   and waits for the matching deployment to be ready.
 * </p>
 */
abstract class DockerBeforeRunTaskLauncherBase {

  private final ExecutionEnvironment myEnvironment;

  private final DockerBeforeRunTask myTask;

  /**
   * Taken from the task. Its deployment configuration is only read and copied here, never changed.
   */
  private final DeployToServerRunConfiguration<?, ?> myDockerRunConfig;

  DockerBeforeRunTaskLauncherBase(@NotNull ExecutionEnvironment environment, @NotNull DockerBeforeRunTask task) {
    myEnvironment = environment;
    myTask = task;
    myDockerRunConfig = myTask.getDockerRunConfig();
    assert myDockerRunConfig != null;
    // The run configuration must target the Docker server type, since the lookup below searches
    // only Docker servers.
    assert DockerCloudType.getInstance() == myDockerRunConfig.getServerType() : "Docker expected: " + myDockerRunConfig.getServerType();
  }

  public void startAsBeforeRunStep(@NotNull CompletableFuture<String> promise) throws RuntimeConfigurationException {

    // The order of checks is run configuration, then Docker server lookup, then subclass
    // validation; nothing is scheduled until all three pass.
    myDockerRunConfig.checkConfiguration();

    RemoteServer<DockerCloudConfiguration> docker = findDocker(myDockerRunConfig);
    if (docker == null) {
      throw new RuntimeConfigurationError("Can't find docker " + myDockerRunConfig.getServerName());
    }

    validateBeforeRunTask();

    // invokeLaterIfNeeded runs the block at once when already on the event dispatch thread and
    // queues it otherwise.
    GuiUtils.invokeLaterIfNeeded(() -> {
      startDeploymentAndWait(docker, promise);
    }, ModalityState.defaultModalityState());
  }

  /**
   * Allow each launcher implementation validate it's specific settings against the DeployToServerRunConfiguration or current environment.
   *
   * @throws RuntimeConfigurationException will prevent before run task to start.
   */
  protected abstract void validateBeforeRunTask() throws RuntimeConfigurationException;

  /**
   * Called ahead of the deployment to adjust a copy of the deployment configuration.
   *
   * @param deployment an instance of the deployment configuration which will be used to start.
   */
  protected abstract void adjustDeployment(@NotNull DockerDeploymentConfiguration deployment) throws IOException;

  private void startDeploymentAndWait(@NotNull RemoteServer<DockerCloudConfiguration> docker, @NotNull CompletableFuture<String> promise) {

    // Done first so that the task's request is bound to the host run configuration before
    // adjustDeployment reads it.
    rebindRequest();

    DockerDeploymentConfiguration adjustedDeployment = new DockerDeploymentConfiguration();
    // Edits go to this copy, so the run configuration's stored deployment settings stay as they
    // were.
    XmlSerializerUtil.copyBean(myDockerRunConfig.getDeploymentConfiguration(), adjustedDeployment);

    try {
      adjustDeployment(adjustedDeployment);
    }
    catch (IOException e) {
      // On this path no deployment is started, and the promise ends exceptionally with the
      // IOException.
      promise.completeExceptionally(e);
      return;
    }

    DeploymentTaskImpl<DockerDeploymentConfiguration>
      deploymentTask = new DeploymentTaskImpl<>(myDockerRunConfig.getDeploymentSource(), adjustedDeployment, getProject(), null, myEnvironment);

    ServerConnection<DockerDeploymentConfiguration> connection = ServerConnectionManager.getInstance().getOrCreateConnection(docker);

    RemoteServersView.getInstance(getProject()).showServerConnection(connection);

    // The wait can block for up to three minutes, so it runs on a pooled thread rather than in
    // this callback.
    connection.deploy(deploymentTask, deploymentName -> {
      RemoteServersView.getInstance(getProject()).showDeployment(connection, deploymentName);

      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        waitUntilDeployed(connection, deploymentName, promise);
      });
    });
  }

  protected final void waitUntilDeployed(@NotNull ServerConnection<DockerDeploymentConfiguration> connection,
                                         @NotNull String deploymentName,
                                         @NotNull CompletableFuture<String> promise) {
    Condition<Deployment> deploymentMatcher = getDeploymentMatcher(deploymentName);
    // Which waiter is used depends on the task's wait-for-health-check setting; both use the same
    // deployment matcher.
    DockerContainerWaiter waiter = myTask.isWaitForHealthCheck()
                                   ? new HealthyStatusWaiter(connection, deploymentMatcher)
                                   : new DeploymentStatusWaiter(connection, deploymentMatcher);
    Boolean started = waiter.waitForContainer(3L, TimeUnit.MINUTES);
    // The promise is completed normally even when the container did not start: String.valueOf
    // gives "true" or "false", or "null" for a null Boolean.
    promise.complete(String.valueOf(started));
  }

  /**
   * <p>Build a deployment matcher to be used to identify a deployment represented by runtime after it is started.</p>
   *
   * <p>The default implementation matches by the deployment name.</p>
   */
  @NotNull
  protected Condition<Deployment> getDeploymentMatcher(@NotNull String deploymentName) {
    // Used as is by the container launcher; the Compose launcher overrides it to match by service
    // runtime.
    return candidate -> deploymentName.equals(candidate.getName());
  }

  @Nullable
  private static RemoteServer<DockerCloudConfiguration>
  findDocker(@NotNull DeployToServerRunConfiguration<?, ?> dockerRunConfig) {
    if (dockerRunConfig.getServerName() == null) {
      // A null result makes startAsBeforeRunStep throw its "Can't find docker" error.
      return null;
    }
    return RemoteServersManager.getInstance().findByName(dockerRunConfig.getServerName(), DockerCloudType.getInstance());
  }

  @NotNull
  protected RunConfiguration getHostDebugRunConfiguration() {
    return myEnvironment.getRunnerAndConfigurationSettings().getConfiguration();
  }

  private void rebindRequest() {
    RunConfiguration hostRunConfig = getHostDebugRunConfiguration();

    RemoteServerRequestAdapterFactory factory = RemoteServerRequestAdapterFactory.findAdapterFactory(hostRunConfig);

    // Without an adapter factory for the host run configuration, the request is left as it is.
    if (factory != null) {
      factory.bind(myTask.getRequest(), hostRunConfig);
    }
  }

  @NotNull
  protected final Project getProject() {
    return myEnvironment.getProject();
  }

  @NotNull
  protected final DockerBeforeRunTask getBeforeRunTask() {
    return myTask;
  }

  @NotNull
  protected final DeployToServerRunConfiguration<?, ?> getDockerRunConfig() {
    return myDockerRunConfig;
  }
}
