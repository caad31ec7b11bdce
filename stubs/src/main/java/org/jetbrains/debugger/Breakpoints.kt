// Stand-in for the host IDE's script debugger core: the VM's breakpoints: what a breakpoint is set on (a script, a script name,
// scripts whose URL matches a regular expression), its line and column (from 0), condition and whether it is on, the locations the
// VM resolved it to; and the VM's breakpoint manager (a breakpoint set twice is the same breakpoint).
package org.jetbrains.debugger

import com.intellij.openapi.util.Ref
import com.intellij.util.Url
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.util.EventListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface Breakpoint {
  val target: BreakpointTarget

  val line: Int

  /** The column (from 0), or -1 for the whole line. */
  val column: Int

  var enabled: Boolean

  var condition: String?

  /** The VM resolved the breakpoint to at least one location. */
  val isResolved: Boolean

  /** One of the resolved locations is on the breakpoint's line. */
  val isActualLineCorrect: Boolean

  fun isVmRegistered(): Boolean

  companion object {
    const val EMPTY_VALUE = -1
  }
}

abstract class BreakpointTarget {
  /** The script the VM knows (by id). */
  class ScriptId(val script: Script) : BreakpointTarget() {
    override fun equals(other: Any?) = other is ScriptId && script == other.script

    override fun hashCode() = script.hashCode()

    override fun toString() = script.url.toExternalForm()
  }

  /** The scripts of a name (URL). */
  class ScriptName(val name: String) : BreakpointTarget() {
    override fun equals(other: Any?) = other is ScriptName && name == other.name

    override fun hashCode() = name.hashCode()

    override fun toString() = name
  }
}

/** The scripts whose URL matches the regular expression (a language hint may say which scripts are meant). */
class ScriptRegExpBreakpointTarget(val regExp: String, val language: String? = null) : BreakpointTarget() {
  override fun equals(other: Any?) = other is ScriptRegExpBreakpointTarget && regExp == other.regExp

  override fun hashCode() = regExp.hashCode()

  override fun toString() = regExp
}

abstract class BreakpointBase<L : Any>(override val target: BreakpointTarget,
                                       override val line: Int,
                                       override val column: Int,
                                       condition: String?,
                                       enabled: Boolean) : Breakpoint {
  /** Where the VM resolved the breakpoint. */
  val actualLocations: MutableList<L> = CopyOnWriteArrayList()

  /** Changed (enabled or condition) since the VM was last told. */
  @Volatile
  var dirty = false

  @Volatile
  override var enabled: Boolean = enabled
    set(value) {
      if (field != value) {
        field = value
        dirty = true
      }
    }

  @Volatile
  override var condition: String? = condition
    set(value) {
      if (field != value) {
        field = value
        dirty = true
      }
    }

  override val isResolved: Boolean
    get() = actualLocations.isNotEmpty()

  override val isActualLineCorrect: Boolean
    get() = true

  override fun isVmRegistered() = vmRegistered().isSucceeded

  /** Settles once the VM knows the breakpoint. */
  abstract fun vmRegistered(): Promise<Unit>

  /** Tells the VM of a change (enabled, condition). */
  abstract fun flush(breakpointManager: BreakpointManager): Promise<*>

  fun setActualLocations(locations: List<L>?) {
    actualLocations.clear()
    if (locations != null) actualLocations.addAll(locations)
  }

  override fun toString() = "$target:$line" + if (column >= 0) ":$column" else ""
}

interface BreakpointListener : EventListener {
  fun resolved(breakpoint: Breakpoint)

  fun errorOccurred(breakpoint: Breakpoint, errorMessage: String?)

  fun nonProvisionalBreakpointRemoved(breakpoint: Breakpoint) {}
}

interface BreakpointManager {
  val breakpoints: Iterable<Breakpoint>

  val regExpBreakpointSupported: Boolean
    get() = false

  fun setBreakpoint(target: BreakpointTarget,
                    line: Int,
                    column: Int = Breakpoint.EMPTY_VALUE,
                    url: Url? = null,
                    condition: String? = null,
                    ignoreCount: Int = Breakpoint.EMPTY_VALUE,
                    enabled: Boolean = true,
                    promiseRef: Ref<Promise<out Breakpoint>>? = null): SetBreakpointResult

