package com.intellij.database.psi;

import com.intellij.database.model.DasSynonym;

import org.jetbrains.annotations.NotNull;

/**
 * The element of a synonym (another name of an object) of a data source's model.
 */
public class DbSynonymImpl extends DbElementImpl<DasSynonym, DbElement> {
  /**
   * The delegate is the synonym itself, not the object it names.
   */
  public DbSynonymImpl(@NotNull DbElement parent, @NotNull DasSynonym delegate) {
    super(parent, delegate);
  }
}
