package com.intellij.javascript.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.javascript.debugger.console.WebConsole
import com.intellij.javascript.debugger.console.createJSConsole
import com.intellij.javascript.debugger.locationResolving.JSFileUrlMappings
import com.intellij.javascript.debugger.sourcemap.canonicalizeUrl
import com.intellij.javascript.debugger.sourcemap.findSourceMap
import com.intellij.javascript.debugger.sourcemap.loadFromDataUri
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.AsarFileSystem
import com.intellij.util.io.URLUtil
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XSuspendContext
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.SuspendContextView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.ConnectionStatus
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap
import java.io.IOException
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The debug process of a JavaScript VM (a page, a Node.js process): it connects the debugger's session to the VM over the
 * connection. The IDE's line breakpoints are set in the VM (through source maps where scripts have them); when the VM stops, the
 * session is told where (with the breakpoint hit), and the session's commands (resume, step, pause, run to a position) go to the
 * VM. Scripts the VM parses bring their source maps. Expressions are evaluated in the VM's global context when it runs.
 */
abstract class JavaScriptDebugProcess<C : VmConnection<*>>(session: XDebugSession,
                                                           val finder: DebuggableFileFinder,
                                                           val connection: C,
                                                           protected val executionResult: ExecutionResult?) : XDebugProcess(session) {
  /**
   * A single handler instance; the same array is returned on every call.
   */
  private val breakpointHandlers: Array<XBreakpointHandler<*>> = arrayOf(LineBreakpointHandler())
  /**
   * Optional is used because ConcurrentHashMap cannot hold null. A path that is not an archive, or
   * that failed to read, is stored as empty and is never read again.
   */
  private val asarFileSystems = ConcurrentHashMap<String, Optional<AsarFileSystem>>()
  private val fileUrlMappings = JSFileUrlMappings()
  /**
   * A VmProcessHandler is made only when no execution result gives a process handler.
   */
  private val handler: ProcessHandler by lazy { executionResult?.processHandler ?: VmProcessHandler() }

  /**
   * Volatile for the double-checked creation in getJSConsoleView.
   */
  @Volatile
  private var jsConsole: WebConsole? = null

  val debuggerViewSupport: JavaScriptDebuggerViewSupport by lazy { createDebuggerViewSupport() }

  val lineBreakpointManager: JavaScriptLineBreakpointManager by lazy { JavaScriptLineBreakpointManager(this) }

  val globalEvaluator: GlobalEvaluator by lazy { GlobalEvaluator(debuggerViewSupport, connection) }

  /** The connected VM, or null. */
  val vm: Vm?
    get() = connection.vm

  /** The VM the session is suspended in, else the connected one. */
  val activeOrMainVm: Vm?
    get() = (session.suspendContext as? SuspendContextView)?.suspendContext?.vm ?: vm

  /** A page's scripts come again when it is reloaded (so a breakpoint is not bound to one script's id). */
  open val scriptsCanBeReloaded: Boolean
    get() = false

  /** Every script of the VM is a local file. */
  open val isFilesOnlyInLocalFileSystem: Boolean
    get() = false

  open val isUrlsCaseSensitive: Boolean
    get() = true

  init {
    connection.addDebugListener(object : DebugEventListener {
      override fun suspended(context: SuspendContext<*>) {
        this@JavaScriptDebugProcess.suspended(context)
      }

      override fun resumed(vm: Vm) {
        // The session is told about a resume only while it shows a pause.
        if (session.isSuspended) session.sessionResumed()
      }

      override fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {
        this@JavaScriptDebugProcess.scriptAdded(vm, script, sourceMapUrl)
      }

      override fun errorOccurred(errorMessage: String) {
        session.reportError(errorMessage)
      }

      override fun childVmAdded(childVm: Vm) {
        initChildVm(childVm)
      }
    })
    connection.stateChanged { state ->
      when {
        // A CONNECTED state with no VM attaches nothing.
        state.status == ConnectionStatus.CONNECTED -> connection.vm?.let { vmAttached(it) }
        state.status.isConnectionClosed -> {
          (handler as? JavaScriptDebugProcess<*>.VmProcessHandler)?.terminated()
          // A stop that has already happened is not repeated.
          if (!session.isStopped) session.stop()
        }
      }
    }
  }

  open fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport = JavaScriptDebuggerViewSupport(this)

  /** The VM is connected: its breakpoints are set (unless the process sets them later, at the first pause). */
  protected open fun vmAttached(vm: Vm) {
    // This order lets a subclass prepare first. The breakpoints are set before vmReady, which lets
    // the VM run, so the breakpoints can take effect from the start.
    beforeInitBreakpoints(vm)
    if (checkCanInitBreakpoints()) initBreakpoints()
    vmReady(vm)
  }

  /** The VM's breakpoints are set: it may run. */
  protected open fun vmReady(vm: Vm) {
  }

  /** A VM the main one started (a worker): the breakpoints are set there too. */
  protected open fun initChildVm(childVm: Vm) {
    // A child VM gets every IDE breakpoint already set in the VM.
    for (breakpoint in lineBreakpointManager.allIdeBreakpoints()) lineBreakpointManager.setBreakpoint(childVm, breakpoint)
  }

  open fun checkCanInitBreakpoints(): Boolean = true

  open fun beforeInitBreakpoints(vm: Vm) {
  }

  /** Sets the IDE's breakpoints in the VM (once). */
  fun initBreakpoints() {
    session.initBreakpoints()
  }

  /** Lines of a script map to lines of its file one to one (no source map decides them). */
  open fun isLineRelationshipComputable(): Boolean = true

  /** The URL the VM knows the file of a breakpoint by (an IDE file URL, file://PATH). */
  open fun getBreakpointFileUrl(ideaUrl: String): Url = Urls.parseEncoded(ideaUrl) ?: Urls.newUnparsable(ideaUrl)

  /** A name the VM's minifier or wrapper gave a member, as the user wrote it. */
  open fun normalizeMemberNameIfNotProcessedByDebugAware(name: String): String = name

  /** The language a regular expression breakpoint of the location is meant for (none by default). */
  open fun getBreakpointLanguageHint(breakpoint: XLineBreakpoint<*>?, location: org.jetbrains.debugger.Location): String? = null

  private fun suspended(context: SuspendContext<*>) {
    val vm = context.vm
    val topFrame = context.topFrame
    val script = topFrame?.let { vm.scriptManager.getScript(it) }
    val synthetic = if (script == null) null else getSyntheticSuspend(context, script)
    // A SKIP pause was already resumed in processBreakpointsHit, so the session is not told about
    // it.
    if (synthetic === SyntheticSuspendBreakpointInfo.SKIP) return

    val breakpointsHit = context.getBreakpointsHit()
    // The run-to-position breakpoints go as soon as any one of them is hit, even when other
    // breakpoints were hit at the same time.
    if (breakpointsHit.any { lineBreakpointManager.isRunToCursorBreakpoint(it) }) lineBreakpointManager.clearRunToLocationBreakpoints()
    val sourceInfo = if (topFrame == null) null else debuggerViewSupport.getSourceInfo(script, topFrame)
    val suspendContextView = SuspendContextView(debuggerViewSupport, context, script, sourceInfo)
    // A synthetic breakpoint wins. Otherwise the first IDE breakpoint of the hit VM breakpoints is
    // used, in the order they were hit.
    val breakpoint = synthetic?.breakpoint ?: breakpointsHit.asSequence().flatMap { lineBreakpointManager.getXBreakpoints(it).asSequence() }.firstOrNull()
    if (breakpoint != null) {
      // When the session declines to stop at the breakpoint, the VM is resumed.
      if (!session.breakpointReached(breakpoint, null, suspendContextView)) resume(vm)
    }
    else {
      // No breakpoint: this is a step end, a pause, or a stop at a run-to position.
      session.positionReached(suspendContextView)
    }
  }

  /**
   * What a pause in the script stands for when it is not a user's: SKIP (resumed, not shown), a user breakpoint on the first line,
   * or null (an ordinary pause).
   */
  open fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? = processBreakpointsHit(context, script) {}

  /**
   * A pause only at first-line breakpoints set to catch scripts as they start: the script's source map may have come (the callback
   * looks for it), so its breakpoints are set; the pause stands for a user breakpoint on that line, or is skipped (resumed).
   */
  fun processBreakpointsHit(context: SuspendContext<*>, script: Script, onSourceMapPossiblyAdded: (Script) -> Unit): SyntheticSuspendBreakpointInfo? {
    val breakpointsHit = context.getBreakpointsHit()
    // This applies only when every hit breakpoint is a first-line one. No hits, or any user
    // breakpoint among them, counts as an ordinary pause.
    if (breakpointsHit.isEmpty() || !breakpointsHit.all { lineBreakpointManager.isAnyFirstLineBreakpoint(it) }) return null
    // The callback runs before the lookup, so breakpoints of a source map it finds can be part of
    // the lookup.
    onSourceMapPossiblyAdded(script)
    val breakpoint = lineBreakpointManager.findTopFirstLineBreakpoints(context, script.url.toExternalForm()).firstOrNull { isActualBreakFile(it, script) }
    if (breakpoint != null) return SyntheticSuspendBreakpointInfo(breakpoint)
    // No user breakpoint applies, so the pause is resumed.
    resume(context.vm)
    return SyntheticSuspendBreakpointInfo.SKIP
  }

  /** The breakpoint is in the script's file or in a source of its source map. */
  fun isActualBreakFile(breakpoint: XLineBreakpoint<*>, script: Script): Boolean {
    val file = breakpoint.sourcePosition?.file ?: return false
    if (findFile(script) == file) return true
    return script.sourceMap?.sources?.any { findFile(it) == file } ?: false
  }

  fun resume(vm: Vm) {
    vm.suspendContextManager.continueVm(StepAction.CONTINUE)
  }

  protected open fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {
    val map = findSourceMapBeforeAdd(vm, script, sourceMapUrl)
    if (map != null) sourceMapFound(vm, map, script)
  }

  /** The source map of the script being added (from the URL the VM gave), or null. */
  open fun findSourceMapBeforeAdd(vm: Vm, script: Script, sourceMapUrl: String?): SourceMap? {
    // A script that already has a map, or that has no map URL, gets no map.
    if (script.sourceMap != null || sourceMapUrl.isNullOrEmpty()) return null
    if (URLUtil.isDataUri(sourceMapUrl)) return loadFromDataUri(sourceMapUrl, script.url)?.let { decodeSourceMap(it, script.url, true) }
    // A relative map URL is resolved against the script's URL.
    return findSourceMap(canonicalizeUrl(sourceMapUrl, script.url), this)
  }

  /** The script has the source map: the breakpoints set in its sources are set at their places in the script. */
  fun sourceMapFound(vm: Vm, map: SourceMap, script: Script) {
    // The map is attached first, so getSourceInfo maps this script's frames through it from now
    // on.
    script.sourceMap = map
    for (location in lineBreakpointManager.sourceMapFound(vm, map, script, script.url)) {
      // One breakpoint can map to several places in the script. A place already holding an equal
      // VM breakpoint shares that breakpoint.
      for (actualLocation in location.actualLocations) lineBreakpointManager.doSetBreakpoint(vm, location.breakpoint, actualLocation, false)
    }
  }

  /** Reads a source map of the URL (baseUrlIsFile: its sources are relative to the map's folder). */
  fun decodeSourceMap(data: CharSequence, url: Url, baseUrlIsFile: Boolean): SourceMap? {
    val map = org.jetbrains.debugger.sourcemap.decodeSourceMap(data, url)
    if (map == null) LOG.warn("Cannot decode the source map $url")
    return map
  }

  /** Reads the source map given as data, else loads it from its URL. */
  fun decodeSourceMap(sourceMapUrl: Url?, data: CharSequence?, script: Script): SourceMap? {
    // Given data with no map URL is read as if it were at the script's URL.
    if (data != null) return decodeSourceMap(data, sourceMapUrl ?: script.url, true)
    return if (sourceMapUrl == null) null else findSourceMap(sourceMapUrl, this)
  }

  /** The project's file of the URL (by name too, or by content), or null. */
  @JvmOverloads
  fun findFile(url: Url, findByName: Boolean = true, sourceContent: String? = null): VirtualFile? =
    fileUrlMappings.findFile(url, findByName, sourceContent, null) { finder.findFile(url, session.project, findByName, sourceContent, null) }

  /** The project's file of the script, or null. */
  fun findFile(script: Script): VirtualFile? =
    fileUrlMappings.findFile(script.url, true, null, script) { finder.findFile(script.url, session.project, true, null, script) ?: findFileIfAsar(script.url) }

  /** The script's file is the file, the line (of the file) within the script's lines. */
  fun isScriptFileEquals(script: Script, scriptFile: VirtualFile, file: VirtualFile, line: Int): Boolean {
    if (scriptFile != file) return false
    return script.endLine <= script.line || line in script.line..script.endLine
  }

  /** Where the place the VM reported (by script id or URL) is in the sources, or null. */
  fun getSourceInfo(vm: Vm, scriptId: String?, url: String, functionName: String?, line: Int, column: Int): SourceInfo? {
    // The script id is tried first; the URL is used only when there is no id or no script has that
    // id.
    val script = scriptId?.let { vm.scriptManager.findScriptById(it) } ?: vm.scriptManager.findScriptByUrl(url)
    return if (script != null) debuggerViewSupport.getSourceInfo(functionName, script, line, column) else debuggerViewSupport.getSourceInfo(functionName, url, line, column)
  }

  /** The .asar archive at the path, or null (kept once read). */
  fun getAsarFs(path: String): AsarFileSystem? = asarFileSystems.computeIfAbsent(path) {
    val file = Paths.get(path)
    // A path that is not a regular file, or that cannot be read, gives an empty Optional. That
    // result is stored and is not retried.
    Optional.ofNullable(if (Files.isRegularFile(file)) try {
      AsarFileSystem(file)
    }
    catch (e: IOException) {
      LOG.warn("Cannot read $path: $e")
      null
    } else null)
  }.orElse(null)

  /** The debugger's console of the VM (its messages, typed expressions), made when asked to. */
  fun getJSConsoleView(create: Boolean): WebConsole? {
    if (jsConsole == null && create) {
      synchronized(this) {
        // Checked again under the lock, so two callers racing here create only one console.
        if (jsConsole == null) jsConsole = createWebConsole()
      }
    }
    return jsConsole
  }

  /** Makes the debugger's console (the web console, or the editor console without a display). */
  protected open fun createWebConsole(): WebConsole = createJSConsole(this)

  override fun getEvaluator(): XDebuggerEvaluator = globalEvaluator

  override fun getEditorsProvider(): XDebuggerEditorsProvider = JSDebuggerEditorsProvider

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = breakpointHandlers

  override fun getProcessHandler(): ProcessHandler = handler

  override fun createConsole(): ExecutionConsole? = executionResult?.executionConsole

  override fun resume(context: XSuspendContext?) {
    continueVm(context, StepAction.CONTINUE)
  }

  override fun startStepOver(context: XSuspendContext?) {
    continueVm(context, StepAction.OVER)
  }

  override fun startStepInto(context: XSuspendContext?) {
    continueVm(context, StepAction.IN)
  }

  override fun startStepOut(context: XSuspendContext?) {
    continueVm(context, StepAction.OUT)
  }

  override fun startPausing() {
    activeOrMainVm?.suspendContextManager?.suspend()?.onError(RejectErrorReporter(session, "Cannot pause"))
  }

  override fun runToPosition(position: XSourcePosition, context: XSuspendContext?) {
    // The temporary breakpoints are set before continuing; otherwise the VM could pass the
    // position before they exist.
    lineBreakpointManager.runToLocation(position)
    continueVm(context, StepAction.CONTINUE)
  }

  private fun continueVm(context: XSuspendContext?, stepAction: StepAction) {
    // The VM of the given context is used; if there is none, the active or main VM is used. With
    // neither, the call does nothing.
    val vm = (context as? SuspendContextView)?.suspendContext?.vm ?: activeOrMainVm ?: return
    vm.suspendContextManager.continueVm(stepAction).onError(RejectErrorReporter(session))
  }

  override fun stop() {
    connection.detachAndClose()
    jsConsole?.dispose()
  }

  private inner class LineBreakpointHandler : XBreakpointHandler<XLineBreakpoint<*>>(breakpointTypeClass()) {
    override fun registerBreakpoint(breakpoint: XLineBreakpoint<*>) {
      // Without a VM nothing is set here; vmAttached sets the session's breakpoints when the VM
      // attaches.
      val vm = vm ?: return
      lineBreakpointManager.setBreakpoint(vm, breakpoint)
      for (child in vm.childVMs) lineBreakpointManager.setBreakpoint(child, breakpoint)
    }

    override fun unregisterBreakpoint(breakpoint: XLineBreakpoint<*>, temporary: Boolean) {
      lineBreakpointManager.removeBreakpoint(breakpoint, temporary)
    }
  }

  /** The handler of a debug process that runs no process of its own (attached to a page): it ends when the connection closes. */
  internal inner class VmProcessHandler : ProcessHandler() {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<com.intellij.execution.process.ProcessListener>()
    /**
     * The latch counts down once, at termination; waitFor returns true only after it has.
     */
    private val ended = CountDownLatch(1)
    @Volatile private var started = false

    override fun addProcessListener(listener: com.intellij.execution.process.ProcessListener) {
      listeners.add(listener)
    }

    override fun startNotify() {
      started = true
      for (listener in listeners) listener.startNotified(com.intellij.execution.process.ProcessEvent(null as String?))
    }

    override fun isStartNotified() = started

    override fun waitFor(timeoutInMilliseconds: Long) = ended.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS)

    override fun destroyProcess() {
      // Closing the connection leads to a closed state, and stateChanged then calls terminated.
      connection.detachAndClose()
    }

    override fun getProcessInput(): OutputStream? = null

    fun terminated() {
      // terminated is idempotent: the listeners hear exit code 0 only once.
      if (ended.count == 0L) return
      for (listener in listeners) listener.processTerminated(com.intellij.execution.process.ProcessEvent(0))
      ended.countDown()
    }
  }
}

/**
 * The class literal loses the generic parameters that XBreakpointHandler requires, so it is cast
 * unchecked.
 */
@Suppress("UNCHECKED_CAST")
private fun breakpointTypeClass() = JavaScriptBreakpointType::class.java as Class<out XBreakpointType<XLineBreakpoint<*>, *>>

/** The debugger's expressions are JavaScript. */
object JSDebuggerEditorsProvider : XDebuggerEditorsProvider() {
  override fun getFileType(): FileType = JavaScriptFileType.INSTANCE
}
