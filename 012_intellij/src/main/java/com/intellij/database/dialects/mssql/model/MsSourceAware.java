package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSourceAware;

/**
 * What the SourceAware kinds share (views, routines, triggers): their source may be encrypted.
 */
public interface MsSourceAware extends MsSchemaObject, BasicSourceAware, BasicNamedElement, BasicIdentifiedElement {
  boolean isEncrypted();
}
