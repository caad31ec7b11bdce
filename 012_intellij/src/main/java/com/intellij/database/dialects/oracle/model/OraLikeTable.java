package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface OraLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  /**
   * Subtypes narrow these family types, as OraMatView does with its own column and trigger kinds.
   */
  @NotNull PositioningNamingFamily<? extends OraLikeColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends OraTrigger> getTriggers();

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE stands for an absent object id.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  /**
   * The row type object name and schema name are each null when absent.
   */
  default @Nullable String getRowTypeObjectName() {
    return null;
  }

  default @Nullable String getRowTypeSchemaName() {
    return null;
  }

  default boolean isSystem() {
    return false;
  }
}
