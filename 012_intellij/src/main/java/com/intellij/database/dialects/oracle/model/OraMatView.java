package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.OraMatViewRefreshMethod;
import com.intellij.database.model.properties.OraMatViewRefreshMode;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mat view of the model (oracle).
 */
public interface OraMatView extends OraMajorObject, OraLikeTable, OraStoredSchemaObject, OraSourceAware, BasicView, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.MAT_VIEW;
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraMatView> getParentFamily() {
    return null;
  }

  /**
   * The parent already is the schema, so unlike the column, key and index kinds no cast is
   * involved.
   */
  @Override
  default @Nullable OraSchema getSchema() {
    return getParent();
  }

  /**
   * Narrows the OraLikeTable families to mat view columns and triggers.
   */
  @NotNull PositioningNamingFamily<? extends OraMatViewColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends OraMatViewTrigger> getTriggers();

  /**
   * Kept position by position in step with getFamilies: COLUMN pairs with getColumns, TRIGGER with
   * getTriggers.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.TRIGGER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getTriggers());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @NotNull Set<Long> getDependsOnIds() {
    return Collections.emptySet();
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  /**
   * Defaults to false and is exported only when true.
   */
  default boolean isInvalid() {
    return false;
  }

  default boolean isModifiable() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default boolean isObfuscated() {
    return false;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default boolean isPrebuilt() {
    return false;
  }

  /**
   * REFRESH_NEVER is the default for both refresh method and refresh mode. exportProperties treats
   * it as unset.
   */
  default @NotNull OraMatViewRefreshMethod getRefreshMethod() {
    return OraMatViewRefreshMethod.REFRESH_NEVER;
  }

  default @NotNull OraMatViewRefreshMode getRefreshMode() {
    return OraMatViewRefreshMode.REFRESH_NEVER;
  }

  default @Nullable String getRowTypeObjectName() {
    return null;
  }

  default @Nullable String getRowTypeSchemaName() {
    return null;
  }

  /**
   * 0 means no known length and is not exported.
   */
  default int getSourceTextLength() {
    return 0;
  }

  default boolean isSystem() {
    return false;
  }

  default @Nullable String getTablespaceName() {
    return null;
  }


  /**
   * Writes only values that differ from their defaults. Null, false, empty, 0, Long.MIN_VALUE,
   * NO_NAME and REFRESH_NEVER are all left out.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    // DependsOnIds is written only when the set is non-empty.
    Set<Long> p6 = getDependsOnIds(); if (!p6.isEmpty()) consumer.accept("DependsOnIds", PropertyConverter.exportSetOfLong(p6));
    boolean p7 = isInvalid(); if (p7) consumer.accept("Invalid", PropertyConverter.export(p7));
    boolean p8 = isModifiable(); if (p8) consumer.accept("Modifiable", PropertyConverter.export(p8));
    Date p9 = getModifiedTimestamp(); if (p9 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p9));
    boolean p10 = isObfuscated(); if (p10) consumer.accept("Obfuscated", PropertyConverter.export(p10));
    long p11 = getObjectId(); if (p11 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p11));
    boolean p12 = isPrebuilt(); if (p12) consumer.accept("Prebuilt", PropertyConverter.export(p12));
    // The null check covers overrides that return null despite @NotNull. Both null and
    // REFRESH_NEVER are skipped, compared by reference.
    OraMatViewRefreshMethod p13 = getRefreshMethod(); if (p13 != null && p13 != OraMatViewRefreshMethod.REFRESH_NEVER) consumer.accept("RefreshMethod", PropertyConverter.export(p13));
    OraMatViewRefreshMode p14 = getRefreshMode(); if (p14 != null && p14 != OraMatViewRefreshMode.REFRESH_NEVER) consumer.accept("RefreshMode", PropertyConverter.export(p14));
    String p15 = getRowTypeObjectName(); if (p15 != null) consumer.accept("RowTypeObjectName", PropertyConverter.export(p15));
    String p16 = getRowTypeSchemaName(); if (p16 != null) consumer.accept("RowTypeSchemaName", PropertyConverter.export(p16));
    int p17 = getSourceTextLength(); if (p17 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p17));
    boolean p18 = isSystem(); if (p18) consumer.accept("System", PropertyConverter.export(p18));
    String p19 = getTablespaceName(); if (p19 != null) consumer.accept("TablespaceName", PropertyConverter.export(p19));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "DependsOnIds", "Errors", "Invalid", "Modifiable", "ModifiedTimestamp", "Obfuscated", "ObjectId", "Prebuilt", "RefreshMethod", "RefreshMode", "RowTypeObjectName", "RowTypeSchemaName", "SourceTextLength", "System", "TablespaceName");
  }
}
