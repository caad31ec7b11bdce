package com.jetbrains.plugins.reactnative

import com.intellij.execution.ExecutionManager
import com.intellij.execution.actions.StopProcessAction
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.actions.CloseAction
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.util.Url
import com.intellij.util.Urls

import icons.JavaScriptLanguageIcons

import java.awt.BorderLayout

import javax.swing.JPanel

fun showHelperProcessRunContent(header: String, runHandler: ProcessHandler, environment: ExecutionEnvironment): ConsoleView {
  // falls back to the plain viewer when the handler carries no specific factory
  val processRunnerFactory = runHandler.getUserData(PROCESS_RUNNER_FACTORY) ?: ViewerProcessRunnerFactory
  val consoleView = processRunnerFactory.createConsoleView(environment.project, runHandler)

  val toolbarActions = DefaultActionGroup()
  val panel = JPanel(BorderLayout())
  panel.add(consoleView.component, BorderLayout.CENTER)
  val toolbar = ActionManager.getInstance().createActionToolbar("ReactNativeRunner", toolbarActions, false)
  toolbar.setTargetComponent(consoleView.component)
  panel.add(toolbar.component, BorderLayout.WEST)

  val runDescriptor = RunContentDescriptor(consoleView, runHandler, panel, header, JavaScriptLanguageIcons.Logos.Jsx_16)
  // Console actions are added after the descriptor exists because the close action below needs
  // that descriptor.
  toolbarActions.addAll(*consoleView.createConsoleActions())
  toolbarActions.add(StopProcessAction("Stop process", "Stop process", runHandler))
  toolbarActions.add(CloseAction(environment.executor, runDescriptor, environment.project))

  // Attaching before the content is shown lets the console collect output from the start.
  consoleView.attachToProcess(runHandler)
  ExecutionManager.getInstance(environment.project).contentManager.showRunContent(environment.executor, runDescriptor)
  return consoleView
}

fun chromeDebugUrl(packagerHost: String, packagerPort: Int): Url {
  return Urls.newHttpUrl("$packagerHost:${packagerPort.toString(10)}", "/debugger-ui")
}

fun reactNativePackageToNodeArgument(reactNativePackage: NodePackage): String {
  // Only a package named react-native gets its CLI script appended; any other package path is
  // passed to node unchanged.
  return reactNativePackage.systemDependentPath + if (reactNativePackage.nameMatches("react-native")) "/local-cli/cli.js" else ""
}
