package com.intellij.cloudConfig

import com.intellij.configurationStore.getStateSpec
import com.intellij.openapi.components.RoamingType

object ConfigList {
  /** A config is kept apart per OS when one of its storages roams per OS (keymaps, for one). */
  @JvmStatic
  fun isOSConfig(configClass: Class<*>): Boolean {
    // A class without @State is never kept apart per OS.
    val spec = getStateSpec(configClass) ?: return false
    // One PER_OS storage is enough.
    return spec.storages.any { it.roamingType == RoamingType.PER_OS }
  }
}
