package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeSchema kinds share.
 */
public interface PgBaseModLikeSchema extends PgBaseLikeSchema, BasicModIdentifiedElement, BasicModNamedElement, BasicModSchema {
  /**
   * These setters match the Like-schema getters; each getter must be overridden too, because the
   * defaults ignore what is set.
   */
  void setFaceless(boolean faceless);

  void setIntrospectionStateNumber(long introspectionStateNumber);

  void setOwner(@Nullable String owner);

  void setStateNumber(long stateNumber);
}
