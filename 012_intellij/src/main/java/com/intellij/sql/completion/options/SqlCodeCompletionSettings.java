package com.intellij.sql.completion.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import org.jdom.Element;

import org.jetbrains.annotations.NotNull;

/**
 * The user's choices for SQL completion (sqlCompletion.xml of the config folder): whether a table chosen in a table reference
 * gets an alias written after it ({@code <option name="autoAliasTable" value="true"/>}).
 */
@State(name = "SqlCodeCompletionSettings", storages = @Storage("sqlCompletion.xml"))
public final class SqlCodeCompletionSettings implements PersistentStateComponent<Element> {
  private static final String AUTO_ALIAS_TABLE = "autoAliasTable";
  private boolean myAutoAliasTable;

  public static @NotNull SqlCodeCompletionSettings getInstance() {
    return ApplicationManager.getApplication().getService(SqlCodeCompletionSettings.class);
  }

  public boolean isAutoAliasTable() {
    return myAutoAliasTable;
  }

  @Override
  public @NotNull Element getState() {
    return new Element("component").addContent(new Element("option").setAttribute("name", AUTO_ALIAS_TABLE)
                                                 .setAttribute("value", String.valueOf(myAutoAliasTable)));
  }

  @Override
  public void loadState(@NotNull Element state) {
    for (Object child : state.getChildren("option")) {
      Element option = (Element)child;
      if (AUTO_ALIAS_TABLE.equals(option.getAttributeValue("name"))) myAutoAliasTable = Boolean.parseBoolean(option.getAttributeValue("value"));
    }
  }
}
