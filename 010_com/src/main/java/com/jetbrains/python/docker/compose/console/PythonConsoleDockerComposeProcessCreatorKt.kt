/*
 * Launches a prepared Python command line as a command in a Docker Compose service. It reads
 * connection data from the SDK's additional data. It patches the exe, debugger, profiler and
 * coverage parameter groups, converts paths and the working directory to remote form, and adds the
 * unbuffered setting to the environment. A runtime is then created from the account, and the
 * service command is run with the compose files, envs, service name, helpers shared volume,
 * published ports and deduplicated volume binds. Docker and I/O failures are converted by
 * `DockerUtil` before reaching the caller.
 */
@file:JvmName("PythonConsoleDockerComposeProcessCreatorKt")

package com.jetbrains.python.docker.compose.console

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort
import com.intellij.docker.compose.service.DockerComposeServiceClient
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime
import com.intellij.docker.remote.run.runtime.WrappedInternalServerErrorException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ArrayUtil
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.compose.PyDockerComposeProcessUtil
import com.jetbrains.python.remote.PyCommandLineStateUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PySshCommandLineStateUtil
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.jetbrains.python.sdk.PythonEnvUtil
import java.io.IOException

internal fun startDockerComposeProcess(project: Project, commandLine: GeneralCommandLine, sdkAdditionalData: PyRemoteSdkAdditionalDataBase,
                                       pathMapper: PyRemotePathMapper,
                                       portBindings: List<DockerComposePort>): BaseOSProcessHandler {
  val data = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(sdkAdditionalData)

  // "Exe Options" is patched whenever the group exists, even if empty. The debugger, profiler and
  // coverage groups below need at least one parameter.
  val exeOptionsGroup = commandLine.parametersList.getParamsGroup("Exe Options")
  if (exeOptionsGroup != null) {
    PythonRemoteInterpreterManager.addUnbuffered(exeOptionsGroup)
  }
  // Used only by the profiler patch in this function.
  val socketProvider = data.pyRemoteSocketToLocalHostProvider
  val debuggerOptionsGroup = commandLine.parametersList.getParamsGroup("Debugger")
  if (debuggerOptionsGroup != null && debuggerOptionsGroup.parameters.size > 0) {
    PyDockerProcessUtil.patchDebugParams(data.helpersPath, debuggerOptionsGroup)
  }
  val profilerParamsGroup = commandLine.parametersList.getParamsGroup("Profiler")
  if (profilerParamsGroup != null && profilerParamsGroup.parameters.size > 0) {
    PySshCommandLineStateUtil.patchProfileParams(data.interpreterPath, socketProvider, profilerParamsGroup, commandLine.workDirectory,
                                                 pathMapper)
  }
  val coverageParamsGroup = commandLine.parametersList.getParamsGroup("Coverage")
  if (coverageParamsGroup != null && coverageParamsGroup.parameters.size > 0) {
    PySshCommandLineStateUtil.patchCoverageParams(data.interpreterPath, coverageParamsGroup, commandLine.workDirectory, pathMapper)
  }

  // Runs after the group patches, so it sees the patched parameters.
  PyCommandLineStateUtil.remap(data.interpreterPath, commandLine, pathMapper)
  // A null work directory stays null, and `workingDir` below is then null too.
  if (commandLine.workDirectory != null) {
    val old = commandLine.workDirectory
    commandLine.setWorkDirectory(pathMapper.convertToRemote(old.path))
  }

  val command = ArrayUtil.toStringArray(commandLine.getCommandLineList(null))
  val workingDir = commandLine.workDirectory?.path

  val volumesBinds = PyDockerComposeProcessUtil.setupVolumeBinds(project, null)
  // The returned pair gives the command array (`first`) and the working directory for the service
  // (`second`).
  val commandWithWorkingDir = RemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, workingDir, data.interpreterPath)
  val env = ContainerUtil.newHashMap(commandLine.environment)
  // The environment sent to the service always carries the Python unbuffered setting.
  PythonEnvUtil.setPythonUnbuffered(env)

  try {
    // A new runtime is created on each call, from the account in the SDK's connection data.
    val runtime = RemoteDockerRuntime.create(data.account, project)
    val helpersSharedVolume = PyDockerProcessUtil.getPyCharmHelpersSharedVolume(runtime)
    val handler = DockerComposeServiceClient.getInstance(runtime)
      .runServiceCmd()
      .withConfigurationPath(data.composeFilePaths)
      .withEnvs(data.envs)
      .withServiceName(data.composeServiceName)
      .withEnvironment(env)
      .withCommand(*commandWithWorkingDir.first)
      .withWorkingDir(commandWithWorkingDir.second)
      .withSharedVolume(helpersSharedVolume)
      .withPublishPorts(portBindings)
      .withVolumes(PyDockerComposeProcessUtil.removeRepeatedContainerPaths(volumesBinds.build()))
      .withNoDeps(false)
      .withRemove(true)
      .execute()
    return handler
  }
  catch (e: WrappedInternalServerErrorException) {
    // Each caught failure type is converted by `DockerUtil` and thrown. Any other exception
    // reaches the caller unchanged.
    throw DockerUtil.propagateInternalServerErrorException(e)
  }
  catch (e: ServerRuntimeException) {
    throw DockerUtil.propagateRemoteSdkException(e)
  }
  catch (e: IOException) {
    throw DockerUtil.propagateRemoteSdkException(e)
  }
}
