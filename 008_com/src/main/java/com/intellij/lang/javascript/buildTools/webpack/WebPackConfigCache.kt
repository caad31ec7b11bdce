package com.intellij.lang.javascript.buildTools.webpack

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import java.io.File

/** A webpack configuration read for the cache's version it was asked for. */
data class StampedConfig(val config: WebPackConfig = WebPackConfig(), val version: Long = 0, val stamp: Long = -1)

/**
 * The webpack configuration of a project, read from its configuration file by Node.js (the file is required as webpack does:
 * an exported function is called, a promise awaited, the first of an array taken). Read again when the file or the chosen path
 * changes; a read started for an older version is dropped.
 */
class WebPackConfigCache(val project: Project) {
  val manager: WebPackConfigManager get() = WebPackConfigManager.instance(project)
  val scanner = WebPackConfigScanner(this)

  @Volatile var version: Long = 0
    private set
  /**
   * Starts at version -1, which differs from the cache's initial 0, so the first value() call
   * always reads the file.
   */
  @Volatile private var state = StampedConfig(version = -1)
  @Volatile private var readPath: String? = null

  /** The configuration as last read; the file is read first where it was not read or changed since. */
  fun value(): WebPackConfig {
    val path = manager.getConfigPathOrDefault()
    val file = if (path.isEmpty()) null else File(path)
    // -1 stands for "no path chosen". A path that names no file gives lastModified's 0, so
    // creating the file later changes the stamp.
    val stamp = file?.lastModified() ?: -1
    // Reads again when configChanged raised the version, the chosen path changed, or the file's
    // modification time differs from the one recorded.
    if (state.version != version || readPath != path || state.stamp != stamp) {
      readPath = path
      if (ApplicationManager.getApplication().isDispatchThread) {
        // no process on the event thread: the read runs in the background, the last value serves meanwhile
        ApplicationManager.getApplication().executeOnPooledThread(ScheduleUpdateTask(this))
      }
      else {
        // A missing path or a non-file gives the empty configuration without running Node.js. The
        // result carries the version and stamp taken before the read, so a change during the read
        // triggers another one.
        loadState(StampedConfig(if (file == null || !file.isFile) WebPackConfig() else scanner.read(file), version, stamp))
      }
    }
    // On the event thread this may be the previous configuration, or the empty one before the
    // first read finishes.
    return state.config
  }

  /** The chosen configuration file changed: it is read anew. */
  fun configChanged() {
    // The new version makes value() read again and makes loadState drop the results of reads
    // started before it.
    version++
  }

  /** The file at the path changed (its document was replaced): it is read anew. */
  fun changed(path: String) {
    if (path == manager.getConfigPathOrDefault()) configChanged()
  }

  /** Keeps the configuration read, unless it was read for an older version. */
  fun loadState(config: StampedConfig) {
    // A read keeps the version it started at. For example, a read started at 3 that finishes after
    // configChanged raised the version to 4 is dropped; equal or later versions are kept.
    if (config.version < version) return
    state = config
  }

  companion object {
    fun instance(project: Project): WebPackConfigCache = ServiceManager.getService(project, WebPackConfigCache::class.java)
  }
}

/**
 * Reads a webpack configuration file with Node.js (the project's interpreter, else node on the PATH) and keeps what resolve and
 * output say.
 */
class WebPackConfigScanner(private val cache: WebPackConfigCache) {
  /** Reads the document's file in the background and hands the result to the cache. */
  fun scan(document: Document) {
    val file = FileDocumentManager.getInstance().getFile(document) ?: return
    // Taken before the background read, so a configChanged during the read marks its result as
    // stale.
    val version = cache.version
    ApplicationManager.getApplication().executeOnPooledThread {
      val ioFile = File(file.path)
      cache.loadState(StampedConfig(read(ioFile), version, ioFile.lastModified()))
    }
  }

