package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.model.properties.OraMatViewRefreshMethod;
import com.intellij.database.model.properties.OraMatViewRefreshMode;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the SourceAware kinds share.
 */
public interface OraSourceAware extends BasicSourceAware {
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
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

  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default boolean isInvalid() {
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

  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable TrigTurn getTurn() {
    return null;
  }

  default boolean isModifiable() {
    return false;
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

  default boolean isPrebuilt() {
    return false;
  }

  default @NotNull OraMatViewRefreshMethod getRefreshMethod() {
    return OraMatViewRefreshMethod.REFRESH_NEVER;
  }

  default @NotNull OraMatViewRefreshMode getRefreshMode() {
    return OraMatViewRefreshMode.REFRESH_NEVER;
  }

  default @Nullable String getTablespaceName() {
    return null;
  }

  default boolean isDeterministic() {
    return false;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }
}
