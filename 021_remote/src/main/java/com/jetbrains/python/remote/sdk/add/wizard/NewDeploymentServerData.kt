/*
 * Holds what the wizard collected about a new SSH server: user, host, port, credentials for the
 * credential store, an SFTP web server config, and whether those credentials go to the permanent
 * store. Each of the three factories, one per authentication method, starts from a holder that
 * already has user, host and port. It then sets that method's auth type and storage flags and
 * wraps the holder with createSftpWebServerConfig. Remote credentials with authentication are
 * derived from the config and stored credentials on demand, both for the authentication check and
 * for later SDK creation.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.project.Project
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.RemoteCredentialsUtil
import com.intellij.ssh.SshTransportException
import com.jetbrains.plugins.webDeployment.config.RemoteCredentialsVerifiableHolder
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.createSftpWebServerConfig
import com.jetbrains.python.remote.sdk.add.getRemoteCredentialsWithAuth

class NewDeploymentServerData(val username: String,
                                       val host: String,
                                       val port: Int,
                                       val storeCredentials: Credentials,
                                       val webServerConfig: WebServerConfig,
                                       val saveCredentialsInPermanentStore: Boolean) {

  /**
   * Recomputed on every read rather than cached.
   */
  val remoteCredentialsWithAuth: RemoteCredentials
    get() = getRemoteCredentialsWithAuth(webServerConfig, storeCredentials)

  /**
   * Returns the result of the connection builder's authentication check; transport failures
   * surface as SshTransportException instead of false.
   */
  @Throws(SshTransportException::class)
  fun checkCanAuthenticate(project: Project?): Boolean {
    return RemoteCredentialsUtil
      .connectionBuilder(getRemoteCredentialsWithAuth(webServerConfig, storeCredentials), project)
      .checkCanAuthenticate()
  }

  companion object {

    /**
     * OpenSSH with an agent carries only the username in Credentials, and the permanent-store flag
     * is always false.
     */
    fun usingOpenSSHAndAuthAgent(username: String, host: String, port: Int): NewDeploymentServerData {
      val remoteCredentials = this.createInitialRemoteCredentials(username, host, port).apply { authType = AuthType.OPEN_SSH }
      return NewDeploymentServerData(username,
                                     host,
                                     port,
                                     Credentials(username),
                                     createSftpWebServerConfig(remoteCredentials),
                                     false)
    }

    /**
     * The password goes into Credentials, and savePassword sets both the holder's isStorePassword
     * and the permanent-store flag.
     */
    fun usingPasswordAuthentication(username: String,
                                    host: String,
                                    port: Int,
                                    password: CharArray,
                                    savePassword: Boolean): NewDeploymentServerData {
      val remoteCredentials = this.createInitialRemoteCredentials(username, host, port).apply {
        authType = AuthType.PASSWORD
        isStorePassword = savePassword
      }
      return NewDeploymentServerData(username,
                                     host,
                                     port,
                                     Credentials(username, password),
                                     createSftpWebServerConfig(remoteCredentials),
                                     savePassword)
    }

    /**
     * The permanent-store flag needs both savePassphrase and a non-null passphrase. For example,
     * savePassphrase true with a null passphrase gives false, while the holder's isStorePassphrase
     * is still set to true.
     */
    fun usingKeyPairAuthentication(username: String,
                                   host: String,
                                   port: Int,
                                   privateKeyFile: String,
                                   passphrase: CharArray?,
                                   savePassphrase: Boolean): NewDeploymentServerData {
      val remoteCredentials = this.createInitialRemoteCredentials(username, host, port).apply {
        authType = AuthType.KEY_PAIR
        this.privateKeyFile = privateKeyFile
        isStorePassphrase = savePassphrase
      }
      return NewDeploymentServerData(username,
                                     host,
                                     port,
                                     Credentials(username, passphrase),
                                     createSftpWebServerConfig(remoteCredentials),
                                     savePassphrase && (passphrase != null))
    }

    /**
     * Shared base for all three factories; each caller sets the auth type and storage flags
     * afterwards.
     */
    private fun createInitialRemoteCredentials(username: String, host: String, port: Int) =
      RemoteCredentialsVerifiableHolder().apply {
        setUserName(username)
        setHost(host)
        setPort(port)
      }
  }

}
