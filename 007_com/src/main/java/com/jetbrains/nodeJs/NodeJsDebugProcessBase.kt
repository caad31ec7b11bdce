/*
 * Adapts the JavaScript debug process to a V8-based Node session. Breakpoint URLs become local
 * file URLs, and a catch-all first-line breakpoint is installed on the VM before the regular
 * breakpoints. With isBreakOnFirstLine set, breakpoint setup waits until the first suspend reaches
 * getSyntheticSuspend. When the VM cannot report source map URLs itself, doFindSourceMap resolves
 * a map from the script file and findSourceMap registers it.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.JavaScriptDebuggerViewSupport
import com.intellij.javascript.debugger.SyntheticSuspendBreakpointInfo
import com.intellij.javascript.debugger.sourcemap.findSourceMapLocally
import com.intellij.javascript.debugger.sourcemap.getSourceMapUrl
import com.intellij.javascript.debugger.sourcemap.loadFromDataUri
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.URLUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.v8.V8Vm
import java.io.File
import java.nio.file.Paths

abstract class NodeJsDebugProcessBase(
    session: XDebugSession,

    connection: VmConnection<out Vm>,
    fileFinder: DebuggableFileFinder,
    private val isBreakOnFirstLine: Boolean,
    executionResult: ExecutionResult? = null,
): JavaScriptDebugProcess<VmConnection<*>>(session, fileFinder, connection, executionResult) {
  override val isFilesOnlyInLocalFileSystem: Boolean
    get() = true

  override fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport {
    return NodeJsDebuggerViewSupport(this)
  }

  override fun isLineRelationshipComputable(): Boolean {
    return false
  }

  /**
   * Drops the scheme from the IDE URL and rebuilds the bare path as a local file URL.
   */
  override fun getBreakpointFileUrl(ideaUrl: String): Url {
    var path = VirtualFileManager.extractPath(ideaUrl)
    return Urls.newLocalFileUrl(path)
  }

  /**
   * Returns false while breaking on the first line, so no breakpoints are set at start-up;
   * getSyntheticSuspend calls initBreakpoints later instead.
   */
  override fun checkCanInitBreakpoints(): Boolean {
    return !this.isBreakOnFirstLine && super.checkCanInitBreakpoints()
  }

  override fun beforeInitBreakpoints(vm: Vm) {
    if (Registry.`is`("js.debugger.v8.use.any.breakpoint", true)) {
      val filePattern = "^(?:(?:file:\\/\\/)?\\/|(?:[\\w]:))(?!.+[\\/|\\\\]node_modules[\\/|\\\\].+).+\\.js$"
      val resource = V8Vm::class.java.getResource("")
      // A V8Vm class loaded from a jar selects the built-in ANY_BREAKPOINT_CONDITION; otherwise
      // the condition text is read from testCondition.js under the pre-installed plugins
      // directory.
      val condition = if ("jar" == resource.protocol) ANY_BREAKPOINT_CONDITION else File(PathManager.getPreInstalledPluginsPath(), FileUtil.toSystemDependentName("JavaScriptDebugger/ChromeConnector/source/com/jetbrains/nodeJs/testCondition.js")).readText()
      this.lineBreakpointManager.setAnyFirstLineBreakpoint(vm, filePattern, condition)
    }

    super.beforeInitBreakpoints(vm)
  }

  override fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? {
    val vm = context.vm
    // replace succeeds only while the key still holds null, so this branch runs at most once per
    // VM, and only for a suspend that hit no breakpoint.
    if (this.isBreakOnFirstLine && context.getBreakpointsHit().isEmpty() && vm.replace(firstSyntheticSuspendProcessedKey, null, true)) {
      initBreakpoints()
      var breakpoint: XLineBreakpoint<*>? = null
      if (script.line == 0) {
        findSourceMap(vm, script)
        breakpoint = lineBreakpointManager.findTopFirstLineBreakpoints(context, script.url.toExternalForm()).firstOrNull { isActualBreakFile(it, script) }
      }

      // With no matching breakpoint, the VM is resumed and SKIP is returned instead of a
      // breakpoint.
      if (breakpoint == null) {
        resume(vm)
        return SyntheticSuspendBreakpointInfo.SKIP
      }
      return SyntheticSuspendBreakpointInfo(breakpoint)
    }
    else {
      return processBreakpointsHit(context, script) { sourceMapPossiblyAdded: Script ->
        findSourceMap(vm, sourceMapPossiblyAdded)
      }
    }
  }

  /**
   * The file-based lookup runs only when no map URL was reported, no map is attached, and the VM
   * is a V8Vm that is neither bootstrapped nor hasJbDebuggerSupport; every other case goes to the
   * base class.
   */
  override fun findSourceMapBeforeAdd(vm: Vm, script: Script, sourceMapUrl: String?): SourceMap? {
    if (sourceMapUrl == null && script.sourceMap == null && vm is V8Vm && !vm.bootstrapped && !vm.hasJbDebuggerSupport) {
      return doFindSourceMap(vm, script)
    }
    else {
      return super.findSourceMapBeforeAdd(vm, script, sourceMapUrl)
    }
  }

  private fun doFindSourceMap(vm: Vm, script: Script): SourceMap? {
    if (script.sourceMap != null) {
      return null
    }

    val node = vm as? V8Vm
    if (node != null && node.isAbleToReportSourceMapUrl) {
      return null
    }

    var map: SourceMap?
    if (script.url.isInLocalFileSystem() && !isModuleName(script.url)) {
      // Local scripts that are not module names use findSourceMapLocally; every other script goes
      // through its VirtualFile in the else branch.
      map = findSourceMapLocally(script, this)
    }
    else {
      var sourceMapData: CharSequence? = null
      /**
       * [getSourceMapUrl] returns path which can be either absolute, or relative to the script file, so we first
       * need to find its VirtualFile and only then calculate Url
       */
      val scriptFile = this.findFile(script)
      if (scriptFile == null) {
        // script file was not found
        return null
      }

      var sourceMapUrl = getSourceMapUrl(scriptFile)
      val sourceMapFileUrl: Url?
      if (sourceMapUrl == null) {
        // no source map url, so try to find a map file with the same name next to the script,
        // ignoring it if it is older than the script
        val mapFile = scriptFile.parent.findChild("${scriptFile.name}.map")
        // A sibling map is kept unless it is more than 100 time-stamp units older than the script.
        // With the script at 5000, a map at 4850 gives 4950 < 5000 and is dropped, while a map at
        // 4950 gives 5050 and is kept.
        if (mapFile == null || mapFile.timeStamp + 100 < scriptFile.timeStamp) {
          return null
        }
        sourceMapFileUrl = Urls.newLocalFileUrl(mapFile)
      }
      else if (sourceMapUrl.isEmpty()) {
        // An empty map URL yields no map, whereas null falls back to the sibling .map search
        // above.
        return null
      }
      else {
        // A data URI carries the map inline, so its text is decoded here and no map file URL is
        // passed on.
        if (URLUtil.isDataUri(sourceMapUrl!!)) {
          sourceMapData = loadFromDataUri(sourceMapUrl, script.url)
          sourceMapFileUrl = null
        }
        else {
          var sourceMapPath = sourceMapUrl
          // A relative URL is joined to the script's directory and canonicalized; for example,
          // ../maps/app.js.map beside /app/dist/app.js becomes /app/maps/app.js.map.
          if (!Paths.get(sourceMapUrl).isAbsolute) {
            // Relative local url.
            sourceMapPath = scriptFile.parent.path + "/" + sourceMapUrl
          }

          sourceMapPath = FileUtil.toCanonicalPath(sourceMapPath, '/')
          sourceMapFileUrl = Urls.newLocalFileUrl(sourceMapPath!!)
        }
      }

      return decodeSourceMap(sourceMapFileUrl, sourceMapData, script)
    }

    return map
  }

  /**
   * Registers a map found by doFindSourceMap through sourceMapFound and does nothing when none is
   * found.
   */
  private fun findSourceMap(vm: Vm, script: Script) {
    var sourceMap = doFindSourceMap(vm, script)
    if (sourceMap != null) {
      sourceMapFound(vm, sourceMap, script)
    }
  }
}
