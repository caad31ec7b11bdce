/*
 * Builds a Docker agent deployment from a deployment task and runs it. The constructor decides
 * whether the source is a Dockerfile, an image or an artifact file. It then wraps the task
 * configuration in an adapter config whose getters mostly re-read the configuration on each call.
 * A Docker debug connector may replace that config before the agent creates the deployment.
 * deploy() runs that deployment on the agent task executor and, on success, records it as the
 * application and deployment model, while debug data and navigation read the same task
 * configuration.
 */
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerAgentPathMapperImpl;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerDeploymentConfiguration.ProjectAwareHelper;
import com.intellij.docker.agent.DockerAgentDeployment;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLabelImpl;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.debug.DebugDeploymentTransformer;
import com.intellij.docker.debug.DockerDebugConnector;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.pom.Navigatable;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.ServerRuntimeInstance;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.remoteServer.util.CallbackWrapper;
import com.intellij.remoteServer.util.CloudLoggingHandlerImpl;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runtime for one deployment task, holding the agent-side deployment created once in the
 * constructor and reused by every deploy call.
 */
public class DockerDeploymentRuntime extends DockerApplicationRuntime {
  /**
   * Agent-side deployment built from the adapter config; deploy() runs it and, on success, it
   * becomes the application.
   */
  private final DockerAgentDeployment myAgentDeployment;
  /**
   * Source of the configuration, project and execution environment used by the constructor and by
   * later calls.
   */
  private final DeploymentTask<DockerDeploymentConfiguration> myTask;

