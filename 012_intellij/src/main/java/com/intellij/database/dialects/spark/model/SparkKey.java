/*
 * Describes a key constraint in the Spark model as a leaf whose parent is a SparkLikeTable, which
 * is also its major object. The defaults give no comment, no columns and a non-primary key.
 * exportProperties writes only the values that differ from those defaults or are set flags, and it
 * ends with "Primary" when isPrimary is true.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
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

public interface SparkKey extends SparkConstraint, HiveBaseKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  default @Nullable SparkLikeTable getLikeTable() {
    // Narrows the parent to a SparkLikeTable, which is null for a detached key.
    return getParent();
  }

  @Override
  @Nullable SparkLikeTable getParent();

  @Override
  default @Nullable SparkLikeTable getMajorObject() {
    return getLikeTable();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends SparkKey> getParentFamily() {
    return null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * Repeats the SparkConstraint default, so overriding one does not affect the other.
   */
  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default boolean isPrimary() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // Reference comparison: only the shared NO_NAME object is skipped, not an equal string.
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
    // Emitted only when the list is non-empty. For example, a key on ["id"] exports a one-entry
    // list.
    if (!colNames.isEmpty()) {
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }

    boolean primary = isPrimary();
    // False is the default and is omitted, so a non-primary key exports no "Primary" entry at all.
    if (primary) {
      consumer.accept("Primary", PropertyConverter.export(primary));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists the same names in the same order as the exportProperties checks.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "Primary");
  }
}
