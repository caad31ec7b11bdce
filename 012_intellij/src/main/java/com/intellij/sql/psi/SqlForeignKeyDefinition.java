package com.intellij.sql.psi;

import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.MultiRef;
import com.intellij.util.ArrayFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A foreign key.
 */
public interface SqlForeignKeyDefinition extends SqlConstraintDefinition, DasForeignKey {
  SqlForeignKeyDefinition[] EMPTY_ARRAY = new SqlForeignKeyDefinition[0];

  /**
   * A request for zero elements returns the shared EMPTY_ARRAY.
   */
  ArrayFactory<SqlForeignKeyDefinition> ARRAY_FACTORY = n -> n == 0 ? EMPTY_ARRAY : new SqlForeignKeyDefinition[n];

  /**
   * The referenced table's name as written ("" when there is none).
   */
  @NotNull String getRefTableName();

  @NotNull MultiRef<? extends DasTypedObject> getRefColumns();

  /**
   * Each rule and the deferrability may be null. getRefTableName returns "" rather than null, so
   * test it with isEmpty.
   */
  @Nullable DasForeignKey.RuleAction getDeleteRule();

  @Nullable DasForeignKey.RuleAction getUpdateRule();

  @Nullable DasForeignKey.Deferrability getDeferrability();
}
