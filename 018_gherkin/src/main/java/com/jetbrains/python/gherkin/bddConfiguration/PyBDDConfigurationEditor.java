/*
 * Edits a BDD run configuration through one PyBDDRunnerGUIConfig panel. resetEditorFrom copies the
 * configuration's Python parameters, target paths, extra arguments and scenario names into the
 * panel, and applyEditorTo copies them back in the same groups. Paths are shown with the
 * platform's separators and stored with forward slashes.
 */
package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.gherkin.bddConfiguration.gui.PyBDDRunnerGUIConfig;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * BDD run configuration editor.
 *
 */
public class PyBDDConfigurationEditor<C extends PyBDDRunConfiguration<?>> extends SettingsEditor<C> {
  @NotNull
  private final PyBDDRunnerGUIConfig myPanel;

  public PyBDDConfigurationEditor(@NotNull final C runnerConfiguration) {
    // The panel is built once here and reused, and createEditor hands out this same instance.
    myPanel = new PyBDDRunnerGUIConfig(runnerConfiguration);
  }

  @Override
  protected void resetEditorFrom(@NotNull final C pyConfigToEdit) {
    AbstractPythonRunConfiguration.copyParams(pyConfigToEdit, myPanel.getForm());
    final List<String> fixedFiles = new ArrayList<>();
    for (final String fileName : pyConfigToEdit.getWhatRun()) {
      // Stored paths use forward slashes; on Windows, for example, "features/login.feature" is
      // shown as "features\login.feature".
      fixedFiles.add(FileUtil.toSystemDependentName(fileName));
    }
    myPanel.setToRun(ArrayUtil.toStringArray(fixedFiles));
    myPanel.getAdditionalParams().setText(pyConfigToEdit.getAdditionalArguments());
    myPanel.setScenarioNames(pyConfigToEdit.getScenariosAsString());
  }

  @Override
  protected void applyEditorTo(@NotNull final C pyConfigToEdit) throws ConfigurationException {
    AbstractPythonRunConfiguration.copyParams(myPanel.getForm(), pyConfigToEdit);
    final List<String> fixedFiles = new ArrayList<>();
    for (final String fileName : myPanel.getToRun()) {
      // Converts back so that saved paths stay in the forward-slash form that resetEditorFrom
      // expects.
      fixedFiles.add(FileUtil.toSystemIndependentName(fileName));
    }
    pyConfigToEdit.setWhatRun(ArrayUtil.toStringArray(fixedFiles));
    pyConfigToEdit.setAdditionalArguments(myPanel.getAdditionalParams().getText());
    pyConfigToEdit.setScenariosAsString(myPanel.getScenarioNames());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myPanel.getMainPanel();
  }
}
