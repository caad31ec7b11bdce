package com.intellij.sql.psi;

import com.intellij.database.model.DasSynonym;

import org.jetbrains.annotations.Nullable;

/**
 * A synonym.
 */
public interface SqlSynonymDefinition extends SqlDefinition, DasSynonym {
  /**
   * The reference to the object the synonym names, or null.
   */
  @Nullable SqlReferenceExpression getTargetReference();
}
