/*
 * Describes a DB2 index as a leaf under a table: its parent serves as both its table and its major
 * object, and its schema is reached through that table. The index has no child families. Its
 * comment, column names, reversed column names, uniqueness and schema name default to null, empty
 * or false, and implementations may override them. exportProperties reads these same values and
 * passes each one that differs from its default to a consumer as text, under the keys that
 * getPropertyNames lists.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents index object.
 */
public interface Db2Index extends BasicNamedElement, BasicIndex, BasicSchemaObject, BasicLeaf, Db2MixinIndex {
  @Override
  default @NotNull ObjectKind getKind() { return ObjectKind.INDEX; }

  /**
   * Returns index table.
   */
  @Override
  default @Nullable Db2Table getTable() { return getParent(); }

  /**
   * Narrowed to Db2Table so that getTable, getMajorObject and getSchema can use the parent without
   * a cast; a null parent makes each of them return null.
   */
  @Override
  @Nullable Db2Table getParent();

  @Override
  default @Nullable Db2Table getMajorObject() { return getTable(); }

  /**
   * By default the index names no parent family, so this interface gives no family of its table to
   * look it up in.
   */
  @Override
  default @Nullable NamingFamily<@NotNull ? extends Db2Index> getParentFamily() { return null; }

  /**
   * Returns schema.
   */
  @Override
  default @Nullable Db2Schema getSchema() {
    // The schema is taken from the owning table, so an index without a table yields a null schema
    // rather than an exception.
    final Db2Table table = getTable();
    return table != null ? table.getSchema() : null;
  }

  /**
   * No child kinds and no families, so by default nothing is nested under an index.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() { return Collections.emptyList(); }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() { return Collections.emptyList(); }

  /**
   * Returns comment for object.
   */
  @Override
  default @Nullable String getComment() { return null; }

  /**
   * Returns columns in index.
   */
  @Override
  default @NotNull List<String> getColNames() { return Collections.emptyList(); }

  /**
   * Empty by default; the ReverseColNames entry is exported only when an override returns a
   * non-empty set.
   */
  @Override
  default @NotNull Set<String> getReverseColNames() { return Collections.emptySet(); }

  /**
   * {@code true} if index is unique.
   */
  @Override
  default boolean isUnique() { return false; }

  @Override
  default @Nullable String getSchemaName() { return null; }

  /**
   * A property is sent only when it differs from its default. A null name or the NO_NAME constant
   * itself (compared by reference), false flags, null strings and empty collections are all
   * skipped. For example, an index that has only a name and unique set to true produces exactly
   * two entries, Name and Unique.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    List<String> colNames = getColNames();
    if (!colNames.isEmpty()) {
      // The column list is passed as one converted string rather than as one entry per column.
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    Set<String> reverseColNames = getReverseColNames();
    if (!reverseColNames.isEmpty()) {
      consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(reverseColNames));
    }
    boolean unique = isUnique();
    if (unique) {
      consumer.accept("Unique", PropertyConverter.export(unique));
    }
    String schemaName = getSchemaName();
    if (schemaName != null) {
      consumer.accept("SchemaName", PropertyConverter.export(schemaName));
    }
  }

  /**
   * Names the same nine keys, in the same order, that exportProperties can emit; adding a property
   * to only one of the two methods leaves them out of step.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "ReverseColNames", "Unique", 
                         "SchemaName");
  }
}
