package com.intellij.javascript.debugger.sourcemap

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * The places in the VM's scripts that a line (and column, -1: the whole line) of a file maps to through source maps: through the
 * given map of the script (or of the script's URL), else through the source map of each script of the VM that has the file as a
 * source. A line maps to the first generated place of each generated line its mappings lead to; a file that is itself a script
 * without a source map maps to its own line in that script.
 */
fun getRawLocations(debugProcess: JavaScriptDebugProcess<*>, vm: Vm, file: VirtualFile, line: Int, map: SourceMap? = null, script: Script? = null,
                    scriptUrl: Url? = null, column: Int = -1): List<Location> {
  // A given map is the only one used; the VM's scripts are not searched.
  if (map != null) {
    // With neither a script nor a URL there is nothing to point at.
    val url = script?.url ?: scriptUrl ?: return emptyList()
    return mapToGenerated(debugProcess, map, file, line, column) { generatedLine, generatedColumn ->
      if (script != null) Location(script, generatedLine, generatedColumn) else Location(url, generatedLine, generatedColumn)
    }
  }

  val result = ArrayList<Location>()
  val plainScripts = ArrayList<Script>()
  vm.scriptManager.forEachScript { vmScript ->
    val scriptMap = vmScript.sourceMap
    if (scriptMap != null) {
      result.addAll(mapToGenerated(debugProcess, scriptMap, file, line, column) { l, c -> Location(vmScript, l, c) })
    }
    else {
      plainScripts.add(vmScript)
    }
    // Returning true keeps forEachScript going over all scripts.
    true
  }
  // Scripts without a map count only when no map gave a place.
  if (result.isEmpty()) {
    for (plainScript in plainScripts) {
      if (debugProcess.findFile(plainScript) == file) result.add(Location(plainScript, line, column))
    }
  }
  return result
}

/**
 * Only a SourceInfo position carries a column; any other maps the whole line.
 */
fun getRawLocations(debugProcess: JavaScriptDebugProcess<*>, vm: Vm, position: XSourcePosition): List<Location> =
  getRawLocations(debugProcess, vm, position.file, position.line, column = (position as? SourceInfo)?.column ?: -1)

private fun mapToGenerated(debugProcess: JavaScriptDebugProcess<*>, map: SourceMap, file: VirtualFile, line: Int, column: Int,
                           location: (Int, Int) -> Location): List<Location> {
  val sourceIndex = findSourceIndex(debugProcess, map, file)
  // The file is no source of this map.
  if (sourceIndex < 0) return emptyList()
  var mappings: List<MappingEntry> = map.findSourceMappings(sourceIndex).getMappingsInLine(line)
  if (column >= 0) {
    val atColumn = mappings.filter { it.sourceColumn >= column }
    // Keeps the mappings at the first source column at or after the given one: columns 4, 10, 10
    // with column 6 keep both at 10; none at or after gives nothing.
    mappings = if (atColumn.isEmpty()) emptyList() else atColumn.filter { it.sourceColumn == atColumn.minOf { m -> m.sourceColumn } }
  }
  // One location per generated line, ascending, at its least column: (5,8), (5,2), (3,7) give
  // (3,7) and (5,2).
  return mappings.groupBy { it.generatedLine }.toSortedMap().map { (generatedLine, inLine) -> location(generatedLine, inLine.minOf { it.generatedColumn }) }
}

/** The index of the file among the map's sources, -1 when it is none. */
internal fun findSourceIndex(debugProcess: JavaScriptDebugProcess<*>, map: SourceMap, file: VirtualFile): Int {
  val sources = map.sources
  for (i in sources.indices) {
    // A plain path comparison is tried over all sources before any findFile.
    if (sources[i].isInLocalFileSystem && sources[i].path == file.path) return i
  }
  for (i in sources.indices) {
    // Only then is each source resolved, with its embedded content.
    if (debugProcess.findFile(sources[i], false, map.sourceResolver.getSourceContent(i)) == file) return i
  }
  return -1
}
