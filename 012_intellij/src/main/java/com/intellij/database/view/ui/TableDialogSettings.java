package com.intellij.database.view.ui;

import org.jetbrains.annotations.NotNull;

/**
 * What the table and object dialogs do with their result.
 */
public final class TableDialogSettings {
  /**
   * Only a holder for the nested Settings type, so it is never instantiated.
   */
  private TableDialogSettings() {
  }

  public static final class Settings {
    /** What is done with the code: run in the database, or put in place of the object's definition in its SQL file. */
    public enum FinalAction {EXEC_IN_DB, REPLACE_DDL}

    /** Which code: the statements that alter the objects as they are, or the code that creates them anew. */
    public enum CodeType {ALTER_CODE, CREATE_NEW_CODE}

    public final @NotNull FinalAction finalAction;
    public final @NotNull CodeType codeType;

    /**
     * Both values are required; together they fix which code is made and what is done with it.
     */
    public Settings(@NotNull FinalAction finalAction, @NotNull CodeType codeType) {
      this.finalAction = finalAction;
      this.codeType = codeType;
    }
  }
}
