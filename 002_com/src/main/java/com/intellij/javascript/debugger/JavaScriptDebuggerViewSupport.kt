package com.intellij.javascript.debugger

import com.intellij.util.Urls
import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.values.ObjectValue
import javax.swing.Icon

/**
 * How the debugger shows a JavaScript VM: a frame's place is its script's file, or the source its script's source map maps it to;
 * names a minifier gave variables are shown as the source names the source map gives them.
 */
open class JavaScriptDebuggerViewSupport(val process: JavaScriptDebugProcess<*>) : DebuggerViewSupport {
  override val vm: Vm?
    get() = process.activeOrMainVm

  override fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? =
    if (script == null) null else getSourceInfo(frame.functionName, script, frame.line, frame.column)

  override fun getSourceInfo(functionName: String?, script: Script, line: Int, column: Int): SourceInfo? {
    val map = script.sourceMap
    if (map != null) {
      mapToSource(map, line, column, functionName)?.let { return it }
    }
    val file = process.findFile(script) ?: return null
    return SourceInfo(file, line, column, -1, functionName, script.url)
  }

  override fun getSourceInfo(functionName: String?, scriptUrl: String, line: Int, column: Int): SourceInfo? {
    val url = Urls.parse(scriptUrl, true) ?: return null
    val file = process.findFile(url) ?: return null
    return SourceInfo(file, line, column, -1, functionName, url)
  }

  /** The source position the map gives the generated one (the mapping at or before it on its line), or null. */
  private fun mapToSource(map: SourceMap, line: Int, column: Int, functionName: String?): SourceInfo? {
    val mapping = map.generatedMappings.getMapping(line, Math.max(column, 0)) ?: return null
    if (mapping.source < 0) return null
    val sourceUrl = map.sources[mapping.source]
    val file = process.findFile(sourceUrl, true, map.sourceResolver.getSourceContent(mapping.source)) ?: return null
    return SourceInfo(file, mapping.sourceLine, mapping.sourceColumn, -1, functionName, sourceUrl)
  }

  override fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon?) {
    val propertiesToShow = if (value.className == "Window") listOf("location") else emptyList()
    if (propertiesToShow.isNotEmpty() && icon != null && computeObjectSpecificPresentation(value, variable, context, node, icon, propertiesToShow)) return
    super.computeObjectPresentation(value, variable, context, node, icon)
  }

  /** Presents an object of a known class by some of its properties; false: presented as any object. */
  protected open fun computeObjectSpecificPresentation(objectValue: ObjectValue,
                                                       variable: Variable,
                                                       context: VariableContext,
                                                       node: XValueNode,
                                                       icon: Icon,
                                                       propertiesToShow: List<String>): Boolean = false

  /** Variables of a frame in a source-mapped script are shown by their source names. */
  override fun getMemberFilter(context: VariableContext): Promise<MemberFilter> {
    var frameContext: VariableContext? = context
    while (frameContext != null && frameContext !is CallFrameView) frameContext = frameContext.parent
    val frameView = frameContext as? CallFrameView ?: return Promises.resolvedPromise(MemberFilter.ALL)
    val script = frameView.script
    val map = script?.sourceMap
    val vm = frameView.vm
    if (script == null || map == null || !map.hasNameMappings || vm == null) return Promises.resolvedPromise(MemberFilter.ALL)
    return vm.scriptManager.getSource(script).then { source -> SourceNameMapper(rawToSourceNames(source, map, frameView.callFrame.line), process) }
  }
}

/**
 * The source names of the generated names of a script, as its source map gives them: each mapping with a name at the start of an
 * identifier in the generated text, up to the frame's line (the nearest one before it wins).
 */
internal fun rawToSourceNames(source: String, map: SourceMap, untilLine: Int): Map<String, String> {
  val lineStarts = ArrayList<Int>()
  lineStarts.add(0)
  source.forEachIndexed { i, c -> if (c == '\n') lineStarts.add(i + 1) }
  val result = HashMap<String, String>()
  val mappings = map.generatedMappings
  for (i in 0 until mappings.size) {
    val mapping = mappings[i]
    val name = mapping.name ?: continue
    if (mapping.generatedLine > untilLine || mapping.generatedLine >= lineStarts.size) continue
    val start = lineStarts[mapping.generatedLine] + mapping.generatedColumn
    var end = start
    while (end < source.length && Character.isJavaIdentifierPart(source[end])) end++
    if (end > start) {
      val rawName = source.substring(start, end)
      if (rawName != name) result[rawName] = name
    }
  }
  return result
}

private class SourceNameMapper(private val rawToSource: Map<String, String>, private val process: JavaScriptDebugProcess<*>) : MemberFilter {
  override fun rawNameToSource(variable: Variable): String = rawToSource[variable.name] ?: process.normalizeMemberNameIfNotProcessedByDebugAware(variable.name)

  override fun hasNameMappings(): Boolean = rawToSource.isNotEmpty()

  override fun sourceNameToRaw(name: String): String? = rawToSource.entries.firstOrNull { it.value == name }?.key
}