  fun remove(breakpoint: Breakpoint): Promise<*>

  fun removeAll(): Promise<*>

  fun addBreakpointListener(listener: BreakpointListener)

  fun flush(breakpoint: Breakpoint): Promise<*>

  /** Turns all breakpoints on or off in the VM (where it can). */
  fun enableBreakpoints(enabled: Boolean): Promise<*> = Promises.rejectedPromise<Any?>("Unsupported")

  interface SetBreakpointResult

  /** The same breakpoint was set before. */
  data class BreakpointExist(val existingBreakpoint: Breakpoint) : SetBreakpointResult

  /** A new breakpoint; the promise settles once the VM registered it. */
  data class BreakpointCreated(val breakpoint: Breakpoint, val isRegistered: Promise<out Breakpoint>) : SetBreakpointResult
}

/** Keeps the breakpoints set; the subclass tells the VM (doSetBreakpoint, doClearBreakpoint). */
abstract class BreakpointManagerBase<T : BreakpointBase<*>> : BreakpointManager {
  override val breakpoints: MutableSet<T> = ConcurrentHashMap.newKeySet()

  private val duplicates = ConcurrentHashMap<List<Any?>, T>()
  private val listeners = CopyOnWriteArrayList<BreakpointListener>()

  protected abstract fun createBreakpoint(target: BreakpointTarget, line: Int, column: Int, condition: String?, ignoreCount: Int, enabled: Boolean): T

  /** Tells the VM of the new breakpoint; settles once it did. */
  protected abstract fun doSetBreakpoint(target: BreakpointTarget, url: Url?, breakpoint: T): Promise<out Breakpoint>

  protected abstract fun doClearBreakpoint(breakpoint: T): Promise<*>

  override fun setBreakpoint(target: BreakpointTarget, line: Int, column: Int, url: Url?, condition: String?, ignoreCount: Int, enabled: Boolean,
                             promiseRef: Ref<Promise<out Breakpoint>>?): BreakpointManager.SetBreakpointResult {
    val breakpoint = createBreakpoint(target, line, column, condition, ignoreCount, enabled)
    val existing = duplicates.putIfAbsent(listOf(target, line, column, condition), breakpoint)
    if (existing != null) {
      promiseRef?.set(Promises.resolvedPromise(existing))
      return BreakpointManager.BreakpointExist(existing)
    }
    breakpoints.add(breakpoint)
    val promise: Promise<out Breakpoint> = if (enabled) {
      doSetBreakpoint(target, url, breakpoint).onError { error -> notifyError(breakpoint, error.message) }
    }
    else {
      Promises.resolvedPromise(breakpoint)
    }
    promiseRef?.set(promise)
    return BreakpointManager.BreakpointCreated(breakpoint, promise)
  }

  @Suppress("UNCHECKED_CAST")
  override fun remove(breakpoint: Breakpoint): Promise<*> {
    val b = breakpoint as T
    breakpoints.remove(b)
    duplicates.values.remove(b)
    return if (b.isVmRegistered()) doClearBreakpoint(b) else Promises.nullPromise()
  }

  override fun removeAll(): Promise<*> {
    val all = ArrayList(breakpoints)
    breakpoints.clear()
    duplicates.clear()
    for (breakpoint in all) if (breakpoint.isVmRegistered()) doClearBreakpoint(breakpoint)
    // Settles at once here, without waiting for the VM to clear them, unlike the platform's
    // manager.
    return Promises.nullPromise()
  }

  override fun addBreakpointListener(listener: BreakpointListener) {
    listeners.add(listener)
  }

  @Suppress("UNCHECKED_CAST")
  override fun flush(breakpoint: Breakpoint): Promise<*> = (breakpoint as T).flush(this)

  fun notifyBreakpointResolvedListener(breakpoint: T) {
    if (breakpoint.isResolved) for (listener in listeners) listener.resolved(breakpoint)
  }

  fun notifyError(breakpoint: Breakpoint, message: String?) {
    for (listener in listeners) listener.errorOccurred(breakpoint, message)
  }
}
