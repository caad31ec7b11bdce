package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContextManagerBase
import org.jetbrains.wip.protocol.debugger.Pause
import org.jetbrains.wip.protocol.debugger.PausedEventData
import org.jetbrains.wip.protocol.debugger.Resume
import org.jetbrains.wip.protocol.debugger.StepInto
import org.jetbrains.wip.protocol.debugger.StepOut
import org.jetbrains.wip.protocol.debugger.StepOver

/** The VM's pauses: each paused event is the new suspend context; the resumed event (after a continue or step) ends it. */
class WipSuspendContextManager(private val vm: WipVm) : SuspendContextManagerBase<WipSuspendContext, WipCallFrame>() {
  override val debugListener: DebugEventListener
    get() = vm.debugListener

  fun paused(data: PausedEventData) {
    // The old context is dismissed first, so a second paused event without a resumed event in
    // between does not leave the old context behind.
    dismissContext()
    setContextAndNotify(WipSuspendContext(vm, data))
  }

  /**
   * stepCount is not used; each call sends exactly one command.
   */
  override fun continueVm(stepAction: StepAction, stepCount: Int): Promise<*> {
    val commandProcessor = vm.commandProcessor
    return when (stepAction) {
      StepAction.CONTINUE -> commandProcessor.send(Resume())
      StepAction.OVER -> commandProcessor.send(StepOver())
      StepAction.IN -> commandProcessor.send(StepInto())
      StepAction.OUT -> commandProcessor.send(StepOut())
    }
  }

  /**
   * Pause only asks; the context is set when the paused event arrives.
   */
  override fun doSuspend(): Promise<*> = vm.commandProcessor.send(Pause())
}
