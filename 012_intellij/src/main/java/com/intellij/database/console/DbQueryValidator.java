package com.intellij.database.console;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.sql.psi.SqlFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks a statement before a console runs it (when the settings ask to warn about unsafe queries): what it finds wrong stops
 * the statement with the messages.
 */
public interface DbQueryValidator {
  /**
   * Validators are registered under this extension point name in the plug-in descriptors.
   */
  ExtensionPointName<DbQueryValidator> EP_NAME = ExtensionPointName.create("com.intellij.database.queryValidator");

  /**
   * The problems of the file's statements, one message each; none when it is safe to run.
   */
  @NotNull List<String> getValidationErrors(@NotNull SqlFile file);
}
