package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.properties.OraMatViewRefreshMethod;
import com.intellij.database.model.properties.OraMatViewRefreshMode;
import com.intellij.database.model.properties.OraTableType;
import com.intellij.database.model.properties.SourceError;
import com.intellij.database.model.properties.TableOrganization;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the MajorObject kinds share.
 */
public interface OraMajorObject extends BasicMajorObject {
  default boolean isBelongsToColumn() {
    return false;
  }

  default int getCacheSize() {
    return 0;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default boolean isCycled() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default boolean isOrdered() {
    return false;
  }

  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }

  default @NotNull List<String> getClusterColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getClusterName() {
    return null;
  }

  default @Nullable String getMasterTableName() {
    return null;
  }

  default @NotNull TableOrganization getOrganization() {
    return TableOrganization.DEFAULT;
  }

  default @Nullable String getRowTypeObjectName() {
    return null;
  }

  default @Nullable String getRowTypeSchemaName() {
    return null;
  }

  default boolean isSystem() {
    return false;
  }

  default @NotNull OraTableType getTableType() {
    return OraTableType.BASIC;
  }

  default @Nullable String getTablespaceName() {
    return null;
  }

  default boolean isTemporary() {
    return false;
  }

  default boolean isTemporaryPreserve() {
    return false;
  }

  default @NotNull Set<Long> getDependsOnIds() {
    return Collections.emptySet();
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  default boolean isInvalid() {
    return false;
  }

  default boolean isModifiable() {
    return false;
  }

  default boolean isObfuscated() {
    return false;
  }

  default boolean isPrebuilt() {
    return false;
  }

  default @NotNull OraMatViewRefreshMethod getRefreshMethod() {
    return OraMatViewRefreshMethod.REFRESH_NEVER;
  }

  default @NotNull OraMatViewRefreshMode getRefreshMode() {
    return OraMatViewRefreshMode.REFRESH_NEVER;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default boolean isDeterministic() {
    return false;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  default @NotNull ObjectKind getTargetObjectKind() {
    return ObjectKind.NONE;
  }

  default @Nullable String getTargetObjectName() {
    return null;
  }

  default @Nullable String getTargetSchemaName() {
    return null;
  }
}
