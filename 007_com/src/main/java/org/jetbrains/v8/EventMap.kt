/*
 * Dispatches incoming V8 events by name. handleResponseWithHandler itself handles break/exception,
 * afterCompile and scriptCollected, and drops compileError. Every other name goes to a generic
 * jsonProtocol EventMap, which init fills with handlers for scriptParsed and paused events.
 */
package org.jetbrains.v8

import com.intellij.openapi.diagnostic.debug
import org.jetbrains.jsonProtocol.ResponseResultReader
import org.jetbrains.debugger.StepAction
import org.jetbrains.rpc.LOG
import org.jetbrains.v8.protocol.IncomingMessage
import org.jetbrains.v8.protocol.PROTOCOL_READER
import org.jetbrains.v8.protocol.PausedEventData
import org.jetbrains.v8.protocol.ProtocolResponseReader
import org.jetbrains.v8.protocol.ScriptParsedEventData

internal class EventMap(private val vm: V8Vm) {
  private val eventMap: org.jetbrains.jsonProtocol.EventMap<ProtocolResponseReader>

  init {
    this.eventMap = org.jetbrains.jsonProtocol.EventMap(PROTOCOL_READER as ResponseResultReader)
    eventMap.add(ScriptParsedEventData.TYPE_2) { vm.scriptManager.addScript(it?.script()) }
    eventMap.add(PausedEventData.TYPE_2) {
      val breakpoints = it.breakpoints
      // A pause caused by exactly one breakpoint that the manager reports as obsolete is resumed
      // at once instead of suspending the debugger.
      if (breakpoints != null && breakpoints.size == 1 && vm.breakpointManager.isBreakpointObsolete(breakpoints.first())) {
        LOG.debug { "Continue, breakpoint ${breakpoints.first()} was removed" }
        vm.commandProcessor.send(ContinueMessage(StepAction.CONTINUE))
      }
      else {
        processBreakWithFrameInfo(null, null, PausedEventData.TYPE_2.methodName, it.frame(), breakpoints, it.objects, vm, it.frameCount())
      }
    }
  }

  fun handleResponseWithHandler(message: IncomingMessage) {
    when (message.event()) {
      "break", "exception" -> {
        // The event is always stored first. It is processed now only if the VM is bootstrapped and
        // the slot still holds this message, and compareAndSet clears the slot so only one caller
        // handles it. Before bootstrap it stays in initialBreakEvent.
        vm.initialBreakEvent.set(message)
        if (vm.bootstrapped && vm.initialBreakEvent.compareAndSet(message, null)) {
          processBreak(message, vm)
        }
      }
      "compileError" -> {
        // ignore
      }
      "afterCompile" -> {
        // Messages for which getScriptToAdd returns null add no script.
        val script = getScriptToAdd(message)
        if (script != null) {
          vm.scriptManager.addScript(script, message.refs())
        }
      }
      "scriptCollected" -> vm.scriptManager.scriptCollected(PROTOCOL_READER.readScriptCollected(message.body()!!).script().id())
      else -> eventMap.handleEvent(message.event()!!, message.body())
    }
  }
}
