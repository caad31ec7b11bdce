package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * What the MajorObject kinds share.
 */
public interface OraMajorObject extends BasicMajorObject, BasicNamedElement {
  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE stands for an absent id. Subtype exports skip this value.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }
}
