/*
 * Stores and reads data source passwords through a PasswordSafe, keyed per data source and
 * optional prefix. Global goes to the application-wide PasswordSafe.instance, while each Local
 * instance owns its own store, so the same key can hold different passwords in the two.
 */
package com.intellij.database.access

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.OneTimeString
import com.intellij.credentialStore.generateServiceName
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.ide.passwordSafe.PasswordSafe

abstract class DbCredentialManager private constructor(){

  fun getPassword(dataSource: LocalDataSource, prefix: String? = null): OneTimeString? {
    return passwordSafe.get(createCredentialAttributes(dataSource, prefix))?.password
  }

  @JvmOverloads
  fun setPassword(dataSource: LocalDataSource, password: OneTimeString?, useMasterKey: Boolean = true, prefix: String? = null) {
    // A null password becomes null credentials; useMasterKey is passed negated as the store's
    // third flag.
    passwordSafe.set(createCredentialAttributes(dataSource, prefix), password?.let { Credentials(null, it) }, !useMasterKey)
  }

  /**
   * A null prefix adds nothing: prefix "ssh" with id "42" keys on "ssh42", and no prefix keys on
   * "42".
   */
  private fun createCredentialAttributes(dataSource: LocalDataSource, prefix: String?) = CredentialAttributes(generateServiceName("DB", prefix.orEmpty() + dataSource.uniqueId), null)

  protected open val passwordSafe: PasswordSafe
    get() = PasswordSafe.instance

  object Global : DbCredentialManager() {
    override val passwordSafe: PasswordSafe
      get() = PasswordSafe.instance
  }

  class Local : DbCredentialManager() {
    private val safe = DbCredentialManagerLocalSafeClosure()

    override val passwordSafe: PasswordSafe
      get() = safe
  }
}
