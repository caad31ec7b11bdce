/*
 * Manages packages for a Python SDK whose interpreter runs in Docker. Helper scripts are resolved
 * inside the SDK's remote helpers directory. They are run with the remote interpreter through the
 * Docker process utilities rather than as local processes.
 */
package com.jetbrains.python.docker.packaging

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteFile
import com.intellij.remote.RemoteSdkAdditionalData
import com.jetbrains.python.docker.PyDockerProcessUtil
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.packaging.PyPackageManagerImpl
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

class PyDockerPackageManager(sdk: Sdk) : PyPackageManagerImpl(sdk) {
  /**
   * Returns null when the SDK data is not remote data or its helpers path is null or empty, so
   * callers get no path to run.
   */
  override fun getHelperPath(helper: String): String? {
    val sdk = getSdk()
    val additionalData = sdk.sdkAdditionalData
    val helpersPath = if (additionalData is PyRemoteSdkAdditionalDataBase) additionalData.helpersPath else null
    return if (helpersPath != null && helpersPath.length > 0) {
      RemoteFile(helpersPath, helper).path
    }
    else null
  }

  @Throws(ExecutionException::class)
  override fun getPythonProcessOutput(helperPath: String,
                                      args: MutableList<String>,
                                      askForSudo: Boolean,
                                      showProgress: Boolean,
                                      workingDir: String?): ProcessOutput {
    val sdk = getSdk()
    val homePath = sdk.homePath
    // Without an interpreter home path no command can be built, so this fails early.
    if (homePath == null) {
      throw ExecutionException("Cannot find Python interpreter for SDK " + sdk.name)
    }
    else {
      val sdkAdditionalData = sdk.sdkAdditionalData
      if (sdkAdditionalData is PyRemoteSdkAdditionalDataBase) {
        val remoteSdkData = sdkAdditionalData
        // The command is the interpreter path, then the helper script path, then the caller's
        // arguments.
        val cmdline = ArrayList<String>()
        cmdline.add(homePath)
        // The path style is detected from the interpreter's home path, so the helper path uses
        // separators that match the container's system.
        val remoteFile = RemoteFile.detectSystemByPath(homePath).createRemoteFile(helperPath)
        cmdline.add(remoteFile.getPath())
        cmdline.addAll(args)
        // The mapper comes only from the SDK's own basic mappings; the first two arguments are
        // null.
        val pathMapper = PyRemoteInterpreterManagerImpl.appendBasicMappings(null, null, remoteSdkData as RemoteSdkAdditionalData<*>)

        try {
          val connectionData = PyDockerProcessUtil.getPyDockerProcessConnectionData(remoteSdkData)

          return PyDockerProcessUtil.getProcessOutput(null, connectionData, pathMapper, cmdline.toTypedArray<String>(), workingDir, askForSudo)
        }
        catch (e: InterruptedException) {
          throw ExecutionException(e)
        }
      }
      else {
        // Any SDK data that is not remote data is rejected with the helper path and arguments
        // attached.
        throw PyExecutionException("Invalid remote SDK", helperPath, args)
      }
    }
  }

  /**
   * Overridden to register nothing, so the base class's subscription to local changes is not set
   * up.
   */
  override fun subscribeToLocalChanges() {
    //do nothing
  }
}
