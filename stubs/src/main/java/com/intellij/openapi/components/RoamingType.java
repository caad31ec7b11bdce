// Stand-in for the host IDE's platform: how a settings storage roams between machines, with only the members the parts call.
package com.intellij.openapi.components;

public enum RoamingType {
  /** Roams as is. */
  DEFAULT,
  /** Roams, kept apart per operating system. */
  PER_OS,
  /** Stays on this machine. */
  DISABLED
}
