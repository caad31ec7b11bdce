package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.properties.OraCollectionTypeKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModCollectionTypeBase kinds share.
 */
public interface OraModCollectionTypeBase extends OraCollectionTypeBase, BasicModNamedElement {
  void setComment(@Nullable String comment);

  /**
   * Element type must not be null; use ModelConsts.NO_DATA_TYPE when it is unknown.
   */
  void setElementType(@NotNull DataType elementType);

  void setTypeKind(@Nullable OraCollectionTypeKind typeKind);

  void setUpperBound(int upperBound);
}
