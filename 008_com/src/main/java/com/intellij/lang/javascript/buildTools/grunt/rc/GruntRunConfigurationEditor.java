/*
 * Swing form for editing a Grunt run configuration: Gruntfile path, tasks, arguments, Node
 * interpreter and options, grunt-cli package and environment variables. resetEditorFrom copies a
 * GruntRunSettings into the fields, and getCurrentSettings builds a new one from them, which
 * applyEditorTo stores on the configuration. The Gruntfile field offers the known build files as
 * history. The tasks field fills its drop-down lazily from whatever Gruntfile path is currently
 * typed, using a cached structure or an asynchronous fetch. The grunt-cli package is handled
 * outside the settings object: it is read and written through GruntUtil.
 */
package com.intellij.lang.javascript.buildTools.grunt.rc;

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.buildTools.base.ComponentWithEmptyBrowseButton;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtUtil;
import com.intellij.lang.javascript.buildTools.grunt.GruntService;
import com.intellij.lang.javascript.buildTools.grunt.GruntUtil;
import com.intellij.lang.javascript.buildTools.grunt.GruntfileManager;
import com.intellij.lang.javascript.buildTools.grunt.GruntfileStructure;
import com.intellij.lang.javascript.buildTools.grunt.beforeRun.GruntBeforeRunTaskDialog;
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

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;

public class GruntRunConfigurationEditor extends SettingsEditor<GruntRunConfiguration> {

  private static final Logger LOG = Logger.getInstance(GruntRunConfigurationEditor.class);

  private final Project myProject;

  private final TextFieldWithHistoryWithBrowseButton myGruntfileTextFieldWithBrowseButton;
  private final TextFieldWithHistory myTasksField;
  private final RawCommandLineEditor myArguments;
  private final NodeJsInterpreterField myNodeInterpreterField;
  private final RawCommandLineEditor myNodeOptionsEditor;
  private final NodePackageField myGruntCliPackageField;
  private final EnvironmentVariablesTextFieldWithBrowseButton myEnvVarsComponent;
  /**
   * Built once in the constructor and returned by every createEditor call, so all field state
   * lives in the members above.
   */
  private final JPanel myPanel;

  public GruntRunConfigurationEditor(@NotNull Project project) {
    super();
    myProject = project;

    myGruntfileTextFieldWithBrowseButton = createGruntfileFieldWithBrowseButton(project);
    myTasksField = createTasksField();
    myArguments = createArgumentsEditor();
    myNodeInterpreterField = new NodeJsInterpreterField(project, false);
    myNodeOptionsEditor = createNodeOptionsEditor();
    myGruntCliPackageField = new NodePackageField(myNodeInterpreterField, GruntUtil.GRUNT, null);
    myEnvVarsComponent = new EnvironmentVariablesTextFieldWithBrowseButton();

    myPanel = FormBuilder.createFormBuilder()
      .setAlignLabelOnRight(false)
      .setHorizontalGap(10)
      .setVerticalGap(4)
      .addLabeledComponent(JSBundle.message("grunt.rc.gruntfile.label"), myGruntfileTextFieldWithBrowseButton)
      .addLabeledComponent(JSBundle.message("grunt.rc.tasks.label"), ComponentWithEmptyBrowseButton.wrap(myTasksField))
      .addLabeledComponent(JSBundle.message("grunt.rc.arguments.label"), myArguments)
      .addComponent(new JSeparator(), 8)
      .addLabeledComponent(JSBundle.message("grunt.rc.nodeInterpreter.label"), myNodeInterpreterField, 8)
      .addLabeledComponent(JSBundle.message("grunt.rc.nodeOptions.label"), myNodeOptionsEditor)
      .addLabeledComponent(JSBundle.message("grunt.rc.gruntCliPackage.label"), myGruntCliPackageField)
      .addLabeledComponent(JSBundle.message("grunt.rc.environmentVariables.label"), myEnvVarsComponent).getPanel();
  }

