package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface HsqlModSourceAware extends HsqlSourceAware, BasicModSourceAware, BasicModNamedElement {
  void setComment(@Nullable String comment);

  /**
   * Zero is the length routine export omits, so it reads as no recorded length.
   */
  void setSourceTextLength(int sourceTextLength);
}
