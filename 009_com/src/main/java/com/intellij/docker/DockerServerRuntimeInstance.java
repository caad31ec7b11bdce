/*
 * Connects a Docker server configuration to a Docker agent and sends deployments, image pulls,
 * registry logins and application listing through that agent. The constructor gives the base class
 * the agent interface, the name of its implementation class, and a specifics module and jar.
 * connect first copies a docker-machine's address into the configuration. It then, on the agent
 * executor, applies log settings, connects the agent and registers with the runtimes manager to
 * obtain a runtimes cache. deploy and getApplications read that cache and disconnect clears it, so
 * those calls depend on a completed connect. One static helper builds deployment names both before
 * a runtime exists and after.
 */
package com.intellij.docker;

import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentConfig;
import com.intellij.docker.agent.DockerAgentProgressCallback;
import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.docker.agent.OngoingProcess;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.docker.machine.DockerConnectionInfo;
import com.intellij.docker.machine.DockerMachine;
import com.intellij.docker.machine.DockerMachineException;
import com.intellij.docker.registry.DockerAgentRepositoryConfigImpl;
import com.intellij.docker.registry.DockerRegistry;
import com.intellij.docker.registry.DockerRepositoryModel;
import com.intellij.docker.registry.RegistryAuthCallback;
import com.intellij.docker.registry.RegistryRuntimeTask;
import com.intellij.docker.runtimes.ComposeDeploymentRuntime;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.runtimes.DockerDeploymentRuntime;
import com.intellij.docker.runtimes.DockerRuntimesCache;
import com.intellij.docker.runtimes.DockerRuntimesManagerImpl;
import com.intellij.docker.runtimes.DockerRuntimesManagerService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudRemoteApplication;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import com.intellij.remoteServer.runtime.ServerConnector;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.CallbackWrapper;
import com.intellij.remoteServer.util.CloudApplicationRuntime;
import com.intellij.remoteServer.util.CloudServerRuntimeInstance;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ParameterizedRunnable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerServerRuntimeInstance extends CloudServerRuntimeInstance<DockerDeploymentConfiguration, DockerAgent, DockerCloudConfiguration> {
  private final static Logger LOG = Logger.getInstance(DockerServerRuntimeInstance.class);

  private static final String SPECIFICS_MODULE_NAME = "intellij.clouds.docker.agent.impl.rt";
  private static final String SPECIFICS_JAR_PATH = "specifics/dockerSpecifics.jar";

  /**
   * Assigned inside connect's agent task and set to null by disconnect; deploy and getApplications
   * dereference it directly, so they assume a live connection.
   */
  private DockerRuntimesCache myRuntimesCache;

  public DockerServerRuntimeInstance(@NotNull DockerCloudConfiguration configuration,
                                     @NotNull ServerTaskExecutor asyncTasksExecutor,
                                     @NotNull List<File> connectionProcessClasspath) throws Exception {
    // The agent implementation is named by a fully qualified string rather than a class literal,
    // and no extra classpath entries beyond connectionProcessClasspath are supplied.
    super(configuration, asyncTasksExecutor, connectionProcessClasspath, Collections.emptyList(), SPECIFICS_MODULE_NAME, SPECIFICS_JAR_PATH,
          DockerAgent.class, "com.intellij.docker.agent.DockerAgentImpl");
  }

  /**
   * Exposes the base class's agent executor under a Docker-specific name for callers that hold
   * this instance.
   */
  public AgentTaskExecutor getDockerAgentTaskExecutor() {
    return super.getAgentTaskExecutor();
  }

  @Override
  public void connect(final ServerConnector.ConnectionCallback<DockerDeploymentConfiguration> connectionCallback) {
    // The machine lookup runs on the calling thread before anything is queued, so a docker-machine
    // failure is reported through the callback at once and the agent is never contacted.
    try {
      updateDockerConnectionParameters(getConfiguration());
    }
    catch (DockerMachineException e) {
      connectionCallback.errorOccurred(e.getMessage());
      return;
    }
    getAgentTaskExecutor().execute(() -> {
      // Log settings are pushed before connecting so the agent's connection attempt already runs
      // with them.
      getAgent().setLogSettings(IntelliJLogSettings.collect());

      // The configuration object itself serves as the agent config, and agent diagnostics are
      // forwarded to this class's logger at debug level only.
      getAgent().connect((DockerAgentConfig) getConfiguration(), new CloudAgentLogger() {
        @Override
        public void debugEx(Exception e) {
          LOG.debug(e);
        }

        @Override
        public void debug(String message) {
          LOG.debug(message);
        }
      }, getAgentTaskExecutor());

      // Registration happens after the agent call returns, so if connect throws, this instance is
      // never registered and the cache stays unset.
      myRuntimesCache = getRuntimesManager().serverConnected(DockerServerRuntimeInstance.this);
      return null;
    }, new CallbackWrapper<Void>() {
      @Override
      public void onSuccess(Void aVoid) {
        connectionCallback.connected(DockerServerRuntimeInstance.this);
      }

      @Override
      public void onError(String errorMessage) {
        connectionCallback.errorOccurred(errorMessage);
      }
    });
  }

  /**
   * When a machine name is set, the API URL and certificate path stored in the configuration are
   * overwritten with the values reported for that machine. A null or empty name leaves both as the
   * user entered them.
   */
  private static void updateDockerConnectionParameters(@NotNull DockerCloudConfiguration configuration) {
    String machineName = configuration.getMachine();
    if (StringUtil.isNotEmpty(machineName)) {
      DockerMachine dockerMachine = DockerMachine.currentDockerMachine();
      DockerConnectionInfo connectionInfo = dockerMachine.getDockerConnectionInfo(machineName);
      configuration.setApiUrl(connectionInfo.getApiUrl());
      configuration.setCertificatesPath(connectionInfo.getCertificatesPath());
    }
  }

  @Override
  public void deploy(@NotNull final DeploymentTask<DockerDeploymentConfiguration> task,
                     @NotNull final DeploymentLogManager logManager,
                     @NotNull final ServerRuntimeInstance.DeploymentOperationCallback callback) {
    // Compose sources get a compose runtime and every other source type gets the general
    // deployment runtime. The callback is also passed to submit so that it can receive failures
    // from the task.
    getTaskExecutor().submit(() -> {
      DeploymentSourceType sourceType = task.getSource().getType();
      if (sourceType instanceof DockerComposeDeploymentSourceType) {
        ComposeDeploymentRuntime composeDeploymentRuntime = myRuntimesCache.createComposeRuntime(task, logManager);
        composeDeploymentRuntime.deploy(callback);
      } else {
        DockerDeploymentRuntime deploymentRuntime = myRuntimesCache.createDeploymentRuntime(task, logManager);
        deploymentRuntime.deploy(callback);
      }
    }, callback);
  }

  @Override
  public void disconnect() {
    // Deregistration and clearing the cache happen synchronously, before the agent disconnect is
    // queued, so any later deploy or getApplications call finds no cache.
    getRuntimesManager().serverDisconnected(this);
    myRuntimesCache = null;
    getTaskExecutor().submit(new Runnable() {
      @Override
      public void run() {
        getAgent().disconnect();
      }
    });
  }

  @Override
  @NotNull
  public String getDeploymentName(@NotNull DeploymentSource source, @NotNull DockerDeploymentConfiguration deployment) {
    // No runtime exists yet at this point, so the name is built from the source and configuration
    // alone.
    return doGetDeploymentName(null, source, deployment);
  }

  @Override
  @NotNull
  public String getRuntimeDeploymentName(@NotNull DeploymentRuntime deploymentRuntime,
                                         @NotNull DeploymentSource source,
                                         @NotNull DockerDeploymentConfiguration deploymentConfiguration) {
    return doGetDeploymentName((DockerApplicationRuntime) deploymentRuntime, source, deploymentConfiguration);
  }

  /**
   * Singleton sources supply their whole presentable name. Any other source joins the
   * container-name piece with the source name: a piece "web" and a source "app.war" give "web
   * Artifact: app.war".
   */
  private static String doGetDeploymentName(@Nullable DockerApplicationRuntime deploymentRuntime,
                                            @NotNull DeploymentSource source,
                                            @NotNull DockerDeploymentConfiguration deploymentConfiguration) {
    final String artifactName;
    final DeploymentSourceType sourceType = source.getType();
    if (sourceType instanceof DockerSingletonDeploymentSourceType) {
      artifactName = ((DockerSingletonDeploymentSourceType)sourceType).getPresentableDeploymentName(deploymentConfiguration,
                                                                                                    deploymentRuntime);
    }
    else {
      String containerNamePart = DockerSingletonDeploymentSourceType.getPresentableContainerNamePiece(deploymentConfiguration, deploymentRuntime);
      artifactName = containerNamePart + " Artifact: " + source.getPresentableName();

    }
    return artifactName;
  }

  /**
   * The qualified tag is computed once and used in three places: the progress title ("Pulling T"),
   * the success notification ("T pulled successfully") and the value passed to onSuccess.
   */
  public void pullImage(final Project project,
                        final DockerRepositoryModel repositoryModel,
                        final ParameterizedRunnable<String> onSuccess) {
    final DockerAgentRepositoryConfig repositoryConfig = new DockerAgentRepositoryConfigImpl(repositoryModel);
    final String imageAndTag = repositoryConfig.getQualifiedTag();

    new RegistryRuntimeTask() {
      @Override
      protected OngoingProcess doPerform(DockerAgentProgressCallback progressCallback) {
        return getAgent().pullImage(repositoryConfig, progressCallback);
      }

      @Override
      protected void succeeded() {
        onSuccess.run(imageAndTag);
      }

    }.performAsyncWithNotification(project,
                                   getTaskExecutor(),
                                   getAgentTaskExecutor(),
                                   "Pulling " + imageAndTag,
                                   imageAndTag + " pulled successfully");
  }

  /**
   * The agent call blocks inside the submitted task, so succeeded fires only after it returns. A
   * ServerRuntimeException from the executor becomes errorOccurred with its message, and no other
   * exception type is caught here.
   */
  public void imageRegistryAuth(final DockerRegistry registry, final RegistryAuthCallback callback) {
    getTaskExecutor().submit(() -> {
      try {
        getAgentTaskExecutor().execute(() -> {
          getAgent().imageRegistryAuth(registry.getAuthConfig());
          return null;
        });
        callback.succeeded();
      }
      catch (ServerRuntimeException e) {
        callback.errorOccurred(e.getMessage());
      }
    });
  }

  @Override
  protected List<CloudApplicationRuntime> getApplications() throws ServerRuntimeException {
    // A null array from the agent is replaced with the empty array, so the cache always receives
    // an array. The raw List cast widens the cache's result to the declared return type.
    return (List) getAgentTaskExecutor().execute(() -> {
      DockerAgentApplication[] agentApps = Optional.ofNullable(getAgent().getApplications()).orElse(DockerAgentApplication.EMPTY_ARRAY);
      return myRuntimesCache.refreshStructure(agentApps);
    });
  }

  @Override
  protected CloudApplicationRuntime createApplicationRuntime(CloudRemoteApplication applicationIdentity) {
    // Never reached, because getApplications above builds its runtimes from the cache instead of
    // using the base class's per-application factory.
    throw new UnsupportedOperationException("should not be called, super.getApplications is overridden");
  }

  @NotNull
  private DockerRuntimesManagerImpl getRuntimesManager() {
    // The manager is looked up by configuration on every call rather than stored, and the cast
    // assumes the service hands back the Impl type.
    return (DockerRuntimesManagerImpl) DockerRuntimesManagerService.getInstance().findOrCreateManagerFor(getConfiguration());
  }
}