  @NotNull
  private static RawCommandLineEditor createArgumentsEditor() {
    RawCommandLineEditor editor = new RawCommandLineEditor();
    editor.setDialogCaption("Arguments");
    return editor;
  }

  @NotNull
  public static RawCommandLineEditor createNodeOptionsEditor() {
    RawCommandLineEditor editor = new RawCommandLineEditor();
    editor.setDialogCaption("Node Options");
    return editor;
  }

  @NotNull
  private static TextFieldWithHistoryWithBrowseButton createGruntfileFieldWithBrowseButton(@NotNull final Project project) {
    final TextFieldWithHistoryWithBrowseButton fieldWithBrowseButton = SwingHelper.createTextFieldWithHistoryWithBrowseButton(
      project,
      JSBundle.message("grunt.rc.gruntfile.browseDialogTitle"),
      FileChooserDescriptorFactory.createSingleLocalFileDescriptor(),
      () -> {
        // History supplier: build files found by GruntService are added first, then those tracked
        // by GruntfileManager. The LinkedHashSet drops a file reported by both. Because the paths
        // are sorted afterwards, the list is alphabetical by path.
        final Set<VirtualFile> files = ContainerUtil.newLinkedHashSet();
        files.addAll(GruntService.getInstance().detectAllBuildfiles(project));
        files.addAll(GruntfileManager.getInstance(project).getBuildfiles());
        List<String> filePaths = ContainerUtil.newArrayListWithCapacity(files.size());
        for (VirtualFile file : files) {
          // System-dependent form, so on Windows a path read as C:/p/Gruntfile.js is listed as
          // C:\p\Gruntfile.js.
          filePaths.add(FileUtil.toSystemDependentName(file.getPath()));
        }
        Collections.sort(filePaths);
        return filePaths;
      }
    );

    return fieldWithBrowseButton;
  }

