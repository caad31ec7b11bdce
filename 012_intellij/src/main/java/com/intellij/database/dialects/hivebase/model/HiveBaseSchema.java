/*
 * Read-only Hive schema node whose default methods return fixed placeholder values: kind SCHEMA,
 * no comment, owner or location, an empty property list, no introspection time, and false for
 * current and visible. Implementations must supply the parent root and the table and view
 * families, and getRoot only forwards to the parent.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.NamingFamily;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseSchema extends BasicSchema, HiveBaseElementWithProperties {
  /**
   * @return not null
   */
  @Override
  public default @NotNull ObjectKind getKind() {
    ObjectKind $ = ObjectKind.SCHEMA;

    return $;
  }

  public default @Nullable HiveBaseRoot getRoot() {
    // Returns the same object as getParent, so it is null when the schema has no root.
    return getParent();
  }

  /**
   * @return nullable
   */
  @Override
  public abstract @Nullable HiveBaseRoot getParent();

  /**
   * @return nullable
   */
  @Override
  public default @Nullable NamingFamily<@NotNull ? extends HiveBaseSchema> getParentFamily() {
    // No family is returned by default, so callers must handle a schema that is not held in a
    // parent family.
    return null;
  }

  /**
   * @return not null
   */
  public abstract @NotNull NamingFamily<@NotNull ? extends HiveBaseTable> getTables();

  /**
   * @return not null
   */
  public abstract @NotNull NamingFamily<@NotNull ? extends HiveBaseView> getViews();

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
    // Collections.emptyList returns an immutable shared list, so callers cannot add properties to
    // this default.
    List<NameValue> $ = Collections.emptyList();

    return $;
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  @Override
  public default boolean isCurrent() {
    return false;
  }

  @Override
  public default boolean isVisible() {
    return false;
  }

  /**
   * @return nullable
   */
  public default @Nullable String getLocation() {
    return null;
  }

  /**
   * @return nullable
   */
  public default @Nullable String getOwner() {
    return null;
  }
}
