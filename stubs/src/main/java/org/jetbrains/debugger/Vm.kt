// Stand-in for the host IDE's script debugger core: a connected virtual machine (a page, a Node.js process, a worker): its scripts,
// breakpoints, suspended state and global evaluation, the listener told of what happens in it, and the VMs it started (workers).
package org.jetbrains.debugger

import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.UserDataHolderEx
import org.jetbrains.concurrency.Promise
import java.util.EventListener
import java.util.concurrent.CopyOnWriteArrayList

interface Vm : UserDataHolderEx {
  val debugListener: DebugEventListener

  val attachStateManager: AttachStateManager

  /** Evaluates in the global context, or null when the VM cannot. */
  val evaluateContext: EvaluateContext?

  val scriptManager: ScriptManager

  val breakpointManager: BreakpointManager

  val suspendContextManager: SuspendContextManager<out CallFrame>

  val childVMs: MutableList<Vm>

  val presentableName: String
    get() = "main loop"
}

interface AttachStateManager {
  val isAttached: Boolean

  fun detach(): Promise<*>
}

/** Told of what happens in a VM (on the thread that reads the VM's messages). */
interface DebugEventListener : EventListener {
  /** The VM stopped (at a breakpoint, after a step, on an exception). */
  fun suspended(context: SuspendContext<*>) {}

  fun resumed(vm: Vm) {}

  /** A script was parsed (with the source map URL it names, if any). */
  fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {}

  fun scriptRemoved(script: Script) {}

  fun scriptContentChanged(script: Script) {}

  /** All scripts are gone (a page navigated away). */
  fun scriptsCleared() {}

  fun navigated(newUrl: String) {}

  fun errorOccurred(errorMessage: String) {}

  fun childVmAdded(childVm: Vm) {}
}

abstract class VmBase(override val debugListener: DebugEventListener) : UserDataHolderBase(), Vm, AttachStateManager {
  override val evaluateContext: EvaluateContext? by lazy { computeEvaluateContext() }

  override val attachStateManager: AttachStateManager
    get() = this

  override val childVMs: MutableList<Vm> = CopyOnWriteArrayList()

  protected open fun computeEvaluateContext(): EvaluateContext? = null
}
