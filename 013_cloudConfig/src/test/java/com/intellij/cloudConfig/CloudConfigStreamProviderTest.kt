package com.intellij.cloudConfig

import backend.start.Start
import com.intellij.configurationStore.ApplicationStore
import com.intellij.idea.cloudConfig.CloudConfigClientUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Three configs: editor.xml roams as usual, keymap.xml roams per OS with the scheme directory
 * "keymaps", and local.xml does not roam.
 */
@State(storages = [Storage("editor.xml")])
class EditorConfig

@State(storages = [Storage("keymap.xml", roamingType = RoamingType.PER_OS)], additionalExportFile = "keymaps")
class KeymapConfig

@State(storages = [Storage("local.xml", roamingType = RoamingType.DISABLED)])
class LocalConfig

class CloudConfigStreamProviderTest {
    companion object {
        lateinit var local: Path
        lateinit var manager: CloudConfigManager
        lateinit var provider: CloudConfigStreamProvider

        /** Boots as ./start does: the manager is created as a registered service and installs its provider in the store. */
        @BeforeAll
        @JvmStatic
        fun boot(@TempDir configDir: Path) {
            System.setProperty("host.config.path", configDir.toString())
            Start.boot(configDir)
            local = configDir.resolve("cloudConfig")
            manager = ApplicationManager.getApplication().getService(CloudConfigManager::class.java)
            // single() fails if the manager installed no provider or more than one.
            provider = ApplicationStore.streamProviders.filterIsInstance<CloudConfigStreamProvider>().single()
        }
    }

    private val roaming = RoamingType.DEFAULT
    private val os = CloudConfigClientUtil.getOS()

    private fun readText(fileSpec: String): String? {
        var text: String? = null
        // read returns true for an applicable file; the consumer gets null when there is nothing
        // to read.
        assertTrue(provider.read(fileSpec, roaming) { text = it?.reader()?.readText() })
        return text
    }

    /**
     * Only the first size bytes count: "<a/>" goes as the 5 bytes "<a/>~" with size 4, so the
     * trailing "~" must never reach the file.
     */
    private fun write(fileSpec: String, text: String) = provider.write(fileSpec, (text + "~").toByteArray(), text.length, roaming)

    @Test
    fun readsWritesListsAndDeletesSettingsFiles() {
        // The manager lives in the companion and is shared by every test here, so only the entries
        // added after this point are checked.
        val before = manager.editedFiles.size
        write("editor.xml", "<a/>")
        write("editor.xml", "<a/>")  // unchanged: neither written nor reported
        write("keymaps/Mine.xml", "<k/>")
        write("keymaps/notes.txt", "n")
        assertEquals("<a/>", readText("editor.xml"))
        // Keymaps roam per OS, so their scheme directory gets the OS prefix, e.g.
        // "linux.keymaps/Mine.xml".
        assertEquals("<k/>", Files.readString(local.resolve("$os.keymaps/Mine.xml")))
        // hidden files and folders are not settings files
        Files.writeString(local.resolve("$os.keymaps/.Old.xml"), "<o/>")
        Files.createDirectories(local.resolve("$os.keymaps/Sub.xml"))

        val children = ArrayList<String>()
        // Only Mine.xml passes: notes.txt fails the filter, .Old.xml is hidden and Sub.xml is a
        // directory.
        assertTrue(provider.processChildren("keymaps", roaming, { it.endsWith(".xml") }) { name, input, _ ->
            children.add(name + "=" + input!!.reader().readText()); true
        })
        assertEquals(listOf("Mine.xml=<k/>"), children)
        // a processor returning false stops the scan
        var calls = 0
        provider.processChildren("keymaps", roaming, { true }) { _, _, _ -> calls++; false }
        assertEquals(1, calls)

        assertTrue(provider.delete("editor.xml", roaming))
        assertFalse(Files.exists(local.resolve("editor.xml")))
        assertNull(readText("editor.xml"))
        // notes.txt is reported although no listing shows it, and the unchanged second write to
        // editor.xml adds nothing; the delete adds editor.xml again.
        assertEquals(listOf("editor.xml", "$os.keymaps/Mine.xml", "$os.keymaps/notes.txt", "editor.xml"), manager.editedFiles.drop(before))
    }

    @Test
    fun osConfigsAreStoredUnderTheOsPrefixedName() {
        assertTrue(ConfigList.isOSConfig(KeymapConfig::class.java))
        assertFalse(ConfigList.isOSConfig(EditorConfig::class.java))

        write("keymap.xml", "<m/>")
        // The file lies under the OS-prefixed name, e.g. "mac.keymap.xml", while readers keep
        // asking for "keymap.xml".
        assertTrue(Files.exists(local.resolve("$os.keymap.xml")))
        assertFalse(Files.exists(local.resolve("keymap.xml")))
        assertEquals("<m/>", readText("keymap.xml"))
        assertEquals("$os.keymap.xml", manager.editedFiles.last())
    }

    @Test
    fun appliesToManagedFilesAndTheirSchemeDirectoriesOnly() {
        assertTrue(provider.isApplicable("editor.xml", roaming))
        assertTrue(provider.isApplicable("keymaps/Other.xml", roaming))
        assertFalse(provider.isApplicable("local.xml", roaming))  // roaming disabled: not synchronized
        // Only top-level config files and the scheme directories apply, not a same-named file
        // elsewhere.
        assertFalse(provider.isApplicable("other/editor.xml", roaming))
        // An inapplicable spec gives false instead of throwing.
        assertFalse(provider.read("other.xml", roaming) { })
        assertFalse(provider.processChildren("schemes", roaming, { true }) { _, _, _ -> true })
        assertFalse(provider.delete("other.xml", roaming))
        // an applicable file that is empty reads as null
        Files.createDirectories(local.resolve("$os.keymaps"))
        Files.createFile(local.resolve("$os.keymaps/Empty.xml"))
        // A zero-length file passes null to the consumer, the same as a missing one.
        assertNull(readText("keymaps/Empty.xml"))
    }
}
