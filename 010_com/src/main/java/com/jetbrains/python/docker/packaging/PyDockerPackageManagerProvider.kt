/*
 * Supplies a PyDockerPackageManager only when an SDK's additional data is remote data whose
 * connection type is the Docker credentials type. Every other SDK gets null, so another provider
 * can handle it.
 */
package com.jetbrains.python.docker.packaging

import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.PyPackageManagerProvider
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

class PyDockerPackageManagerProvider : PyPackageManagerProvider {
  override fun tryCreateForSdk(sdk: Sdk): PyPackageManager? {
    val data = sdk.sdkAdditionalData
    return if (data is PyRemoteSdkAdditionalDataBase && data.remoteConnectionType == DockerCredentialsType.getInstance()) {
      PyDockerPackageManager(sdk)
    }
    else null
  }
}
