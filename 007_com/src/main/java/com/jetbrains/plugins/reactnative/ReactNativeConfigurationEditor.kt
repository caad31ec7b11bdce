/*
 * Builds the Swing editor for the React Native run configuration and the shared helpers it relies
 * on. One helper lays out a radio-button row for an enum. Two others locate or offer the
 * react-native package, trying the CLI package before the plain one. The editor owns one field per
 * setting. resetEditorFrom copies a configuration into those fields, and applyEditorTo copies them
 * back.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.util.ui.RadioButtonEnumModel
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.GridLayout
import java.awt.Insets
import java.util.function.Supplier
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JTextField

const val REACT_NATIVE_PACKAGE_NAME = "react-native"
const val REACT_NATIVE_CLI_PACKAGE_NAME = "react-native-cli"

/**
 * Each enum constant must implement Supplier<String>, because its get() result becomes the button
 * label; the unchecked cast would otherwise throw. The panel must already use GridBagLayout, since
 * its layout is cast below. Buttons fill row 0, and each one's column equals its index.
 */
fun <T : Enum<T>> createRadioButtonGroup(enumClass: Class<T>, buttonPanel: JPanel): RadioButtonEnumModel<T> {
  @Suppress("UNCHECKED_CAST")
  val buttons = enumClass.enumConstants.map { JRadioButton((it as Supplier<String>).get()) }
  val buttonGroup = ButtonGroup()
  buttons.forEachIndexed { index, button ->
    buttonGroup.add(button)
    buttonPanel.add(button)
    val constraints = GridBagConstraints()
    constraints.gridx = index
    constraints.gridy = 0
    constraints.insets = Insets(0, 0, 0, 20)
    constraints.anchor = GridBagConstraints.WEST;
    // Only the last cell takes the spare width, so with the WEST anchor the buttons stay packed to
    // the left. For example, three constants sit in columns 0, 1 and 2, and only column 2
    // stretches.
    if (index == buttons.size - 1) constraints.weightx = 1.0;
    (buttonPanel.layout as GridBagLayout).setConstraints(button, constraints)
  }
  // The returned model turns the group's selection into enum constants and back, so callers never
  // touch the buttons.
  return RadioButtonEnumModel.bindEnum(enumClass, buttonGroup)
}

/**
 * Returns null only when neither the CLI package nor the plain package is found for the given
 * interpreter.
 */
fun findReactNativePackage(project: Project, nodeInterpreter: NodeJsInterpreter?): NodePackage? {
  var np = NodePackage.findDefaultPackage(project, REACT_NATIVE_CLI_PACKAGE_NAME, nodeInterpreter)

  if (np == null) {
    np = NodePackage.findDefaultPackage(project, REACT_NATIVE_PACKAGE_NAME, nodeInterpreter)
  }

  return np
}

/**
 * The descriptor lists the CLI package name ahead of the plain package name, and the field follows
 * the given interpreter field.
 */
fun createReactNativePackageField(nodeInterpreterField: NodeJsInterpreterField) =
    NodePackageField(nodeInterpreterField, NodePackageDescriptor(REACT_NATIVE_CLI_PACKAGE_NAME, REACT_NATIVE_PACKAGE_NAME), null)

/** The run configuration's editor: interpreter, react-native package, working directory and platform. */
class ReactNativeConfigurationEditor(project: Project) : SettingsEditor<ReactNativeRunConfiguration>() {
  private val interpreterField = NodeJsInterpreterField(project, false)
  private val packageField = createReactNativePackageField(interpreterField)
  private val workingDirectoryField = JTextField()
  private val platformPanel = JPanel(GridBagLayout())
  // Must stay declared after platformPanel, because createRadioButtonGroup adds to that panel and
  // casts its layout to GridBagLayout.
  private val platformModel = createRadioButtonGroup(ReactNativePlatform::class.java, platformPanel)

  // GridLayout(0, 1) gives a single column with one row per component, in the order they are
  // added.
  override fun createEditor(): JComponent = JPanel(GridLayout(0, 1)).apply {
    add(interpreterField); add(packageField); add(workingDirectoryField); add(platformPanel)
  }

  override fun resetEditorFrom(configuration: ReactNativeRunConfiguration) {
    interpreterField.interpreterRef = configuration.nodePath
    // A null stored package leaves the field's current selection in place rather than clearing it.
    configuration.reactNativePackage?.let { packageField.selected = it }
    workingDirectoryField.text = configuration.workingDirectory
    platformModel.selected = configuration.platform
  }

  override fun applyEditorTo(configuration: ReactNativeRunConfiguration) {
    configuration.nodePath = interpreterField.interpreterRef
    configuration.reactNativePackage = packageField.selected
    configuration.workingDirectory = workingDirectoryField.text
    configuration.platform = platformModel.selected
  }
}
