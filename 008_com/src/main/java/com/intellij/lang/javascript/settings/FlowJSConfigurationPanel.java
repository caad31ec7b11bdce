/*
 * Builds the Swing form for Flow settings: an executable path field with history and a browse
 * button, plus checkboxes for type checking, other services and auto-save. Callers load values
 * with setFlowSettings and read them back with getFlowSettings, which builds a new FlowJSSettings
 * from the controls. Candidate executables are found lazily and feed both the field's history and
 * a default path filled in when the panel is shown with an empty field. updateEnabled runs after
 * path edits, type-checking changes and loading, and keeps the dependent checkboxes in step with
 * the path and type-checking state.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.flow.FlowJSServerService;
import com.intellij.lang.javascript.flow.FlowJSSettings;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.SwingHelper;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ComponentNotRegistered")
class FlowJSConfigurationPanel {
  private final JPanel myPanel;
  private final TextFieldWithHistoryWithBrowseButton myFlowExecutable;
  private final JCheckBox myTypeChecking;
  private final JCheckBox myOtherServices;
  private final JCheckBox myAutosaveCheckBox;
  private final Project myProject;
  /**
   * Computed on the first getValue call and reused afterwards, so the executable search runs at
   * most once per panel.
   */
  private final NotNullLazyValue<FlowJSExecutables> myFlowExecutables = new NotNullLazyValue<FlowJSExecutables>() {
    @NotNull
    @Override
    protected FlowJSExecutables compute() {
      return new FlowJSExecutables(FlowJSServerService.calcPossibleFlowExecutableFiles(myProject));
    }
  };

  FlowJSConfigurationPanel(@NotNull Project project) {
    myProject = project;
    // The supplier passes the detected executable paths to the field as its history entries.
    myFlowExecutable = SwingHelper.createTextFieldWithHistoryWithBrowseButton(project, JSBundle.message("js.flow.settings.executable.dialog.title"),
                                                                             FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor(),
                                                                             () -> myFlowExecutables.getValue().getPaths());
    // Re-evaluates enablement on every edit, so clearing the path disables all three checkboxes at
    // once.
    myFlowExecutable.getChildComponent().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull final DocumentEvent e) {
        updateEnabled();
      }
    });
    // Checkboxes start from FlowJSSettings.DEFAULT; setFlowSettings replaces these values only
    // when the stored path is non-empty.
    myTypeChecking = new JBCheckBox(JSBundle.message("js.flow.enable.type.checking"), FlowJSSettings.DEFAULT.isTypeCheckingEnabled());
    myTypeChecking.addChangeListener(e -> updateEnabled());
    myOtherServices =
      new JBCheckBox(JSBundle.message("js.flow.enable.other.services"), FlowJSSettings.DEFAULT.isOtherServicesEnabled());
    myAutosaveCheckBox =
      new JBCheckBox(JSBundle.message("js.flow.settings.auto.save"), FlowJSSettings.DEFAULT.isAutoSaveEnabled());

    // Wraps the auto-save checkbox so the bundle's warning text is shown as a comment beneath it.
    final ComponentPanelBuilder builder =
      new ComponentPanelBuilder(myAutosaveCheckBox).withComment(JSBundle.message("js.flow.settings.auto.save.warning"));

    myPanel = FormBuilder.createFormBuilder()
      .setVerticalGap(8)
      .addSeparator()
      .addLabeledComponent(JSBundle.message("js.flow.settings.executable.label"), myFlowExecutable)
      .addComponent(new JBLabel(JSBundle.message("js.flow.services.label")))
      .addComponent(myTypeChecking)
      .addComponent(myOtherServices)
      .addSeparator()
      .addComponent(builder.createPanel())
      .getPanel();
    // The panel starts hidden, so the componentShown listener added in setFlowSettings fires only
    // once the panel is made visible.
    myPanel.setVisible(false);
  }

  JPanel getPanel() {
    return myPanel;
  }

  /**
   * The path is taken exactly as typed in the field, with no normalisation.
   */
  public FlowJSSettings getFlowSettings() {
    return new FlowJSSettings.Builder()
      .setFlowExecutablePath(myFlowExecutable.getText())
      .setTypeCheckingEnabled(myTypeChecking.isSelected())
      .setOtherServicesEnabled(myOtherServices.isSelected())
      .setAutoSaveEnabled(myAutosaveCheckBox.isSelected())
      .build();
  }

  public void setFlowSettings(@NotNull FlowJSSettings settings) {
    final String path = settings.getFlowExecutablePath();
    // The path is shown with forward-slash separators and is also added to the field's history.
    myFlowExecutable.setTextAndAddToHistory(FileUtil.toSystemIndependentName(path));
    // With an empty stored path the checkboxes keep their current state, which on a fresh panel is
    // the defaults.
    if (!path.isEmpty()) {
      myTypeChecking.setSelected(settings.isTypeCheckingEnabled());
      myOtherServices.setSelected(settings.isOtherServicesEnabled());
      myAutosaveCheckBox.setSelected(settings.isAutoSaveEnabled());
    }
    // On show, if the field is still empty and executables were found, the first one is filled in
    // and type checking is unticked; with no executables found the field stays empty.
    myPanel.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        if (StringUtil.isEmpty(myFlowExecutable.getText())) {
          List<String> executables = myFlowExecutables.getValue().getPaths();
          if (!executables.isEmpty()) {
            myFlowExecutable.setText(executables.get(0));
            myTypeChecking.setSelected(false);
          }
        }
      }
    });
    // Runs after the checkboxes are set, so enablement reflects the loaded type-checking value and
    // not only the path.
    updateEnabled();
  }

  /**
   * Changes only the enabled state, never the selection: a non-empty path with type checking off
   * enables type checking but disables the other two, and an empty path disables all three.
   */
  private void updateEnabled() {
    final boolean pathIsEmpty = myFlowExecutable.getText().isEmpty();
    final boolean typeCheckSelected = myTypeChecking.isSelected();
    myTypeChecking.setEnabled(!pathIsEmpty);
    myOtherServices.setEnabled(!pathIsEmpty && typeCheckSelected);
    myAutosaveCheckBox.setEnabled(!pathIsEmpty && typeCheckSelected);
  }

  /**
   * getPaths maps each detected executable to its package or executable path string, in list
   * order.
   */
  private static class FlowJSExecutables {
    @NotNull
    private final List<? extends FlowJSSettings.FlowJSExecutable> myExecutables;

    FlowJSExecutables(@NotNull List<? extends FlowJSSettings.FlowJSExecutable> executables) {
      myExecutables = executables;
    }

    public List<String> getPaths() {
      return ContainerUtil.map(myExecutables, FlowJSSettings.FlowJSExecutable::getPackageOrExePath);
    }
  }
}
