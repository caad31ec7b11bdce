/*
 * Builds and validates the settings form for a project generator that runs an npm package with
 * Node. The constructor builds a two-row panel with a Node interpreter picker and a package
 * picker; the package picker gets a supplier of whichever interpreter is currently picked. buildUI
 * copies both fields into a wizard step and, when the step exposes module name settings, makes the
 * module name the text to validate. validate checks the interpreter, then the package, then that
 * text through the supplied validator, and returns the first error. Listeners rerun validate after
 * each interpreter or package change.
 */
package com.intellij.lang.javascript.boilerplate;

import com.intellij.ide.util.projectWizard.ModuleNameLocationSettings;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.ui.TextAccessor;
import com.intellij.util.containers.Convertor;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmPackageGeneratorPeerExtensible implements WebProjectGenerator.GeneratorPeer<NpmPackageProjectGenerator.Settings> {
  public final JPanel myPanel;

  /**
   * Candidate package names, used both to fill the package field and to pick the preferred
   * package.
   */
  @NotNull private final List<String> myPackageNames;
  @NotNull private final String myPresentablePackageName;
  /**
   * Maps the location text to an error message, or to null when the text is acceptable; validate
   * wraps a non-null result in a ValidationInfo.
   */
  @NotNull private final Convertor<? super String, String> myValidator;

  private NodeJsInterpreterField myInterpreter;

  protected NodePackageField myPackageField;

  /**
   * Source of the text given to myValidator; set by buildUI or looked up lazily by validate, and
   * may stay null, which skips that check.
   */
  private TextAccessor myLocation;

  public NpmPackageGeneratorPeerExtensible(@NotNull List<String> packageNames,
                                           @NotNull String presentablePackageName,
                                           @NotNull Convertor<? super String, String> validator) {
    myPackageNames = packageNames;
    myPresentablePackageName = presentablePackageName;
    myValidator = validator;
    // createPanel also assigns myInterpreter and myPackageField, so every other method relies on
    // this call having run here.
    myPanel = createPanel();
  }

  protected JPanel createPanel() {
    // The default project is used, so the interpreter starts from the default project's configured
    // interpreter reference.
    Project project = ProjectManager.getInstance().getDefaultProject();
    JPanel panel = new JPanel(new VerticalFlowLayout());

    myInterpreter = new NodeJsInterpreterField(project, false) {
      @Override
      public boolean isDefaultProjectInterpreterField() {
        return true;
      }
    };
    myInterpreter.setInterpreterRef(NodeJsInterpreterManager.getInstance(project).getInterpreterRef());
    LabeledComponent<?> component =
      LabeledComponent.create(myInterpreter, "Node &interpreter:");
    component.setLabelLocation(BorderLayout.WEST);
    panel.add(component);

    // The lambda reads the interpreter on each call, so the package field follows later
    // interpreter changes rather than the one picked at construction.
    myPackageField = new NodePackageField(project, myPackageNames, () -> myInterpreter.getInterpreter());
    // Preselects the package preferred for the starting interpreter.
    myPackageField.setSelected(NodePackage.findPreferredPackage(project, myPackageNames, myInterpreter.getInterpreter()));
    component = LabeledComponent.create(myPackageField, myPresentablePackageName);
    // Anchoring to the first row, the interpreter component, lines up the two labels.
    component.setAnchor((JComponent)panel.getComponent(0));
    component.setLabelLocation(BorderLayout.WEST);
    panel.add(component);
    return panel;
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return myPanel;
  }

  @Override
  public void buildUI(@NotNull SettingsStep settingsStep) {
    // Only when the step exposes module name settings; otherwise myLocation stays null until
    // validate tries its fallback.
    ModuleNameLocationSettings field = settingsStep.getModuleNameLocationSettings();
    if (field != null) {
      // This adapter makes the module name the text that validate hands to myValidator.
      myLocation = new TextAccessor() {
        @Override
        public void setText(String text) {
          field.setModuleName(text);
        }

        @Override
        public String getText() {
          return field.getModuleName();
        }
      };
    }
    // replaceMnemonicAmpersand strips the & mnemonic marker used in the panel labels.
    settingsStep.addSettingsField(UIUtil.replaceMnemonicAmpersand("Node &interpreter:"), myInterpreter);
    settingsStep.addSettingsField(UIUtil.replaceMnemonicAmpersand(myPresentablePackageName), myPackageField);
  }

  @Override
  @NotNull
  public NpmPackageProjectGenerator.Settings getSettings() {
    // Passes the interpreter reference rather than the resolved interpreter.
    return new NpmPackageProjectGenerator.Settings(myInterpreter.getInterpreterRef(), myPackageField.getSelected());
  }

  @Override
  @Nullable
  public ValidationInfo validate() {
   // The checks run in a fixed order, and the first non-null message wins, so a bad interpreter
   // hides package and name errors.
   NodeJsInterpreter interpreter = myInterpreter.getInterpreter();
    String error = NodeJsLocalInterpreter.getErrorMessage(interpreter);
    if (error != null) {
      return new ValidationInfo(error);
    }
    error = myPackageField.getSelected().getErrorMessage(UIUtil.replaceMnemonicAmpersand(myPresentablePackageName));
    if (error != null) {
      return new ValidationInfo(error);
    }
    if (myLocation == null) {
      // Fall back to the text field of the first labeled component of the enclosing form
      Component c = myInterpreter.getParent().getParent().getComponent(0);
      c = c instanceof LabeledComponent ? ((LabeledComponent)c).getComponent() : null;
      // A found accessor is cached in myLocation; if none is found, the lookup repeats on the next
      // call.
      myLocation = c instanceof TextAccessor ? (TextAccessor)c : null;
    }
    // With no location source, the name check is skipped and validation rests on the first two
    // checks alone.
    error = myLocation != null ? myValidator.convert(myLocation.getText()) : null;
    if (error != null) {
      return new ValidationInfo(error);
    }
    return null;
  }

  @Override
  public boolean isBackgroundJobRunning() {
    return false;
  }

  @Override
  public void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener) {
    // Each change reruns the full validate and reports true only when it finds no error.
    myInterpreter.addChangeListener(interpreter -> listener.stateChanged(validate() == null));
    myPackageField.addSelectionListener(newPackage -> listener.stateChanged(validate() == null));
    // Notify the listener about the current state right away
    listener.stateChanged(validate() == null);
  }
}
