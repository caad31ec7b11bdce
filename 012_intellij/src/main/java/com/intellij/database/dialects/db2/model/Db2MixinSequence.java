package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSequence;

import org.jetbrains.annotations.NotNull;

/**
 * What the MixinSequence kinds share.
 */
public interface Db2MixinSequence extends BasicSequence, BasicNamedElement, BasicIdentifiedElement {
  /**
   * Sequence properties every DB2 sequence kind exposes on top of what BasicSequence already
   * declares.
   */
  int getCacheSize();

  @NotNull DataType getDataType();

  boolean isCycling();

  boolean isOrdered();
}
