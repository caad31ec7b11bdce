/*
 * Builds remote Python SDKs that connect through a web deployment server configuration. Both
 * creation functions wrap the config's remote credentials into PyRemoteSdkAdditionalData under the
 * web deployment credentials key. They then run initializeHelpersPath, which connects and records
 * the remote helpers path, and only after that call createAndInitRemoteSdk. The new-server path
 * also registers the config with the project's grouped servers manager and saves the supplied
 * credentials on it before connecting. The resulting SDK is associated with the module only when
 * the server config is project level.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.CredentialsType
import com.intellij.remote.RemoteCancelledException
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.RemoteSdkCredentials
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.plugins.webDeployment.config.AccessType
import com.jetbrains.plugins.webDeployment.config.Deployable
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.RemoteCredentialsVerifiableHolder
import com.jetbrains.plugins.webDeployment.config.ServerDeployableWithTempCredentials
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.PyRemoteInterpreterManagerImpl
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PythonRemoteInterpreterManager
import com.jetbrains.python.sdk.associateWithModule

/**
 * Every config made by createSftpWebServerConfig gets this value as its url, so that field is not
 * left empty.
 */
private const val NOT_EMPTY_URL = "http:///"

/**
 * Creates remote SDK from `data` and initializes it.
 */
fun createAndInitRemoteSdk(project: Project? = null, data: PyRemoteSdkAdditionalData, existingSdks: Collection<Sdk>, suggestedName: String? = null): Sdk {
  // The cast needs the implementation class because it provides createRemoteSdk and initSdk; any
  // other registered manager type makes this throw ClassCastException.
  val remoteSdkFactory = PythonRemoteInterpreterManager.getInstance() as PyRemoteInterpreterManagerImpl
  // existingSdks is passed along with the optional suggestedName, presumably so the new SDK's name
  // can be chosen against them.
  val remoteSdk = remoteSdkFactory.createRemoteSdk(project, data, suggestedName, existingSdks)
  // The SDK is initialized here with a null third argument, so callers receive an already
  // initialized SDK.
  remoteSdkFactory.initSdk(remoteSdk, project, null)
  return remoteSdk
}

/**
 * Setting up and creating SDK from existing web server configuration.
 */
fun createSdkFromExistingServerConfiguration(project: Project?,
                                             module: Module?,
                                             existingWebServerConfig: WebServerConfig,
                                             existingSdks: List<Sdk>,
                                             interpreterPath: String,
                                             runAsRootViaSudo: Boolean
): Sdk {
  val data = PyRemoteSdkAdditionalData(interpreterPath, runAsRootViaSudo)
  // Reuses the credentials already held for the existing server config, so no new authentication
  // data is involved.
  setWebDeploymentCredentials(data, existingWebServerConfig, WebDeploymentCredentialHelper.getRemoteCredentials(existingWebServerConfig))
  // The helpers path must be in data before the SDK is created from it, because
  // createAndInitRemoteSdk reads only data.
  initializeHelpersPath(project, data)
  val sdk = createAndInitRemoteSdk(project, data, existingSdks)
  // Application-level server configs leave the SDK unassociated with any module.
  if (existingWebServerConfig.isProjectLevel) {
    sdk.associateWithModule(module, null)
  }
  return sdk
}

/**
 * Setting up and creating SDK from new web server configuration.
 */
fun createSdkFromNewServerConfiguration(project: Project?,
                                        module: Module?,
                                        storeCredentials: Credentials,
                                        isStoreCredentialsMemoryOnly: Boolean,
                                        newWebServerConfig: WebServerConfig,
                                        existingSdks: List<Sdk>,
                                        interpreterPath: String,
                                        runAsRootViaSudo: Boolean
): Sdk {
  val data = PyRemoteSdkAdditionalData(interpreterPath, runAsRootViaSudo)
  // Credentials are derived from the unsaved config plus the entered auth before the server is
  // registered below.
  setWebDeploymentCredentials(data, newWebServerConfig, getRemoteCredentialsWithAuth(newWebServerConfig, storeCredentials))
  val serversManager = GroupedServersConfigManager.getInstance(project)
  serversManager.addServer(newWebServerConfig)
  val settingsDeployable = Deployable.create(newWebServerConfig)
  // The flag chooses whether the entered credentials are kept only in memory; the call runs after
  // addServer, so it applies to the registered config.
  settingsDeployable.setCredentials(storeCredentials, isStoreCredentialsMemoryOnly, true, false)
  initializeHelpersPath(project, data)
  val sdk = createAndInitRemoteSdk(project, data, existingSdks)
  if (newWebServerConfig.isProjectLevel) {
    sdk.associateWithModule(module, null)
  }
  return sdk
}

