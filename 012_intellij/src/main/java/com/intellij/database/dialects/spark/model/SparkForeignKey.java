/*
 * Describes a foreign key in the Spark model as a leaf whose parent is a SparkTable and whose
 * schema is found through that table. Its defaults leave the comment, the column names and the
 * referenced schema, table and key names null or empty. exportProperties emits each property only
 * when it is set. With the defaults in place, it emits at most the name and the set name flags.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkForeignKey extends SparkConstraint, HiveBaseForeignKey {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  default @Nullable SparkTable getTable() {
    // Narrows the parent to a table. A detached key gets null here, which also makes
    // getMajorObject and getSchema return null.
    return getParent();
  }

  @Override
  @Nullable SparkTable getParent();

  @Override
  default @Nullable SparkTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends SparkForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable SparkSchema getSchema() {
    SparkTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * Repeats the SparkConstraint default, so changing one of them does not change the other.
   */
  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getRefSchemaName() {
    return null;
  }

  @Override
  default @Nullable String getRefTableName() {
    return null;
  }

  @Override
  default @Nullable String getRefKeyName() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // Reference comparison against NO_NAME: an equal but distinct string is still exported.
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
    // An empty list counts as absent, so "ColNames" appears only when there is at least one
    // column. For example, ["a","b"] is exported through exportListOfString.
    if (!colNames.isEmpty()) {
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }

    // The three reference names are exported independently. A key with only a table name yields
    // "RefTableName" without "RefSchemaName" or "RefKeyName".
    String refSchemaName = getRefSchemaName();
    if (refSchemaName != null) {
      consumer.accept("RefSchemaName", PropertyConverter.export(refSchemaName));
    }

    String refTableName = getRefTableName();
    if (refTableName != null) {
      consumer.accept("RefTableName", PropertyConverter.export(refTableName));
    }

    String refKeyName = getRefKeyName();
    if (refKeyName != null) {
      consumer.accept("RefKeyName", PropertyConverter.export(refKeyName));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Matches the order of the exportProperties checks.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "RefSchemaName", "RefTableName", "RefKeyName");
  }
}
