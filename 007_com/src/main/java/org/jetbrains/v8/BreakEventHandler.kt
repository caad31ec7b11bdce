/*
 * Turns a V8 break or exception event into a V8SuspendContext and hands it to the suspend context
 * manager, which notifies listeners. processBreak takes one of two paths: with
 * hasJbDebuggerSupport it requests frames with GetFrames and delegates to
 * processBreakWithFrameInfo; otherwise it sends FrameMessage and builds the context itself from
 * the top frame. EventMap also calls processBreakWithFrameInfo directly for paused events, passing
 * null break data. createException registers the message's refs with the value manager before
 * wrapping the exception handle.
 */
package org.jetbrains.v8

import com.intellij.util.containers.isNullOrEmpty
import java.util.function.Consumer
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.StepAction
import org.jetbrains.rpc.LOG
import org.jetbrains.v8.protocol.BreakEventBody
import org.jetbrains.v8.protocol.FrameDescriptor
import org.jetbrains.v8.protocol.FrameMessage
import org.jetbrains.v8.protocol.GetFrames
import org.jetbrains.v8.protocol.IncomingMessage
import org.jetbrains.v8.protocol.ObjectDescriptor
import org.jetbrains.v8.protocol.PROTOCOL_READER
import org.jetbrains.v8.value.V8ExceptionData
import org.jetbrains.v8.value.V8ValueManager

internal fun processBreak(event: IncomingMessage, vm: V8Vm) {
  if (vm.hasJbDebuggerSupport) {
    // The break body is parsed before the frames request goes out, so the success callback reuses
    // this parsed data.
    val breakData = PROTOCOL_READER.readBreakEvent(event.body()!!)
    vm.commandProcessor
      .send(GetFrames(0, 1))
      .onSuccess(Consumer {
        // Only the first frame of the reply is used, together with the reply's objects and total
        // frame count.
        processBreakWithFrameInfo(breakData, event, event.event()!!, it.frames().first(), breakData.breakpoints(), it.objects, vm, it.totalCount)
      })
      .onError(Consumer {
        // A closed connection is not reported. Any other failure is logged, shown to the debug
        // listener, and the VM is resumed with CONTINUE so it does not stay paused.
        if ("Connection closed" != it.message) {
          LOG.error(it)
          vm.debugListener.errorOccurred("Cannot stop on breakpoint due to internal error: $it")
          vm.commandProcessor.send(ContinueMessage(StepAction.CONTINUE, 0))
        }
      })
    return
  }

  vm.commandProcessor
    .send(FrameMessage())
    .onSuccess(Consumer { topFrame ->
      val breakData = PROTOCOL_READER.readBreakEvent(event.body()!!)
      val script = breakData.script
      // The script id comes from the break body's script, else from the top frame's function; it
      // falls back to -1 when neither gives one.
      var scriptId = if (script != null) script.id else topFrame.func()?.scriptId()
      if (scriptId == null) {
        scriptId = -1
      }

      // Only "break" and "exception" are accepted here; any other event name throws.
      when (event.event()) {
        "break" -> vm.suspendContextManager.setContextAndNotify(
          V8SuspendContext(scriptId, vm, vm.breakpointManager.findRelatedBreakpoints(scriptId, topFrame.line(), topFrame.column(), breakData.breakpoints())),
          topFrame)
        "exception" -> {
          val context = V8SuspendContext(scriptId, vm)
          context.setExceptionData(createException(event, breakData, context.valueManager))
          vm.suspendContextManager.setContextAndNotify(context, topFrame)
        }
        else -> throw IllegalStateException()
      }
    })
}

/**
 * breakData and event are dereferenced only on the "exception" path, so "paused" and "break"
 * callers may pass null for both; frameCount defaults to -1.
 */
internal fun processBreakWithFrameInfo(breakData: BreakEventBody?, event: IncomingMessage?, eventName: String, frame: FrameDescriptor, hitBreakpoints: IntArray?, objects: List<ObjectDescriptor>?, vm: V8Vm, frameCount: Int = -1) {
  val scriptId = frame.scriptId
  when (eventName) {
    "paused", "break" -> {
      val context = V8SuspendContext(scriptId, vm, vm.breakpointManager.findRelatedBreakpoints(scriptId, frame.line(), frame.column(), hitBreakpoints), frameCount)
      // The reply's object descriptors are stored in the new context's value manager so that frame
      // values can be resolved from them.
      context.valueManager.store(objects)
      vm.suspendContextManager.loadScriptIfNeedSetContextAndNotify(context, frame)
    }
    "exception" -> {
      val context = V8SuspendContext(scriptId, vm, frameCount = frameCount)
      context.setExceptionData(createException(event!!, breakData!!, context.valueManager))
      context.valueManager.store(objects)
      vm.suspendContextManager.loadScriptIfNeedSetContextAndNotify(context, frame)
    }
    else -> throw IllegalStateException()
  }
}

private fun createException(response: IncomingMessage, body: BreakEventBody, valueLoader: V8ValueManager): ExceptionData {
  val exception = body.exception()!!
  // Every handle in the message's refs is added first, so that references made from the exception
  // object can be looked up.
  if (!response.refs().isNullOrEmpty()) {
    for (handle in response.refs()!!) {
      valueLoader.addHandleFromRefs(handle)
    }
  }
  return V8ExceptionData(valueLoader.addHandleFromRefs(exception), body.uncaught(), body.sourceLineText(), exception.text())
}
