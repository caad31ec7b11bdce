/*
 * Mutable scheduled event in a schema of the MySQL-family model. Its parent is the schema, so
 * getSchema returns getParent. It is source-aware and takes a source text length, and it adds
 * setters for definer, the interval, starts and ends strings, the preserve flag, status and last
 * execution time.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.MysqlEventStatus;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModEvent extends MysqlBaseEvent, MysqlBaseModSourceAware, BasicModNamedElement {
  @Override
  @NotNull MysqlBaseModSchema getParent();

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModEvent> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  void setDefiner(@Nullable String definer);

  void setInterval(@Nullable String interval);

  /**
   * Start and end are kept as plain strings, unlike lastExecuted, which is a Date.
   */
  void setStarts(@Nullable String starts);

  void setEnds(@Nullable String ends);

  void setPreserve(boolean preserve);

  void setStatus(@Nullable MysqlEventStatus status);

  void setLastExecuted(@Nullable Date lastExecuted);
}
