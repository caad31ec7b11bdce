/*
 * Loads a saved profiling snapshot by running a Python helper script with the given SDK
 * interpreter and parsing the process's binary output into ProfileStatData. openProfile checks
 * that an SDK is present and hands its home path to loadProfileFromFile. That function builds the
 * command line, runs it, and turns any failure into an error dialog and a null result.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParamsGroup
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.PythonHelper
import com.jetbrains.python.sdk.PythonEnvUtil
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor
import kotlin.text.Charsets

fun openProfile(sdk: Sdk?, file: String, roots: Array<VirtualFile>): ProfileStats? {
  return if (sdk != null) {
    loadProfileFromFile(sdk.homePath, file, roots)
  } else {
    // Without an SDK there is no interpreter to run the helper, so the user sees an error dialog
    // and the caller gets null.
    UIUtil.invokeLaterIfNeeded {
      Messages.showErrorDialog("Python SDK not found", "Error Opening Snapshot")
    }
    null
  }
}

/**
 * @param roots is an array of directories of an imported project, they are necessary for detection of whether or not
 * particular frame belongs to a project, thus frame should be displayed in the profiler
 */
fun loadProfileFromFile(sdkPath: String?, filePath: String?, roots: Array<VirtualFile>): ProfileStatData? {
  if (sdkPath == null || filePath == null) return null

  val cmd = buildLoadPstatCommandLine(sdkPath, filePath)
  PythonEnvUtil.resetHomePathChanges(sdkPath, cmd.environment)
  val processHandler = BinaryProcessHandler(cmd)
  val output = processHandler.runProcess()

  if (output.exitCode != 0) {
    UIUtil.invokeLaterIfNeeded {
      val error = output.processOutput.stderr
      // This stderr text separates a file that is not a snapshot, or was written by another Python
      // version, from other failures, which are logged and reported only by exit code.
      if (error.contains("ValueError: bad marshal data (unknown type code)")) {
        Messages.showErrorDialog("Not a snapshot file or snapshot has been probably captured using different version of Python",
                                 "Incorrect Snapshot Format")
      }
      else {
        LOG.error(error)
        Messages.showErrorDialog("Exit code: ${output.exitCode}", "Error Opening Snapshot")
      }
    }
    return null
  }

  try {
    // Any exception from decoding the output or building ProfileStatData is caught below, where
    // the raw output is logged as UTF-8 text before null is returned.
    val response = readResponseFromArray(output.binaryOutput)
    return ProfileStatData(response.ystats, response.tree_stats, roots)
  }
  catch (e: Exception) {
    LOG.error("Error parsing profiler output:\n${String(output.binaryOutput, Charsets.UTF_8)}\n\n", e)

    UIUtil.invokeLaterIfNeeded {
      Messages.showErrorDialog("Unexpected error occurred reading performance snapshot. See logs for details", "Error Opening Snapshot")
    }

    return null
  }
}

private fun buildLoadPstatCommandLine(sdkPath: String, filePath: String): GeneralCommandLine {
  val commandLine = GeneralCommandLine(sdkPath)

  // The helper script and then the snapshot path are added to one "Script" group, so the snapshot
  // path comes after the helper's own parameters.
  val scriptParamsGroup: ParamsGroup = commandLine.parametersList.addParamsGroup("Script")
  PythonHelper.LOAD_PSTAT.addToGroup(scriptParamsGroup, commandLine)
  scriptParamsGroup.addParameter(filePath)

  PythonSdkFlavor.initPythonPath(commandLine.environment, false, ArrayList<String>())
  PythonSdkType.patchCommandLineForVirtualenv(commandLine, sdkPath, true)

  return commandLine
}
