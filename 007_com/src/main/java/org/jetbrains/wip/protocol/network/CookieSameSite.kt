/*
 * SameSite cookie setting whose toString returns the protocol spelling, so LAX gives "Lax".
 */
package org.jetbrains.wip.protocol.network

enum class CookieSameSite(private val protocolValue: String) {
  STRICT("Strict"),
  LAX("Lax");

  override fun toString(): String {
    return protocolValue
  }
}
