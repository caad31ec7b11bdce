/*
 * Declares the editable contract shared by Vertica schema-like elements. It provides a tables
 * family narrowed to editable Vertica table-like elements, plus setters for comment, introspection
 * timestamp and the current and visible flags.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModLikeSchema extends VertLikeSchema, BasicModSchema, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * Narrows the return type so callers reading or adding tables get VertModLikeTable elements
   * without casting.
   */
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModLikeTable> getTables();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);
}
