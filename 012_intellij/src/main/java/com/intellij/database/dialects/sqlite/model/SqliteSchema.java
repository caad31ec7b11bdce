/*
 * Read-only view of an SQLite schema. It reports kind SCHEMA, sits under an optional root, and
 * groups its children into three naming families: tables, virtual tables and views, always in that
 * order. Comment, timestamp and the current and visible flags default to null or false.
 * exportProperties writes only values that differ from those defaults, and getPropertyNames lists
 * every name it can write.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The schema.
 */
@SuppressWarnings("unused")
public interface SqliteSchema extends BasicSchema, BasicNamedElement {
  /**
   * The element kind.
   */
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  /**
   * The root is the topmost element.
   */
  @Nullable
  default SqliteRoot getRoot() {
    // The root and the parent are the same object, so either may be null when the schema has no
    // root.
    return getParent();
  }

  /**
   * Parent
   */
  @Nullable
  @Override
  SqliteRoot getParent();

  /**
   * The parent family
   */
  @Nullable
  @Override
  default NamingFamily<@NotNull ? extends SqliteSchema> getParentFamily() {
    // Returns null in every case, so a schema does not report itself as a member of any family of
    // its parent.
    return null;
  }

  /**
   * The tables.
   */
  @NotNull
  NamingFamily<@NotNull ? extends SqliteTable> getTables();

  /**
   * The virtual tables.
   */
  @NotNull
  NamingFamily<@NotNull ? extends SqliteVirtualTable> getVirtualTables();

  /**
   * The views.
   */
  @NotNull
  NamingFamily<@NotNull ? extends SqliteView> getViews();

  /**
   * The family kinds.
   */
  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // The order here matches getFamilies: tables, virtual tables, views.
    return Arrays.asList(ObjectKind.TABLE, ObjectKind.VIRTUAL_TABLE, ObjectKind.VIEW);
  }

  /**
   * The child families.
   */
  @NotNull
  @Override
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    // The three families are built fresh on each call in the same order as getFamilyKinds, so
    // index i of one list pairs with index i of the other.
    return Arrays.asList(getTables(), getVirtualTables(), getViews());
  }

  // property methods

  /**
   * The user-defined comment.
   */
  @Nullable
  @Override
  default String getComment() {
    // No comment is stored by default, so exportProperties writes no "Comment" key unless an
    // implementation overrides this.
    return null;
  }

  /**
   * The introspection timestamp, null if not known.
   */
  @Nullable
  @Override
  default Date getIntrospectionTimestamp() {
    // A null timestamp means not known; exportProperties then omits "IntrospectionTimestamp".
    return null;
  }

  /**
   * Whether is currently present in the schema.
   */
  @Override
  default boolean isCurrent() {
    // Defaults to false, so the "Current" key is omitted unless an implementation says otherwise.
    return false;
  }

  /**
   * Whether is visible.
   */
  @Override
  default boolean isVisible() {
    return false;
  }

  // generic object importProperties/exportProperties

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Names are checked by identity against ModelConsts.NO_NAME, so only that constant is skipped,
    // along with null.
    String p0 = getName(); if (p0 != null && p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    // Flags are written only when true, so false is shown by leaving the key out. This matches the
    // import side, where a missing key becomes false.
    boolean p1 = isNameSurrogate(); if (p1) consumer.accept("NameSurrogate", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameQuoted(); if (p3) consumer.accept("NameQuoted", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getIntrospectionTimestamp(); if (p5 != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(p5));
    boolean p6 = isCurrent(); if (p6) consumer.accept("Current", PropertyConverter.export(p6));
    boolean p7 = isVisible(); if (p7) consumer.accept("Visible", PropertyConverter.export(p7));
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // The eight names match the keys exportProperties can write, in the same order.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "IntrospectionTimestamp", "Current", "Visible");
  }
}
