/*
 * Mutable column of a table: getTable returns the parent, and getSchema goes through that table.
 * It turns the like-column's empty onUpdate and sequence identity defaults back into abstract
 * methods, so every table column type must implement them, and it adds column kind and collation.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.MysqlColumnKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModTableColumn extends MysqlBaseTableColumn, MysqlBaseModLikeColumn, BasicModTableColumn {
  @Override
  default @NotNull MysqlBaseModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull MysqlBaseModTable getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlBaseModTableColumn> getParentFamily();

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Abstract again here, replacing the no-op default inherited from the like-column type.
   */
  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  void setColumnKind(@Nullable MysqlColumnKind columnKind);

  void setOnUpdate(@Nullable String onUpdate);

  /**
   * The column's own nullable collation name, set apart from the table's and schema's
   * setCollation.
   */
  void setCollation(@Nullable String collation);
}
