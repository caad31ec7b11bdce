/*
 * Describes a table column whose parent is its table; that table is also its major object, and the
 * schema is reached through it. Position, data type, nullability, default expression, identity,
 * column kind, on-update expression and collation all fall back to empty defaults.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.MysqlColumnKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseTableColumn extends MysqlBaseLikeColumn, BasicTableColumn, BasicLeaf, MysqlBaseMixinTableColumn {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable MysqlBaseTable getParent();

  @Override
  default @Nullable MysqlBaseTable getTable() {
    return getParent();
  }

  @Override
  default @Nullable MysqlBaseTable getMajorObject() {
    // The major object is the owning table, reached through getTable and then getParent.
    return getTable();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends @NotNull MysqlBaseTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    MysqlBaseTable table = getTable();
    // The null check keeps a column with no table from throwing; such a column reports no schema.
    return table == null ? null : table.getSchema();
  }

  @Override
  default short getPosition() {
    // Position 0 is the default when an implementation supplies none.
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    // Defaults to the NO_DATA_TYPE constant rather than null, keeping the @NotNull contract.
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  @Override
  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }

  default @Nullable MysqlColumnKind getColumnKind() {
    return null;
  }

  default @Nullable String getOnUpdate() {
    return null;
  }

  default @Nullable String getCollation() {
    return null;
  }
}
