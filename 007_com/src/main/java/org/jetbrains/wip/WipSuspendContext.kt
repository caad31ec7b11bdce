/*
 * Turns one paused event from the VM into a suspend context: the constructor decodes exception
 * data, classifies the pause as a start-of-run or first-statement stop, and builds synchronous and
 * async call frames. setFrames stores both frame arrays and primes framesLoader with their
 * concatenation, so frames resolves without a remote call. reloadFrames marks the loader dirty,
 * rebuilds the list from the stored arrays and then clears the value manager's caches. Hit
 * breakpoints are resolved against the VM's breakpoint manager, by id when the event lists them
 * and by top-frame location otherwise.
 */
package org.jetbrains.wip

import com.google.gson.JsonParseException
import com.google.gson.stream.JsonToken
import com.intellij.util.SmartList
import com.intellij.util.containers.isNullOrEmpty
import gnu.trove.THashSet
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.wip.protocol.debugger.CallFrameValue
import org.jetbrains.wip.protocol.debugger.LocationValue
import org.jetbrains.wip.protocol.debugger.PausedEventData
import org.jetbrains.wip.protocol.runtime.StackTraceValue

class WipSuspendContext(override val vm: WipVm, data: PausedEventData) : SuspendContext<WipCallFrame> {
  override val valueManager: WipValueManager = WipValueManager(vm)
  /**
   * Yields synchronous frames first, then async frames; load runs after reloadFrames marks it
   * dirty and relies on setFrames having filled both arrays.
   */
  private val framesLoader = object : AsyncValueLoader<Array<CallFrame>>() {
    override fun load(result: AsyncPromise<Array<CallFrame>>): Promise<Array<CallFrame>> {
      val size = _frames!!.size + _asyncFrames!!.size
      return Promises.resolvedPromise(Array<CallFrame>(size) {if (it < _frames!!.size) _frames!![it] else _asyncFrames!![it - _frames!!.size]})
    }
  }

  /**
   * Keeps its previous value when setFrames gets an empty frame list.
   */
  @Volatile
  override var topFrame: WipCallFrame? = null
    private set
  var exceptionData: ExceptionData? = null

  val isBreakOnStart: Boolean
  val isBreakOnFirstStatement: Boolean

  /**
   * Breakpoint ids reported by the VM for this pause, compared against each breakpoint's vmId;
   * null when the event has none.
   */
  private val hitBreakpoints: List<String>?

  @Volatile
  private var _frames: Array<WipCallFrame>? = null

  @Volatile
  private var _asyncFrames: Array<WipAsyncCallFrame>? = null

  init {
    val additionalData = data.data
    // Only exception pauses carry a remote object in data to parse; any other reason leaves
    // exceptionData null.
    exceptionData = if (data.reason() == PausedEventData.Reason.EXCEPTION && additionalData != null) {
      val reader = WipReaderService.get()
      val deferredReader = additionalData.deferredReader
      WipExceptionData(valueManager.createValue(reader.parseRemoteObjectValue(deferredReader)))
    }
    else {
      null
    }

    // putUserDataIfAbsent returns the fresh marker only when this call stored it, so isFirstPause
    // is true for one pause per VM; pauses with hit breakpoints skip the check and do not claim
    // the marker.
    val isFirstPauseMarker = Any()
    val isFirstPause = data.hitBreakpoints.isNullOrEmpty() &&
      vm.putUserDataIfAbsent(IS_FIRST_PAUSE, isFirstPauseMarker) == isFirstPauseMarker
    isBreakOnStart = data.reason() == PausedEventData.Reason.BREAK_ON_START ||
                     isFirstPause && vm.getUserData(SKIP_FIRST_PAUSE) == true
    isBreakOnFirstStatement = isInstrumentationBreakpoint(data) || isMeteorOnStartDebuggerStatement(data)

    setFrames(data.callFrames(), data.asyncStackTrace)
    hitBreakpoints = data.hitBreakpoints
  }

  override val frames: Promise<Array<CallFrame>>
    get() = framesLoader.get()

