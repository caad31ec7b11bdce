package org.jetbrains.wip

import com.intellij.util.Url
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.VmBase
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.wip.protocol.css.CSSStyleSheetHeaderValue
import org.jetbrains.wip.protocol.debugger.BreakpointResolvedEventData
import org.jetbrains.wip.protocol.debugger.PausedEventData
import org.jetbrains.wip.protocol.debugger.ResumedEventData
import org.jetbrains.wip.protocol.debugger.ScriptParsedEventData
import org.jetbrains.wip.protocol.debugger.SetAsyncCallStackDepth
import org.jetbrains.wip.protocol.page.FrameNavigatedEventData
import org.jetbrains.wip.protocol.runtime.ExecutionContextsClearedEventData

/**
 * A VM spoken to with the DevTools protocol (Chrome's page, Node.js's inspector, a worker): its scripts, breakpoints and pauses come
 * from the protocol's events; the console's messages and the network's requests are handled by the debug process and the network
 * manager. The commands go through the command processor.
 */
open class WipVm(debugListener: DebugEventListener, val commandProcessor: WipCommandProcessor) : VmBase(debugListener) {
  /**
   * These initializers run before init, so the managers exist when init registers the handlers
   * that call them.
   */
  override val scriptManager = WipScriptManager(this)
  override val breakpointManager = WipBreakpointManager(this)
  override val suspendContextManager = WipSuspendContextManager(this)
  val networkManager = WipNetworkManager(this)

  /**
   * This is read from the constructor's init, so a subclass's override runs before that subclass's
   * own fields are set.
   */
  open val workerManager: WipWorkerManager by lazy { WipWorkerManager(this) }

  @Volatile
  private var attached = true

  init {
    // This is set first because vm is lateinit and is read through the command processor.
    commandProcessor.vm = this
    val eventMap = commandProcessor.eventMap
    eventMap.add(ScriptParsedEventData.TYPE) { scriptManager.scriptParsed(it) }
    eventMap.add(PausedEventData.TYPE) { suspendContextManager.paused(it) }
    eventMap.add(ResumedEventData.TYPE) { suspendContextManager.dismissContext() }
    eventMap.add(BreakpointResolvedEventData.TYPE) { breakpointManager.breakpointResolved(it) }
    // When all execution contexts are cleared, as on a reload, every known script is forgotten.
    eventMap.add(ExecutionContextsClearedEventData.TYPE) { scriptManager.clear(debugListener) }
    // Only a frame without a parent, the top frame, is reported as a navigation; child frames are
    // ignored.
    eventMap.add(FrameNavigatedEventData.TYPE) { if (it.frame().parentId == null) debugListener.navigated(it.frame().url()) }
    workerManager.registerWorkerEvents(eventMap)
  }

  /** Turns the debugger on: the VM reports its scripts and pauses (and keeps async stacks). */
  fun enableDebugger(): Promise<*> {
    // Runtime.enable and the async depth are not awaited; only Debugger.enable's promise is
    // returned. Up to 32 async frames are kept.
    commandProcessor.send(org.jetbrains.wip.protocol.runtime.Enable())
    commandProcessor.send(SetAsyncCallStackDepth(32))
    return commandProcessor.send(org.jetbrains.wip.protocol.debugger.Enable())
  }

  fun enablePage(): Promise<*> = commandProcessor.send(org.jetbrains.wip.protocol.page.Enable())

  fun enableNetwork(): Promise<*> = networkManager.enable()

  fun enableWorkers() {
    workerManager.enableWorkers()
  }

  /**
   * There is no call frame id, so this context always evaluates globally; a new value manager is
   * made on each call.
   */
  override fun computeEvaluateContext(): EvaluateContext? = WipEvaluateContext(WipValueManager(this), null)

  override val isAttached: Boolean
    get() = attached

  override fun detach(): Promise<*> {
    // attached is cleared before the processor is closed, so isAttached is already false while
    // closing. The returned promise is always resolved.
    attached = false
    commandProcessor.closed()
    return Promises.resolvedPromise<Any?>()
  }
}

/** A worker of a page: its own VM, its messages carried in the page's session. */
class WipWorkerVm(val id: String, val url: String, debugListener: DebugEventListener, commandProcessor: WipWorkerCommandProcessor) : WipVm(debugListener, commandProcessor) {
  override val presentableName: String
    get() = url

  /** The worker is gone: its commands still waiting are rejected. */
  fun terminate() {
    // This is the same as detach.
    detach()
  }
}

/** A style sheet of the page (its URL, its header as the protocol gave it, its source map once found). */
class WipStyleSheet(val url: Url, val descriptor: CSSStyleSheetHeaderValue) {
  @Volatile
  var sourceMap: SourceMap? = null
}
