package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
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
 * What the LikeTable kinds share.
 */
public interface OraLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  default @NotNull List<String> getClusterColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getClusterName() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @Nullable String getMasterTableName() {
    return null;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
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

  default int getSourceTextLength() {
    return 0;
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
}
