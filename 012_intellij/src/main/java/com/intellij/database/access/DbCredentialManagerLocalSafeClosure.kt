package com.intellij.database.access

import com.intellij.ide.passwordSafe.PasswordSafe

/**
 * The own store of a [DbCredentialManager.Local]: a data source editor's passwords, kept apart from the application's
 * store until they are copied there.
 */
internal class DbCredentialManagerLocalSafeClosure : PasswordSafe.InMemory()
