package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModMajorObject kinds share.
 */
public interface OraModMajorObject extends OraMajorObject, BasicModMajorObject, BasicModNamedElement {
  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  /**
   * The object id is a primitive long, so "no id" needs a sentinel rather than null.
   */
  void setObjectId(long objectId);
}
