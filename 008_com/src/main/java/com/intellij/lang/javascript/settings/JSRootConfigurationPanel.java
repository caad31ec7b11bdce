/*
 * Builds the JavaScript settings form. The form has a language-level combo box with a browse
 * button that opens the per-file dialect mappings dialog, an HTML description next to it, three
 * completion checkboxes and the Flow settings panel. Getters and setters only move values between
 * the caller and the widgets and persist nothing. Each selection change in the combo, and each
 * setLanguageLevel call, runs updateLanguageDependentViews. That method reads the project's
 * dialect mappings to decide whether the Flow panel is shown and which description appears.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSDialectsMappings;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.UIUtil;
import com.intellij.webcore.libraries.ui.PerFileMappingsDialogWrapper;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRootConfigurationPanel {

  JPanel myMainPanel;
  ComponentWithBrowseButton<JComboBox<JSLanguageLevel>> myJSLanguageComponent;
  JComboBox<JSLanguageLevel> myJSLanguageVersion;

  private final JEditorPane myDescription;
  private final JBCheckBox myOnlyTypeBasedCompletion;
  private final JBCheckBox myVarNamesCompletion;
  private final JBCheckBox myOverridesCompletion;
  @NotNull private final FlowJSConfigurationPanel myFlowSettings;

  @NotNull private final Project myProject;

  public JSRootConfigurationPanel(@NotNull Project project) {
    myProject = project;
    final JLabel label = new JLabel(JSBundle.message("js.language.version.label"));
    myJSLanguageVersion = new ComboBox<>(new JSLanguageVersionModel());
    // Refreshes the description and the Flow panel visibility whenever the combo fires an action,
    // including selection changes.
    myJSLanguageVersion.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateLanguageDependentViews(myProject);
      }
    });

    // The configurable receives this panel so the dialog has access to it.
    myJSLanguageComponent = new ComponentWithBrowseButton<>(myJSLanguageVersion, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        showJSDialectMappingsDialog(myProject);
      }
    });

    label.setLabelFor(myJSLanguageVersion);
    myDescription = SwingHelper.createHtmlViewer(true, null, null, null);
    // Label, combo and description form one row. Only the description has a non-zero weightx, so
    // it takes all the spare width.
    GridBagLayout gridBagLayout = new GridBagLayout();
    JPanel langPanel = new JPanel(gridBagLayout);
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = JBUI.insetsRight(10);
    langPanel.add(label, constraints);
    constraints = new GridBagConstraints();
    constraints.insets = JBUI.insetsRight(10);
    langPanel.add(myJSLanguageComponent, constraints);
    constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1;
    langPanel.add(myDescription, constraints);

    myOnlyTypeBasedCompletion = new JBCheckBox(JSBundle.message("settings.javascript.only.type.based.completion"));
    myVarNamesCompletion = new JBCheckBox(JSBundle.message("settings.javascript.var.names.completion"));
    myOverridesCompletion = new JBCheckBox(JSBundle.message("settings.javascript.overrides.completion"));

    // The leading separator divides the completion checkboxes from the language row.
    FormBuilder topPartBuilder = FormBuilder.createFormBuilder().addSeparator();
    addWithComment(topPartBuilder, myOnlyTypeBasedCompletion, JSBundle.message("settings.javascript.only.type.based.completion.tooltip"));
    addWithComment(topPartBuilder, myVarNamesCompletion, JSBundle.message("settings.javascript.var.names.completion.tooltip"));
    // The overrides box is added without a comment line, unlike the other two checkboxes.
    topPartBuilder.addComponent(myOverridesCompletion);
    JPanel completionPanel = topPartBuilder.getPanel();

    myFlowSettings = new FlowJSConfigurationPanel(project);

    // The trailing empty panel fills the remaining height, which keeps the sections packed at the
    // top.
    myMainPanel = FormBuilder.createFormBuilder()
      .setVerticalGap(8)
      .addComponent(langPanel)
      .addComponent(completionPanel)
      .addComponent(myFlowSettings.getPanel())
      .addComponentFillVertically(new JPanel(), 0)
      .getPanel();
  }

  private static void addWithComment(FormBuilder topPartBuilder, JBCheckBox box, String s) {
    topPartBuilder.addComponent(new ComponentPanelBuilder(box).withComment(s).createPanel());
  }

  public JPanel getPanel() {
    return myMainPanel;
  }

  @NotNull
  public JSLanguageLevel getLanguageLevel() {
    // The cast relies on the model built in the constructor, which holds JSLanguageLevel items.
    return (JSLanguageLevel)myJSLanguageVersion.getModel().getSelectedItem();
  }

  public void setLanguageLevel(@NotNull JSLanguageLevel languageLevel) {
    myJSLanguageVersion.getModel().setSelectedItem(languageLevel);
    // Called explicitly so the description and the Flow panel match the newly selected level.
    updateLanguageDependentViews(myProject);
  }

  public void setOnlyTypeBasedCompletion(boolean onlyTypeBasedCompletion) {
    myOnlyTypeBasedCompletion.setSelected(onlyTypeBasedCompletion);
  }

  public boolean getOnlyTypeBasedCompletion() {
    return myOnlyTypeBasedCompletion.isSelected();
  }

  public void setVarNamesCompletion(boolean varNamesCompletion) {
    myVarNamesCompletion.setSelected(varNamesCompletion);
  }

  public boolean getVarNamesCompletion() {
    return myVarNamesCompletion.isSelected();
  }

  public void setOverridesCompletion(boolean overridesCompletion) {
    myOverridesCompletion.setSelected(overridesCompletion);
  }

  public boolean getOverridesCompletion() {
    return myOverridesCompletion.isSelected();
  }

  private void updateDescription(@Nullable JSLanguageLevel languageLevel) {
    // A null level means per-file mappings override the global choice, so a generic customized
    // label is shown in the disabled color.
    String description = languageLevel != null ? languageLevel.getDescription() : JSBundle.message("js.dialects.customized.label");
    Color color = languageLevel != null ? UIUtil.getLabelForeground() : UIUtil.getLabelDisabledForeground();
    SwingHelper.setHtml(myDescription, description, color);
  }

  @NotNull
  public FlowJSConfigurationPanel getFlowPanel() {
    return myFlowSettings;
  }

  private void showJSDialectMappingsDialog(Project project) {
    JSDialectMappingsConfigurable configurable = new JSDialectMappingsConfigurable(this, project);
    DialogWrapper dialog = new PerFileMappingsDialogWrapper(myMainPanel, configurable);
    dialog.setTitle(JSBundle.message("js.dialect.settings.dialog.title"));
    dialog.show();
  }

  /**
   * Flow settings appear if the global level or any per-file mapping is FLOW. For example, a
   * global ES5 with one file mapped to FLOW shows the Flow panel and, because mappings exist,
   * shows the customized label instead of the ES5 description.
   */
  void updateLanguageDependentViews(@NotNull Project project) {
    // The cast relies on the JSLanguageVersionModel installed in the constructor.
    JSLanguageVersionModel model = (JSLanguageVersionModel) myJSLanguageVersion.getModel();
    JSLanguageLevel level = model.getSelectedItem();
    final Collection<JSLanguageLevel> levels = JSDialectsMappings.getInstance(project).getMappings().values();
    boolean anyFlow = level == JSLanguageLevel.FLOW || levels.contains(JSLanguageLevel.FLOW);
    myFlowSettings.getPanel().setVisible(anyFlow);

    // The selected level's own description is shown only when no per-file mapping exists.
    if (levels.isEmpty()) {
      updateDescription(level);
    } else {
      updateDescription(null);
    }
  }
}
