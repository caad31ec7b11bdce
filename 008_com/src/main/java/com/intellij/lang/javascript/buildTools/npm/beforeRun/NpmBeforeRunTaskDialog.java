package com.intellij.lang.javascript.buildTools.npm.beforeRun;

import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfigurationEditor;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/** The dialog of a step before a run that runs Npm: the settings of what it runs, edited as in a Npm run configuration. */
public class NpmBeforeRunTaskDialog extends DialogWrapper {
  private final NpmRunConfigurationEditor myEditor;

  public NpmBeforeRunTaskDialog(@NotNull Project project, @NotNull NpmRunSettings runSettings) {
    super(project);
    myEditor = new NpmRunConfigurationEditor(project);
    setTitle("Npm Task");
    // init() calls createCenterPanel, so the editor's components exist before resetEditorFrom
    // fills them from the settings.
    init();
    myEditor.resetEditorFrom(runSettings);
  }

  @Override
  protected JComponent createCenterPanel() {
    return myEditor.createEditor();
  }

  @NotNull
  public NpmRunSettings getRunSettings() {
    return myEditor.getCurrentSettings();
  }
}
