/*
 * Shared mutable contract for source-carrying objects such as routines and events; it declares
 * only the source length setter.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModSourceAware;

public interface MysqlBaseModSourceAware extends MysqlBaseSourceAware, BasicModSourceAware {
  @Override
  void setSourceTextLength(int sourceTextLength);
}
