package org.jetbrains.plugins.notebooks.jupyter

import backend.start.Start
import com.intellij.configurationStore.ApplicationStore
import com.intellij.openapi.actionSystem.ex.QuickListsManager
import java.nio.file.Files
import java.nio.file.Path
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.settings.ui.JupyterSettingsConfigurable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The Jupyter settings kept by the settings store through the settings-sync storage, the settings page and the quick list. */
class JupyterSettingsTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `settings applied on the page are stored through the sync storage and read by the next run`() {
    // Set before boot so the config folder lies inside the test folder; the property stays set for
    // later tests in the same JVM.
    System.setProperty("host.config.path", dir.resolve("config").toString())
    Start.boot(dir)
    val page = JupyterSettingsConfigurable()
    page.createComponent()
    page.reset()
    assertFalse(page.isModified)
    val checkBox = (page.createComponent() as java.awt.Container).let { findCheckBox(it) }!!
    // The current value is flipped, so the test holds whatever the default is.
    val before = JupyterSettings.getInstance().showVariablesView
    checkBox.isSelected = !before
    assertTrue(page.isModified)
    page.apply()
    assertEquals(!before, JupyterSettings.getInstance().showVariablesView)
    ApplicationStore.save()
    // The file must land in the cloudConfig subfolder, not directly in the config folder.
    val stored = ApplicationStore.configDir.resolve("cloudConfig").resolve("jupyter-settings.xml")
    assertTrue(Files.readString(stored).contains("<option name=\"showVariablesView\" value=\"${!before}\" />"), Files.readString(stored))
    assertFalse(Files.exists(ApplicationStore.configDir.resolve("jupyter-settings.xml")))
    // A fresh instance loaded from the store stands for the next run.
    val nextRun = JupyterSettings()
    ApplicationStore.initComponent(nextRun)
    assertEquals(!before, nextRun.showVariablesView)
    val list = QuickListsManager.getInstance().allQuickLists.single { it.name == "Jupyter" }
    assertEquals("JupyterInsertCellAboveAction", list.actionIds.first())
  }

  @Test
  fun `the application-level page is shown and applied through the start's show verb, its state kept in the config folder`() {
    // A separate JVM so the show verb runs its own boot. It is headless, with the config folder
    // inside the test folder.
    val process = ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
                                 "-Dhost.config.path=${dir.resolve("config")}", "-cp", System.getProperty("java.class.path"),
                                 "backend.start.Start", "show", "Jupyter Settings", "--set", "Show Variables Values in Jupyter Tool Window=false")
      .directory(dir.toFile()).redirectErrorStream(true).start()
    // Reading to the end drains the pipe before waiting, so the child never blocks on full output.
    val output = process.inputStream.bufferedReader().readText()
    assertEquals(0, process.waitFor(), output)
    // "[ ]" is the unchecked box after the --set.
    assertTrue(output.contains("Settings page 'Jupyter' (Jupyter Settings") && output.contains("Show Variables Values in Jupyter Tool Window: [ ]"), output)
    val stored = Files.walk(dir.resolve("config")).filter { Files.isRegularFile(it) }.map { Files.readString(it) }.toList()
    assertTrue(stored.any { it.contains("<option name=\"showVariablesView\" value=\"false\" />") }, stored.toString())
  }

  /**
   * Depth-first in component order; null when the tree holds no check box.
   */
  private fun findCheckBox(container: java.awt.Container): javax.swing.JCheckBox? =
    container.components.asSequence().mapNotNull { it as? javax.swing.JCheckBox ?: (it as? java.awt.Container)?.let(::findCheckBox) }.firstOrNull()
}
