/*
 * Starts a Python console inside a Docker Compose service and connects the IDE to it.
 * `createRemoteConsoleProcess` picks a free local port and lets `PydevConsoleCli` adapt the
 * command line to server mode with that port. It then copies the result into a new command line
 * whose first parameter is the helpers runner script. That copy is launched through
 * `startDockerComposeProcess` with the port published. Once the console server is up, a
 * `PydevConsoleCommunicationClient` connects and everything is returned as
 * `RemoteConsoleProcessData`.
 */
package com.jetbrains.python.docker.compose.console

import com.intellij.docker.compose.configuration.beans.common.DockerComposePort
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.util.PathMappingSettings
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevConsoleCli
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.getDockerEngineAddress
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

class PythonConsoleDockerComposeProcessCreator : PythonConsoleRemoteProcessCreator<DockerComposeCredentialsHolder> {
  companion object {
    private val LOG = Logger.getInstance(PythonConsoleDockerComposeProcessCreator::class.java.name)
    /**
     * Container directory that the project base path is mapped to.
     */
    private const val DOCKER_CONTAINER_PROJECT_PATH = "/opt/project"

    private fun buildDockerPathMappings(project: Project): PathMappingSettings {
      // Exactly one mapping, from the local project root to the container project path.
      val mappings = listOf(PathMappingSettings.PathMapping(project.basePath, DOCKER_CONTAINER_PROJECT_PATH))
      return PathMappingSettings(mappings)
    }
  }

  override fun getCredentialsType(): CredentialsType<DockerComposeCredentialsHolder> = DockerComposeCredentialsType.getInstance()

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerComposeCredentialsHolder): RemoteConsoleProcessData {
    // The same number serves as host and container port (see `portsToExpose`) and as the port the
    // client dials on the Docker host.
    val clientPort = NetUtils.findAvailableSocketPort()

    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data, clientPort)

    val parametersList = commandLine.parametersList
    val command = parametersList.array
    val env = commandLine.environment
    val workDirectory = commandLine.workDirectory
    // A fresh command line gets the work directory, parameters and environment of the server-mode
    // one. Only its first parameter is then replaced.
    val pcCmdLine = GeneralCommandLine()

    pcCmdLine.workDirectory = workDirectory
    pcCmdLine.withParameters(*command)
    pcCmdLine.environment.putAll(env)
    // Joins the helpers path and the runner file. It is converted to Windows or Unix separators
    // according to the interpreter path, not the host OS.
    pcCmdLine.parametersList.set(0, PythonRemoteInterpreterManager.toSystemDependent(File(data.helpersPath, runnerFileFromHelpers).path,
                                                                                     PySourcePosition.isWindowsPath(data.interpreterPath)))

    return try {

      // The project-to-container mapping rides on the command line as user data under
      // `ADDITIONAL_MAPPINGS`, for readers of that key.
      pcCmdLine.putUserData(
        PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS, buildDockerPathMappings(project))

      val dockerMachine = getDockerCloudConfiguration(credentials)
      val portsToExpose = listOf(DockerComposePort("0.0.0.0", clientPort, clientPort))
      val dockerComposeHandler = startDockerComposeProcess(project, pcCmdLine, data, pathMapper, portsToExpose)
      val process = dockerComposeHandler.process

      if (LOG.isDebugEnabled) {
        LOG.debug("Using communication for Python console: port $clientPort on pydevconsole.py side")
      }

      // If no engine address is found, the client connects to localhost.
      val dockerHost = getDockerEngineAddress(dockerMachine) ?: "localhost"
      if (LOG.isDebugEnabled) {
        LOG.debug("Using $dockerHost address to connect to pydevconsole.py side")
      }

      // The client is created and connected only after this wait returns.
      PydevConsoleCli.waitForPythonConsoleServerToBeStarted(process)
      val pydevConsoleCommunication = PydevConsoleCommunicationClient(project, dockerHost, clientPort, process)
      pydevConsoleCommunication.connect()

      // The socket provider comes from the SDK's connection data, not from the started process,
      // and is passed into the result.
      val pyRemoteSocketToLocalHostProvider = PyDockerProcessUtil.getPyDockerComposeProcessConnectionData(data)
        .pyRemoteSocketToLocalHostProvider

      RemoteConsoleProcessData(
        dockerComposeHandler,
        pydevConsoleCommunication,
        dockerComposeHandler.commandLine,
        process,
        pyRemoteSocketToLocalHostProvider)
    }
    catch (e: Exception) {
      // Every exception in the block is rewrapped with its message and cause kept. That includes
      // Docker errors already converted in `startDockerComposeProcess` and any ExecutionException.
      throw ExecutionException(e.message, e)
    }
  }

}