  @NotNull
  private TextFieldWithHistory createTasksField() {
    final TextFieldWithHistory field = new TextFieldWithHistory();
    field.setMinimumAndPreferredWidth(0);
    field.setHistorySize(-1);

    // Remembers the Gruntfile whose tasks are in the drop-down, so reopening the popup for the
    // same file reuses the list instead of loading the structure again.
    final Ref<VirtualFile> lastGruntfileRef = Ref.create();
    field.addPopupMenuListener(new PopupMenuListenerAdapter() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Read each time the popup opens, so the task list follows the path currently typed, even
        // before it is applied to the configuration.
        String gruntfilePath = myGruntfileTextFieldWithBrowseButton.getChildComponent().getText();
        final VirtualFile gruntfile = LocalFileSystem.getInstance().findFileByPath(gruntfilePath);
        // A missing, invalid or directory path empties the list and forgets the last file, so a
        // later valid path triggers a fresh load.
        if (gruntfile == null || !gruntfile.isValid() || gruntfile.isDirectory()) {
          SwingHelper.setHistory(field, Collections.emptyList(), false);
          lastGruntfileRef.set(null);
          return;
        }

        if (gruntfile.equals(lastGruntfileRef.get())) {
          return;
        }
        // Set before the lookup, so reopening the popup for the same file while a fetch is
        // running, or after it has finished or failed, does not start another fetch.
        lastGruntfileRef.set(gruntfile);

        final GruntfileManager gruntfileManager = GruntfileManager.getInstance(myProject);
        final GruntfileStructure structure = gruntfileManager.getCachedStructure(gruntfile);
        // A cached structure fills the list at once without running Grunt.
        if (structure != null) {
          SwingHelper.setHistory(field, JsbtUtil.encodeNames(structure.getTaskNames()), false);
        }
        else {
          // No cached structure yet: the structure is fetched asynchronously, and one of the two
          // consume overloads below receives either the structure or the error.
          gruntfileManager.fetchGruntStructure(gruntfile, new CatchingConsumer<GruntfileStructure, JsbtTaskFetchException>() {
            @Override
            public void consume(GruntfileStructure structure) {
              final List<String> taskNames = structure.getTaskNames();
              field.setHistory(JsbtUtil.encodeNames(taskNames));
            }

            @Override
            public void consume(JsbtTaskFetchException e) {
              // On failure the list is emptied and a warning is logged; the user gets no dialog.
              SwingHelper.setHistory(field, Collections.emptyList(), false);
              LOG.warn("Cannot load grunt tasks for " + gruntfile.getPath(), e);
            }
          });
        }
      }
    });
    return field;
  }

  @NotNull
  @Override
  public JComponent createEditor() {
    return myPanel;
  }

  @Override
  protected void resetEditorFrom(@NotNull GruntRunConfiguration gruntRc) {
    resetEditorFrom(gruntRc.getRunSettings());
  }

  public void resetEditorFrom(@NotNull GruntRunSettings runSettings) {
    NodeJsInterpreterRef interpreterRef = runSettings.getInterpreterRef();
    // The grunt-cli package is looked up from the resolved interpreter and the Gruntfile, because
    // it is not taken from the run settings themselves.
    GruntNonSharedSettings nonSharedSettings = GruntUtil.getGruntPackage(myProject, interpreterRef.resolve(myProject), runSettings.getGruntfile());

    myNodeInterpreterField.setInterpreterRef(interpreterRef);
    myNodeOptionsEditor.setText(runSettings.getNodeOptions());
    myGruntCliPackageField.setSelected(nonSharedSettings.getGruntCliPackage());

    myGruntfileTextFieldWithBrowseButton.setTextAndAddToHistory(runSettings.getGruntfilePath());
    // Tasks are joined into one command-line string, so [build, watch] is shown as "build watch";
    // getCurrentSettings turns it back into a list with ParametersListUtil.parse.
    myTasksField.setTextAndAddToHistory(ParametersListUtil.join(runSettings.getTasks()));
    myArguments.setText(runSettings.getArguments());
    myEnvVarsComponent.setData(runSettings.getEnvData());

    final DialogWrapper dialogWrapper = DialogWrapper.findInstance(myPanel);
    // Fields are widened to fit their text only when the panel sits in a standalone configuration
    // dialog or the Grunt before-run task dialog; in any other host the form keeps its laid-out
    // size.
    if (dialogWrapper instanceof SingleConfigurableEditor || dialogWrapper instanceof GruntBeforeRunTaskDialog) {
      myNodeInterpreterField.setPreferredWidthToFitText();
      myGruntCliPackageField.setPreferredWidthToFitText();
      SwingHelper.resizeDialogToFitTextFor(myGruntfileTextFieldWithBrowseButton);
    }
  }

  @Override
  protected void applyEditorTo(@NotNull GruntRunConfiguration gruntRc) throws ConfigurationException {
    // Replaces the configuration's settings with a new object built from the current field values.
    gruntRc.setRunSettings(getCurrentSettings());
  }

  @NotNull
  public GruntRunSettings getCurrentSettings() {
    // Side effect: the selected grunt-cli package is stored for the project through GruntUtil
    // immediately, even if the caller discards the returned settings.
    GruntUtil.setGruntPackage(myProject, myGruntCliPackageField.getSelected());

    final GruntRunSettings.Builder builder = new GruntRunSettings.Builder();
    builder.setInterpreterRef(myNodeInterpreterField.getInterpreterRef());
    builder.setNodeOptions(myNodeOptionsEditor.getText());
    builder.setGruntfilePath(myGruntfileTextFieldWithBrowseButton.getChildComponent().getText());

    List<String> tasks = Collections.emptyList();
    String tasksText = myTasksField.getText();
    // Blank or whitespace-only text gives an empty task list instead of being parsed; "   " yields
    // [] and "build test" yields [build, test].
    if (!StringUtil.isEmptyOrSpaces(tasksText)) {
      tasks = ParametersListUtil.parse(tasksText);
    }
    builder.setTasks(tasks);

    builder.setArguments(myArguments.getText());
    builder.setEnvData(myEnvVarsComponent.getData());

    return builder.build();
  }
}
