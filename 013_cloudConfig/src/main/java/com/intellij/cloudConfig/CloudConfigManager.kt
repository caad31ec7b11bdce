package com.intellij.cloudConfig

import com.intellij.configurationStore.ApplicationStore
import com.intellij.configurationStore.getStateSpec
import com.intellij.openapi.components.RoamingType
import java.io.File

/**
 * Keeps the local copy of the synchronized settings: on creation it installs a
 * [CloudConfigStreamProvider] over its folder in the settings store, and it records each edit of
 * a config file for the next synchronization.
 */
class CloudConfigManager {
    // The synchronized configs: every component of the store with a storage that may roam.
    @Suppress("UNCHECKED_CAST")
    val allClasses: MutableList<Class<Any>> = ApplicationStore.componentClasses.filter { aClass ->
        val storages = getStateSpec(aClass)?.storages ?: emptyArray()
        // One DISABLED storage keeps the whole component out, as does having no storage at all;
        // LocalConfig is left out for that reason.
        storages.isNotEmpty() && storages.none { it.roamingType == RoamingType.DISABLED }
    }.toMutableList() as MutableList<Class<Any>>

    private val myEditedFiles = ArrayList<String>()

    init {
        // The provider's folder is cloudConfig under the config directory. Each manager created
        // installs one more provider.
        ApplicationStore.addStreamProvider(CloudConfigStreamProvider(File(ApplicationStore.configDir.toFile(), "cloudConfig"), this))
    }

    /** Records a written or deleted config file (its name as stored, OS prefix included) for the next synchronization. */
    fun editConfigFiles(fileName: String) {
        // Guarded by the list itself; editedFiles copies under the same lock, so readers never see
        // a list that is still changing. Duplicates are kept.
        synchronized(myEditedFiles) {
            myEditedFiles.add(fileName)
        }
    }

    /** Config files edited since the last synchronization, one entry per edit. */
    val editedFiles: List<String>
        get() = synchronized(myEditedFiles) { myEditedFiles.toList() }
}
