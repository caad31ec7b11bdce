/*
 * Runs React Native configurations from the IDE. The runner reuses or starts a packager and shows
 * a new packager's process in its own tab through the console helper. It then waits for the
 * packager to be ready before starting the react-native CLI for the chosen platform. The console
 * helper takes its factory from the handler's user data, builds a panel with a side toolbar,
 * attaches the console and shows the result in the run tool window. In execute, the packager
 * handler is shown and attached before it is started. Two small helpers build the debugger-ui URL
 * and the node argument for the CLI.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionManager
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.runners.ProgramRunner
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator
import com.intellij.util.execution.ParametersListUtil
import com.intellij.execution.actions.StopProcessAction
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.actions.CloseAction
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.progress.ProgressManager
import com.intellij.util.TimeoutUtil
import com.intellij.util.Url
import com.intellij.util.Urls

import icons.JavaScriptLanguageIcons

import java.awt.BorderLayout

import javax.swing.JPanel

/**
 * Returns the console so callers can print to it. The tab's toolbar holds the console's own
 * actions, then Stop and Close actions bound to this handler and descriptor.
 */
fun showHelperProcessRunContent(header: String, runHandler: ProcessHandler, environment: ExecutionEnvironment): ConsoleView {
  // falls back to the plain viewer when the handler carries no specific factory
  val processRunnerFactory = runHandler.getUserData(PROCESS_RUNNER_FACTORY) ?: ViewerProcessRunnerFactory
  val consoleView = processRunnerFactory.createConsoleView(environment.project, runHandler)

  val toolbarActions = DefaultActionGroup()
  val panel = JPanel(BorderLayout())
  panel.add(consoleView.component, BorderLayout.CENTER)
  // Passing false makes the toolbar vertical, which fits its WEST place in the border layout.
  val toolbar = ActionManager.getInstance().createActionToolbar("ReactNativeRunner", toolbarActions, false)
  toolbar.setTargetComponent(consoleView.component)
  panel.add(toolbar.component, BorderLayout.WEST)

  // The descriptor is created before the actions are added because CloseAction needs it to know
  // which tab to close.
  val runDescriptor = RunContentDescriptor(consoleView, runHandler, panel, header, JavaScriptLanguageIcons.Logos.Jsx_16)
  toolbarActions.addAll(*consoleView.createConsoleActions())
  toolbarActions.add(StopProcessAction("Stop process", "Stop process", runHandler))
  toolbarActions.add(CloseAction(environment.executor, runDescriptor, environment.project))

  // Attaching does not start the process. In execute, the handler is started or handed to the
  // callback only after this call.
  consoleView.attachToProcess(runHandler)
  ExecutionManager.getInstance(environment.project).contentManager.showRunContent(environment.executor, runDescriptor)
  return consoleView
}

/**
 * Example: host "localhost" and port 8081 give the authority "localhost:8081" with the path
 * "/debugger-ui". toString(10) writes the port in decimal digits.
 */
fun chromeDebugUrl(packagerHost: String, packagerPort: Int): Url {
  return Urls.newHttpUrl("$packagerHost:${packagerPort.toString(10)}", "/debugger-ui")
}

/**
 * For the react-native package itself, its CLI script is appended: a package at /p/react-native
 * becomes /p/react-native/local-cli/cli.js. The path of any other package is passed on unchanged.
 */
fun reactNativePackageToNodeArgument(reactNativePackage: NodePackage): String {
  return reactNativePackage.systemDependentPath + if (reactNativePackage.nameMatches(REACT_NATIVE_PACKAGE_NAME)) "/local-cli/cli.js" else ""
}

/**
 * Runs a React Native configuration: starts the packager (or finds the one started for the working directory) and shows it in
 * its own tab; to build and launch, once the packager is ready, runs react-native's `run-<platform>` with the run arguments.
 */
class ReactNativeProgramRunner : ProgramRunner<Any> {
  override fun getRunnerId() = "ReactNativeProgramRunner"

  /**
   * Any executor id other than the plain Run executor, such as debug, is refused here.
   */
  override fun canRun(executorId: String, profile: RunProfile) =
      executorId == DefaultRunExecutor.EXECUTOR_ID && profile is ReactNativeRunConfiguration

  override fun execute(environment: ExecutionEnvironment) {
    val configuration = environment.runProfile as ReactNativeRunConfiguration
    val project = environment.project
    // A packager already started for the same working directory is reused. Otherwise a new one is
    // started. A null from both is reported as react-native not being specified.
    val packager = findStartedPackager(configuration) ?: ReactNativePackager.getInstance(project).startPackager(configuration)
        ?: throw ExecutionException("react-native is not specified")
    // Only a newly created packager gets its own tab; a reused one is left as it is.
    if (!packager.isStarted) showHelperProcessRunContent("React Native Packager", packager.processHandler, environment)
    if (!configuration.buildAndLaunch) {
      // In packager-only mode, a new packager's handler becomes the run's result when there is a
      // callback, and is otherwise only started. A reused packager returns with no result.
      if (!packager.isStarted) environment.callback?.processStarted(DefaultExecutionResult(packager.processHandler)) ?: packager.processHandler.startNotify()
      return
    }
    // The packager is started here directly because, in this branch, its handler is never handed
    // to the callback.
    if (!packager.isStarted) packager.processHandler.startNotify()
    // The wait runs under a progress the user can cancel, so the UI stays responsive and a packager that never gets ready does
    // not hang the run.
    if (!ProgressManager.getInstance().runProcessWithProgressSynchronously(Runnable {
          // Polls every 50 ms. checkCanceled throws when the user cancels, which ends the loop and
          // makes the call return false.
          while (!packager.ready.isDone) { ProgressManager.checkCanceled(); TimeoutUtil.sleep(50) }
        }, "Waiting for the React Native packager", true, project)) return
    try {
      // The wait loop ended with ready done, so get() does not block. It only rethrows a failure
      // of the ready future, wrapped in the IDE's ExecutionException.
      packager.ready.get()
    }
    catch (e: java.util.concurrent.ExecutionException) {
      throw ExecutionException("The packager ended: " + e.cause?.message)
    }
    // Example: platform ANDROID and run arguments "--variant debug" give the arguments
    // <package>/local-cli/cli.js run-android --variant debug, run in the effective working
    // directory.
    val commandLine = GeneralCommandLine().withWorkDirectory(configuration.effectiveWorkingDirectory)
    commandLine.addParameter(reactNativePackageToNodeArgument(configuration.reactNativePackage
                                                                  ?: throw ExecutionException("react-native is not specified")))
    commandLine.addParameter("run-" + configuration.platform.name.lowercase())
    commandLine.addParameters(ParametersListUtil.parse(configuration.runArguments))
    configuration.envData.configureCommandLine(commandLine, true)
    // The interpreter reference is resolved against the project and applied to the command line
    // built above.
    NodeCommandLineConfigurator.find(configuration.nodePath.resolveNotNull(project)).configure(commandLine)
    // The run's result is the CLI process, not the packager, which keeps its own tab.
    environment.callback?.processStarted(DefaultExecutionResult(KillableColoredProcessHandler(commandLine)))
  }
}
