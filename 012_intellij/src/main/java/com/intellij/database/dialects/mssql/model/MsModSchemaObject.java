package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSchemaObject kinds share.
 */
public interface MsModSchemaObject extends MsSchemaObject, BasicModSchemaObject, BasicModNamedElement, BasicModIdentifiedElement {
  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  /**
   * Long.MIN_VALUE is what the exports treat as no object id, so setting it drops ObjectId from
   * the output.
   */
  void setObjectId(long objectId);
}