  DockerDeploymentRuntime(DockerRuntimeContext context,
                          DeploymentTask<DockerDeploymentConfiguration> task,
                          DeploymentLogManager logManager, DockerGroupRuntime group) throws ServerRuntimeException {
    // The display name comes from the deployment source and stays fixed because
    // setupDeploymentPresentableName is overridden to do nothing.
    super(context, task.getSource().getPresentableName(), group);
    myTask = task;

    final DeploymentSource source = task.getSource();
    DockerAgentSourceType agentSourceType;
    File sourceFile;
    // A Dockerfile source needs a non-blank path that also resolves to a file; otherwise
    // construction fails with a ServerRuntimeException.
    if (source.getType() instanceof DockerFileDeploymentSourceType) {
      agentSourceType = DockerAgentSourceType.FILE;
      if (StringUtil.isEmptyOrSpaces(task.getConfiguration().getSourceFilePath())) {
        throw new ServerRuntimeException("Dockerfile not specified");
      }
      File dockerFile = ProjectAwareHelper.getSourceFile(task.getProject(), task.getConfiguration());
      if (dockerFile == null) {
        throw new ServerRuntimeException("Dockerfile cannot be found at " + task.getConfiguration().getSourceFilePath());
      }
      sourceFile = dockerFile;
    }
    else {
      // An image source has no file, so getFile() on the adapter returns null.
      if (source.getType() instanceof DockerImageDeploymentSourceType) {
        agentSourceType = DockerAgentSourceType.IMAGE;
        sourceFile = null;
      }
      else {
        // Any other source type is treated as an artifact file and is sent to the agent with the
        // FILE source type.
        agentSourceType = DockerAgentSourceType.FILE;
        sourceFile = source.getFile();
        if (sourceFile == null) {
          throw new ServerRuntimeException("Artifact file not found");
        }
      }
    }

    final DockerDeploymentConfiguration configuration = task.getConfiguration();
    // Read once at construction; nullize turns an empty path into null so the agent sees no JSON
    // file rather than an empty path.
    final String jsonFilePath = StringUtil.nullize(configuration.getSystemDependentJSONFilePath());

    DockerAgentDeploymentConfig dockerAgentDeploymentConfig = new DockerAgentDeploymentConfig.Adapter() {
      public File getFile() {
        return sourceFile;
      }

      public String getImageTag() {
        // Trims surrounding spaces and keeps null as null, so "  web " becomes "web".
        return Optional.ofNullable(configuration.getImageTag()).map(String::trim).orElse(null);
      }

      public String getContainerName() {
        return Optional.ofNullable(configuration.getContainerName()).map(String::trim).orElse(null);
      }

      @Nullable
      public String getJSON() {
        return jsonFilePath;
      }

      public String[] getCustomRunOptions() {
        return parseToArray(configuration.getRunCliOptions());
      }

      public String[] getCustomBuildOptions() {
        return parseToArray(configuration.getBuildCliOptions());
      }

      @Nullable
      private String[] parseToArray(@Nullable String cliOptions) {
        // A blank option string gives null instead of an empty array; otherwise it is split like a
        // command line, so "-p 80:80 --rm" becomes three elements.
        return StringUtil.isEmptyOrSpaces(cliOptions) ? null :  ParametersListUtil.parseToArray(cliOptions);
      }


      @Nullable
      public DockerLabel[] getLabels() {
        // The marker label is added only when no container name is set and the run configuration
        // has a non-blank name; its value is that run configuration's name.
        if (StringUtil.isEmptyOrSpaces(getContainerName())) {
          RunnerAndConfigurationSettings settings = task.getExecutionEnvironment().getRunnerAndConfigurationSettings();
          if (settings != null && !StringUtil.isEmptyOrSpaces(settings.getName())) {
            DockerLabelImpl markerLabel = new DockerLabelImpl();
            markerLabel.setKey("com.intellij.docker.source.run.configuration");
            markerLabel.setValue(settings.getName());
            return new DockerLabel[] {markerLabel};
          }
        }
        return null;
      }

      public String sourceType() {
        // Gives the enum constant name, "FILE" or "IMAGE".
        return agentSourceType.name();
      }

      public boolean isBuildImageOnly() {
        return configuration.isBuildOnly();
      }

      public File getCustomContextFolder() {
        String contextPath = configuration.getContextFolderPath();
        // A blank context path gives null; otherwise the path is resolved against the task's
        // project.
        return StringUtil.isEmptyOrSpaces(contextPath) ? null : ProjectAwareHelper.getSourceFile(myTask.getProject(), contextPath);
      }

      public String[] getEntrypoint() {
        return parseCommandLine(configuration.getEntrypoint());
      }

      public String[] getCommand() {
        return parseCommandLine(configuration.getCommand());
      }

      public DockerPortBinding[] getPortBindings() {
        List<DockerPortBindingImpl> portBindings = configuration.getPortBindings();
        return toObjectArrayOrNull(portBindings, DockerPortBinding.class);
      }

      public Boolean getPublishAllPorts() {
        // Boxed form of isPublishAllPorts, so both getters report the same configuration flag.
        return isPublishAllPorts();
      }

      public boolean isPublishAllPorts() {
        return configuration.isPublishAllPorts();
      }

      public DockerLink[] getLinks() {
        List<DockerLinkImpl> links = configuration.getLinks();
        return toObjectArrayOrNull(links, DockerLink.class);
      }

      public DockerVolumeBinding[] getVolumeBindings() {
        List<DockerVolumeBindingImpl> binds = configuration.getVolumeBindings();
        return toObjectArrayOrNull(binds, DockerVolumeBinding.class);
      }

      public DockerEnvVar[] getEnvVars() {
        List<DockerEnvVarImpl> envVars = configuration.getEnvVars();
        return toObjectArrayOrNull(envVars, DockerEnvVar.class);
      }

      public DockerEnvVar[] getBuildArgs() {
        List<DockerEnvVarImpl> buildArgs = configuration.getBuildArgs();
        return toObjectArrayOrNull(buildArgs, DockerEnvVar.class);
      }
    };
    // The debug rewrite applies only when the task is a DeploymentTaskImpl whose connector is a
    // DockerDebugConnector; a null transformer leaves the config unchanged.
    if (task instanceof DeploymentTaskImpl) {
      DebugConnector debugConnector = ((DeploymentTaskImpl)task).getDebugConnector();
      if (debugConnector instanceof DockerDebugConnector) {
        DebugDeploymentTransformer<DockerAgentDeploymentConfig> deploymentTransformer =
          ((DockerDebugConnector)debugConnector).getDeploymentTransformer(task);
        if (deploymentTransformer != null) {
          dockerAgentDeploymentConfig = deploymentTransformer.transformConfig(dockerAgentDeploymentConfig);
        }
      }
    }

    // The agent receives the possibly transformed config, a logging handler bound to this
    // deployment's log manager, and a path mapper for the task's project.
    myAgentDeployment = context.getAgent().createDeployment(
      dockerAgentDeploymentConfig,
      new CloudLoggingHandlerImpl(logManager),
      new DockerAgentPathMapperImpl(myTask.getProject())
      );
  }

