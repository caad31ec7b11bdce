/*
 * Builds the settings form for an npm run configuration and moves values between that form and
 * NpmRunSettings. The constructor creates the fields, wires the scripts field to the package.json
 * field and the command combo, and lays everything out in one panel that createEditor returns.
 * resetEditorFrom copies stored settings into the fields. getCurrentSettings reads them back
 * through NpmRunSettings.Builder, and applyEditorTo stores the result on the configuration. Script
 * suggestions are fetched lazily from whatever package.json path is currently typed, when the
 * scripts popup opens.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton;
import com.intellij.execution.util.ProgramParametersConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.buildTools.base.ComponentWithEmptyBrowseButton;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.base.JsbtUtil;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsStructure;
import com.intellij.lang.javascript.buildTools.npm.beforeRun.NpmBeforeRunTaskDialog;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.ex.SingleConfigurableEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ListCellRendererWrapper;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.SwingHelper;
import com.intellij.webcore.ui.PathShortener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;

public class NpmRunConfigurationEditor extends SettingsEditor<NpmRunConfiguration> {
  private static final Logger LOG = Logger.getInstance(NpmRunConfigurationEditor.class);

  private final TextFieldWithHistoryWithBrowseButton myPackageJsonField;
  private final ComboBox<NpmCommand> myCommandField;
  private final TextFieldWithHistory myScriptsField;
  private final RawCommandLineEditor myArgumentsEditor;
  private final NodeJsInterpreterField myNodeInterpreterField;
  private final RawCommandLineEditor myNodeOptionsEditor;
  private final NodePackageField myPackageManagerPackageField;
  private final EnvironmentVariablesTextFieldWithBrowseButton myEnvVarsComponent;
  private final JPanel myPanel;

  public NpmRunConfigurationEditor(@NotNull Project project) {
    myPackageJsonField = createPackageJsonField(project);
    // The field may show a shortened path, so every read of it goes through
    // PathShortener.getAbsolutePath, both in the scripts field supplier and in getCurrentSettings.
    PathShortener.enablePathShortening(myPackageJsonField.getChildComponent().getTextEditor(), null);

    myCommandField = createCommandField();
    // Depends on both the package.json field and the command combo, so those two must be created
    // before this line.
    myScriptsField = createScriptsField(project, myPackageJsonField, myCommandField);
    myArgumentsEditor = createArgumentsEditor();

    myNodeInterpreterField = new NodeJsInterpreterField(project, false);
    myNodeOptionsEditor = createNodeOptionsEditor();

    myPackageManagerPackageField = NpmUtil.createPackageManagerPackageField(myNodeInterpreterField, false);
    myEnvVarsComponent = new EnvironmentVariablesTextFieldWithBrowseButton();

    myPanel = FormBuilder.createFormBuilder().setAlignLabelOnRight(false).setHorizontalGap(10).setVerticalGap(4)
      .addLabeledComponent(JSBundle.message("npm.rc.packageJson.label"), myPackageJsonField)
      .addLabeledComponent(JSBundle.message("npm.rc.command.label"), ComponentWithEmptyBrowseButton.wrap(myCommandField))
      .addLabeledComponent(JSBundle.message("npm.rc.scripts.label"), ComponentWithEmptyBrowseButton.wrap(myScriptsField))
      .addLabeledComponent(JSBundle.message("npm.rc.scriptsArguments.label"), myArgumentsEditor)
      .addComponent(new JSeparator(), 8)
      .addLabeledComponent(JSBundle.message("npm.rc.nodeInterpreter.label"), myNodeInterpreterField, 8)
      .addLabeledComponent(JSBundle.message("npm.rc.nodeOptions.label"), myNodeOptionsEditor)
      .addLabeledComponent("Package &manager:", myPackageManagerPackageField)
      .addLabeledComponent(JSBundle.message("npm.rc.environmentVariables.label"), myEnvVarsComponent)
      .getPanel();
  }

  @NotNull
  private static TextFieldWithHistoryWithBrowseButton createPackageJsonField(@NotNull Project project) {
    // The history supplier offers every package.json the service detects in the project, converted
    // to system-dependent separators and sorted alphabetically.
    return SwingHelper.createTextFieldWithHistoryWithBrowseButton(
      project,
      JSBundle.message("npm.rc.packageJson.browseDialogTitle"),
      FileChooserDescriptorFactory.createSingleFileDescriptor(),
      () -> {
        Collection<VirtualFile> packageJsonFiles = NpmScriptsService.getInstance().detectAllBuildfiles(project);
        return packageJsonFiles.stream()
          .map(packageJson -> FileUtil.toSystemDependentName(packageJson.getPath()))
          .sorted()
          .collect(Collectors.toList());
      });
  }

  @NotNull
  private static ComboBox<NpmCommand> createCommandField() {
    ComboBox<NpmCommand> comboBox = new ComboBox<>(NpmCommand.values());
    // Items are rendered as their CLI option text rather than the enum constant.
    comboBox.setRenderer(new ListCellRendererWrapper<NpmCommand>() {
      @Override
      public void customize(JList list, NpmCommand value, int index, boolean selected, boolean hasFocus) {
        if (value != null) {
          setText(value.getCliOption());
        }
      }
    });
    return comboBox;
  }

  @NotNull
  private static TextFieldWithHistory createScriptsField(@NotNull Project project,
                                                         @NotNull TextFieldWithHistoryWithBrowseButton packageJsonField,
                                                         @NotNull ComboBox commandField) {
    TextFieldWithHistory field = createRunScriptsField(
      project,
      () -> PathShortener.getAbsolutePath(packageJsonField.getChildComponent().getTextEditor())
    );
    // The scripts field is enabled only while RUN_SCRIPT is selected. The listener reacts to
    // selection changes, so a reset that changes the selected command also updates the enabled
    // state.
    commandField.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        field.setEnabled(commandField.getSelectedItem() == NpmCommand.RUN_SCRIPT);
      }
    });
    return field;
  }

  @NotNull
  public static TextFieldWithHistory createRunScriptsField(@NotNull Project project,
                                                           @NotNull Supplier<String> packageJsonPath) {
    TextFieldWithHistory field = new TextFieldWithHistory();
    field.setMinimumAndPreferredWidth(0);
    field.setHistorySize(-1);
    // Remembers which package.json the current suggestions came from, so reopening the popup for
    // the same file skips the fetch. Edits to that same file are not picked up until another path
    // is used in between.
    Ref<VirtualFile> lastPackageJsonRef = Ref.create();
    field.addPopupMenuListener(new PopupMenuListenerAdapter() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        VirtualFile packageJson = LocalFileSystem.getInstance().findFileByPath(packageJsonPath.get());
        // A missing path, an invalid file or a directory clears the suggestions and the cache, so
        // a later valid file is fetched again.
        if (packageJson == null || !packageJson.isValid() || packageJson.isDirectory()) {
          SwingHelper.setHistory(field, Collections.emptyList(), false);
          lastPackageJsonRef.set(null);
          return;
        }
        if (packageJson.equals(lastPackageJsonRef.get())) {
          return;
        }
        // The cache is set before fetching, so if fetching fails, later popups for the same file
        // return early and keep the empty list instead of retrying.
        lastPackageJsonRef.set(packageJson);
        try {
          NpmScriptsStructure structure = NpmScriptsService.getInstance().fetchBuildfileStructure(project, packageJson);
          SwingHelper.setHistory(field, JsbtUtil.encodeNames(structure.getTaskNames()), false);
        }
        catch (JsbtTaskFetchException ex) {
          // A failed fetch is only logged, and the dropdown shows no suggestions.
          LOG.warn(ex);
          SwingHelper.setHistory(field, Collections.emptyList(), false);
        }
      }
    });
    return field;
  }

  @NotNull
  public static RawCommandLineEditor createArgumentsEditor() {
    RawCommandLineEditor editor = new RawCommandLineEditor();
    // Macros are enabled for script arguments only; the Node.js options editor below does not get
    // them.
    ProgramParametersConfigurator.addMacroSupport(editor.getEditorField());
    editor.setDialogCaption("Arguments");
    return editor;
  }

  @NotNull
  public static RawCommandLineEditor createNodeOptionsEditor() {
    RawCommandLineEditor editor = new RawCommandLineEditor();
    editor.setDialogCaption("Node.js Options");
    return editor;
  }

  @Override
  protected void resetEditorFrom(@NotNull NpmRunConfiguration configuration) {
    resetEditorFrom(configuration.getRunSettings());
  }

  public void resetEditorFrom(@NotNull NpmRunSettings runSettings) {
    // Settings store the path with system-independent separators; it is converted to the platform
    // form for display and added to the field's history.
    myPackageJsonField.setTextAndAddToHistory(FileUtil.toSystemDependentName(runSettings.getPackageJsonSystemIndependentPath()));
    myCommandField.setSelectedItem(runSettings.getCommand());
    // Script names are joined into one command-line string here, and getCurrentSettings splits the
    // text back into a list with ParametersListUtil.parse.
    myScriptsField.setTextAndAddToHistory(ParametersListUtil.join(runSettings.getScriptNames()));
    myArgumentsEditor.setText(runSettings.getArguments());
    myNodeInterpreterField.setInterpreterRef(runSettings.getInterpreterRef());
    myNodeOptionsEditor.setText(runSettings.getNodeOptions());
    myPackageManagerPackageField.setSelectedRef(runSettings.getPackageManagerPackageRef());
    myEnvVarsComponent.setData(runSettings.getEnvData());

    // Fields are widened and the dialog resized only when the form sits in a standalone settings
    // dialog or the before-run task dialog. Inside any other container, or before the panel is in
    // a dialog, the sizes are left unchanged.
    DialogWrapper wrapper = DialogWrapper.findInstance(myPanel);
    if (wrapper instanceof SingleConfigurableEditor || wrapper instanceof NpmBeforeRunTaskDialog) {
      myNodeInterpreterField.setPreferredWidthToFitText();
      myPackageManagerPackageField.setPreferredWidthToFitText();
      SwingHelper.resizeDialogToFitTextFor(myPackageJsonField);
    }
  }

  @Override
  protected void applyEditorTo(@NotNull NpmRunConfiguration configuration) throws ConfigurationException {
    configuration.setRunSettings(getCurrentSettings());
  }

  @NotNull
  public NpmRunSettings getCurrentSettings() {
    NpmRunSettings.Builder builder = NpmRunSettings.builder();

    builder.setPackageJsonPath(
      PathShortener.getAbsolutePath(myPackageJsonField.getChildComponent().getTextEditor())
    );
    {
      // A missing selection is reported as an error and replaced by INSTALL, so the builder always
      // receives a command.
      NpmCommand command = (NpmCommand)myCommandField.getSelectedItem();
      if (command == null) {
        LOG.error("null command");
        command = NpmCommand.INSTALL;
      }
      builder.setCommand(command);
    }
    // notNullize turns null text into an empty string before parsing. For example, the text build
    // "my test" would split into two names: build and my test.
    builder.setScriptNames(ParametersListUtil.parse(StringUtil.notNullize(myScriptsField.getText()), false));
    builder.setArguments(myArgumentsEditor.getText());

    builder.setInterpreterRef(myNodeInterpreterField.getInterpreterRef());
    builder.setNodeOptions(myNodeOptionsEditor.getText());
    builder.setPackageManagerPackageRef(myPackageManagerPackageField.getSelectedRef());
    builder.setEnvData(myEnvVarsComponent.getData());

    return builder.build();
  }

  @NotNull
  public JComponent createEditor() {
    // The same panel instance is returned on every call.
    return myPanel;
  }
}
