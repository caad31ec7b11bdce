// Stand-in for the host IDE's credential store: the entries live in memory for the run only, so nothing is written
// to disk (the host keeps them in the system keychain).
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import java.util.concurrent.ConcurrentHashMap

abstract class PasswordSafe {
  abstract fun get(attributes: CredentialAttributes): Credentials?

  abstract fun set(attributes: CredentialAttributes, credentials: Credentials?, memoryOnly: Boolean)

  /**
   * Entries by key, in memory; a null value forgets the entry.
   */
  open class InMemory : PasswordSafe() {
    private val entries = ConcurrentHashMap<CredentialAttributes, Credentials>()

    override fun get(attributes: CredentialAttributes): Credentials? = entries[attributes]

    // memoryOnly is ignored, since here every entry lives in memory only.
    override fun set(attributes: CredentialAttributes, credentials: Credentials?, memoryOnly: Boolean) {
      if (credentials == null) entries.remove(attributes) else entries[attributes] = credentials
    }
  }

  companion object {
    @JvmStatic
    val instance: PasswordSafe = InMemory()
  }
}
