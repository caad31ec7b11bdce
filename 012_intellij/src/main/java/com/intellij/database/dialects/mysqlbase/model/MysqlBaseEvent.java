/*
 * Models a scheduled event owned by a schema; implementers supply getParent, and getSchema
 * forwards to it. Every other default reports absence: null for definer, interval, start, end,
 * status, last run time and comment, a source length of 0 and a false preserve flag, with kind
 * fixed to SCHEDULED_EVENT.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.MysqlEventStatus;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseEvent extends BasicMajorObject, MysqlBaseSourceAware, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEDULED_EVENT;
  }

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseSchema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseEvent> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable String getDefiner() {
    return null;
  }

  /**
   * Interval, start and end come back as plain strings rather than parsed times.
   */
  default @Nullable String getInterval() {
    return null;
  }

  default @Nullable String getStarts() {
    return null;
  }

  default @Nullable String getEnds() {
    return null;
  }

  default boolean isPreserve() {
    return false;
  }

  default @Nullable MysqlEventStatus getStatus() {
    return null;
  }

  /**
   * Last run time is the only value here typed as a Date; it is null on the default.
   */
  default @Nullable Date getLastExecuted() {
    return null;
  }
}
