/*
 * Sets out the common schema contract, whose table family holds VertLikeTable elements. Comment
 * and introspection timestamp default to null, and a schema counts as neither current nor visible
 * unless an implementation overrides this.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertLikeSchema extends BasicSchema, BasicIdentifiedElement, BasicNamedElement {
  /**
   * Must never be null; an empty schema returns an empty family.
   */
  @NotNull
  NamingIdentifyingFamily<? extends VertLikeTable> getTables();

  @Override
  @Nullable
  default String getComment() {return null;}

  @Nullable
  @Override
  default Date getIntrospectionTimestamp() {return null;}

  @Override
  default boolean isCurrent() {return false;}

  @Override
  default boolean isVisible() {return false;}
}
