package com.jetbrains.plugins.reactnative

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.openapi.project.Project
import com.intellij.util.io.BaseOutputReader

/** How a helper process (the packager) is launched and shown: its command line, its handler and its console. */
interface ProcessRunnerFactory {
  /**
   * Called for each launch. The implementation decides whether the process gets a terminal.
   */
  fun createCommandLine(): GeneralCommandLine
  /** The helper is a server: it runs on and prints little. */
  fun createProcessHandler(commandLine: GeneralCommandLine): ProcessHandler = object : KillableColoredProcessHandler(commandLine) {
    // The helper prints rarely, so its output is read with the options for a mostly silent
    // process.
    override fun readerOptions(): BaseOutputReader.Options = BaseOutputReader.Options.forMostlySilentProcess()
  }
  fun createConsoleView(project: Project, processHandler: ProcessHandler): ConsoleView =
      NodeCommandLineUtil.createConsole(processHandler, project, false)
}

/** Runs in a pseudo-terminal (npm scripts may ask questions). */
object TerminalProcessRunnerFactory : ProcessRunnerFactory {
  /**
   * A pseudo-terminal lets interactive prompts work.
   */
  override fun createCommandLine(): GeneralCommandLine = PtyCommandLine()
}

/** Runs as a plain process shown in a console viewer. */
object ViewerProcessRunnerFactory : ProcessRunnerFactory {
  /**
   * A plain process, without a terminal.
   */
  override fun createCommandLine() = GeneralCommandLine()
}
