package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeTable kinds share.
 */
public interface OraModLikeTable extends OraLikeTable, BasicModTableOrView, BasicModMajorObject, BasicModNamedElement {
  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);

  void setRowTypeObjectName(@Nullable String rowTypeObjectName);

  void setRowTypeSchemaName(@Nullable String rowTypeSchemaName);

  void setSystem(boolean system);
}
