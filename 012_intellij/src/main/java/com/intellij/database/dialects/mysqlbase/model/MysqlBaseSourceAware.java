/*
 * Gives objects that carry source text a default source-text length of zero.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicSourceAware;

public interface MysqlBaseSourceAware extends BasicSourceAware {
  @Override
  default int getSourceTextLength() {
    return 0;
  }
}
