package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicNamedElement;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeIndex kinds share.
 */
public interface OraLikeIndex extends BasicIndex, BasicNamedElement {
  default boolean isBitmap() {
    return false;
  }

  default boolean isClustering() {
    return false;
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default boolean isFunctionBased() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE stands for an absent id, which keeps 0 usable as an ordinary value.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  /**
   * A set, so duplicate names collapse. An empty set means none, and it is not exported.
   */
  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  default @Nullable String getTablespaceName() {
    return null;
  }

  default boolean isUnique() {
    return false;
  }
}
