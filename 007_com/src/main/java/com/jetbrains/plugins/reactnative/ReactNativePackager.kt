/*
 * Project service that starts at most one tracked packager process per working directory and hands
 * back the running one on later requests. startPackager runs either the configured npm scripts
 * through the terminal runner or the react-native package's start command through the viewer
 * runner. Each process gets a future that completes when the output reports readiness or the
 * packager port accepts a connection. The future fails when the process ends. The packagers map is
 * shared with the process listener and dispose, so every access locks on it.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator
import com.intellij.javascript.nodejs.npm.NpmUtil
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunProfileState
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.pooledThreadSingleAlarm
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.execution.ParametersListUtil
import java.io.IOException
import java.net.Socket
import java.util.concurrent.CompletableFuture

class ReactNativePackager(val project: Project) : Disposable {

  /**
   * Maps each working directory to its process handler and readiness future. It is read and
   * written only while synchronized on the map itself.
   */
  private val packagers: MutableMap<VirtualFile, Pair<ProcessHandler, CompletableFuture<Unit>>> = ContainerUtil.newHashMap()

  companion object {
    fun getInstance(project: Project): ReactNativePackager = ServiceManager.getService(project, ReactNativePackager::class.java)
  }

  /**
   * Returns the running packager with true as the second argument, or a new one with false.
   * Returns null when no react-native package can be chosen, in which case nothing is started.
   */
  fun startPackager(reactNativeRunConfiguration: ReactNativeRunConfiguration): PackagerState? {
    val configuration = ReactNativePackagerConfiguration.getInstance(project)
    val effectiveWorkingDirectory = findEffectiveWorkingDirectory(configuration.workingDirectory, project)
    val workingDir = LocalFileSystem.getInstance().findFileByPath(effectiveWorkingDirectory)
    // The lookup and the insert happen under one lock, so two concurrent calls for the same
    // directory cannot both start a process.
    synchronized(packagers) {
      val startedPackager = getStartedPackager(workingDir)
      if (startedPackager == null) {
        val future = CompletableFuture<Unit>()
        val nodeInterpreter = configuration.nodeInterpreter.resolveNotNull(project)

        val scripts = configuration.scripts
        val arguments = configuration.arguments
        val processRunnerFactory: ProcessRunnerFactory
        val commandLine: GeneralCommandLine
        // Non-empty scripts are run as npm run-script against package.json in the effective
        // working directory. Both branches set REACT_DEBUGGER to the same value.
        if (!scripts.isEmpty()) {
          processRunnerFactory = TerminalProcessRunnerFactory
          commandLine = processRunnerFactory.createCommandLine()

          val ref = NpmUtil.createProjectPackageManagerPackageRef()
          val packageJsonPath = FileUtil.join(effectiveWorkingDirectory, "package.json")
          NpmRunProfileState.configureCommandLine(commandLine, nodeInterpreter, "", ref, packageJsonPath, NpmCommand.RUN_SCRIPT,
              scripts, arguments ?: "", EnvironmentVariablesData.create(mapOf("REACT_DEBUGGER" to ":"), true), project)
        } else {
          processRunnerFactory = ViewerProcessRunnerFactory
          commandLine = processRunnerFactory.createCommandLine().withEnvironment("REACT_DEBUGGER", ":")

          // The packager settings' package takes precedence over the run configuration's. If both
          // are null, the return leaves the lock and starts nothing.
          commandLine.addParameter(
              reactNativePackageToNodeArgument(configuration.reactNativePackage ?: reactNativeRunConfiguration.reactNativePackage
              ?: return null))
          commandLine.addParameter("start")
          commandLine.withWorkDirectory(effectiveWorkingDirectory)
          // The arguments are trimmed and split with quote-aware parsing into separate parameters.
          if (!arguments.isNullOrEmpty()) {
            commandLine.addParameters(ParametersListUtil.parse(arguments!!.trim()))
          }

          NodeCommandLineUtil.configureUsefulEnvironment(commandLine)
          configuration.envData.configureCommandLine(commandLine, true)
          NodeCommandLineConfigurator.find(nodeInterpreter).configure(commandLine)
        }

        val processHandler = processRunnerFactory.createProcessHandler(commandLine)
        // Stores the runner factory on the handler's user data under PROCESS_RUNNER_FACTORY.
        processHandler.putUserData(PROCESS_RUNNER_FACTORY, processRunnerFactory)
        processHandler.addProcessListener(createListener(future, workingDir))

        // If the directory path is not found, the process still runs but is never registered, so
        // later calls cannot reuse it.
        if (workingDir != null) {
          packagers.put(workingDir, Pair(processHandler, future))
        }
        // The first port probe runs after 50 ms. Passing this as the disposable stops polling when
        // the service is disposed.
        waitForPackagerOpensPort(50, reactNativeRunConfiguration.packagerHost, reactNativeRunConfiguration.packagerPort, future, this)
        return PackagerState(processHandler, false, future)
      }
      return startedPackager
    }
  }

  private fun createListener(future: CompletableFuture<Unit>, workingDir: VirtualFile?): ProcessListener {
    return object : ProcessAdapter() {
      /**
       * Readiness is detected by any of several known output phrases. Completing an already-done
       * future has no effect, so this and the port probe can race harmlessly.
       */
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        val text = event.text
        if (text != null &&
            (text.contains("React packager ready.") ||
                text.contains("Metro Bundler ready.") ||
                text.contains("Packager started!") ||
                text.contains("Ready at ") ||
                text.contains("Loading dependency graph, done."))
        ) {
          future.complete(Unit)
        }
      }

      /**
       * Runs on the process side, so it takes the lock before removing the entry. If readiness was
       * already signalled, completeExceptionally does nothing.
       */
      override fun processTerminated(event: ProcessEvent) {
        if (workingDir != null) {
          synchronized(packagers) {
            packagers.remove(workingDir)
          }
        }
        future.completeExceptionally(Throwable(event.text ?: ""))
      }
    }
  }

  /**
   * Callers must hold the packagers lock. A terminated entry counts as absent, so the next start
   * replaces it.
   */
  private fun getStartedPackager(workingDir: VirtualFile?): PackagerState? {
    if (workingDir == null) return null
    val packager = packagers[workingDir]
    return if (packager != null && !packager.first.isProcessTerminated) PackagerState(packager.first, true, packager.second) else null
  }

  /**
   * Destroys only processes that are still running, then empties the map under the same lock that
   * start and lookup use.
   */
  override fun dispose() {
    synchronized(packagers) {
      for (pair in packagers.values) {
        if (!pair.first.isProcessTerminated) {
          pair.first.destroyProcess()
        }
      }
      packagers.clear()
    }
  }

  // Polls the packager port, waiting 10% longer before each retry, until the future is done.
  private fun waitForPackagerOpensPort(
      waitMillis: Int, host: String, port: Int, future: CompletableFuture<Unit>, disposable: Disposable) {
    // The delays grow from 50 ms to 55, 60, 66 and 72, because each value is multiplied by 1.1 and
    // truncated. An accepted connection is closed immediately by use, since only reachability
    // matters.
    pooledThreadSingleAlarm(waitMillis, disposable) {
      if (!future.isDone) {
        try {
          Socket(host, port).use {
            future.complete(Unit)
          }
        } catch (e: IOException) {
          waitForPackagerOpensPort((waitMillis * 1.1).toInt(), host, port, future, disposable)
        }
      }
    }.cancelAndRequest()
  }

  /**
   * A public lookup that takes the lock getStartedPackager requires.
   */
  fun findStartedPackager(workingDir: VirtualFile?) = synchronized(packagers, { getStartedPackager(workingDir) })
}
