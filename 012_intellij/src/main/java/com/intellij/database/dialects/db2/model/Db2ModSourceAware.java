package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface Db2ModSourceAware extends Db2SourceAware, BasicModSourceAware, BasicModNamedElement {
  /**
   * Setters shared by every DB2 object that carries source text.
   */
  void setComment(@Nullable String comment);

  void setSourceTextLength(int sourceTextLength);
}
