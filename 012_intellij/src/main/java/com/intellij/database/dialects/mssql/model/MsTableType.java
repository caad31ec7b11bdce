package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table type of the model (mssql).
 */
public interface MsTableType extends MsStoredTable, MsCustomType, MsSchemaObject, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE_TYPE;
  }

  @Override
  @Nullable MsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsTableType> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MsSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable MsDatabase getDatabase() {
    MsSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends MsTableTypeColumn> getColumns();

  @NotNull PositioningNamingFamily<? extends MsIndex> getIndices();

  @NotNull NamingIdentifyingFamily<? extends MsKey> getKeys();

  @NotNull NamingIdentifyingFamily<? extends MsCheck> getChecks();

  @NotNull NamingIdentifyingFamily<? extends MsDefaultConstraint> getDefaultConstraints();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.CHECK, ObjectKind.DEFAULT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getChecks(), getDefaultConstraints());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getTypeId() {
    return 0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    Date p6 = getModifiedTimestamp(); if (p6 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p6));
    long p7 = getObjectId(); if (p7 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p7));
    int p8 = getTypeId(); if (p8 != 0) consumer.accept("TypeId", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "ModifiedTimestamp", "ObjectId", "TypeId");
  }
}
