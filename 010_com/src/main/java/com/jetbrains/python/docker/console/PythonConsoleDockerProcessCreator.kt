/*
 * Starts an interactive Python console inside a Docker container and connects the IDE to it. A
 * free port is picked on this machine, and the console script is set to run in server mode on that
 * port. The command is copied into a new command line carrying container settings that mount the
 * project directory and publish the port. After the container process starts, the code waits for
 * the console server and then attaches a communication client. Any failure along this path
 * surfaces as an ExecutionException.
 */
package com.jetbrains.python.docker.console

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.remote.DockerContainerSettings
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remote.CredentialsType
import com.intellij.util.net.NetUtils
import com.jetbrains.python.console.PydevConsoleCli
import com.jetbrains.python.console.PydevConsoleCommunicationClient
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator
import com.jetbrains.python.console.RemoteConsoleProcessData
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.docker.getDockerCloudConfiguration
import com.jetbrains.python.docker.getDockerEngineAddress
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import java.io.File

class PythonConsoleDockerProcessCreator : PythonConsoleRemoteProcessCreator<DockerCredentialsHolder> {
  override fun getCredentialsType(): CredentialsType<DockerCredentialsHolder> {
    return DockerCredentialsType.getInstance()
  }

  override fun createRemoteConsoleProcess(commandLine: GeneralCommandLine,
                                          pathMapper: PyRemotePathMapper,
                                          project: Project,
                                          data: PyRemoteSdkAdditionalDataBase,
                                          runnerFileFromHelpers: String,
                                          credentials: DockerCredentialsHolder): RemoteConsoleProcessData {
    // The same number serves as host port and container port, so the client dials exactly the port
    // the console listens on inside the container.
    val clientPort = NetUtils.findAvailableSocketPort()
    PydevConsoleCli.setupPythonConsoleScriptInServerMode(commandLine, data, clientPort)

    val command = commandLine.parametersList.array
    val env = commandLine.environment
    val workDirectory = commandLine.workDirectory

    // Only the parameters, environment and working directory are carried into the new command
    // line, so any other setting on the original is not passed on to the Docker launch.
    val patchedCommandLine = GeneralCommandLine()
    patchedCommandLine.setWorkDirectory(workDirectory)
    patchedCommandLine.withParameters(*command)
    patchedCommandLine.environment.putAll(env)

    //make absolute paths on remote side for scripts
    patchedCommandLine.parametersList[0] = PythonRemoteInterpreterManager.toSystemDependent(
      File(data.helpersPath, runnerFileFromHelpers).path, PySourcePosition.isWindowsPath(data.interpreterPath))


    // Every exception from the Docker steps is wrapped into an ExecutionException, keeping the
    // original message and cause.
    try {
      val dockerConfig = getDockerCloudConfiguration(credentials)
      val containerSettings = DockerContainerSettings()
      containerSettings.volumeBindings = createDefaultVolumeBindings(project)
      val engineAddress = getDockerEngineAddress(dockerConfig)
      val portBindings = createPythonConsolePortBindings(clientPort)
      if (engineAddress == null) {
        // the engine runs on this machine, so the console is only reachable through the loopback interface
        portBindings.forEach { it.setHostIp("127.0.0.1") }
      }
      containerSettings.portBindings = portBindings

      // The settings are carried as user data on the command line, so they must be attached before
      // that command line is handed to startDockerProcess.
      patchedCommandLine.putUserData(DockerContainerSettings.KEY, containerSettings)

      val connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(data)
      val processHandler = PyDockerProcessUtil.startDockerProcess(project, connectionData, patchedCommandLine, pathMapper)
      val process = processHandler.getProcess()

      if (LOG.isDebugEnabled()) {
        LOG.debug("Using communication for Python console: port $clientPort on pydevconsole.py side")
      }
      // Connecting before the server is up could find nothing listening on the port, so the wait
      // has to come first.
      PydevConsoleCli.waitForPythonConsoleServerToBeStarted(process)
      // A null engine address goes with the loopback binding above, so localhost reaches it;
      // otherwise the engine's host is dialled on the port published on all interfaces.
      val host = engineAddress ?: "localhost"
      if (LOG.isDebugEnabled()) {
        LOG.debug("Using $host address to connect to pydevconsole.py side")
      }
      val communication = PydevConsoleCommunicationClient(project, host, clientPort, process)
      communication.connect()

      return RemoteConsoleProcessData(processHandler, communication)
    }
    catch (e: Exception) {
      throw ExecutionException(e.message, e)
    }
  }

  /**
   * Builds exactly one binding, mapping the port to itself, for example host 51234 to container
   * 51234.
   */
  private fun createPythonConsolePortBindings(pythonConsolePort: Int): MutableList<DockerPortBindingImpl> {
    val portBinding = DockerPortBindingImpl()
    portBinding.setHostIp("0.0.0.0")
    portBinding.setHostPort(pythonConsolePort)
    portBinding.setContainerPort(pythonConsolePort)
    return arrayListOf(portBinding)
  }

  /**
   * Mounts the project's base path at the default project path in the container, so the console
   * sees the project files.
   */
  private fun createDefaultVolumeBindings(project: Project): ArrayList<DockerVolumeBindingImpl> {
    return arrayListOf(DockerVolumeBindingImpl(DockerContainerSettings.DEFAULT_PROJECT_PATH, project.basePath, false))
  }

  companion object {
    private val LOG = Logger.getInstance(PythonConsoleDockerProcessCreator::class.java.name)
  }
}
