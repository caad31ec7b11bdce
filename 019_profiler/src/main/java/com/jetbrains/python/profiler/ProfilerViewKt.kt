/*
 * Holds the action ids and data keys shared by the profiler views, plus helpers that turn a call
 * statistic into places in the source to jump to. findNavigatables asks findSources for the files
 * behind the call's file name. For each file that is a Python file, it prefers the top-level
 * function with the call's name, and otherwise takes a position at the recorded line. navigate
 * then opens the first of these targets that can navigate.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.callgraph.CallGraphView
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.remote.PythonRemoteInterpreterManager

const val POPUP_ACTIONS = "PyProfiler.Popup.Actions"

const val EXEC_STAT = "PyProfiler.ExecutionStats"

const val NAVIGATE_TO_SOURCE = "PyProfile.NavigateToSource"

const val SHOW_ON_CALL_GRAPH = "PyProfile.ShowOnCallGraph"

val FUNCTION_STAT: DataKey<FunctionStat> = DataKey.create("FunctionStat")

val CALL_GRAPH_VIEW: DataKey<CallGraphView> = DataKey.create("CallGraphView")

/**
 * Util method for getting navigatable objects by callStat.
 *
 * @see FunctionTable
 *
 * @see CallGraphView
 */
fun findNavigatables(project: Project, callStat: CallStat, profileStats: UserDataHolder): Array<Navigatable> {
  val files = findSources(project, profileStats, callStat.file)
  return files.map {
    val psiFile = PsiManager.getInstance(project).findFile(it)
    return@map if (psiFile is PyFile) {
      // If no top-level function has the call's name, the fallback opens the file at
      // callStat.line, column 0.
      psiFile.findTopLevelFunction(callStat.name) ?: OpenFileDescriptor(project, it, callStat.line, 0)
    }
    else {
      // Files that are not PyFile give null here, and filterNotNull drops them, so the array may
      // be empty.
      null
    }
  }.filterNotNull().toTypedArray()
}

fun tryRemap(file: String, profileStats: UserDataHolder): String {
  // The path is returned unchanged when the holder stores no path mapping, or when the mapping's
  // conversion yields null.
  return profileStats.getUserData(PythonRemoteInterpreterManager.PATH_MAPPING_SETTINGS_KEY)?.convertToLocal(file) ?: file
}

/**
 * Tries to navigate to the first navigatable source
 */
fun navigate(navigatables: Array<Navigatable>) {
  // This runs on the UI thread. The labelled return stops after the first target that navigates,
  // so at most one is opened; if none can navigate, nothing happens.
  UIUtil.invokeLaterIfNeeded {
    navigatables.forEach {
      if (it.canNavigate()) {
        it.navigate(true)
        return@invokeLaterIfNeeded
      }
    }
  }
}
