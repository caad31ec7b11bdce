package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The external schema of the model (exasol).
 */
public interface ExaVirtualSchema extends ExaLikeSchema, BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    // The kind is EXTERNAL_SCHEMA, which is what the model and its exporters see.
    return ObjectKind.EXTERNAL_SCHEMA;
  }

  @Override
  @Nullable ExaDatabase getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends ExaVirtualSchema> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable ExaDatabase getDatabase() {
    // The parent is the database itself, with no schema in between.
    return getParent();
  }

  @NotNull NamingIdentifyingFamily<? extends ExaForeignTable> getTables();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A virtual schema holds only foreign tables. This list matches getFamilies in order.
    return Arrays.asList(ObjectKind.FOREIGN_TABLE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getTables());
  }

  default @Nullable String getAdapterName() {
    return null;
  }

  default @Nullable String getAdapterSchema() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    // False by default, so Current is exported only when an implementation sets it.
    return false;
  }

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  default @Nullable Date getLastRefresh() {
    return null;
  }

  default @Nullable String getLastRefreshBy() {
    return null;
  }

  default long getObjectId() {
    // Long.MIN_VALUE means no object id, and export skips it.
    return Long.MIN_VALUE;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default @NotNull List<NameValue> getProperties() {
    // An empty list means no properties. Export calls isEmpty on the result, so an override must
    // return a list, never null.
    return Collections.emptyList();
  }

  default boolean isVisible() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is exported only when it differs from its default: NO_NAME by identity, false,
    // null, Long.MIN_VALUE or an empty list.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getAdapterName(); if (p4 != null) consumer.accept("AdapterName", PropertyConverter.export(p4));
    String p5 = getAdapterSchema(); if (p5 != null) consumer.accept("AdapterSchema", PropertyConverter.export(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    boolean p7 = isCurrent(); if (p7) consumer.accept("Current", PropertyConverter.export(p7));
    Date p8 = getIntrospectionTimestamp(); if (p8 != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(p8));
    Date p9 = getLastRefresh(); if (p9 != null) consumer.accept("LastRefresh", PropertyConverter.export(p9));
    String p10 = getLastRefreshBy(); if (p10 != null) consumer.accept("LastRefreshBy", PropertyConverter.export(p10));
    long p11 = getObjectId(); if (p11 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p11));
    String p12 = getOwner(); if (p12 != null) consumer.accept("Owner", PropertyConverter.export(p12));
    // This is the one list-valued property, so it goes through exportListOfNameValue rather than
    // export.
    List<NameValue> p13 = getProperties(); if (!p13.isEmpty()) consumer.accept("Properties", PropertyConverter.exportListOfNameValue(p13));
    boolean p14 = isVisible(); if (p14) consumer.accept("Visible", PropertyConverter.export(p14));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // This is the emit order of exportProperties, and both change together.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "AdapterName", "AdapterSchema", "Comment", "Current", "IntrospectionTimestamp", "LastRefresh", "LastRefreshBy", "ObjectId", "Owner", "Properties", "Visible");
  }
}
