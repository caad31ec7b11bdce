/*
 * Serves settings storage from files in a local config directory, claiming only the storages the
 * manager's state classes declare. The constructor records each class's main file name and its
 * additional export file, and gives OS-specific classes a name prefixed with the current OS.
 * Reads, child listing and deletes first match the spec's first path segment against those names,
 * then swap in the OS-prefixed name before resolving under the directory. Writes and deletes
 * report the converted name to the manager.
 */
package com.intellij.cloudConfig

import com.intellij.configurationStore.StreamProvider
import com.intellij.configurationStore.getStateSpec
import com.intellij.idea.cloudConfig.CloudConfigClientUtil
import com.intellij.openapi.components.RoamingType
import com.intellij.util.io.basicAttributesIfExists
import com.intellij.util.io.delete
import com.intellij.util.io.inputStream
import com.intellij.util.io.isHidden
import com.intellij.util.io.readText
import com.intellij.util.io.write

import java.io.File
import java.io.InputStream
import java.nio.file.DirectoryStream
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

class CloudConfigStreamProvider(configDir: File, private val myManager: CloudConfigManager) : StreamProvider {
    private val myConfigDir: Path = configDir.toPath()
    private val myFileStorages = HashSet<String>()
    private val mySchemeStorages = HashSet<String>()
    /**
     * Maps a plain storage name to its OS-prefixed form; only OS-specific classes have entries.
     */
    private val myOSNames = HashMap<String, String>()

    init {
        // OS-specific configs are stored under a name prefixed with the current OS
        addConfigs(myManager.allClasses) { clazz, name ->
            if (ConfigList.isOSConfig(clazz)) {
                myOSNames[name] = "${CloudConfigClientUtil.getOS()}.$name"
            }
        }
    }

    /**
     * The non-null assertion throws for a class without a state spec; f sees both the main name
     * and any export file name.
     */
    private fun addConfigs(storageClasses: MutableList<Class<Any>>, f: (Class<*>, String) -> Unit) {
        for (storageClass in storageClasses) {
            val spec = getStateSpec(storageClass)!!
            val name = getFileConfig(spec)
            myFileStorages.add(name)
            f(storageClass, name)
            if (!spec.additionalExportFile.isEmpty()) {
                mySchemeStorages.add(spec.additionalExportFile)
                f(storageClass, spec.additionalExportFile)
            }
        }
    }

    override val isExclusive: Boolean = true

    /**
     * Only the text before the first slash is matched, so "keymaps/x.xml" is claimed when
     * "keymaps" is registered.
     */
    override fun isApplicable(fileSpec: String, roamingType: RoamingType): Boolean {
        val index = fileSpec.indexOf('/')
        if (index == -1) {
            return findStorage(fileSpec)
        }
        else {
            return findStorage(fileSpec.substring(0, index))
        }
    }

    private fun findStorage(fileSpec: String): Boolean {
        return myFileStorages.contains(fileSpec) || mySchemeStorages.contains(fileSpec)
    }

    private fun convertName(fileSpec: String): String {
        val index = fileSpec.indexOf('/')
        if (index == -1) {
            // Names with no OS entry pass through unchanged.
            return myOSNames[fileSpec] ?: return fileSpec
        }
        else {
            // Only the first segment is renamed, e.g. an entry keymaps -> OS.keymaps turns
            // "keymaps/x.xml" into "OS.keymaps/x.xml".
            val firstName = myOSNames[fileSpec.substring(0, index)] ?: return fileSpec
            return "$firstName/${fileSpec.substring(index + 1)}"
        }
    }

    override fun read(fileSpec: String, roamingType: RoamingType, consumer: (InputStream?) -> Unit): Boolean {
        if (!isApplicable(fileSpec, roamingType)) return false

        val path = myConfigDir.resolve(convertName(fileSpec))
        // A missing, empty, hidden or directory path gives the consumer null, yet true is still
        // returned so no other provider handles this spec.
        if (checkFile(path)) {
            path.inputStream().use { consumer(it) }
        }
        else {
            consumer(null)
        }
        return true
    }

    override fun processChildren(path: String, roamingType: RoamingType, filter: (String) -> Boolean, processor: (String, InputStream?, Boolean) -> Boolean): Boolean {
        if (!isApplicable(path, roamingType)) return false

        val dir = myConfigDir.resolve(convertName(path))
        val pathFilter = CloudConfigStreamProviderProcessChildrenClosure(filter)
        try {
            Files.newDirectoryStream(dir, CloudConfigStreamProviderProcessChildrenInlinedDirectoryStreamIfExistsClosure(pathFilter)).use { files: DirectoryStream<Path> ->
                for (file in files) {
                    // Files that checkFile rejects are skipped without reaching the processor.
                    if (!checkFile(file)) continue
                    val result = file.inputStream().use {
                        processor(file.fileName.toString(), it, false)
                    }
                    // A false result from the processor stops the listing early.
                    if (!result) {
                        break
                    }
                }
            }
        }
        catch (e: NoSuchFileException) {
        }
        // A missing directory raises NoSuchFileException, which is taken as having no children.
        return true
    }

    override fun write(fileSpec: String, content: ByteArray, size: Int, roamingType: RoamingType) {
        val fileName = convertName(fileSpec)
        val file = myConfigDir.resolve(fileName)
        // Skips both the write and the manager notice when the stored text equals the first size
        // bytes of the new content.
        if (checkFile(file) && file.readText() == String(content, 0, size)) return

        file.write(content, 0, size)
        myManager.editConfigFiles(fileName)

    }
    override fun delete(fileSpec: String, roamingType: RoamingType): Boolean {
        if (!isApplicable(fileSpec, roamingType)) return false

        val fileName = convertName(fileSpec)
        val path = myConfigDir.resolve(fileName)
        path.delete()
        // The manager is told of the change even when the file did not exist before.
        myManager.editConfigFiles(fileName)
        return true
    }

    private fun checkFile(file: Path): Boolean {
        val attributes = file.basicAttributesIfExists()
        // Empty files count as absent, just like missing, hidden or directory paths.
        return attributes != null && !attributes.isDirectory && attributes.size() > 0 && !file.isHidden()
    }
}
