package com.jetbrains.python.profiler

import com.google.common.collect.Maps
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import com.jetbrains.python.PythonHelpersLocator
import java.io.File

/**
 * Builds a display tree mirroring the sampled call tree; perc is share of all samples,
 * percOfParent share of the caller's samples. For a root, percOfParent is 1.0 because the node is
 * divided by its own count. A total of zero gives NaN or Infinity rather than an exception.
 */
fun createCallTree(tree: CallTreeStat?, total: Int, parent: CallTreeStat?, samplingInterval: Double): CallTreeNodeData? {
  if (tree == null) return null

  val perc = tree.count.toDouble() / total
  val percOfParent = tree.count.toDouble() / (parent?.count ?: tree.count)
  val func = CallTreeNodeData(tree, perc, percOfParent, samplingInterval)

  for (childStat in tree.children) {
    val child = createCallTree(childStat, total, tree, samplingInterval)
    if (child != null) func.addChild(child)
  }
  return func
}

/**
 * @param projectRoots is an array of directories which are reported as project
 * root directories and belong to the profiling project
 */
fun createCallStatsList(stats: Stats?, tree: TreeStats?, profileStats: ProfileStatData, projectRoots: Array<VirtualFile>): List<FunctionStat>? {
  // Tree (sampling) data takes precedence over per-function stats when both are present; null is
  // returned only when neither is given.
  if (tree != null) {
    val idToCallFuncStat = Maps.newHashMap<Triple<String, String, Int>, CallTreeStatData>()
    walkTree(null, tree.call_tree, tree.sampling_interval, idToCallFuncStat, profileStats)
    return idToCallFuncStat.values.toList()
  }
  if (stats != null) {

    val callsList = stats.func_stats.map { FunctionStatData(it.func_stat, profileStats) }

    // Functions with the same file, name and line collapse to one key; the last one in the list
    // wins.
    val idToCallFuncStat = callsList.associateBy { callId(it) }

    // fill callers
    for (f in stats.func_stats) {
      val callStat = idToCallFuncStat[callId(f.func_stat)]
      if (callStat != null) {
        for (call in f.callers) {
          val caller = idToCallFuncStat[callId(call)]
          if (caller != null) {
            callStat.addCaller(caller)
          }
        }
      }
    }

    // consider only allowed called functions here and disregard functions which do not have any non-system caller

    // this map is used to store already calculated results, to speed-up calculations
    val map = HashMap<FunctionStat, Boolean>()
    // The cache is shared across all functions, so each function's caller chain is resolved at
    // most once.
    val res = callsList.filter { allowedFunctionName(it.name, it.file) && !hasOnlyInternalCallers(it, map, projectRoots) }
    // show profile functions even if there are no user calls
    return if (res.isNotEmpty()) res else callsList.filter { allowedFunctionName(it.name, it.file) }
  }
  return null
}

/**
 * Merges every occurrence of the same function in the sampled tree into one entry, summing hits.
 * Node names must be four colon-separated fields; any other node is skipped together with its
 * whole subtree. A non-numeric line field throws NumberFormatException.
 */
fun walkTree(parent: CallTreeStatData?, node: CallTreeStat?, samplingInterval: Double, idToCallFuncStat: MutableMap<Triple<String, String, Int>, CallTreeStatData>, profileStats: ProfileStatData) {
  if (node == null) return

  val name = node.name
  val parts = name.split(":")
  if (parts.size == 4) {
    val funname = parts[1]
    val funline = parts[2]
    val filename = parts[3]

    val key = callId(filename, funname, funline.toInt())
    val funcCallData = idToCallFuncStat.getOrPut(key) { CallTreeStatData(filename, funname, funline.toInt(), 0, samplingInterval, profileStats) }
    funcCallData.hits += node.count

    if (parent != null) {
      parent.addChild(funcCallData)
      funcCallData.addCaller(parent)
    }

    for (child in node.children) {
      walkTree(funcCallData, child, samplingInterval, idToCallFuncStat, profileStats)
    }
  }
}

/**
 * @param projectRoots is an array of directories which are reported as project
 * root directories and belong to the profiling project
 */
private fun hasOnlyInternalCallers(stat: FunctionStat, map: HashMap<FunctionStat, Boolean>, projectRoots: Array<VirtualFile>): Boolean {
  // The provisional value is stored before recursing into callers, so a recursive cycle reads it
  // instead of looping forever.
  if (map[stat] == null) {
    if (isEntryPoint(stat.name, stat.file) || isProjectRoot(stat.file, projectRoots)) {
      // entry points and project files count as non-internal callers
      map[stat] = false
    }
    else if (isInternalCall(stat)) {
      map[stat] = true
    }
    else {
      map[stat] = true
    }

    // One caller that reaches an entry point or project file is enough to mark the function as
    // having user callers.
    if (stat.callers.size > 0) {
      for (c in stat.callers) {
        if (!hasOnlyInternalCallers(c, map, projectRoots)) {
          map[stat] = false
          break
        }
      }
    }
  }
  return map[stat]!!
}

/**
 * @param projectRoots is an array of directories of the project which is currently opened
 */
private fun isProjectRoot(file: String, projectRoots: Array<VirtualFile>): Boolean {
  for (root in projectRoots) {
    // A substring test, so a root path appearing anywhere inside the file path counts, not just as
    // a prefix.
    if (FileUtil.toSystemIndependentName(file).contains(FileUtil.toSystemIndependentName(root.path))) {
      return true
    }
  }
  return false
}

private fun isEntryPoint(name: String, file: String): Boolean =
  name == "<execfile>"
  || name == "<built-in method exec>"
  || name == "<built-in method builtins.exec>"
  || name == "run" && file.contains("tcunittest.py")

private fun isInternalCall(stat: FunctionStat): Boolean =
  !allowedFunctionName(stat.name, stat.file)
  || isHelper(stat.file)

private fun isHelper(file: String) =
  // files under the Python helpers root are not considered user code
  FileUtil.isAncestor(PythonHelpersLocator.getHelpersRoot(), File(file), false)

/**
 * Entry points are excluded from the listing even though they anchor the caller search above.
 */
private fun allowedFunctionName(functionName: String, file: String) =
  !isEntryPoint(functionName, file) && !functionName.contains("_lsprof.Profiler") && functionName != "stop_profiling"

fun callId(file: String, name: String, line: Int) = Triple(file, name, line)
fun callId(call: CallStat) = Triple(call.file, call.name, call.line)
fun callId(funcStat: FuncStat) = Triple(funcStat.file, funcStat.func_name, funcStat.line)

/**
 * funcName is not used; only the file's base name is returned.
 */
private fun moduleName(funcName: String, file: String): String {
  return PathUtil.getFileName(file)
}

fun functionPresentableName(funcName: String, file: String): String =
  if (funcName == "<module>") moduleName(funcName, file) else funcName

/**
 * Converts number of hits to number of milliseconds
 */
internal fun hitsToOwnTimeMs(samplingInterval: Double, hits: Int) = (hits * samplingInterval * 1000).toInt()
