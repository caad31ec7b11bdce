/*
 * Builds the settings form for a gulp run configuration and copies values between the form and
 * GulpRunSettings. resetEditorFrom fills every field from a settings object. getCurrentSettings
 * reads the fields back into a new settings object through its builder. The tasks field and the
 * gulpfile field share state only through the gulpfile field's text: each time the tasks dropdown
 * opens, it reads that path and fills its list with the task names found in that file, loading
 * them in the background when they are not cached.
 */
package com.intellij.lang.javascript.buildTools.gulp.rc;

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.buildTools.base.ComponentWithEmptyBrowseButton;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtUtil;
import com.intellij.lang.javascript.buildTools.gulp.GulpService;
import com.intellij.lang.javascript.buildTools.gulp.GulpUtil;
import com.intellij.lang.javascript.buildTools.gulp.GulpfileManager;
import com.intellij.lang.javascript.buildTools.gulp.GulpfileStructure;
import com.intellij.lang.javascript.buildTools.gulp.beforeRun.GulpBeforeRunTaskDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.CatchingConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.SwingHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;

public class GulpRunConfigurationEditor extends SettingsEditor<GulpRunConfiguration> {
  private static final Logger LOG = Logger.getInstance(GulpRunConfigurationEditor.class);

  @NotNull private final Project myProject;
  /**
   * Holds the gulpfile path as typed; the tasks popup and getCurrentSettings both read its raw
   * text, so an unresolvable path is kept as is.
   */
  @NotNull private final TextFieldWithHistoryWithBrowseButton myGulpfileTextFieldWithBrowseButton;
  /**
   * Holds task names as one command-line-style string, split and joined with ParametersListUtil
   * quoting rules.
   */
  @NotNull private final TextFieldWithHistory myTasksField;
  @NotNull private final RawCommandLineEditor myArguments;
  @NotNull private final NodeJsInterpreterField myNodeInterpreterField;
  @NotNull private final RawCommandLineEditor myNodeOptionsEditor;
  @NotNull private final NodePackageField myGulpPackageField;
  @NotNull private final EnvironmentVariablesTextFieldWithBrowseButton myEnvVarsComponent;
  @NotNull private final JPanel myPanel;

  public GulpRunConfigurationEditor(@NotNull Project project) {
    myProject = project;
    myGulpfileTextFieldWithBrowseButton = createGulpfileFieldWithBrowseButton(project);
    myTasksField = createTasksField();
    myArguments = createArgumentsEditor();
    myNodeInterpreterField = new NodeJsInterpreterField(project, false);
    myNodeOptionsEditor = createNodeOptionsEditor();
    // Takes the interpreter field as an argument, so it must be created after
    // myNodeInterpreterField.
    myGulpPackageField = new NodePackageField(myNodeInterpreterField, GulpUtil.GULP, null);
    myEnvVarsComponent = new EnvironmentVariablesTextFieldWithBrowseButton();
    // The separator with an extra 8-pixel gap splits the gulp-specific fields above it from the
    // Node.js runtime fields below it.
    myPanel = FormBuilder.createFormBuilder()
      .setAlignLabelOnRight(false)
      .setHorizontalGap(10)
      .setVerticalGap(4)
      .addLabeledComponent(JSBundle.message("gulp.rc.gulpfile.label"), myGulpfileTextFieldWithBrowseButton)
      .addLabeledComponent(JSBundle.message("gulp.rc.tasks.label"), ComponentWithEmptyBrowseButton.wrap(myTasksField))
      .addLabeledComponent(JSBundle.message("gulp.rc.arguments.label"), myArguments)
      .addComponent(new JSeparator(), 8)
      .addLabeledComponent(JSBundle.message("gulp.rc.nodeInterpreter.label"), myNodeInterpreterField, 8)
      .addLabeledComponent(JSBundle.message("gulp.rc.nodeOptions.label"), myNodeOptionsEditor)
      .addLabeledComponent(JSBundle.message("gulp.rc.gulpPackage.label"), myGulpPackageField)
      .addLabeledComponent(JSBundle.message("gulp.rc.environmentVariables.label"), myEnvVarsComponent)
      .getPanel();
  }

