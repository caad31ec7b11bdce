/*
 * Describes a foreign key in the model as a leaf child of a VertTable, with default values for
 * every key attribute and an export of those attributes by name. Navigation runs upward only:
 * getMajorObject and getTable both resolve to getParent, and getSchema goes one step further
 * through the table. The defaults (null, empty lists, zero) are exactly what exportProperties
 * treats as absent. An implementation that does not override a getter therefore adds nothing for
 * that property. getPropertyNames lists the same twelve keys in the order exportProperties may
 * emit them.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertForeignKey extends VertConstraint, BasicForeignKey, BasicLeaf, VertMixinForeignKey {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  default @Nullable VertTable getTable() {
    // The table is the parent itself, so it may be null while the key is detached; getSchema and
    // getMajorObject then pass that null on.
    return getParent();
  }

  @Override
  @Nullable VertTable getParent();

  @Override
  default @Nullable VertTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull VertForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable VertSchema getSchema() {
    // Walks from key to table to schema, and a missing table yields null rather than throwing.
    VertTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A leaf has no child families, so getFamilies also returns an empty list and both lists stay
    // index-aligned.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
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
  default @Nullable String getRefSchemaName() {
    return null;
  }

  @Override
  default @Nullable String getRefTableName() {
    return null;
  }

  /**
   * This is not an override, and zero is the unset value that exportProperties skips, so a
   * referenced table id of 0 is never exported.
   */
  default long getRefTableId() {
    return 0L;
  }

  @Override
  default @Nullable String getRefKeyName() {
    return null;
  }

  @Override
  default @NotNull List<String> getRefColNames() {
    return Collections.emptyList();
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE marks an unassigned id; for example, id 17 is exported while MIN_VALUE is
    // omitted.
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name = getName();
    // NO_NAME is compared by identity, so only that exact constant instance is suppressed.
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
    String refSchemaName = getRefSchemaName();
    if (refSchemaName != null) consumer.accept("RefSchemaName", PropertyConverter.export(refSchemaName));
    String refTableName = getRefTableName();
    if (refTableName != null) consumer.accept("RefTableName", PropertyConverter.export(refTableName));
    long refTableId = getRefTableId();
    // With the default getRefTableId this entry is skipped, while an override returning 42 would
    // emit RefTableId.
    if (refTableId != 0L) consumer.accept("RefTableId", PropertyConverter.export(refTableId));
    String refKeyName = getRefKeyName();
    if (refKeyName != null) consumer.accept("RefKeyName", PropertyConverter.export(refKeyName));
    List<String> refColNames = getRefColNames();
    if (!refColNames.isEmpty()) consumer.accept("RefColNames", PropertyConverter.exportListOfString(refColNames));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "RefSchemaName", "RefTableName", "RefTableId", "RefKeyName", "RefColNames");
  }
}
