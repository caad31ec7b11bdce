// Stand-in for the host IDE's script debugger core: a script the VM parsed (its URL, where it starts and ends, its source map) and
// the VM's scripts.
package org.jetbrains.debugger

import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.util.Url
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.values.FunctionValue
import java.util.concurrent.ConcurrentHashMap

interface Script : UserDataHolderEx {
  enum class Type {
    /** A native, internal script of the VM. */
    NATIVE,
    NORMAL,
    /** A script of an extension. */
    EXTENSION
  }

  val type: Type

  var sourceMap: SourceMap?

  val url: Url

  val functionName: String?
    get() = null

  /** The line (from 0) the script starts at in its resource (a script in an HTML page does not start at 0). */
  val line: Int

  val column: Int

  val endLine: Int

  val isWorker: Boolean
    get() = false
}

abstract class ScriptBase(override val type: Script.Type, override val url: Url, line: Int, override val column: Int, override val endLine: Int) : UserDataHolderBase(), Script {
  override val line: Int = Math.max(line, 0)

  @Volatile
  override var sourceMap: SourceMap? = null

  override fun toString() = "[url=$url, lineRange=[$line;$endLine]]"
}

interface ScriptManager {
  fun getSource(script: Script): Promise<String>

  fun hasSource(script: Script): Boolean

  fun containsScript(script: Script): Boolean

  /** Hands the scripts to the processor until it returns false. */
  fun forEachScript(scriptProcessor: (Script) -> Boolean)

  fun getScript(function: FunctionValue): Promise<Script?>

  fun getScript(frame: CallFrame): Script?

  fun findScriptByUrl(rawUrl: String): Script?

  fun findScriptByUrl(url: Url): Script?

  fun findScriptById(id: String): Script?
}

/** The VM's scripts by id; a script's source is loaded once (loadScriptSource) and kept. */
abstract class ScriptManagerBase<SCRIPT : ScriptBase> : ScriptManager {
  protected val idToScript: MutableMap<String, SCRIPT> = ConcurrentHashMap()
  private val sources = ConcurrentHashMap<Script, Promise<String>>()

  protected abstract fun loadScriptSource(script: SCRIPT): Promise<String>

  @Suppress("UNCHECKED_CAST")
  override fun getSource(script: Script): Promise<String> {
    if (!containsScript(script)) return Promises.rejectedPromise("No Script")
    return sources.computeIfAbsent(script) {
      val result = AsyncPromise<String>()
      loadScriptSource(script as SCRIPT).onSuccess { result.setResult(it) }.onError { result.setError(it); sources.remove(script) }
      result
    }
  }

  override fun hasSource(script: Script): Boolean = sources[script]?.isSucceeded == true

  override fun containsScript(script: Script): Boolean = idToScript.values.contains(script)

  override fun forEachScript(scriptProcessor: (Script) -> Boolean) {
    for (script in idToScript.values) if (!scriptProcessor(script)) return
  }

  override fun getScript(function: FunctionValue): Promise<Script?> = Promises.resolvedPromise(null)

  override fun getScript(frame: CallFrame): Script? = null

  override fun findScriptByUrl(rawUrl: String): Script? = idToScript.values.firstOrNull { it.url.toExternalForm() == rawUrl }

  override fun findScriptByUrl(url: Url): Script? = idToScript.values.firstOrNull { it.url == url }

  override fun findScriptById(id: String): Script? = idToScript[id]

  /** Forgets the scripts (the listener is told). */
  fun clear(listener: DebugEventListener) {
    idToScript.clear()
    sources.clear()
    listener.scriptsCleared()
  }
}
