package com.intellij.sql.completion.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The user's choices for SQL completion (sqlCompletion.xml of the config folder): whether a table chosen in a table reference
 * gets an alias written after it ({@code <option name="autoAliasTable" value="true"/>}).
 */
@State(name = "SqlCodeCompletionSettings", storages = @Storage("sqlCompletion.xml"))
public final class SqlCodeCompletionSettings implements PersistentStateComponent<SqlCodeCompletionSettings> {
  /**
   * A public field so that XmlSerializerUtil can read and write it; it is false until the user
   * turns it on.
   */
  public boolean autoAliasTable;

  public static @NotNull SqlCodeCompletionSettings getInstance() {
    return ApplicationManager.getApplication().getService(SqlCodeCompletionSettings.class);
  }

  public boolean isAutoAliasTable() {
    return autoAliasTable;
  }

  @Override
  public @NotNull SqlCodeCompletionSettings getState() {
    // The component is its own state, so whatever the field holds is what gets saved.
    return this;
  }

  @Override
  public void loadState(@NotNull SqlCodeCompletionSettings state) {
    // The loaded values are copied into this instance, so the one getInstance returns stays the
    // same.
    XmlSerializerUtil.copyBean(state, this);
  }
}
