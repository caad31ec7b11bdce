/*
 * Adds a setter for the source text length to the Hive source-aware contract.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModSourceAware;

public interface HiveModSourceAware extends HiveSourceAware, HiveBaseModSourceAware {
  
  @Override
  void setSourceTextLength(int value);
}
