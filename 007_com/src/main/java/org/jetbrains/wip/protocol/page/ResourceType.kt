/*
 * Lists page resource kinds, and toString returns the plain constant name.
 */
package org.jetbrains.wip.protocol.page

enum class ResourceType {
  DOCUMENT,
  STYLESHEET,
  IMAGE,
  MEDIA,
  FONT,
  SCRIPT,
  TEXT_TRACK,
  XHR,
  FETCH,
  EVENT_SOURCE,
  WEB_SOCKET,
  MANIFEST,
  OTHER,
  NO_ENUM_CONST;
}
