/*
 * Supplies the Docker Compose package manager only for SDKs whose remote connection type is Docker
 * Compose credentials, and returns null for every other SDK.
 */
package com.jetbrains.python.docker.compose.packaging

import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.PyPackageManagerProvider
import com.jetbrains.python.remote.PyRemoteSdkAdditionalDataBase

class PyDockerComposePackageManagerProvider : PyPackageManagerProvider {

  override fun tryCreateForSdk(sdk: Sdk): PyPackageManager? {
    val sdkAdditionalData = sdk.sdkAdditionalData as? PyRemoteSdkAdditionalDataBase
    return when {
      // A failed cast leaves null here, so the comparison is false and local SDKs reach the else
      // branch.
      sdkAdditionalData?.remoteConnectionType == DockerComposeCredentialsType.getInstance() -> PyDockerComposePackageManager(sdk)
      else -> null
    }
  }

}
