/*
 * Converts between the platform's legacy SFTP identity types and the Commons VFS SFTP identity
 * types. Null inputs give null results.
 */
@file:JvmName("SftpUtil")

package com.jetbrains.plugins.webDeployment.connections

import com.intellij.ssh.legacy.SftpIdentityInfo
import com.intellij.ssh.legacy.SftpIdentityRepositoryFactory
import com.jcraft.jsch.IdentityRepository
import com.jcraft.jsch.JSch
import org.apache.commons.vfs2.provider.sftp.IdentityInfo
import org.apache.commons.vfs2.provider.sftp.IdentityRepositoryFactory

fun wrap(factory: SftpIdentityRepositoryFactory?): IdentityRepositoryFactory? {
  return if (factory != null) IdentityRepositoryFactoryAdapter(factory) else null
}

fun unwrap(factory: IdentityRepositoryFactory?): SftpIdentityRepositoryFactory? {
  if (factory == null) {
    return null
  }
  // An adapter made by wrap gives back its original factory instead of being wrapped a second
  // time.
  if (factory is IdentityRepositoryFactoryAdapter) {
    return factory.original
  }
  // Any other VFS factory is wrapped in an anonymous factory that passes each create call through.
  return object : SftpIdentityRepositoryFactory {
    override fun create(jsch: JSch?): IdentityRepository? {
      return factory.create(jsch)
    }
  }
}

fun unwrap(info: IdentityInfo): SftpIdentityInfo {
  // Copies the private key, public key and passphrase into a new legacy info.
  return SftpIdentityInfo(info.privateKey, info.publicKey, info.passPhrase)
}

fun unwrap(infos: Array<IdentityInfo>?): Array<SftpIdentityInfo>? {
  // A null array gives null. Element order is kept.
  return infos?.map { unwrap(it) }?.toTypedArray()
}
