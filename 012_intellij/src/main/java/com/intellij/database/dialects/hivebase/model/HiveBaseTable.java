/*
 * Read-only Hive table node built on the shared like-table and basic table contracts. Its defaults
 * describe an empty table: kind TABLE, no comment or location, empty property and serde-property
 * lists, zero buckets, and null row format, input and output formats and drivers. Implementations
 * must provide the parent schema and the column, key and foreign-key families. getSchema only
 * forwards to the parent, so it is null whenever the parent is.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseTable extends HiveBaseLikeTable, BasicTable {
  /**
   * @return not null
   */
  @Override
  public default @NotNull ObjectKind getKind() {
    ObjectKind $ = ObjectKind.TABLE;

    return $;
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable HiveBaseSchema getSchema() {
    return getParent();
  }

  /**
   * @return nullable
   */
  @Override
  public abstract @Nullable HiveBaseSchema getParent();

  /**
   * @return nullable
   */
  @Override
  public default @Nullable NamingFamily<@NotNull ? extends HiveBaseTable> getParentFamily() {
    // Null by default, so callers must not assume the table sits in a parent naming family.
    return null;
  }

  /**
   * @return not null
   */
  @Override
  public abstract @NotNull PositioningNamingFamily<@NotNull ? extends HiveBaseTableColumn> getColumns();

  /**
   * @return not null
   */
  @Override
  public abstract @NotNull NamingFamily<@NotNull ? extends HiveBaseForeignKey> getForeignKeys();

  /**
   * Unlike the members around it, this override has no explicit modifiers; it is implicitly public
   * abstract and narrows keys to Hive key types.
   */
  @Override
  @NotNull NamingFamily<? extends HiveBaseKey> getKeys();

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
  public default @NotNull List<NameValue> getProperties() {
    List<NameValue> $ = Collections.emptyList();

    return $;
  }

  public default int getBucketsNum() {
    // Returns zero unless overridden, so zero does not tell an unknown bucket count apart from
    // none.
    return 0;
  }

  /**
   * @return nullable
   */
  public default @Nullable String getRowFormatSerde() {
    return null;
  }

  /**
   * @return not null
   */
  public default @NotNull List<NameValue> getSerdeProperties() {
    List<NameValue> $ = Collections.emptyList();

    return $;
  }

  /**
   * @return nullable
   */
  public default @Nullable String getInputFormat() {
    return null;
  }

  /**
   * @return nullable
   */
  public default @Nullable String getOutputFormat() {
    return null;
  }

  /**
   * @return nullable
   */
  public default @Nullable String getInputDriver() {
    return null;
  }

  /**
   * @return nullable
   */
  public default @Nullable String getOutputDriver() {
    return null;
  }

  /**
   * @return nullable
   */
  public default @Nullable String getLocation() {
    return null;
  }
}
