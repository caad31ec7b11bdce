/*
 * Models a foreign table whose parent is a VertHSchema and whose only child family is its columns.
 * getFamilyKinds and getFamilies each return one-element lists that pair COLUMN with getColumns at
 * the same index. exportProperties writes only non-default attributes, checked in the same order
 * as the seven keys of getPropertyNames. With the shown defaults, Comment and Temporary are not
 * written.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertForeignTable extends VertLikeTable, BasicTable {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_TABLE;
  }

  default @Nullable VertHSchema getHSchema() {
    // Alias of getParent typed as the schema; it is null when the table is not attached.
    return getParent();
  }

  @Override
  @Nullable VertHSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull VertForeignTable> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<? extends @NotNull VertForeignTableColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.singletonList(ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    // Must stay in step with getFamilyKinds, where index 0 is the COLUMN family.
    return Collections.singletonList(getColumns());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isTemporary() {
    // False by default, which exportProperties treats as absent.
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Unassigned ids are held as Long.MIN_VALUE and are left out of the export.
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    boolean temporary = isTemporary();
    // Booleans are emitted only when true, so a consumer must read a missing key as false.
    if (temporary) consumer.accept("Temporary", PropertyConverter.export(temporary));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Temporary");
  }
}
