package com.intellij.lang.javascript.flow;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a project's Flow settings (in its workspace settings).
 */
@State(name = "FlowJSSettings", storages = @Storage("$WORKSPACE_FILE$"))
public class FlowJSSettingsManager implements PersistentStateComponent<FlowJSSettingsManager.SettingsState> {
  /**
   * Stored form of FlowJSSettings. Fields absent from storage keep these defaults, which are taken
   * from FlowJSSettings.DEFAULT.
   */
  public static class SettingsState {
    public String flowExecutablePath = "";
    public boolean typeChecking = FlowJSSettings.DEFAULT.isTypeCheckingEnabled();
    public boolean otherServices = FlowJSSettings.DEFAULT.isOtherServicesEnabled();
    public boolean autoSave = FlowJSSettings.DEFAULT.isAutoSaveEnabled();
  }

  /**
   * Always replaced whole and never changed in place. FlowJSSettings has only final fields, so
   * volatile lets readers on other threads see a complete value.
   */
  private volatile FlowJSSettings mySettings = FlowJSSettings.DEFAULT;

  public static FlowJSSettingsManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, FlowJSSettingsManager.class);
  }

  /** The settings as set (no executable looked for). */
  @NotNull
  public FlowJSSettings getRawSettings() {
    return mySettings;
  }

  public void setRawSettings(@NotNull FlowJSSettings settings) {
    mySettings = settings;
  }

  @Override
  public SettingsState getState() {
    SettingsState state = new SettingsState();
    state.flowExecutablePath = mySettings.getFlowExecutablePath();
    state.typeChecking = mySettings.isTypeCheckingEnabled();
    state.otherServices = mySettings.isOtherServicesEnabled();
    state.autoSave = mySettings.isAutoSaveEnabled();
    return state;
  }

  @Override
  public void loadState(@NotNull SettingsState state) {
    // Goes through the Builder, so a stored null path becomes "" and the path is trimmed.
    mySettings = new FlowJSSettings.Builder().setFlowExecutablePath(state.flowExecutablePath).setTypeCheckingEnabled(state.typeChecking)
      .setOtherServicesEnabled(state.otherServices).setAutoSaveEnabled(state.autoSave).build();
  }
}
