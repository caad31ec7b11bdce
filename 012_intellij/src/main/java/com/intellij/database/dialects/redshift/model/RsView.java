package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view of the model (redshift).
 */
public interface RsView extends RsLikeStoredTable, PgBaseView, BasicView, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.VIEW;
  }

  @Override
  @Nullable RsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsView> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    RsSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends RsViewColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns());
  }

  default boolean isBoundless() {
    return false;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  default boolean isFaceless() {
    return false;
  }

  default boolean isInvalid() {
    return false;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default long getStateNumber() {
    return 0L;
  }

  default boolean isSystem() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isBoundless(); if (p4) consumer.accept("Boundless", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isFaceless(); if (p6) consumer.accept("Faceless", PropertyConverter.export(p6));
    boolean p7 = isInvalid(); if (p7) consumer.accept("Invalid", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    String p9 = getOwner(); if (p9 != null) consumer.accept("Owner", PropertyConverter.export(p9));
    int p10 = getSourceTextLength(); if (p10 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p10));
    long p11 = getStateNumber(); if (p11 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p11));
    boolean p12 = isSystem(); if (p12) consumer.accept("System", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Boundless", "Comment", "Errors", "Faceless", "Invalid", "ObjectId", "Owner", "SourceTextLength", "StateNumber", "System");
  }
}
