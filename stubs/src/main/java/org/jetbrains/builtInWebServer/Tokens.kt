// Stand-in for the host IDE's platform: the token a request to the built-in web server carries (header x-ijt) when unsigned requests
// are not served: one random token per run of the host.
@file:JvmName("BuiltInWebServerKt")
package org.jetbrains.builtInWebServer

import java.util.UUID

private val token: String by lazy { UUID.randomUUID().toString() }

fun acquireToken(): String = token
