package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Module kinds share.
 */
public interface OraModule extends OraSourceAware, BasicNamedElement {
  /**
   * The defaults below are the unset values: null, empty, false, 0, and Long.MIN_VALUE for the
   * object id. Export methods of the implementing kinds skip exactly these values, so an element
   * left at its defaults writes no source properties.
   */
  @NotNull Family<? extends OraBody> getBodies();

  @NotNull NamingFamily<? extends OraInnerRoutine> getRoutines();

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
}
