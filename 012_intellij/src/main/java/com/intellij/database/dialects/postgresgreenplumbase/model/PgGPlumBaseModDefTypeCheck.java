package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMinorObject;
import com.intellij.database.model.basic.BasicModNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModDefTypeCheck kinds share.
 */
public interface PgGPlumBaseModDefTypeCheck extends PgGPlumBaseDefTypeCheck, BasicModMinorObject, BasicModIdentifiedElement, BasicModNamedElement {
  @Override
  @NotNull PgGPlumBaseModDefType getParent();

  @Override
  default @NotNull PgGPlumBaseModDefType getDefType() {
    return getParent();
  }

  @Override
  default @NotNull PgGPlumBaseModSchema getSchema() {
    return getDefType().getSchema();
  }

  void setPredicate(@Nullable String predicate);

  void setStateNumber(long stateNumber);
}
