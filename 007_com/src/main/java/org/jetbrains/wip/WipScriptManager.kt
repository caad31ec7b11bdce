package org.jetbrains.wip

import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptBase
import org.jetbrains.debugger.ScriptManagerBase
import org.jetbrains.wip.protocol.debugger.GetScriptSource
import org.jetbrains.wip.protocol.debugger.ScriptParsedEventData

/** A script the VM parsed, by the VM's id. */
class WipScript(val id: String, url: Url, line: Int, column: Int, endLine: Int) : ScriptBase(Script.Type.NORMAL, url, line, column, endLine) {
  override fun toString() = "[id=$id, url=$url, lineRange=[$line;$endLine]]"
}

/** The VM's scripts as it parses them (a script without a URL is known as vm://ID); their sources are asked for when needed. */
class WipScriptManager(private val vm: WipVm) : ScriptManagerBase<WipScript>() {
  fun scriptParsed(data: ScriptParsedEventData) {
    val rawUrl = data.url()
    val url = if (rawUrl.isEmpty()) Urls.newUri("vm", data.scriptId()) else Urls.parse(rawUrl, true) ?: Urls.newUnparsable(rawUrl)
    val script = WipScript(data.scriptId(), url, data.startLine(), data.startColumn(), data.endLine())
    // A script parsed again with the same id replaces the earlier one.
    idToScript[script.id] = script
    // An empty source map URL is passed on as null.
    vm.debugListener.scriptAdded(vm, script, data.sourceMapURL?.takeIf { it.isNotEmpty() })
  }

  override fun loadScriptSource(script: WipScript): Promise<String> = vm.commandProcessor.send(GetScriptSource(script.id)).then { it.scriptSource() }

  /**
   * A frame of any other kind has no script.
   */
  override fun getScript(frame: CallFrame): Script? = when (frame) {
    is WipCallFrame -> idToScript[frame.scriptId]
    is WipAsyncCallFrame -> idToScript[frame.scriptId]
    else -> null
  }
}
