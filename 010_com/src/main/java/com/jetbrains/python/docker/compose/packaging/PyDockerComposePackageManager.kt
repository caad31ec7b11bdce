/*
 * Runs Python packaging helper scripts inside a Docker Compose based remote interpreter rather
 * than on the local machine. getHelperPath resolves a helper name against the helpers directory
 * stored in the SDK's remote data. getPythonProcessOutput builds a command line of interpreter
 * path, helper path and arguments, then hands it to the Docker Compose process utility together
 * with a path mapper built from the same SDK data. Watching local changes is switched off.
 */
package com.jetbrains.python.docker.compose.packaging

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteFile
import com.jetbrains.python.docker.compose.PyDockerComposeProcessUtil
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.packaging.PyPackageManagerImpl
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

class PyDockerComposePackageManager(sdk: Sdk) : PyPackageManagerImpl(sdk) {

  override fun getHelperPath(helper: String): String? {
    // Null comes back when the SDK data is not remote data, has no helpers path, or the path is
    // empty; otherwise the helper is joined onto the helpers path through RemoteFile.
    return (sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase)?.helpersPath?.let { helpersPath ->
      if (helpersPath.isNotEmpty()) {
        RemoteFile(helpersPath, helper).path
      }
      else {
        null
      }
    }
  }

  override fun getPythonProcessOutput(helperPath: String, args: List<String>, askForSudo: Boolean, showProgress: Boolean, workingDir: String?): ProcessOutput {
    // A missing home path raises ExecutionException, while non-remote SDK data raises
    // PyExecutionException carrying the helper path and arguments.
    val homePath = sdk.homePath ?: throw ExecutionException("Cannot find Python interpreter for SDK ${sdk.name}")
    val remoteSdkData = sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase
                        ?: throw PyExecutionException("Invalid remote SDK", helperPath, args)
    val cmdline = arrayListOf(homePath)
    // The file system style is detected from the interpreter's home path, so the helper path
    // follows the remote system and not the local OS.
    cmdline.add(RemoteFile.detectSystemByPath(homePath).createRemoteFile(helperPath).path)
    cmdline.addAll(args)
    // Only the SDK's basic mappings go into this mapper.
    val pathMapper =  PyRemoteInterpreterManagerImpl.appendBasicMappings(null, null, remoteSdkData)
    try {
      return PyDockerComposeProcessUtil.executeRemoteProcess(null, cmdline.toTypedArray(), workingDir, remoteSdkData, pathMapper)
    }
    catch (e: InterruptedException) {
      throw ExecutionException(e)
    }
  }

  /**
   * Left empty, so nothing local is watched for this interpreter.
   */
  override fun subscribeToLocalChanges() {
  }

}
