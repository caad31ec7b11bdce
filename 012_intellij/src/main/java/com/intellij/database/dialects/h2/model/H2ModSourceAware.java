package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface H2ModSourceAware extends H2SourceAware, BasicModSourceAware, BasicModNamedElement {
  void setComment(@Nullable String comment);

  /**
   * 0 is the unset value. Views and triggers leave SourceTextLength out of export when it is 0.
   */
  void setSourceTextLength(int sourceTextLength);
}
