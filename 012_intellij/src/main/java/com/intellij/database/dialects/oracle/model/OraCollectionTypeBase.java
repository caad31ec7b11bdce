package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.properties.OraCollectionTypeKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the CollectionTypeBase kinds share.
 */
public interface OraCollectionTypeBase extends BasicNamedElement {
  /**
   * These defaults match the values that OraCollectionType's exportProperties skips: null,
   * NO_DATA_TYPE and 0.
   */
  default @Nullable String getComment() {
    return null;
  }

  default @NotNull DataType getElementType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  default @Nullable OraCollectionTypeKind getTypeKind() {
    return null;
  }

  default int getUpperBound() {
    return 0;
  }
}
