/*
 * Starts Python interpreter processes inside Docker containers and prepares their command lines
 * for that. startDockerProcess collects path mappings from the project and the container's volume
 * bindings, rewrites the debugger, profiler and coverage parameter groups, the interpreter
 * arguments and the working directory to container paths, and then calls createDockerProcess.
 * createDockerProcess builds a deployment config from the image, volumes, environment, ports,
 * network, links and extra hosts, then starts it. getProcessOutput runs a one-shot command the
 * same way and returns its collected output. A single static helpers image creator supplies the
 * helpers volume to every caller, and the last two factories pull Docker or Compose credentials
 * out of SDK data.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remote.DockerComposeCredentialsCase;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerProcessUtil;
import com.intellij.docker.remote.run.DockerHelpersImageCreator;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.ExtraHostsBuilder;
import com.intellij.docker.remote.run.common.PortsBuilder;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException;
import com.intellij.docker.remote.run.runtime.WrappedNotFoundException;
import com.intellij.docker.settings.DockerVolumeBindingConfigurable;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.docker.compose.PyDockerComposeProcessConnectionData;
import com.jetbrains.python.remote.PyCommandLineStateUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase;
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider;
import com.jetbrains.python.remote.PySshCommandLineStateUtil;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.PyRemoteProcessStarter;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyDockerProcessUtil {
  private static final Logger LOG = Logger.getInstance(PyDockerProcessUtil.class);
  /**
   * Repository, label, volume path, environment variable and service name that configure the
   * helpers image creator below; only the version label is public.
   */
  private static final String PYCHARM_HELPERS_IMAGE_REPOSITORY = "pycharm_helpers";
  public static final String PYCHARM_HELPERS_VERSION_LABEL = "com.jetbrains.pycharm_helpers.version";
  private static final String PYCHARM_HELPERS_VOLUME_PATH = "/opt/.pycharm_helpers";
  private static final String PYCHARM_HELPERS_DIRECTORY_ENV = "PYCHARM_HELPERS_DIRECTORY";
  private static final String PYCHARM_HELPERS_SERVICE_NAME = "pycharm_helpers";

  /**
   * One shared creator for the whole application, customised so the helpers image carries the
   * Python helpers and an unbuffered Python environment.
   */
  private static final DockerHelpersImageCreator myHelpersImageCreator = new DockerHelpersImageCreator(PYCHARM_HELPERS_IMAGE_REPOSITORY,
                                                                                                      PYCHARM_HELPERS_VERSION_LABEL,
                                                                                                      PYCHARM_HELPERS_VOLUME_PATH,
                                                                                                      PYCHARM_HELPERS_DIRECTORY_ENV,
                                                                                                      PYCHARM_HELPERS_SERVICE_NAME) {
    @Override
    @NotNull
    protected List<File> getHelpersRoots() {
      // The helpers image is built from exactly one root, the local Python helpers directory.
      return Collections.singletonList(new File(PythonHelpersLocator.getHelpersRoot().getPath()));
    }

    @Override
    protected void fillEnv(@NotNull Map<String, String> env) {
      // Unbuffered output keeps Python output in the helpers container from being held in a
      // buffer.
      PythonEnvUtil.setPythonUnbuffered(env);
    }
  };

  /**
   * Reads container settings and extra project mappings from the command line's user data, adds
   * entries to pathMapper and writes into the command line's environment. Any Docker or IO failure
   * comes back as a RemoteSdkException.
   */
  @NotNull
  public static DockerExecProcess createDockerProcess(@Nullable final Project project,
                                                      @NotNull final PyRemotePathMapper pathMapper,
                                                      @NotNull final PyDockerProcessConnectionData data,
                                                      @NotNull final GeneralCommandLine commandLine)
    throws RemoteSdkException {
    final DockerContainerSettings containerSettings = commandLine.getUserData(DockerContainerSettings.KEY);
    final PathMappingSettings projectMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);
    if (projectMappings != null) {
      // Project mappings are registered as replicated folders so that later local-to-container
      // path conversions through pathMapper can resolve project files.
      pathMapper.addAll(projectMappings.getPathMappings(), PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
    }

    // Both environment changes (here and the marker at 101) must happen before the environment is
    // copied into the EnvsBuilder at 115, or the container would not receive them.
    PythonEnvUtil.setPythonUnbuffered(commandLine.getEnvironment());
    DockerExecProcess process;
    try {
      // A null flag counts as false when the network mode is chosen below.
      final Boolean openForIncomingConnections = commandLine.getUserData(PyRemoteProcessStarter.OPEN_FOR_INCOMING_CONNECTION);
      final DockerCloudConfiguration account = data.getAccount();
      final RemoteDockerRuntime agentRuntime = RemoteDockerRuntime.create(account, project);

      commandLine.getEnvironment().put("JETBRAINS_REMOTE_RUN", "1");

      // Ports start from the web server host and port stored on the command line; any port
      // bindings from the container settings are appended.
      final PortsBuilder portsBuilder = DockerProcessUtil.getWebServerBindPorts(
        commandLine.getUserData(PyRemoteProcessStarter.WEB_SERVER_HOST_AND_PORT));
      if (containerSettings != null) {
        portsBuilder.addPortBindings(containerSettings.getPortBindings());
      }


      // Volume binds combine the project mappings and the container settings' volumes; either may
      // be null.
      final PyDockerAgentDeploymentConfigImpl remoteAgent =
        new PyDockerAgentDeploymentConfigImpl(data.getImage(), DockerProcessUtil.setupVolumesBinds(projectMappings, containerSettings).build());
      remoteAgent.withEntrypoint(new String[0]);
      // The command line is converted with pathMapper, so all mappings added above must already be
      // present.
      remoteAgent.setupRemoteCommandLine(pathMapper, commandLine, data.getInterpreterPath());
      remoteAgent.setupHelpers(agentRuntime);
      // Command line variables go in first, then the container settings' variables, and the parent
      // environment is passed through as well.
      EnvsBuilder envsBuilder = EnvsBuilder.builder().addEnvs(commandLine.getEnvironment());
      if (containerSettings != null) {
        envsBuilder.addEnvs(containerSettings.getEnvVars());
      }
      remoteAgent.withEnvs(envsBuilder.withPassParentEnvironment(true).buildEnvs());

      // Publishing all ports replaces the explicit bindings, but exposed ports are still set at
      // 128 in both cases.
      if (containerSettings != null && containerSettings.isPublishAllPorts()) {
        remoteAgent.withPublishAllPorts(true);
      }
      else {
        remoteAgent.withPortBindings(portsBuilder.buildPortBindings());
      }

      remoteAgent.withExposedPorts(portsBuilder.buildExposedPorts());

      // Container settings always decide the network. "host" mode is used only when there are no
      // settings and incoming connections were requested. With settings present, network enabled
      // and an empty mode, no network option is set, even if the flag is true.
      if (containerSettings != null) {
        if (containerSettings.isNetworkDisabled()) {
          remoteAgent.withNetworkDisabled(true);
        }
        else if (StringUtil.isNotEmpty(containerSettings.getNetworkMode())) {
          remoteAgent.withNetworkMode(containerSettings.getNetworkMode());
        }
      }
      else if (openForIncomingConnections != null && openForIncomingConnections) {
        remoteAgent.withNetworkMode("host");
      }

      if (containerSettings != null) {
        remoteAgent.withLinks(containerSettings.getLinks());
      }

      if (containerSettings != null) {
        remoteAgent.withExtraHosts(ExtraHostsBuilder.builder().addExtraHosts(containerSettings.getExtraHosts()).build());
      }

      // The process is started with removal, so the container is cleaned up by the factory rather
      // than by this class.
      process = DockerExecProcess.Factory.startProcessWithRemove(agentRuntime, remoteAgent);
    }
    catch (WrappedNotFoundException e) {
      // Not-found errors are reported together with the image name so the user can see which image
      // is missing.
      throw DockerUtil.propagateNotFoundException(e, data.getImage());
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }

    return process;
  }

  @NotNull
  public static SharedVolume getPyCharmHelpersSharedVolume(@NotNull RemoteDockerRuntime agentRuntime)
    throws IOException, ServerRuntimeException {
    return myHelpersImageCreator.getHelpersContainerSharedVolume(agentRuntime);
  }

  @NotNull
  public static DockerVolumesFrom[] getHelpersContainerVolumesFrom(RemoteDockerRuntime runtime)
    throws IOException, ServerRuntimeException {
    return myHelpersImageCreator.getHelpersContainerVolumesFrom(runtime);
  }

  /**
   * The full run path: path mappings and parameter patching happen here first, then the container
   * is created and wrapped in a handler that translates paths back through the same mapper.
   */
  public static PyRemoteProcessHandler startDockerProcess(@Nullable Project project,
                                                          @NotNull PyDockerProcessConnectionData data,
                                                          @NotNull GeneralCommandLine commandLine,
                                                          @NotNull PyRemotePathMapper pathMapper)
    throws RemoteSdkException {

    final PathMappingSettings projectMappings = commandLine.getUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS);
    if (projectMappings != null) {
      pathMapper.addAll(projectMappings.getPathMappings(), PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
    }

    DockerContainerSettings settings = commandLine.getUserData(DockerContainerSettings.KEY);

    if (settings != null) {
      for (DockerVolumeBindingImpl volumeBinding : settings.getVolumeBindings()) {
        // Each host path is converted to a local path through the remote server before mapping, so
        // the mapper pairs a local folder with its container path.
        pathMapper.addMapping(toLocalPath(data, volumeBinding.getHostPath()), volumeBinding.getContainerPath(),
                              PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
      }
    }

    final ParamsGroup exeGroup = commandLine.getParametersList().getParamsGroup("Exe Options");
    if (exeGroup != null) {
      // Only the "Exe Options" group gets the unbuffered option; if the group is absent, nothing
      // is added.
      PythonRemoteInterpreterManager.addUnbuffered(exeGroup);
    }

    final PyRemoteSocketToLocalHostProvider hostProvider = data.getPyRemoteSocketToLocalHostProvider();

    final ParamsGroup debugParams = commandLine.getParametersList().getParamsGroup("Debugger");
    // Debugger, profiler and coverage groups are patched only when present and non-empty, because
    // the patches rewrite existing parameters.
    if (debugParams != null && debugParams.getParameters().size() > 0) {
      patchDebugParams(data.getHelpersPath(), debugParams);
    }

    final ParamsGroup profileParams = commandLine.getParametersList().getParamsGroup("Profiler");
    if (profileParams != null && profileParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchProfileParams(data.getInterpreterPath(), hostProvider, profileParams,
                                                   commandLine.getWorkDirectory(), pathMapper);
    }

    final ParamsGroup coverageParams = commandLine.getParametersList().getParamsGroup("Coverage");
    if (coverageParams != null && coverageParams.getParameters().size() > 0) {
      PySshCommandLineStateUtil.patchCoverageParams(data.getInterpreterPath(), coverageParams, commandLine.getWorkDirectory(), pathMapper);
    }

    // Remapping runs after the patches, so any local paths the patches introduced are converted
    // too.
    PyCommandLineStateUtil.remap(data.getInterpreterPath(), commandLine, pathMapper);
    if (commandLine.getWorkDirectory() != null) {
      // The working directory is replaced by its container path, which createDockerProcess then
      // passes on with the command line.
      commandLine.setWorkDirectory(pathMapper.convertToRemote(commandLine.getWorkDirectory().getPath()));
    }

    final DockerExecProcess process = createDockerProcess(project, pathMapper, data, commandLine);
    // The handler's interpreter label is built from the started container, so it is known only
    // after the process starts.
    return PyRemoteProcessHandler.createProcessHandler(process, getFullInterpreterPath(data, process), commandLine, pathMapper,
                                                       hostProvider);
  }

  public static void patchDebugParams(@NotNull String helpersPath,
                                      @NotNull ParamsGroup debugParams)
    throws RemoteSdkException {
    // Overwrites the first debugger parameter with pydev/pydevd.py under the container helpers
    // path; the list must be non-empty, which startDockerProcess checks before calling.
    debugParams.getParametersList().set(0, new RemoteFile(helpersPath, "pydev/pydevd.py").getPath());
  }

  @Nullable
  private static String toLocalPath(@NotNull PyDockerProcessConnectionData data, @Nullable String remotePath) throws RemoteSdkException {
    // Resolves a volume binding's host path against the connection's remote server; the result may
    // be null.
    return DockerVolumeBindingConfigurable.toLocalPath(data.getRemoteServer(), remotePath);
  }

  @NotNull
  public static String getFullInterpreterPath(@NotNull PyBaseDockerProcessConnectionData data,
                                              DockerExecProcess process) {
    // The full container id comes from the running application runtime.
    String containerId = process.getApplicationRuntime().getContainerId();

    // Shorten the container id to at most 12 characters, followed by ':' and the interpreter path.
    containerId = containerId.length() > 12 ? containerId.substring(0, 12) : containerId;

    // For example, the id "0123456789abcdef0123" and interpreter "/usr/bin/python3" give
    // "0123456789ab:/usr/bin/python3"; ids of 12 characters or fewer stay whole.
    return containerId + ":" + data.getInterpreterPath();
  }

  @NotNull
  public static String getFullInterpreterPath(@NotNull PyBaseDockerProcessConnectionData data,
                                              @NotNull String serviceName) {
    // The Compose variant uses the service name instead, e.g. "web" gives "web:/usr/bin/python3".
    return serviceName + ":" + data.getInterpreterPath();
  }

  @NotNull
  public static ProcessOutput getProcessOutput(@Nullable Project project,
                                               @NotNull PyDockerProcessConnectionData data,
                                               @NotNull PyRemotePathMapper pathMapper,
                                               @NonNls String[] command,
                                               @Nullable String workingDir,
                                               boolean askForSudo)
    throws RemoteSdkException {
    if (askForSudo) {
      // Sudo is only logged and the command runs as usual.
      LOG.warn("Docker process is asked to be run using sudo what is not supported and will be ignored");
    }
    // A fresh environment is built here, holding only the unbuffered setting and the remote-run
    // marker.
    final HashMap<String, String> envs = new HashMap<>();
    PythonEnvUtil.setPythonUnbuffered(envs);

    ProcessOutput processOutput;
    try {
      RemoteDockerRuntime agentRuntime = RemoteDockerRuntime.create(data.getAccount(), project);

      envs.put("JETBRAINS_REMOTE_RUN", "1");

      final PyDockerAgentDeploymentConfigImpl remoteAgent =
        new PyDockerAgentDeploymentConfigImpl(data.getImage(), DockerProcessUtil.setupVolumesBinds(null, null).build());
      remoteAgent.withEnvs(envs);
      remoteAgent.withEntrypoint(new String[0]);
      remoteAgent.setupHelpers(agentRuntime);
      remoteAgent.setupRemoteCommandLine(pathMapper, command, workingDir, data.getInterpreterPath());
      final RemoteDockerApplicationRuntime process =
        RemoteDockerApplicationRuntime.createWithPullImage(agentRuntime, remoteAgent);
      processOutput = process.startAndGetOutput();
    }
    catch (WrappedNotFoundException e) {
      throw DockerUtil.propagateNotFoundException(e, data.getImage());
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }

    return processOutput;
  }

  @NotNull
  public static PyDockerProcessConnectionData getPyDockerProcessConnectionData(@NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    // Builds plain Docker connection data from the SDK data and the Docker credentials found in
    // it.
    return PyDockerProcessConnectionData
      .from(sdkAdditionalData, DockerProcessUtil.getDockerCredentialsHolder(sdkAdditionalData));
  }

  @NotNull
  public static PyDockerComposeProcessConnectionData getPyDockerComposeProcessConnectionData(
    @NotNull PyRemoteSdkAdditionalDataBase sdkAdditionalData) {
    return new PyDockerComposeProcessConnectionData(sdkAdditionalData, getDockerComposeCredentialsHolder(sdkAdditionalData));
  }

  @NotNull
  private static DockerComposeCredentialsHolder getDockerComposeCredentialsHolder(@NotNull PyRemoteSdkAdditionalDataBase commonCredentials) {
    // switchOnConnectionType calls the case only when the SDK uses Docker Compose credentials.
    // Otherwise the Ref stays empty and an IllegalArgumentException is thrown, so callers must
    // pass Compose-based SDK data.
    Ref<DockerComposeCredentialsHolder> result = Ref.create();
    commonCredentials.switchOnConnectionType(new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder credentials) {
        result.set(credentials);
      }
    });
    if (result.isNull()) {
      throw new IllegalArgumentException();
    }
    return result.get();
  }
}