  private fun isInstrumentationBreakpoint(data: PausedEventData): Boolean {
    val additionalData = data.data
    if (data.reason() == PausedEventData.Reason.EVENT_LISTENER && additionalData != null) {
      try {
        val reader = additionalData.deferredReader

        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
          return false
        }
        reader.beginObject()

        // Scans top-level keys until eventName; other values are skipped, and a missing key, a
        // non-string value or malformed JSON all yield false.
        while (reader.peek() == JsonToken.NAME) {
          val name = reader.nextName()
          if (name != "eventName") {
            reader.skipValue()
            continue
          }

          return reader.peek() == JsonToken.STRING &&
                 reader.nextString() == "instrumentation:scriptFirstStatement"
        }
      }
      catch (ignored: JsonParseException) {
      }
    }

    return false
  }

  /**
   * Recognizes a pause in a function named exports.pause from a script whose path ends in
   * /debug.js, and only when the VM is flagged with IS_METEOR.
   */
  private fun isMeteorOnStartDebuggerStatement(data: PausedEventData): Boolean {
    if (vm.getUserData(IS_METEOR) != true) {
      return false
    }

    val callFrames = data.callFrames()
    if (callFrames.isNotEmpty()) {
      val topFrame = callFrames[0]
      if (topFrame.functionName() == "exports.pause") {
        val script = vm.scriptManager.findScriptById(topFrame.location().scriptId()) as WipScript?
        if (script != null) {
          val path = script.url.path
          if (path.endsWith("/debug.js")) {
            Thread.sleep(102)
            return true
          }
        }
      }
    }

    return false
  }

  fun setFrames(frameDataList: List<CallFrameValue>, asyncFrameDataList: StackTraceValue?) {
    val frames = Array(frameDataList.size) { WipCallFrame(valueManager, frameDataList[it]) }
    if (frames.isNotEmpty()) {
      topFrame = frames[0]
    }
    _frames = frames

    // Walks the parent chain of async stack traces; the first frame of each trace carries that
    // trace's description, later frames carry null.
    val asyncFrames = mutableListOf<WipAsyncCallFrame>()
    var currentStackTrace: StackTraceValue? = asyncFrameDataList
    while (currentStackTrace != null) {
      val description = currentStackTrace!!.description
      val asyncFrameList = currentStackTrace!!.callFrames()
      asyncFrameList.forEachIndexed { i, item ->
        asyncFrames.add(WipAsyncCallFrame(item, if (i == 0) description else null))
      }
      currentStackTrace = currentStackTrace!!.parent
    }
    _asyncFrames = asyncFrames.toTypedArray()

    // Priming the loader here lets frames resolve at once, in the same order load produces.
    framesLoader.set(Array<CallFrame>(frames.size + asyncFrames.size) {if (it < frames.size) frames[it] else asyncFrames[it - frames.size]})
  }

  override val hasUnresolvedBreakpointsHit: Boolean
    get() {
      if (hitBreakpoints.isNullOrEmpty()) {
        return false
      }

      // For example, hit ids a and b with only a known as a vmId leave b, so the result is true.
      val hitVmBreakpoints = THashSet(hitBreakpoints)
      for (breakpoint in valueManager.vm.breakpointManager.breakpoints) {
        hitVmBreakpoints.remove(breakpoint.vmId)
      }
      return !hitVmBreakpoints.isEmpty()
    }

  override fun getBreakpointsHit(): List<Breakpoint> {
    val breakpoints = valueManager.vm.breakpointManager.breakpoints
    if (hitBreakpoints != null) {
      val result = SmartList<Breakpoint>()
      for (breakpoint in breakpoints) {
        val vmId = breakpoint.vmId
        if (vmId != null && hitBreakpoints.contains(vmId)) {
          result.add(breakpoint)
        }
      }
      return result
    }

    // Without ids from the VM, breakpoints are matched by location against the top frame; with no
    // top frame nothing matches.
    val topFrame = topFrame ?: return emptyList()

    val line = topFrame.line
    val column = topFrame.column
    var result: MutableList<Breakpoint>? = null
    for (breakpoint in breakpoints) {
      val actualLocations = breakpoint.actualLocations as List<LocationValue>
      for (actualLocation in actualLocations) {
        val actualColumnNumber = actualLocation.columnNumber
        if (actualLocation.scriptId() == topFrame.scriptId &&
            actualLocation.lineNumber == line &&
            (actualColumnNumber == column || actualColumnNumber <= 0)) {
          if (result == null) {
            result = SmartList()
          }
          result.add(breakpoint)
          break
        }
      }
    }
    return result ?: emptyList<Breakpoint>()
  }

  fun reloadFrames(): Promise<*> {
    framesLoader.markDirty()
    return framesLoader.get().then {
      valueManager.clearCaches()
    }
  }
}
