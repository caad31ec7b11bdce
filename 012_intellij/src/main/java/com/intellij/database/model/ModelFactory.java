package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the empty model an introspector fills for a DBMS.
 */
@FunctionalInterface
public interface ModelFactory {
  @NotNull BasicModModel createModel(@NotNull Dbms dbms);
}
