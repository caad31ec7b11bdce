/*
 * Overlay inspect modes whose toString returns the protocol string, so SEARCH_FOR_UA_SHADOW_DOM
 * gives "searchForUAShadowDOM".
 */
package org.jetbrains.wip.protocol.overlay

enum class InspectMode(private val protocolValue: String) {
  SEARCH_FOR_NODE("searchForNode"),
  SEARCH_FOR_UA_SHADOW_DOM("searchForUAShadowDOM"),
  NONE("none");

  override fun toString(): String {
    return protocolValue
  }
}
