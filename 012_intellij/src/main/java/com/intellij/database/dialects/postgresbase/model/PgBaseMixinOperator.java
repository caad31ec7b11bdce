package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicMajorObject;

import org.jetbrains.annotations.NotNull;

/**
 * What the MixinOperator kinds share.
 */
public interface PgBaseMixinOperator extends BasicMajorObject {
  /**
   * Kinds that keep no result type return the shared no-data-type value, never null.
   */
  default @NotNull DataType getResultType() {
    return ModelConsts.NO_DATA_TYPE;
  }
}
