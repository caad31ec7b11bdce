/*
 * Reads old credentials stored on a server's file transfer config. The user name is returned as
 * stored, while the password and passphrase are decoded with PasswordUtil.
 */
package com.jetbrains.plugins.webDeployment.config

import com.intellij.openapi.util.PasswordUtil
import com.intellij.util.text.nullize

class OldXmlCredentialProvider : OldStorageCredentialProvider {
  override fun getUser(server: WebServerConfig): String? {
    return server.fileTransferConfig._serializedUserName
  }

  override fun getPassword(server: WebServerConfig): String? {
    // An empty or missing serialized value returns null and is never passed to decodePassword.
    val serializedPassword = server.fileTransferConfig._serializedPassword.nullize() ?: return null
    return PasswordUtil.decodePassword(serializedPassword)
  }

  override fun getPassphrase(server: WebServerConfig): String? {
    val serializedPassphrase = server.fileTransferConfig._serializedPassphrase.nullize() ?: return null
    return PasswordUtil.decodePassword(serializedPassphrase)
  }
}
