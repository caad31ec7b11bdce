/*
 * Mutable Hive source-aware element that only adds a setter for the source text length.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicModSourceAware;

public interface HiveBaseModSourceAware extends HiveBaseSourceAware, BasicModSourceAware {
  @Override
  void setSourceTextLength(int value);
}
