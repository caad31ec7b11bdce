package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.EmptyIcon
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import org.jdom.Element
import java.io.File
import java.net.InetSocketAddress
import javax.swing.Icon

/** The Node.js run configuration type ("NodeJSConfigurationType"): a script run (or debugged) with a Node.js interpreter. */
class NodeJsRunConfigurationType : ConfigurationType {
  private val factory = object : ConfigurationFactory(this) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration = NodeJsRunConfiguration(project, this, "Node.js")

    override fun getName() = "Node.js"
  }

  override fun getDisplayName() = "Node.js"

  override fun getConfigurationTypeDescription() = "Node.js application"

  override fun getIcon(): Icon = EmptyIcon.create(16)

  /**
   * Stored configurations name this id as their type, so changing it leaves saved ones unread.
   */
  override fun getId() = "NodeJSConfigurationType"

  override fun getConfigurationFactories(): Array<ConfigurationFactory> = arrayOf(factory)
}

/**
 * A Node.js script run with its interpreter, node options and arguments in its working directory, as stored: <configuration
 * type="NodeJSConfigurationType" path-to-js-file="app.js" working-dir="$PROJECT_DIR$" node-interpreter="..." node-parameters="..."
 * application-parameters="...">. Debugged, node waits for the debugger on a free port of the loopback address (--inspect-brk).
 */
class NodeJsRunConfiguration(project: Project, factory: ConfigurationFactory, name: String) : RunConfigurationBase<Element>(project, factory, name), NodeJSDebuggableConfiguration {
  /**
   * Defaults to the project's interpreter. A stored node-interpreter attribute replaces it.
   */
  var interpreterRef: NodeJsInterpreterRef = NodeJsInterpreterRef.createProjectRef()
  var nodeParameters = ""
  var pathToJsFile = ""
  var workingDirectory = ""
  var applicationParameters = ""

  /** The address node listens at for the debugger (set by the debugging runner before the run). */
  @Volatile
  var debugAddress: InetSocketAddress? = null

  override fun getInterpreter(): NodeJsInterpreter? = interpreterRef.resolve(project)

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration>? = null

  override fun checkConfiguration() {
    // The interpreter is checked before the script path.
    NodeInterpreterUtil.checkForRunConfiguration(interpreter)
    if (pathToJsFile.isBlank()) throw RuntimeConfigurationError("JavaScript file is not specified")
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    // A missing attribute keeps the current reference.
    element.getAttributeValue("node-interpreter")?.let { interpreterRef = NodeJsInterpreterRef.create(it) }
    nodeParameters = element.getAttributeValue("node-parameters") ?: ""
    pathToJsFile = element.getAttributeValue("path-to-js-file") ?: ""
    workingDirectory = element.getAttributeValue("working-dir") ?: ""
    applicationParameters = element.getAttributeValue("application-parameters") ?: ""
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    element.setAttribute("node-interpreter", interpreterRef.referenceName)
    // Empty values are not written. readExternal reads a missing value back as empty, so a save
    // and load keep them unchanged.
    if (nodeParameters.isNotEmpty()) element.setAttribute("node-parameters", nodeParameters)
    // Always written, even when empty.
    element.setAttribute("path-to-js-file", pathToJsFile)
    if (workingDirectory.isNotEmpty()) element.setAttribute("working-dir", workingDirectory)
    if (applicationParameters.isNotEmpty()) element.setAttribute("application-parameters", applicationParameters)
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = object : CommandLineState(environment) {
    override fun startProcess(): ProcessHandler {
      val interpreter = NodeInterpreterUtil.getValidInterpreterOrThrow(interpreter)
      // An empty working directory means the project's base path, or an empty string when the
      // project has none.
      val workDir = findEffectiveWorkingDirectory()
      val commandLine = NodeCommandLineUtil.createCommandLine(false)
      NodeCommandLineConfigurator.find(interpreter).configure(commandLine)
      val address = debugAddress
      // --inspect-brk is added only when debugging and only after an address was computed.
      if (executor.id == DefaultDebugExecutor.EXECUTOR_ID && address != null) {
        commandLine.addParameter("--inspect-brk=${address.hostString}:${address.port}")
      }
      // The order is node's own options, then the script, then the program's arguments. Options
      // placed after the script would go to the program.
      commandLine.addParameters(ParametersListUtil.parse(nodeParameters))
      val script = File(pathToJsFile)
      // A relative path is resolved against the working directory: "app.js" in "/p" gives
      // "/p/app.js".
      commandLine.addParameter(if (script.isAbsolute) script.path else File(workDir, pathToJsFile).path)
      commandLine.addParameters(ParametersListUtil.parse(applicationParameters))
      commandLine.withWorkDirectory(workDir)
      NodeCommandLineUtil.configureUsefulEnvironment(commandLine)
      return NodeCommandLineUtil.createProcessHandler(commandLine, false)
    }
  }

  private fun findEffectiveWorkingDirectory(): String = workingDirectory.ifEmpty { StringUtil.notNullize(project.basePath) }

  /**
   * Stored, so that the later startProcess puts this port into --inspect-brk.
   */
  override fun computeDebugAddress(state: RunProfileState): InetSocketAddress = findAvailablePortOnLocalhost().also { debugAddress = it }

  /**
   * Delegates to the shared createDebugProcess, passing this configuration.
   */
  override fun createDebugProcess(socketAddress: InetSocketAddress, session: XDebugSession, executionResult: ExecutionResult?, environment: ExecutionEnvironment): XDebugProcess =
    createDebugProcess(this, socketAddress, session, executionResult)
}
