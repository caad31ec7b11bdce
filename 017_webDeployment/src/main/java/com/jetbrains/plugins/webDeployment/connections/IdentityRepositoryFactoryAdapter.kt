package com.jetbrains.plugins.webDeployment.connections

import com.intellij.ssh.legacy.SftpIdentityRepositoryFactory
import com.jcraft.jsch.IdentityRepository
import com.jcraft.jsch.JSch
import org.apache.commons.vfs2.provider.sftp.IdentityRepositoryFactory

/**
 * The library's identity repository factory over the SSH module's: creating forwards to the original.
 */
class IdentityRepositoryFactoryAdapter(val original: SftpIdentityRepositoryFactory) : IdentityRepositoryFactory {
  /**
   * The JSch instance, null included, is passed through unchanged.
   */
  override fun create(jsch: JSch?): IdentityRepository? = original.create(jsch)
}
