package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeSchema kinds share.
 */
public interface ExaLikeSchema extends BasicSchema, BasicNamedElement {
  /**
   * Each schema kind supplies its own family of tables.
   */
  @NotNull NamingIdentifyingFamily<? extends ExaLikeTable> getTables();

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE means no id is known.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable String getOwner() {
    return null;
  }

  /**
   * False by default: a schema counts as visible only when an implementation says so.
   */
  default boolean isVisible() {
    return false;
  }
}
