package com.intellij.lang.javascript.buildTools.grunt.beforeRun;

import com.intellij.lang.javascript.buildTools.grunt.rc.GruntRunConfigurationEditor;
import com.intellij.lang.javascript.buildTools.grunt.rc.GruntRunSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/** The dialog of a step before a run that runs Grunt: the settings of what it runs, edited as in a Grunt run configuration. */
public class GruntBeforeRunTaskDialog extends DialogWrapper {
  private final GruntRunConfigurationEditor myEditor;

  public GruntBeforeRunTaskDialog(@NotNull Project project, @NotNull GruntRunSettings runSettings) {
    super(project);
    myEditor = new GruntRunConfigurationEditor(project);
    setTitle("Grunt Task");
    // init() builds the center panel through createCenterPanel, so the editor's fields exist
    // before resetEditorFrom fills them.
    init();
    myEditor.resetEditorFrom(runSettings);
  }

  @Override
  protected JComponent createCenterPanel() {
    return myEditor.createEditor();
  }

  @NotNull
  public GruntRunSettings getRunSettings() {
    // Read from the editor's fields, so this holds the dialog's edits rather than the settings
    // passed in.
    return myEditor.getCurrentSettings();
  }
}
