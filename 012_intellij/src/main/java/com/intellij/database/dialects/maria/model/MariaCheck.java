/*
 * Describes a MariaDB table check constraint in the database model through default methods, as a
 * leaf element with no child families. The parent table supplies the major object, and that table
 * supplies the schema. Every attribute defaults to empty, false or null. exportProperties emits
 * only non-default values, in the order getPropertyNames gives.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseConstraint;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaCheck extends MysqlBaseConstraint, BasicCheck, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  /**
   * The narrowed getParent declaration below lets this return the MariaTable directly; the result
   * is null when there is no parent table.
   */
  @Override
  default @Nullable MariaTable getTable() {
    return getParent();
  }

  @Override
  @Nullable MariaTable getParent();

  @Override
  default @Nullable MariaTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingFamily<? extends @NotNull MariaCheck> getParentFamily() {
    return null;
  }

  /**
   * Null when there is no table; otherwise the table's schema, which may itself be null.
   */
  @Override
  default @Nullable MariaSchema getSchema() {
    MariaTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * There are no columns and no deferral by default, so exportProperties omits ColNames while the
   * list is empty and the two flags while they are false.
   */
  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default boolean isDeferrable() {
    return false;
  }

  @Override
  default boolean isInitiallyDeferred() {
    return false;
  }

  /**
   * The check expression is null by default, so Predicate is left out of the export until an
   * implementation supplies one.
   */
  @Override
  default @Nullable String getPredicate() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = this.getName();
    // Skips a null name and the NO_NAME sentinel, which is compared by reference.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = this.isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = this.isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = this.isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = this.getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    // isEmpty is called without a null guard, which relies on getColNames keeping its NotNull
    // contract in every implementation.
    List<String> colNames = this.getColNames();
    // The list goes through exportListOfString because it holds several values, unlike the
    // single-value export calls.
    if (!colNames.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    boolean deferrable = this.isDeferrable();
    if (deferrable) consumer.accept("Deferrable", PropertyConverter.export(deferrable));
    boolean initiallyDeferred = this.isInitiallyDeferred();
    if (initiallyDeferred) consumer.accept("InitiallyDeferred", PropertyConverter.export(initiallyDeferred));
    String predicate = this.getPredicate();
    if (predicate != null) consumer.accept("Predicate", PropertyConverter.export(predicate));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every key exportProperties can emit, in the same order, so the two must be changed
    // together.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "Deferrable", "InitiallyDeferred", "Predicate");
  }
}
