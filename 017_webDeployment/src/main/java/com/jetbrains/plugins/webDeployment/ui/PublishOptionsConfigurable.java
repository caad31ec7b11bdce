package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The deployment options page of a project: automatic upload, what transfers do, remote changes.
 */
public class PublishOptionsConfigurable implements SearchableConfigurable {
  private final Project myProject;
  private JPanel myPanel;
  private JComboBox<PublishConfig.AutoUploadState> myAutoUpload;
  private JCheckBox myUploadExternalChanges;
  private JCheckBox myStopOnFirstError;
  private JCheckBox myOverwriteAll;
  private JCheckBox myPreserveTimestamps;
  private JCheckBox myDeleteMissingItems;
  private JCheckBox myCreateEmptyDirectories;
  private JTextField myExcludeMask;
  private JComboBox<PublishConfig.PromptOnRemoteOverwrite> myPromptOnRemoteOverwrite;
  private JCheckBox myNotifyRemoteChanges;

  public PublishOptionsConfigurable(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  @Override
  public String getId() {
    return "deployment.options";
  }

  @Override
  public String getDisplayName() {
    return WDBundle.message("deployment.options.configurable.name");
  }

  @Override
  public JComponent createComponent() {
    // The panel and its fields are built once and kept. Later calls only reload them from the
    // stored options.
    if (myPanel == null) {
      myPanel = new JPanel(new GridLayout(0, 2));
      myAutoUpload = new JComboBox<>(PublishConfig.AutoUploadState.values());
      myUploadExternalChanges = new JCheckBox();
      myStopOnFirstError = new JCheckBox();
      myOverwriteAll = new JCheckBox();
      myPreserveTimestamps = new JCheckBox();
      myDeleteMissingItems = new JCheckBox();
      myCreateEmptyDirectories = new JCheckBox();
      myExcludeMask = new JTextField();
      myPromptOnRemoteOverwrite = new JComboBox<>(PublishConfig.PromptOnRemoteOverwrite.values());
      myNotifyRemoteChanges = new JCheckBox();
      row("Upload changed files automatically to the default server", myAutoUpload);
      row("Upload external changes", myUploadExternalChanges);
      row("Stop operation on the first error", myStopOnFirstError);
      row("Overwrite up-to-date files", myOverwriteAll);
      row("Preserve file timestamps", myPreserveTimestamps);
      row("Delete target items when source ones do not exist", myDeleteMissingItems);
      row("Create empty directories", myCreateEmptyDirectories);
      row("Exclude items by name", myExcludeMask);
      row("Warn when uploading over newer file", myPromptOnRemoteOverwrite);
      row("Notify about remote changes", myNotifyRemoteChanges);
    }
    // This runs on every call, so a reopened page shows the stored options rather than edits left
    // over from before.
    reset();
    return myPanel;
  }

  /**
   * Each call adds a label and then its field, so the two-column grid fills one row per option.
   * setLabelFor ties the label to its field.
   */
  private void row(String label, JComponent field) {
    JLabel l = new JLabel(label);
    l.setLabelFor(field);
    myPanel.add(l);
    myPanel.add(field);
  }

  @Override
  public boolean isModified() {
    PublishConfig c = PublishConfig.getInstance(myProject);
    // Combo items are enum constants, so identity comparison is enough. A null exclude mask in the
    // config counts as modified.
    return myAutoUpload.getSelectedItem() != c.getAutoUploadState() || myUploadExternalChanges.isSelected() != c.isAutoUploadExternalChanges() ||
           myStopOnFirstError.isSelected() != c.isStopOnFirstError() || myOverwriteAll.isSelected() != c.isOverwriteAll() ||
           myPreserveTimestamps.isSelected() != c.isPreserveTimestamps() || myDeleteMissingItems.isSelected() != c.isDeleteMissingItems() ||
           myCreateEmptyDirectories.isSelected() != c.isCreateEmptyDirectories() || !myExcludeMask.getText().equals(c.getExcludeMask()) ||
           myPromptOnRemoteOverwrite.getSelectedItem() != c.getPromptOnRemoteOverwrite() || myNotifyRemoteChanges.isSelected() != c.isNotifyRemoteChanges();
  }

  /** Stores the options and tells the listeners; turning the remote-change notifications on makes them check timestamps. */
  @Override
  public void apply() {
    PublishConfig c = PublishConfig.getInstance(myProject);
    // The casts hold because the combos are filled only with the enum's values.
    c.setAutoUploadState((PublishConfig.AutoUploadState)myAutoUpload.getSelectedItem());
    c.setAutoUploadExternalChanges(myUploadExternalChanges.isSelected());
    c.setStopOnFirstError(myStopOnFirstError.isSelected());
    c.setOverwriteAll(myOverwriteAll.isSelected());
    c.setPreserveTimestamps(myPreserveTimestamps.isSelected());
    c.setDeleteMissingItems(myDeleteMissingItems.isSelected());
    c.setCreateEmptyDirectories(myCreateEmptyDirectories.isSelected());
    c.setExcludeMask(myExcludeMask.getText());
    PublishConfig.PromptOnRemoteOverwrite prompt = (PublishConfig.PromptOnRemoteOverwrite)myPromptOnRemoteOverwrite.getSelectedItem();
    // Any prompt choice other than NONE is stored as picked. NONE is stored only while
    // notifications are off.
    if (myNotifyRemoteChanges.isSelected() && prompt == PublishConfig.PromptOnRemoteOverwrite.NONE) {
      prompt = PublishConfig.PromptOnRemoteOverwrite.CHECK_TIMESTAMP;
    }
    c.setPromptOnRemoteOverwrite(prompt);
    c.setNotifyRemoteChanges(myNotifyRemoteChanges.isSelected());
    // This is published after every setter has run, so listeners read the complete new options.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).optionsChanged();
  }

  @Override
  public void reset() {
    // Before createComponent there are no fields to fill, so this does nothing.
    if (myPanel == null) return;
    PublishConfig c = PublishConfig.getInstance(myProject);
    myAutoUpload.setSelectedItem(c.getAutoUploadState());
    myUploadExternalChanges.setSelected(c.isAutoUploadExternalChanges());
    myStopOnFirstError.setSelected(c.isStopOnFirstError());
    myOverwriteAll.setSelected(c.isOverwriteAll());
    myPreserveTimestamps.setSelected(c.isPreserveTimestamps());
    myDeleteMissingItems.setSelected(c.isDeleteMissingItems());
    myCreateEmptyDirectories.setSelected(c.isCreateEmptyDirectories());
    myExcludeMask.setText(c.getExcludeMask());
    myPromptOnRemoteOverwrite.setSelectedItem(c.getPromptOnRemoteOverwrite());
    myNotifyRemoteChanges.setSelected(c.isNotifyRemoteChanges());
  }
}