private fun setWebDeploymentCredentials(data: PyRemoteSdkAdditionalData,
                                        webServerConfig: WebServerConfig,
                                        remoteCredentials: RemoteCredentials) {
  // A config without an id cannot be referenced by the credentials holder, so this fails fast with
  // IllegalStateException.
  val id = webServerConfig.id ?: throw IllegalStateException()
  val webDeploymentCredentialsHolder = WebDeploymentCredentialsHolder(id, webServerConfig.name, remoteCredentials)
  // Storing under WEB_DEPLOYMENT's key makes data resolve its connection through this server
  // config.
  data.setCredentials(CredentialsType.WEB_DEPLOYMENT.credentialsKey, webDeploymentCredentialsHolder)
}

@Throws(FileSystemException::class, RemoteCancelledException::class)
fun initializeHelpersPath(project: Project?, data: PyRemoteSdkAdditionalData) {
  // The same credentials object is passed to the connection test, and its helpersPath is read back
  // afterwards.
  val remoteSdkCredentials = data.getRemoteSdkCredentials(project, true)
  RemoteSdkUtil.testConnectionAndCreateHelpersPath(
    project, remoteSdkCredentials, "Creating Helpers Directory",
    object : RemoteSdkUtil.RemoteSdkUpdatedCallback {
      // Updates are ignored; only the final helpersPath on remoteSdkCredentials is used.
      override fun updated(it: RemoteSdkCredentials) {}
    }
  )
  // Copies the path that the connection test created, so the SDK stores the helpers location on
  // the remote host.
  data.helpersPath = remoteSdkCredentials.helpersPath
}

/**
 * Set up SFTP transfer type and return configuration
 */
fun createSftpWebServerConfig(remoteCredentials: RemoteCredentialsVerifiableHolder, isProjectLevel: Boolean = false): WebServerConfig {
  // getNextId supplies a fresh id, which setWebDeploymentCredentials later requires to be
  // non-null.
  val webServerConfig = WebServerConfig(WebServerConfig.getNextId())
  webServerConfig.setIsProjectLevel(isProjectLevel)
  // For user "user", host "host" and port 22 the name becomes "user@host:22".
  webServerConfig.name = "${remoteCredentials.userName}@${remoteCredentials.host}:${remoteCredentials.port}"
  webServerConfig.url = NOT_EMPTY_URL
  val fileTransferConfig = FileTransferConfig(remoteCredentials)
  fileTransferConfig.accessType = AccessType.SFTP
  // The auth type is copied explicitly so the file transfer config matches the verified
  // credentials.
  fileTransferConfig.authType = remoteCredentials.authType
  webServerConfig.fileTransferConfig = fileTransferConfig
  return webServerConfig
}

/**
 * Combines a server config with entered auth into a standalone RemoteCredentials object without
 * registering the config anywhere.
 */
fun getRemoteCredentialsWithAuth(webServerConfig: WebServerConfig, authCredentials: Credentials): RemoteCredentials {
  val settingsDeployable = ServerDeployableWithTempCredentials(webServerConfig)
  // Passes true where createSdkFromNewServerConfiguration passes its memory-only flag, so these
  // credentials go on a temporary deployable.
  settingsDeployable.setCredentials(authCredentials, true, false, false)
  val credentialsHolder = RemoteCredentialsHolder()
  // The result is a fresh holder, so later changes to the deployable do not affect what is
  // returned.
  settingsDeployable.copyToCredentials(credentialsHolder)
  return credentialsHolder
}
