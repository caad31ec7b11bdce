/*
 * Describes a key constraint in the Hive model, attached to a table-like parent that also serves
 * as its major object. It has no child families. Its defaults give no comment, no columns and a
 * non-primary key. exportProperties emits only non-default values, under keys that mirror
 * getPropertyNames in order.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveKey extends HiveConstraint, HiveBaseKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  default @Nullable HiveLikeTable getLikeTable() {
    // The like-table and the major object both come straight from getParent, so they are null
    // together when the key has no parent.
    return getParent();
  }

  @Override
  @Nullable HiveLikeTable getParent();

  @Override
  default @Nullable HiveLikeTable getMajorObject() {
    return getLikeTable();
  }

  @Override
  default @Nullable NamingFamily<? extends HiveKey> getParentFamily() {
    return null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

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
    // Name is dropped when it is null or is the NO_NAME constant itself. The boolean flags appear
    // only when true, so a default key with a plain name exports just Name.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    List<String> colNames = getColNames();
    if (!colNames.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    boolean primary = isPrimary();
    if (primary) consumer.accept("Primary", PropertyConverter.export(primary));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Seven names, matching the keys exportProperties may write, in the same order.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "Primary");
  }
}
