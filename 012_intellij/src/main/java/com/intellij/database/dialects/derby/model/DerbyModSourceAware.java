package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface DerbyModSourceAware extends DerbySourceAware, BasicModSourceAware, BasicModNamedElement {
  void setComment(@Nullable String comment);

  /**
   * Setters for the comment, which may be null, and the source text length, an int.
   */
  void setSourceTextLength(int sourceTextLength);
}
