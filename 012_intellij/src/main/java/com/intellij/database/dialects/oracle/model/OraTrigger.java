package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.properties.SourceError;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Trigger kinds share.
 */
public interface OraTrigger extends OraSourceAware, BasicTrigger, BasicNamedElement {
  /**
   * Defaults shared by table and view triggers. Each is the value their exportProperties methods
   * treat as unset: empty, null, false, zero or Long.MIN_VALUE.
   */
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

  /**
   * Long.MIN_VALUE rather than zero marks an unknown id.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable TrigTurn getTurn() {
    return null;
  }
}
