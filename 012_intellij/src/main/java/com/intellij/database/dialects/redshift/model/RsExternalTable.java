package com.intellij.database.dialects.redshift.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.RsExternalTableStorageType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The foreign table of the model (redshift).
 */
public interface RsExternalTable extends BasicTable, BasicIdentifiedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_TABLE;
  }

  @Override
  @Nullable RsExternalSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsExternalTable> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    RsExternalSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends RsExternalTableColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getInputFormat() {
    return null;
  }

  default @Nullable String getLocation() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable String getOutputFormat() {
    return null;
  }

  default @NotNull List<String> getProps() {
    return Collections.emptyList();
  }

  default @NotNull List<String> getSerdeProperties() {
    return Collections.emptyList();
  }

  default @Nullable String getSerializationLib() {
    return null;
  }

  default @NotNull RsExternalTableStorageType getStorageType() {
    return RsExternalTableStorageType.UNKNOWN;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    String p5 = getInputFormat(); if (p5 != null) consumer.accept("InputFormat", PropertyConverter.export(p5));
    String p6 = getLocation(); if (p6 != null) consumer.accept("Location", PropertyConverter.export(p6));
    long p7 = getObjectId(); if (p7 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p7));
    String p8 = getOutputFormat(); if (p8 != null) consumer.accept("OutputFormat", PropertyConverter.export(p8));
    List<String> p9 = getProps(); if (!p9.isEmpty()) consumer.accept("Props", PropertyConverter.exportListOfString(p9));
    List<String> p10 = getSerdeProperties(); if (!p10.isEmpty()) consumer.accept("SerdeProperties", PropertyConverter.exportListOfString(p10));
    String p11 = getSerializationLib(); if (p11 != null) consumer.accept("SerializationLib", PropertyConverter.export(p11));
    RsExternalTableStorageType p12 = getStorageType(); if (p12 != null && p12 != RsExternalTableStorageType.UNKNOWN) consumer.accept("StorageType", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "InputFormat", "Location", "ObjectId", "OutputFormat", "Props", "SerdeProperties", "SerializationLib", "StorageType");
  }
}