  /** The configuration the file gives (empty where Node.js cannot read it). */
  fun read(file: File): WebPackConfig {
    val interpreter = NodeJsLocalInterpreter.tryCast(NodeJsInterpreterManager.getInstance(cache.project).interpreter)
    // Falls back to "node" on the PATH when the project's interpreter is not a local one.
    val node = interpreter?.interpreterSystemDependentPath ?: "node"
    // With -e there is no script file, so the configuration path arrives as process.argv[1]. The
    // working directory is the file's folder, so paths the configuration resolves against the
    // current directory start from there.
    val commandLine = GeneralCommandLine(node, "-e", READ_CONFIG, file.path).withWorkDirectory(file.parentFile)
    try {
      // Waits at most 30 seconds. A timeout or a non-zero exit (the script exits with 1 on any
      // error) gives the empty configuration.
      val output = CapturingProcessHandler(commandLine).runProcess(TIMEOUT_MILLIS)
      if (output.isTimeout || output.exitCode != 0) {
        LOG.info("webpack configuration ${file.path} not read: ${output.stderr}")
        return WebPackConfig()
      }
      // Anything the configuration itself prints lands in stdout too. A parse failure ends in the
      // catch below and gives the empty configuration.
      return parse(Gson().fromJson(output.stdout.trim(), JsonObject::class.java))
    }
    catch (e: Exception) {
      LOG.info("webpack configuration ${file.path} not read: $e")
      return WebPackConfig()
    }
  }

  private fun parse(json: JsonObject?): WebPackConfig {
    val resolve = json?.getAsJsonObject("resolve")
    val output = json?.getAsJsonObject("output")
    val alias = LinkedHashMap<String, String>()
    // Only string alias targets are kept; alias values in object or array form are dropped.
    resolve?.getAsJsonObject("alias")?.entrySet()?.forEach { (name, value) -> if (value.isJsonPrimitive) alias[name] = value.asString }
    return WebPackConfig(
      WebPackResolve(roots = strings(resolve?.get("root")) ?: emptyList(),
                     alias = alias,
                     modules = strings(resolve?.get("modules")),
                     modulesDirectories = strings(resolve?.get("modulesDirectories")),
                     extensions = strings(resolve?.get("extensions"))?.filter { it.isNotEmpty() }),
      WebPackOutput(output?.get("path")?.takeIf { it.isJsonPrimitive }?.asString,
                    output?.get("filename")?.takeIf { it.isJsonPrimitive }?.asString))
  }

  /** A string or an array of strings as a list; null when missing. */
  private fun strings(element: JsonElement?): List<String>? = when {
    element == null || element.isJsonNull -> null
    element.isJsonPrimitive -> listOf(element.asString)
    // Non-primitive elements are dropped and other primitives become strings, e.g. ["src", 1, {}]
    // gives ["src", "1"].
    element.isJsonArray -> element.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
    else -> null
  }

  companion object {
    private val LOG = Logger.getInstance(WebPackConfigScanner::class.java)
    private const val TIMEOUT_MILLIS = 30000

    /** Requires the configuration (argv[1]) as webpack would and prints its resolve and output as JSON. */
    private const val READ_CONFIG = """
const path = require('path');
Promise.resolve().then(() => {
  let config = require(path.resolve(process.argv[1]));
  if (config && config.__esModule && config.default) config = config.default;
  if (typeof config === 'function') config = config({}, {mode: 'development'});
  return config;
}).then(config => {
  if (Array.isArray(config)) config = config[0];
  config = config || {};
  const resolve = config.resolve || {};
  const output = config.output || {};
  process.stdout.write(JSON.stringify({
    resolve: {root: resolve.root, alias: resolve.alias, modules: resolve.modules, modulesDirectories: resolve.modulesDirectories,
              extensions: resolve.extensions},
    output: {path: output.path, filename: typeof output.filename === 'string' ? output.filename : undefined}
  }));
}).catch(e => { process.stderr.write(String(e && e.stack || e)); process.exit(1); });
"""
  }
}
