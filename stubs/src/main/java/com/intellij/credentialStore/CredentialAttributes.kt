// Stand-in for the host IDE's credential store: the key an entry is kept under.
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String, val userName: String? = null)

fun generateServiceName(subsystem: String, key: String): String = "$subsystem \u2014 $key"
