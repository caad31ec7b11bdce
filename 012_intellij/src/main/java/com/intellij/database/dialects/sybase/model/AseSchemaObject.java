package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

/**
 * What the SchemaObject kinds share (tables, views, functions, procedure groups, triggers): the state number the
 * server counts their changes with.
 */
public interface AseSchemaObject extends BasicSchemaObject, BasicNamedElement, BasicIdentifiedElement {
  /**
   * This interface gives no default. Tables and functions return -1 for unset and skip it on
   * export.
   */
  int getStateNumber();
}
