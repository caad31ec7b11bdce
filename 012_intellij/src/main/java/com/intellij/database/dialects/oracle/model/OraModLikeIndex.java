package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeIndex kinds share.
 */
public interface OraModLikeIndex extends OraLikeIndex, BasicModIndex, BasicModNamedElement {
  void setBitmap(boolean bitmap);

  void setClustering(boolean clustering);

  /**
   * Column names are an ordered list. The reversed columns are a separate set, so order and
   * reversal are stored apart.
   */
  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setFunctionBased(boolean functionBased);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);

  /**
   * Must not be null; an empty set means no reversed columns.
   */
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  void setTablespaceName(@Nullable String tablespaceName);

  void setUnique(boolean unique);
}
