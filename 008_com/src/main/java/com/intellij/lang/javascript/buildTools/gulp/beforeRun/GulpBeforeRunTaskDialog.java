package com.intellij.lang.javascript.buildTools.gulp.beforeRun;

import com.intellij.lang.javascript.buildTools.gulp.rc.GulpRunConfigurationEditor;
import com.intellij.lang.javascript.buildTools.gulp.rc.GulpRunSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/** The dialog of a step before a run that runs Gulp: the settings of what it runs, edited as in a Gulp run configuration. */
public class GulpBeforeRunTaskDialog extends DialogWrapper {
  private final GulpRunConfigurationEditor myEditor;

  public GulpBeforeRunTaskDialog(@NotNull Project project, @NotNull GulpRunSettings runSettings) {
    super(project);
    myEditor = new GulpRunConfigurationEditor(project);
    setTitle("Gulp Task");
    // init() builds the panel through createCenterPanel, so myEditor must be set before it. The
    // editor is reset only after its components exist.
    init();
    myEditor.resetEditorFrom(runSettings);
  }

  @Override
  protected JComponent createCenterPanel() {
    return myEditor.createEditor();
  }

  @NotNull
  public GulpRunSettings getRunSettings() {
    // The settings as edited at the time of the call, typically read once the dialog is closed
    // with OK.
    return myEditor.getCurrentSettings();
  }
}