  @NotNull
  public static RawCommandLineEditor createArgumentsEditor() {
    final RawCommandLineEditor editor = new RawCommandLineEditor();
    editor.setDialogCaption("Task Arguments");
    return editor;
  }

  @NotNull
  public static RawCommandLineEditor createNodeOptionsEditor() {
    final RawCommandLineEditor editor = new RawCommandLineEditor();
    editor.setDialogCaption("Node Options");
    return editor;
  }

  @NotNull
  private static TextFieldWithHistoryWithBrowseButton createGulpfileFieldWithBrowseButton(@NotNull Project project) {
    // The history supplier offers every gulpfile GulpService detects in the project, as
    // system-dependent paths sorted alphabetically so the dropdown order is stable.
    return SwingHelper.createTextFieldWithHistoryWithBrowseButton(
      project,
      JSBundle.message("gulp.rc.gulpfile.browseDialogTitle"),
      FileChooserDescriptorFactory.createSingleLocalFileDescriptor(),
      () -> {
        Collection<VirtualFile> gulpfiles = GulpService.getInstance().detectAllBuildfiles(project);
        List<String> gulpfilePaths = ContainerUtil.newArrayList();
        for (VirtualFile gulpfile : gulpfiles) {
          gulpfilePaths.add(FileUtil.toSystemDependentName(gulpfile.getPath()));
        }
        Collections.sort(gulpfilePaths);
        return gulpfilePaths;
      }
    );
  }

