/*
 * Read-only Hive table column that finds its table, major object and schema by walking up from
 * getParent. Its defaults give a column with kind COLUMN, position zero, no comment, the shared
 * no-data-type constant, REGULAR type and NONE sorting. Implementations must supply the parent.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.HiveTableColumnSortingOrder;
import com.intellij.database.model.properties.HiveTableColumnType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseTableColumn extends HiveBaseLikeColumn, BasicTableColumn, BasicLeaf {
  /**
   * @return not null
   */
  @Override
  public default @NotNull ObjectKind getKind() {
    ObjectKind $ = ObjectKind.COLUMN;

    return $;
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable HiveBaseTable getTable() {
    return getParent();
  }

  /**
   * @return nullable
   */
  @Override
  public abstract @Nullable HiveBaseTable getParent();

  /**
   * @return nullable
   */
  @Override
  public default @Nullable HiveBaseTable getMajorObject() {
    // The major object is the owning table, reached through getTable and so through getParent.
    return getTable();
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable PositioningNamingFamily<@NotNull ? extends HiveBaseTableColumn> getParentFamily() {
    return null;
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable HiveBaseSchema getSchema() {
    // The table is read once into a local, so the null check and the call use the same value; a
    // column without a table gets a null schema instead of throwing.
    HiveBaseTable t = getTable();
    return t != null ? t.getSchema() : null;
  }

  @Override
  public default short getPosition() {
    // Every column returns zero here unless overridden, so this default alone cannot put columns
    // in order.
    return 0;
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable String getComment() {
    return null;
  }

  /**
   * @return not null
   */
  @Override
  public default @NotNull DataType getDataType() {
    DataType $ = ModelConsts.NO_DATA_TYPE;

    return $;
  }

  /**
   * @return not null
   */
  public default @NotNull HiveTableColumnType getType() {
    HiveTableColumnType $ = HiveTableColumnType.REGULAR;

    return $;
  }

  /**
   * @return not null
   */
  public default @NotNull HiveTableColumnSortingOrder getSorting() {
    HiveTableColumnSortingOrder $ = HiveTableColumnSortingOrder.NONE;

    return $;
  }
}
