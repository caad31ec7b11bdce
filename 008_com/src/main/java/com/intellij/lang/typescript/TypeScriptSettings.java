package com.intellij.lang.typescript;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project's TypeScript settings: whether the folders a tsconfig's paths and root dirs name outside the project are added to it.
 */
@State(name = "TypeScriptSettings", storages = @Storage("typescript.xml"))
public class TypeScriptSettings implements PersistentStateComponent<TypeScriptSettings.SettingsState> {
  public static class SettingsState {
    /**
     * On by default, so a fresh project adds those folders until this is turned off.
     */
    public boolean autoIncludeConfigPaths = true;
  }

  private SettingsState myState = new SettingsState();

  @Nullable
  public static TypeScriptSettings getSettings(@NotNull Project project) {
    // May be null, so callers must check before reading a setting.
    return ServiceManager.getService(project, TypeScriptSettings.class);
  }

  public boolean isAutoIncludeConfigPaths() {
    return myState.autoIncludeConfigPaths;
  }

  public void setAutoIncludeConfigPaths(boolean value) {
    myState.autoIncludeConfigPaths = value;
  }

  @Override
  public SettingsState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull SettingsState state) {
    // The loaded object replaces the state. getState returns that same object, so the setter
    // writes into what is saved.
    myState = state;
  }
}