  @NotNull
  private TextFieldWithHistory createTasksField() {
    TextFieldWithHistory field = new TextFieldWithHistory();
    field.setMinimumAndPreferredWidth(0);
    field.setHistorySize(-1);

    // Remembers the gulpfile whose tasks were last loaded, so reopening the dropdown for the same
    // file keeps the current list instead of fetching it again.
    final Ref<VirtualFile> lastGulpfileRef = Ref.create();
    field.addPopupMenuListener(new PopupMenuListenerAdapter() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The path is resolved again on every popup opening, so edits to the gulpfile field take
        // effect the next time the dropdown is shown.
        VirtualFile gulpfile = LocalFileSystem.getInstance().findFileByPath(myGulpfileTextFieldWithBrowseButton.getChildComponent().getText());
        // A missing, invalid or directory path empties the list and clears the remembered file, so
        // the next valid path always triggers a load.
        if (gulpfile == null || !gulpfile.isValid() || gulpfile.isDirectory()) {
          SwingHelper.setHistory(field, Collections.emptyList(), false);
          lastGulpfileRef.set(null);
          return;
        }
        if (gulpfile.equals(lastGulpfileRef.get())) {
          return;
        }
        // Set before any fetch starts, so reopening the popup while a fetch is still running
        // returns early at the equality check. When a fetch fails, the list stays empty until the
        // path changes.
        lastGulpfileRef.set(gulpfile);
        GulpfileManager gulpfileManager = GulpfileManager.getInstance(myProject);
        // A cached structure fills the list at once; otherwise fetchStructure delivers the result
        // later to one of the two consume callbacks.
        GulpfileStructure structure = gulpfileManager.getCachedStructure(gulpfile);
        if (structure != null) {
          SwingHelper.setHistory(field, JsbtUtil.encodeNames(structure.getTaskNames()), false);
        }
        else {
          gulpfileManager.fetchStructure(gulpfile, new CatchingConsumer<JsbtFileStructure, JsbtTaskFetchException>() {
            @Override
            public void consume(JsbtFileStructure structure) {
              // Success path: the fetched task names, passed through JsbtUtil.encodeNames, become
              // the dropdown entries.
              field.setHistory(JsbtUtil.encodeNames(structure.getTaskNames()));
            }

            @Override
            public void consume(JsbtTaskFetchException e) {
              // Failure path: the list is emptied and the failure is logged as a warning with the
              // gulpfile path, and the user sees no error dialog.
              SwingHelper.setHistory(field, Collections.emptyList(), false);
              LOG.warn("Cannot load gulp tasks for " + gulpfile.getPath(), e);
            }
          });
        }
      }
    });

    return field;
  }

  @NotNull
  public JComponent createEditor() {
    return myPanel;
  }

  @Override
  protected void resetEditorFrom(@NotNull GulpRunConfiguration gulpRc) {
    // Delegates to the public overload, which other callers can use to fill the form straight from
    // a settings object.
    resetEditorFrom(gulpRc.getRunSettings());
  }

  public void resetEditorFrom(@NotNull GulpRunSettings runSettings) {
    final NodeJsInterpreterRef interpreterRef = runSettings.getInterpreterRef();
    // The gulp package is looked up from the project, the resolved interpreter and the gulpfile
    // before any field is changed.
    NodePackage gulpPackage = GulpUtil.getGulpPackage(myProject, interpreterRef.resolve(myProject), runSettings.getGulpfile());
    myNodeInterpreterField.setInterpreterRef(interpreterRef);
    myNodeOptionsEditor.setText(runSettings.getNodeOptions());
    myGulpPackageField.setSelected(gulpPackage);
    myGulpfileTextFieldWithBrowseButton.setTextAndAddToHistory(runSettings.getGulpfilePath());
    // Joining is the inverse of the parse in getCurrentSettings: tasks ["build", "my task"] become
    // the text build "my task", which parses back to the same two names.
    myTasksField.setTextAndAddToHistory(ParametersListUtil.join(runSettings.getTasks()));
    myArguments.setText(runSettings.getArguments());
    myEnvVarsComponent.setData(runSettings.getEnvData());
    // Runs after all fields are filled because the preferred widths depend on the text they now
    // hold.
    updatePreferredWidth();
  }

  private void updatePreferredWidth() {
    // Resizes only inside a standalone configurable dialog or the gulp before-run dialog. Anywhere
    // else, including when the panel has no dialog, the widths are left alone.
    DialogWrapper dialogWrapper = DialogWrapper.findInstance(myPanel);
    if (dialogWrapper instanceof SingleConfigurableEditor || dialogWrapper instanceof GulpBeforeRunTaskDialog) {
      SwingHelper.setPreferredWidthToFitText(myGulpfileTextFieldWithBrowseButton);
      myNodeInterpreterField.setPreferredWidthToFitText();
      myGulpPackageField.setPreferredWidthToFitText();
      // The dialog resize is deferred so that layout first picks up the new preferred widths.
      // ModalityState.any() lets it run while a modal dialog is showing.
      ApplicationManager.getApplication().invokeLater(()->{
        SwingHelper.adjustDialogSizeToFitPreferredSize(dialogWrapper);
      }, ModalityState.any());
    }
  }

  @Override
  protected void applyEditorTo(@NotNull GulpRunConfiguration gulpRc) throws ConfigurationException {
    // The configuration's settings are replaced as a whole with a fresh object built from the
    // form.
    gulpRc.setRunSettings(getCurrentSettings());
  }

  @NotNull
  public GulpRunSettings getCurrentSettings() {
    // Side effect: every read of the current settings, not only apply, stores the selected gulp
    // package at project level.
    GulpUtil.setGulpPackage(myProject, myGulpPackageField.getSelected());
    GulpRunSettings.Builder builder = new GulpRunSettings.Builder();
    builder.setInterpreterRef(myNodeInterpreterField.getInterpreterRef());
    builder.setNodeOptions(myNodeOptionsEditor.getText());
    builder.setGulpfilePath(myGulpfileTextFieldWithBrowseButton.getChildComponent().getText());
    // Blank or whitespace-only text gives an empty list instead of being parsed, e.g. "  " gives
    // []; the producer names such a task list "default".
    List<String> tasks = Collections.emptyList();
    String tasksText = myTasksField.getText();
    if (!StringUtil.isEmptyOrSpaces(tasksText)) tasks = ParametersListUtil.parse(tasksText);
    builder.setTasks(tasks);
    builder.setArguments(myArguments.getText());
    builder.setEnvData(myEnvVarsComponent.getData());
    return builder.build();
  }
}
