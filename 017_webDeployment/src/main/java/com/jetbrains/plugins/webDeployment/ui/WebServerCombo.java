package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.config.ServerOrGroup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.ItemEvent;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A combo box of the servers (of the IDE and of the project) that pass the filter, shown by name.
 */
public class WebServerCombo extends JComboBox<WebServerConfig> implements Disposable {
  private final boolean myShowProjectLevel;
  private Project myProject;
  private Condition<WebServerConfig> myFilter = server -> true;

  /**
   * @param showProjectLevel the project's servers are listed too
   * @param maximumRowCount  rows shown when open (-1: the default)
   */
  public WebServerCombo(boolean showProjectLevel, int maximumRowCount, boolean showGroups, boolean showEmptyEntry) {
    myShowProjectLevel = showProjectLevel;
    // A zero or negative count keeps Swing's default of 8 rows.
    if (maximumRowCount > 0) setMaximumRowCount(maximumRowCount);
    // A null value renders as an empty label.
    setRenderer((list, value, index, selected, focused) -> new javax.swing.JLabel(value == null ? "" : value.getName()));
  }

  public void setProject(@Nullable Project project) {
    myProject = project;
    reload();
  }

  public void setWebServerFilter(@NotNull Condition<WebServerConfig> filter) {
    myFilter = filter;
    reload();
  }

  /** Lists the servers again and selects the choice's server (none for null or a group). */
  public void resetToServerOrGroup(@Nullable ServerOrGroup serverOrGroup) {
    reload();
    WebServerConfig server = serverOrGroup == null ? null : serverOrGroup.getServer();
    // Cleared first, so a null choice, a group, or a server that is filtered out or gone leaves
    // nothing selected.
    setSelectedItem(null);
    if (server == null) return;
    for (int i = 0; i < getItemCount(); i++) {
      // Matched by id rather than identity, so a different instance of the same server still finds
      // its entry.
      if (getItemAt(i).getId().equals(server.getId())) {
        setSelectedIndex(i);
        return;
      }
    }
  }

  @Nullable
  public WebServerConfig getSelectedServer() { return (WebServerConfig)getSelectedItem(); }

  public void addChangeListener(@NotNull ChangeListener listener) {
    addItemListener(e -> {
      // Only SELECTED events are passed on, so a switch between items calls the listener once.
      // Clearing the selection calls it not at all.
      if (e.getStateChange() == ItemEvent.SELECTED) listener.stateChanged(new ChangeEvent(this));
    });
  }

  private void reload() {
    DefaultComboBoxModel<WebServerConfig> model = new DefaultComboBoxModel<>();
    GroupedServersConfigManager manager = GroupedServersConfigManager.getInstance(myProject);
    // With no manager the combo is empty.
    List<WebServerConfig> servers = manager == null ? List.of() : manager.getFlattenedServers();
    for (WebServerConfig server : servers) {
      if ((myShowProjectLevel || !server.isProjectLevel()) && myFilter.value(server)) model.addElement(server);
    }
    // DefaultComboBoxModel selects the first element added. This clears that, so a reload never
    // picks a server by itself.
    model.setSelectedItem(null);
    setModel(model);
  }

  @Override
  public void dispose() {
  }
}
