package com.jetbrains.debugger.wip

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.DebuggableFileFinderImpl
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Urls
import com.intellij.util.net.NetUtils
import com.intellij.util.ui.EmptyIcon
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import org.jdom.Element
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.swing.Icon

/** The JavaScript Debug run configuration type ("JavascriptDebugType"): a page debugged in Chrome. */
class JavaScriptDebugConfigurationType : ConfigurationType {
  private val factory = object : ConfigurationFactory(this) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration = JavaScriptDebugConfiguration(project, this, "JavaScript Debug")

    override fun getName() = "JavaScript Debug"
  }

  override fun getDisplayName() = "JavaScript Debug"

  override fun getConfigurationTypeDescription() = "JavaScript Debug"

  override fun getIcon(): Icon = EmptyIcon.create(16)

  override fun getId() = "JavascriptDebugType"

  override fun getConfigurationFactories(): Array<ConfigurationFactory> = arrayOf(factory)
}

/**
 * The page of a URL debugged in Chrome, as stored: <configuration type="JavascriptDebugType" uri="http://..."> with <mapping
 * url="http://.../js" local-file="$PROJECT_DIR$/js"/> children mapping the page's URLs to the project's files.
 */
class JavaScriptDebugConfiguration(project: Project, factory: ConfigurationFactory, name: String) : RunConfigurationBase<Element>(project, factory, name) {
  var uri = ""
  val mappings = LinkedHashMap<String, String>()

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration>? = null

  override fun checkConfiguration() {
    if (uri.isBlank()) throw RuntimeConfigurationError("URL to open is not specified")
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    uri = element.getAttributeValue("uri") ?: ""
    mappings.clear()
    for (child in element.getChildren("mapping")) {
      val mapping = child as Element
      mappings[mapping.getAttributeValue("url")] = mapping.getAttributeValue("local-file")
    }
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    element.setAttribute("uri", uri)
    for ((url, file) in mappings) element.addContent(Element("mapping").setAttribute("url", url).setAttribute("local-file", file))
  }

  /** The project's files of the mapped URLs. */
  fun mappedFiles(): Map<String, VirtualFile> = mappings.mapNotNull { (url, path) ->
    LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(path))?.let { url to it }
  }.toMap()

  /** Nothing to run without the debugger: the page is opened by the debugging runner. */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? = null
}

/**
 * Debugs a JavaScript Debug configuration: Chrome is started headless with a remote debugging port and a fresh profile (its pages in
 * its own process: a renderer process of their own dies in a container), the debug
 * session connects to its page (breakpoints set), then the page goes to the configuration's URL. Stopping the session ends Chrome.
 */
class JavaScriptDebugProgramRunner : ProgramRunner<Any> {
  override fun getRunnerId() = "JavaScriptDebugProgramRunner"

  override fun canRun(executorId: String, profile: RunProfile) = executorId == DefaultDebugExecutor.EXECUTOR_ID && profile is JavaScriptDebugConfiguration

  override fun execute(environment: ExecutionEnvironment) {
    val configuration = environment.runProfile as JavaScriptDebugConfiguration
    val browser = WebBrowserManager.getInstance().getFirstBrowser(BrowserFamily.CHROME)
    val browserPath = browser?.path ?: throw ExecutionException("Chrome is not found")
    val port = NetUtils.findAvailableSocketPort()
    val profileDir = FileUtil.createTempDirectory("chrome-profile", null, true)
    val commandLine = GeneralCommandLine(browserPath, "--headless", "--remote-debugging-port=$port", "--remote-debugging-address=127.0.0.1",
                                         "--no-sandbox", "--single-process", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
                                         "--disable-sync", "--no-first-run", "--user-data-dir=" + profileDir.path, "about:blank")
    val processHandler = OSProcessHandler(commandLine)
    val executionResult = DefaultExecutionResult(processHandler)
    val connection = WipPageVmConnection("about:blank")
    processHandler.addProcessListener(object : com.intellij.execution.process.ProcessAdapter() {
      override fun startNotified(event: com.intellij.execution.process.ProcessEvent) {
        connection.open(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
      }
    })
    val session = XDebuggerManager.getInstance(environment.project).startSession(environment, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess =
        BrowserChromeDebugProcess(session, DebuggableFileFinderImpl(environment.project, configuration.mappedFiles()), connection, executionResult)
    })
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionStopped() {
        processHandler.destroyProcess()
      }
    })
    connection.opened().onSuccess { vm -> WipVmBootstrap(vm).navigate(Urls.newFromEncoded(configuration.uri)) }
  }
}
