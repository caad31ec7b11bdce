package com.intellij.database.script.generator

import com.intellij.database.util.Version

interface ScriptingCapabilities {
  /**
   * What a generator does for one element: the version of its create definition (a stored source written by another
   * version is out of date).
   */
  interface ElementCapabilities {
    /**
     * Zero unless a generator overrides it. The default ScriptGenerator.capabilities keeps zero.
     */
    val createVersion: Int
      get() = 0
  }

  /**
   * A capability whose value depends on the server version the script is for.
   */
  fun interface VersionedCapability<T> {
    operator fun get(version: Version): T
  }
}
