// Stand-in for the host IDE's remote-SDK plug-in: the "path mappings" field of a remote SDK or server: shows how many mappings
// the server has and lets the user edit them in a dialog (no window: the test dialogs answer it; OK keeps the mappings shown).
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.Consumer;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteMappingsHolder {
  private final Project myProject;
  private final String myPrefix;
  private final Consumer<String> myOnChange;
  private String myServerId;

  public RemoteMappingsHolder(Project project, String prefix, Consumer<String> onChange) {
    myProject = project;
    myPrefix = prefix;
    myOnChange = onChange;
  }

  protected abstract void setToolTipText(String toolTipText);

  protected abstract void setVisible(boolean aFlag);

  protected abstract void setEnabled(boolean aFlag);

  protected abstract void updatePresentation(String s);

  protected abstract String getPresentation();

  /** Shows the mappings of the server (the SDK's data gives what the mappings are for). */
  public void updateServerId(String serverId, RemoteSdkAdditionalData<?> data) {
    myServerId = serverId;
    setVisible(serverId != null);
    setEnabled(serverId != null);
    updatePresentation(describe(getMappings()));
  }

  /** Lets the user edit the mappings; on OK they are kept for the server. */
  public void editPathMappings() {
    List<PathMappingSettings.PathMapping> mappings = getMappings();
    StringBuilder message = new StringBuilder("Edit Project Path Mappings");
    for (PathMappingSettings.PathMapping mapping : mappings) message.append('\n').append(mapping);
    if (Messages.showOkCancelDialog(message.toString(), "Edit Project Path Mappings", Messages.OK_BUTTON, Messages.CANCEL_BUTTON, null, null) != Messages.OK) return;
    RemoteMappingsManager.Mappings kept = new RemoteMappingsManager.Mappings();
    kept.setServerId(myPrefix, myServerId);
    kept.setSettings(mappings);
    RemoteMappingsManager.getInstance(myProject).setForServer(kept);
    updatePresentation(describe(mappings));
    myOnChange.consume(myServerId);
  }

  private List<PathMappingSettings.PathMapping> getMappings() {
    RemoteMappingsManager.Mappings mappings = myServerId == null ? null : RemoteMappingsManager.getInstance(myProject).getForServer(myPrefix, myServerId);
    return mappings == null ? new ArrayList<>() : mappings.getSettings();
  }

  private static String describe(List<PathMappingSettings.PathMapping> mappings) {
    return mappings.isEmpty() ? "<no mappings>" : mappings.size() == 1 ? mappings.get(0).toString() : mappings.size() + " mappings";
  }
}
