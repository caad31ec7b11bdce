/*
 * Translates IDE line breakpoints into VM breakpoint targets for a JavaScript debug process,
 * choosing a script-id, script-name or URL-regexp target from the location and the process's
 * capabilities. A concurrent list tracks "any first line" regexp breakpoints. Duplicate lookup and
 * first-line matching skip them, while scripts whose URL matches one of them are targeted by id.
 * When a source map arrives, sourceMapFound uses getActualLocations to turn each IDE breakpoint
 * line into raw VM locations and keeps those not yet covered by a VM breakpoint. Run-to-location
 * sets temporary breakpoints, which get script-id targets whenever the script is known.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.javascript.debugger.sourcemap.getRawLocations
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.DocumentUtil
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.containers.ContainerUtil
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.jetbrains.javascript.debugger.JavaScriptDebugAware

import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.BreakpointManager
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.PsiVisitors
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.SourceMap

class JavaScriptLineBreakpointManager(debugProcess: JavaScriptDebugProcess<*>) : JSLineBreakpointManagerBase(debugProcess) {
  /**
   * Pairs an IDE breakpoint with the VM locations computed for it; sourceMapFound returns a list
   * of these.
   */
  data class VmBreakpointLocation(val breakpoint: XLineBreakpoint<*>, val actualLocations: List<Location>)

  /**
   * Holds only breakpoints that setAnyFirstLineBreakpoint saw reported as created;
   * isUseScriptIdTarget, findExisting and findTopFirstLineBreakpoints read it.
   */
  private val anyFirstLineBreakpoints = ContainerUtil.createConcurrentList<Breakpoint>()

  override fun isAnyFirstLineBreakpoint(breakpoint: Breakpoint) = anyFirstLineBreakpoints.contains(breakpoint)

  override fun unregisterAnyFirstLineBreakpoint(breakpoint: Breakpoint) {
    anyFirstLineBreakpoints.remove(breakpoint)
  }

  /**
   * Sets a breakpoint on the first line of every script whose URL matches [regExp].
   * Requires a VM with regexp breakpoint support.
   * */
  fun setAnyFirstLineBreakpoint(vm: Vm, regExp: String, condition: String? = null) {
    val breakpointManager = vm.breakpointManager
    LOG.assertTrue(breakpointManager.regExpBreakpointSupported)

    val setBreakpointResult = breakpointManager.setBreakpoint(ScriptRegExpBreakpointTarget(regExp), 0, url = null, condition = condition)
    if (setBreakpointResult is BreakpointManager.BreakpointCreated) {
      anyFirstLineBreakpoints += setBreakpointResult.breakpoint
    }
  }

  fun setMeteorAnyClientScriptBreakpointIfNeed(vm: Vm, regExp: String) {
    // Skips when a tracked breakpoint's target string already equals regExp, so repeated calls set
    // at most one first-line breakpoint per pattern.
    if (anyFirstLineBreakpoints.any { (it.target as ScriptRegExpBreakpointTarget).toString() == regExp }) {
      return
    }

    setAnyFirstLineBreakpoint(vm, regExp)
  }

  /**
   * Checks run in order: a "vm" scheme always gives true, even when scripts can be reloaded.
   * Reloadable scripts otherwise give false, and local-only processes give true. Anything else
   * gives true only if the URL matches some tracked first-line pattern.
   */
  private fun isUseScriptIdTarget(location: Location): Boolean {
    val url = location.url
    if (url.scheme == "vm") {
      return true
    }

    if (debugProcess.scriptsCanBeReloaded) {
      return false
    }

    if (debugProcess.isFilesOnlyInLocalFileSystem) {
      return true
    }

    if (anyFirstLineBreakpoints.isNotEmpty()) {
      val scriptUrl = location.url.toExternalForm()
      for (breakpoint in anyFirstLineBreakpoints) {
        if (breakpoint.target is ScriptRegExpBreakpointTarget) {
          val pattern = breakpoint.target.toString()
          if (match(pattern, scriptUrl)) {
            return true
          }
        }
      }
    }

    return false
  }

  override fun createTarget(breakpoint: XLineBreakpoint<*>?, breakpointManager: BreakpointManager, location: Location, isTemporary: Boolean): BreakpointTarget {
    val script = location.script
    if (!isTemporary) {
      if (script != null && isUseScriptIdTarget(location)) {
        return BreakpointTarget.ScriptId(script)
      }

      if (script != null) {
        val scriptUrl = script.url.toExternalForm()
        if (!scriptUrl.isEmpty()) {
          return BreakpointTarget.ScriptName(script.url.toExternalForm())
        }
      }
    }

    if (isTemporary && script != null) {
      return BreakpointTarget.ScriptId(script)
    }

    // Reached for scriptless locations or permanent breakpoints whose script URL is empty.
    if (breakpointManager.regExpBreakpointSupported) {
      val url = location.url
      val authority = location.url.authority
      if (url.isInLocalFileSystem || (authority != null && !authority.isEmpty())) {
        return ScriptRegExpBreakpointTarget(createNameRegExp(location), debugProcess.getBreakpointLanguageHint(breakpoint, location))
      }
    }

    if (script == null) {
      return BreakpointTarget.ScriptName(location.url.toExternalForm())
    }

    // Only reached when the script is known but its URL is empty and no regexp target applied.
    return BreakpointTarget.ScriptId(script)
  }

  override fun checkDuplicates(newTarget: BreakpointTarget, location: Location, breakpointManager: BreakpointManager): Breakpoint? {
    // Only regexp targets on a known script may reuse an existing regexp breakpoint; every other
    // case defers to the base check.
    if (location.script != null && newTarget is ScriptRegExpBreakpointTarget) {
      val breakpoint = findExisting(breakpointManager, location, newTarget)
      if (breakpoint != null) {
        return breakpoint
      }
    }

    return super.checkDuplicates(newTarget, location, breakpointManager)
  }

  /**
   * A candidate must be an enabled regexp breakpoint, not a first-line one, on the same line, with
   * column -1 (whole line) or the same column. Its pattern must be a suffix of the new one, so
   * identical patterns also match. The first such breakpoint in the manager's order wins.
   */
  private fun findExisting(breakpointManager: BreakpointManager, location: Location, newTarget: ScriptRegExpBreakpointTarget): Breakpoint? {
    for (breakpoint in breakpointManager.breakpoints) {
      val target = breakpoint.target
      if (target is ScriptRegExpBreakpointTarget && !isAnyFirstLineBreakpoint(breakpoint) && breakpoint.enabled
          && breakpoint.line == location.line && (breakpoint.column == -1 || breakpoint.column == location.column)) {
        val newPattern = newTarget.toString()
        val existingPattern = target.toString()
        if ((newPattern.endsWith(existingPattern))) {
          return breakpoint
        }
      }
    }
    return null
  }

  private fun createNameRegExp(location: Location): String {
    // Local-only processes implementing FilePathRegExpCreator build a file-path pattern, passing
    // false as the second argument; every other process gets createUrlRegExp.
    val useCaseSensitiveUrl = debugProcess.isUrlsCaseSensitive
    val processes = debugProcess
    if (processes.isFilesOnlyInLocalFileSystem && processes is FilePathRegExpCreator) {
      return processes.createFilePathRegExp(location.url, false, useCaseSensitiveUrl)
    }
    return createUrlRegExp(location, useCaseSensitiveUrl)
  }

  /**
   * Breakpoints of JavaScriptBreakpointType and of types contributed by JavaScriptDebugAware
   * extensions are read inside a read action. For a script under node_modules in a local-only
   * process, only breakpoints whose file is also under node_modules are considered. A breakpoint
   * is kept when some location is still uncovered and either a source-mapped location was found or
   * it has no VM breakpoints yet.
   */
  fun sourceMapFound(vm: Vm, map: SourceMap, script: Script?, scriptUrl: Url?): List<VmBreakpointLocation> {
    val isScriptInNodeModules = debugProcess.isFilesOnlyInLocalFileSystem && script != null &&
                                script.url.path.contains("/node_modules/")
    // Allocated only on the first kept breakpoint; null at the end turns into an empty list.
    var sourceMapFound: MutableList<VmBreakpointLocation>? = null
    val xBreakpoints = ApplicationManager.getApplication().runReadAction(Computable<Collection<XBreakpoint<*>>> {
      val result = ArrayList<XBreakpoint<*>>()
      val session = debugProcess.session
      val breakpointManager = XDebuggerManager.getInstance(session.project).breakpointManager
      @Suppress("UNCHECKED_CAST")
      val breakpoints = breakpointManager.getBreakpoints(JavaScriptBreakpointType::class.java)
      result.addAll(breakpoints)
      for (javaScriptDebugAware in JavaScriptDebugAware.EP_NAME.extensionList) {
        val breakpointTypeClass = javaScriptDebugAware.breakpointTypeClass
        if (breakpointTypeClass != null) {
          val breakpointType = XDebuggerUtil.getInstance().findBreakpointType(breakpointTypeClass)
          if (breakpointType != null) {
            result.addAll(breakpointManager.getBreakpoints(breakpointType))
          }
        }
      }
      result
    })

    for (breakpoint in xBreakpoints) {
      val line = breakpoint as? XLineBreakpoint<*> ?: continue
      val breakpointLocation = line.sourcePosition ?: continue
      if (isScriptInNodeModules) {
        val path = breakpointLocation.file.path
        if (!path.contains("/node_modules/")) {
          continue
        }
      }

      // Fresh per breakpoint; getActualLocations sets it once any position maps to a raw location.
      val sourceMappedLocationFound = Ref(false)
      val actualLocations = getActualLocations(line, vm, map, script, scriptUrl, sourceMappedLocationFound)
        .filter { actualLocation ->
          val newTarget = createTarget(line, vm.breakpointManager, actualLocation, false)
          !vm.breakpointManager.breakpoints.any { it.target == newTarget }
        }
      if (actualLocations.isNotEmpty() && (sourceMappedLocationFound.get() || getVmBreakpoints(vm, line).isEmpty())) {
        if (sourceMapFound == null) {
          sourceMapFound = SmartList()
        }
        sourceMapFound!!.add(VmBreakpointLocation(line, actualLocations))
      }
    }
    return sourceMapFound ?: emptyList()
  }

  /**
   * Each position from getPositionsInLine is resolved through getRawLocations, and the results are
   * concatenated. When a whole-line position (column -1) yields several locations, it retries at
   * the first var statement's column and keeps that result only if it is non-empty. For example,
   * three locations become one when the var column maps to a single one. With
   * keepEmptySourceMappedLocation, an unmapped position contributes its own source location.
   */
  fun getActualLocations(breakpoint: XLineBreakpoint<*>, vm: Vm, map: SourceMap? = null, script: Script? = null,
                         scriptUrl: Url? = null, outSourceMappedLocationFound: Ref<Boolean>? = null,
                         keepEmptySourceMappedLocation: Boolean = false): List<Location> {
    val session = debugProcess.session
    val project = session.project
    val positionsInLine = getPositionsInLine(breakpoint, project)
    val result = ArrayList<Location>()
    for (info in positionsInLine) {
      var rawLocations = getRawLocations(debugProcess, vm, info.file, info.line, map, script, scriptUrl, info.column)
      if (rawLocations.size > 1 && info.column == -1) {
        val rawLocationsFromExactPosition = findRawLocationsFromExactPosition(info, vm, map, script, scriptUrl)
        if (!rawLocationsFromExactPosition.isEmpty()) {
          rawLocations = rawLocationsFromExactPosition
        }
      }
      if (outSourceMappedLocationFound != null && !rawLocations.isEmpty()) {
        outSourceMappedLocationFound.set(true)
      }
      val list = if (keepEmptySourceMappedLocation && rawLocations.isEmpty()) listOf(Location(info.url, info.line, info.column)) else rawLocations
      result.addAll(list)
    }
    return result
  }

  /**
   * The position must also be an XSourcePosition, since the cast throws otherwise. The visitor
   * stops after the first element it sees, whatever its type, so only a var statement found first
   * sets the column.
   */
  private fun findRawLocationsFromExactPosition(position: SourceInfo,
                                                vm: Vm,
                                                map: SourceMap?,
                                                script: Script?,
                                                scriptUrl: Url?): List<Location> {
    val firstVarColumn = Ref(-1)
    PsiVisitors.visit((position as XSourcePosition), this.debugProcess.session.project, object : LineVisitor() {
      override fun visitJSElement(node: JSElement?) {
        if (node is JSVarStatement) {
          val variables = node.variables
          if (!variables.isEmpty()) {
            val document = PsiDocumentManager.getInstance(this@JavaScriptLineBreakpointManager.debugProcess.session.project)
              .getDocument(node.containingFile)
            if (document != null) {
              val offset = variables[0].textRange.startOffset
              // The column is the first variable's offset minus its line start; for example,
              // offset 124 on a line starting at 120 gives column 4.
              firstVarColumn.set(offset - DocumentUtil.getLineStartOffset(offset, document))
            }
          }
        }
        isStopped = true
      }
    })
    val column = firstVarColumn.get()
    // -1 means no leading var statement was found, which yields an empty list.
    return if (column != -1)
      getRawLocations(debugProcess, vm, position.file, position.line, map, script, scriptUrl, column)
    else
      emptyList()
  }

  fun findTopFirstLineBreakpoints(context: SuspendContext<*>, scriptName: String): List<XLineBreakpoint<*>> {
    val topFrame = context.topFrame
    val breakLine = topFrame?.line ?: 0
    for (breakpoint in context.vm.breakpointManager.breakpoints) {
      if (!isAnyFirstLineBreakpoint(breakpoint) &&
          breakpoint.enabled && (breakpoint.line == 0 || breakpoint.line == breakLine)) {
        val breakpointTarget = breakpoint.target
        val isMatch = when (breakpointTarget) {
          is ScriptRegExpBreakpointTarget -> match(breakpointTarget.toString(), scriptName)
          is BreakpointTarget.ScriptName -> scriptName == breakpointTarget.toString()
          is BreakpointTarget.ScriptId -> {
            val script = breakpointTarget.script
            scriptName == script.url.trimParameters().toExternalForm() ||
            scriptName == script.url.trimParameters().toDecodedForm()
          }
          else -> false
        }

        if (isMatch) {
          return vmToIdeBreakpoints.get(breakpoint) ?: emptyList()
        }
      }
    }
    return emptyList()
  }

  override fun doRunToLocation(position: XSourcePosition): List<Breakpoint> {
    // Requires an active or main VM; the !! throws otherwise.
    val activeVm = debugProcess.activeOrMainVm!!
    val locations = getRawLocations(debugProcess, activeVm, position)
    // When the file allows only source-mapped breakpoints and nothing mapped, the error is
    // reported to the session and logged, and no breakpoint is set.
    if (locations.isEmpty() && debugProcess.finder.isOnlySourceMappedBreakpoints(position.file)) {
      val message = "Cannot run to location, source location is not mapped: $position"
      debugProcess.session.reportError(message)
      LOG.warn(message)
      return emptyList()
    }

    return if (locations.isEmpty()) {
      // Without raw locations, a temporary breakpoint goes at the file's first remote URL with the
      // position's line and column, using -1 when the position is not a SourceInfo; first() throws
      // if there are no remote URLs.
      listOfNotNull(doSetBreakpoint(activeVm, null, Location(debugProcess.finder.getRemoteUrls(position.file).first(), position.line, (position as? SourceInfo)?.column ?: -1), true))
    }
    else {
      // One temporary breakpoint per raw location; null results from doSetBreakpoint are dropped.
      locations.mapNotNull { doSetBreakpoint(activeVm, null, it, true) }
    }
  }
}