  @Nullable
  private static <T> T[] toObjectArrayOrNull(Collection<? extends T> list, Class<T> clazz) {
    // Null or empty lists both become null, so the agent sees no value rather than an empty array.
    return list == null || list.isEmpty() ? null : ArrayUtil.toObjectArray(list, clazz);
  }

  @Nullable
  private static String[] parseCommandLine(String commandLine) {
    // Only null or empty input yields null; a whitespace-only string still goes to the parser,
    // unlike parseToArray in the adapter, which treats blank as absent.
    return StringUtil.isEmpty(commandLine) ?  null : ParametersListUtil.parseToArray(commandLine);
  }

  @Override
  protected void setupDeploymentPresentableName() {
    //Deployment name is always the same
  }

  public DockerDeploymentConfiguration getConfiguration() {
    return myTask.getConfiguration();
  }

  public void deploy(final ServerRuntimeInstance.DeploymentOperationCallback callback) {
    // The deployment runs through the agent task executor, and the lambda returns null to satisfy
    // the Void result type.
    getAgentTaskExecutor().execute(() -> {
      myAgentDeployment.deploy();
      return null;
    }, new CallbackWrapper<Void>() {
      @Override
      public void onSuccess(Void result) {
        // The application is set before notifying the callback, and the Deployment the callback
        // returns is stored as this runtime's model.
        setApplication(myAgentDeployment);
        Deployment deployment = callback.succeeded(DockerDeploymentRuntime.this);
        setDeploymentModel(deployment);
      }

      @Override
      public void onError(String message) {
        // Only the message reaches the callback; nothing is stored on failure.
        callback.errorOccurred(message);
      }
    });
  }

  public JavaDebugConnectionData getDebugConnectionData() throws ServerRuntimeException {
    // Debugging requires a configured port, and a null port ends with a ServerRuntimeException.
    Integer debugPort = myTask.getConfiguration().getDebugPort();
    if (debugPort == null) {
      throw new ServerRuntimeException("Debug port not specified");
    }

    URL apiUrl;
    try {
      apiUrl = new URL(getServerConfiguration().getApiUrl());
    }
    catch (MalformedURLException e) {
      throw new ServerRuntimeException(e);
    }
    return new JavaDebugConnectionData(apiUrl.getHost(), debugPort);
  }

  @Override
  public @Nullable Navigatable computeNavigatable(@NotNull Project project) {
    // The superclass result, when not null, takes precedence over the source file.
    Navigatable superResult = super.computeNavigatable(project);
    if (superResult != null) return superResult;

    // Falls back to the configured source file, looked up in the local file system and opened at
    // offset 0; a null at any step gives null.
    return Optional.ofNullable(ProjectAwareHelper.getSourceFile(project, getConfiguration()))
      .map(LocalFileSystem.getInstance()::findFileByIoFile)
      .map(vFile -> PsiNavigationSupport.getInstance().createNavigatable(project, vFile, 0))
      .orElse(null);
  }
}
