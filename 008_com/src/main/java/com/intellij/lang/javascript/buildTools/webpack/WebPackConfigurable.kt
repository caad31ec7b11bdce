/*
 * Settings page with a single file field for the webpack config path. reset fills the field with
 * the manager's explicit or default path in system-dependent form. isModified compares the same
 * form with the field text. apply trims the text, turns an empty value into null and hands it to
 * the manager's loadState. That call normalizes the path, drops it if it equals the default and
 * notifies the cache only on a real change.
 */
package com.intellij.lang.javascript.buildTools.webpack

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBTextField

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JPanel

class WebPackConfigurable(val project: Project) : SearchableConfigurable, Configurable.NoScroll {

  val configPath = TextFieldWithBrowseButton()

  override fun getId() = "settings.webpack"
  override fun getHelpTopic(): String = "procedures.webpack"
  /**
   * Untrimmed whitespace in the field counts as a modification even though apply would trim it
   * away.
   */
  override fun isModified(): Boolean = FileUtil.toSystemDependentName(WebPackConfigManager.instance(project).getConfigPathOrDefault()) != configPath.text

  override fun getDisplayName(): String = "webpack"

  override fun createComponent(): JComponent? {
    val component = LabeledComponent.create(configPath, "webpack configuration file:")

    // Only single files can be chosen, and the filter hides directories in the chooser.
    configPath.addBrowseFolderListener(TextBrowseFolderListener(FileChooserDescriptor(true, false, false, false, false, false).withFileFilter(Condition<VirtualFile> { !it.isDirectory }), project))
    (configPath.textField as JBTextField).emptyText.text = "path to webpack configuration file"

    val panel = JPanel(BorderLayout())
    panel.add(component, BorderLayout.NORTH)
    return panel
  }

  override fun apply() {
    // A blank field becomes null, so the manager falls back to the default path.
    WebPackConfigManager.instance(project).loadState(WebPackConfiguration(configPath.text.trim().let { if (it.isEmpty()) null else it }))
  }

  override fun reset() {
    configPath.text = FileUtil.toSystemDependentName(WebPackConfigManager.instance(project).getConfigPathOrDefault())
  }
}
