/*
 * Wraps a Python process started for a Docker Compose run so the debugger can reach it, supplying
 * path mapping, socket lookup and port tunnels. The same path mapper serves both the mapping
 * settings and each debugger position converter. Stopping takes two steps: the first kill request
 * asks for a graceful stop (SIGINT on Unix), and any later one kills outright.
 */
package com.jetbrains.python.docker.remote

import com.google.common.net.HostAndPort
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.UnixProcessManager
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.SystemInfo
import com.intellij.remote.RemoteProcessControl
import com.intellij.remote.RemoteSdkException
import com.intellij.remote.Tunnelable
import com.intellij.util.PathMapper
import com.intellij.util.PathMappingSettings.PathMapping
import com.jetbrains.python.debugger.PositionConverterProvider
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.debugger.PyPositionConverter
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider
import com.jetbrains.python.run.PythonProcessHandler
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class PyDockerComposeProcessHandler : PythonProcessHandler, RemoteProcessControl, PositionConverterProvider {
  override fun getMappingSettings(): PathMapper = pathMapper

  /**
   * Does nothing unless the running process implements Tunnelable; the checked RemoteSdkException
   * is rethrown unchecked.
   */
  override fun addRemoteForwarding(remotePort: Int, localPort: Int) {
    try {
      val runningProcess = process
      if (runningProcess is Tunnelable) {
        runningProcess.addRemoteTunnel(remotePort, "localhost", localPort)
      }
    }
    catch (e: RemoteSdkException) {
      throw RuntimeException(e)
    }
  }

  override fun getRemoteSocket(localPort: Int): Pair<String, Int> = remoteSocketProvider.getRemoteSocket(localPort)

  /**
   * The remote port is used unchanged on localhost, e.g. remote 5678 becomes localhost:5678.
   */
  override fun getLocalTunnel(remotePort: Int): HostAndPort = HostAndPort.fromParts("localhost", remotePort)

  override fun getFileMappings(): List<PathMapping> = fileMappings

  override fun createPositionConverter(debugProcess: PyDebugProcess): PyPositionConverter {
    return PyRemotePositionConverter(debugProcess, pathMapper)
  }

  /**
   * On Unix this returns true as soon as SIGINT is sent, without waiting for the process to exit;
   * systems that are neither Windows nor Unix get false and no signal.
   */
  override fun destroyProcessGracefully(): Boolean {
    return when {
      SystemInfo.isWindows -> super.destroyProcessGracefully()

      SystemInfo.isUnix -> {
        val pid = UnixProcessManager.getProcessId(process)
        UnixProcessManager.sendSignal(pid, UnixProcessManager.SIGINT)
        true
      }

      else -> false
    }
  }

  // The first kill request only tries a graceful stop; later requests kill the process.
  override fun killProcess() {
    // compareAndSet lets exactly one call, even across threads, take the graceful branch; every
    // later call falls through to the forced kill.
    if (isFirstKillProcessInvocation.compareAndSet(true, false)) {
      destroyProcessGracefully()
    }
    else {
      super.killProcess()
    }
  }

  private val remoteSocketProvider: PyRemoteSocketToLocalHostProvider
  private val pathMapper: PyRemotePathMapper
  private val fileMappings: List<PathMapping> = ArrayList()
  /**
   * Stays true until the first killProcess call flips it.
   */
  private val isFirstKillProcessInvocation = AtomicBoolean(true)

  @Deprecated("Use another constructor")
  constructor(process: Process,
              commandLine: String,
              charset: Charset,
              pathMapper: PyRemotePathMapper?,
              remoteSocketProvider: PyRemoteSocketToLocalHostProvider) : super(process, commandLine, charset) {
    this.remoteSocketProvider = remoteSocketProvider
    // A null mapper is replaced by a new PyRemotePathMapper, so pathMapper is never null.
    this.pathMapper = pathMapper ?: PyRemotePathMapper()
  }

  constructor(commandLine: GeneralCommandLine,
              pathMapper: PyRemotePathMapper?,
              remoteSocketProvider: PyRemoteSocketToLocalHostProvider) : super(commandLine, true) {
    this.remoteSocketProvider = remoteSocketProvider
    // Same null fallback as the other constructor.
    this.pathMapper = pathMapper ?: PyRemotePathMapper()
  }
}
