package com.intellij.database.script.generator

import com.intellij.database.util.Version

interface ScriptingCapabilities {
  /**
   * A capability whose value depends on the server version the script is for.
   */
  fun interface VersionedCapability<T> {
    operator fun get(version: Version): T
  }
}
