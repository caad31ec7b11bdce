/*
 * Gives Hive objects that carry source text a default source text length of zero.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseSourceAware;

public interface HiveSourceAware extends HiveBaseSourceAware {
  @Override
  default int getSourceTextLength() {
    return 0;
  }
}
