package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.util.UserDataHolder;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A group on the servers page: its name, level and servers (its servers are edited in their own nodes).
 */
public class GroupConfigurableForm extends NamedConfigurable<SettingsGroupedDeployable> {
  private final SettingsGroupedDeployable myGroup;
  private JLabel myNameLabel;

  GroupConfigurableForm(@NotNull SettingsGroupedDeployable group, @NotNull DeploymentServersEditor editor, @Nullable Runnable treeUpdater,
                        @NotNull UserDataHolder dataHolder, @Nullable Project project) {
    super(false, treeUpdater);
    myGroup = group;
  }

  /** Shows the group's name again after a rename. */
  public void reloadName() {
    // The label is null until createOptionsPanel has run. Before that only the stored name
    // changes.
    if (myNameLabel != null) myNameLabel.setText(getBannerSlogan());
  }

  @Override
  public void setDisplayName(String name) {
    myGroup.setName(name);
  }

  @Override
  public SettingsGroupedDeployable getEditableObject() {
    return myGroup;
  }

  @Override
  public String getBannerSlogan() {
    return WDBundle.message("group.0", myGroup.getName());
  }

  @Override
  public JComponent createOptionsPanel() {
    // A new panel is built on each call, and myNameLabel points to the latest one.
    JPanel panel = new JPanel(new BorderLayout());
    myNameLabel = new JLabel(getBannerSlogan());
    panel.add(myNameLabel, BorderLayout.NORTH);
    StringBuilder servers = new StringBuilder();
    // Names are joined with ", ", for example "a, b, c". An empty group gives an empty string.
    for (SettingsDeployable deployable : myGroup.getDeployables()) servers.append(servers.length() == 0 ? "" : ", ").append(deployable.getName());
    panel.add(new JLabel(WDBundle.message("group.servers.0", servers)), BorderLayout.CENTER);
    panel.add(new JLabel(WDBundle.message(myGroup.isProjectLevel() ? "group.project.level" : "group.ide.level")), BorderLayout.SOUTH);
    return panel;
  }

  @Override
  public String getDisplayName() {
    return myGroup.getName();
  }

  @Override
  public boolean isModified() {
    // Nothing here is editable, so the form is never modified and apply does nothing.
    return false;
  }

  @Override
  public void apply() {
  }

  @Override
  public void reset() {
    reloadName();
  }
}
