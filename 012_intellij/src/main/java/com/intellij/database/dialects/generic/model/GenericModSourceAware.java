package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface GenericModSourceAware extends GenericSourceAware, BasicModSourceAware {
  /**
   * Setters for the two GenericSourceAware values, whose defaults are a null comment and a length
   * of zero.
   */
  void setComment(@Nullable String comment);

  void setSourceTextLength(int sourceTextLength);
}
