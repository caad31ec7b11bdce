package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * What the SchemaObject kinds share.
 */
public interface MsSchemaObject extends BasicSchemaObject, BasicNamedElement, BasicIdentifiedElement {
  @Nullable Date getCreatedTimestamp();

  @Nullable Date getModifiedTimestamp();
}
