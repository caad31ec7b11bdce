package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSourceAware;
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
 * The mat view of the model (postgres).
 */
public interface PgMatView extends PgLikeStoredTable, PgGPlumBaseSourceAware, BasicView, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.MAT_VIEW;
  }

  @Override
  @Nullable PgSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgMatView> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends PgMatViewColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends PgIndex> getIndices();

  @NotNull NamingIdentifyingFamily<? extends PgRule> getRules();

  @NotNull NamingIdentifyingFamily<? extends PgTrigger> getTriggers();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.RULE, ObjectKind.TRIGGER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getRules(), getTriggers());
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
    return -9223372036854775808L;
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
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isFaceless(); if (p5) consumer.accept("Faceless", PropertyConverter.export(p5));
    boolean p6 = isInvalid(); if (p6) consumer.accept("Invalid", PropertyConverter.export(p6));
    long p7 = getObjectId(); if (p7 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p7));
    String p8 = getOwner(); if (p8 != null) consumer.accept("Owner", PropertyConverter.export(p8));
    int p9 = getSourceTextLength(); if (p9 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p9));
    long p10 = getStateNumber(); if (p10 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p10));
    boolean p11 = isSystem(); if (p11) consumer.accept("System", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Errors", "Faceless", "Invalid", "ObjectId", "Owner", "SourceTextLength", "StateNumber", "System");
  }
}
