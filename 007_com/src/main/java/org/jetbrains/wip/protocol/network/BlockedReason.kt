/*
 * Lists the reasons a network request can be blocked; toString gives the constant name.
 */
package org.jetbrains.wip.protocol.network

enum class BlockedReason {
  CSP,
  MIXED_CONTENT,
  ORIGIN,
  INSPECTOR,
  SUBRESOURCE_FILTER,
  OTHER,
  NO_ENUM_CONST
}
