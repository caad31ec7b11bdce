package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the DefTypeCheck kinds share.
 */
public interface PgGPlumBaseDefTypeCheck extends BasicMinorObject, BasicIdentifiedElement, BasicNamedElement, BasicLeaf {
  @Override
  @Nullable PgGPlumBaseDefType getParent();

  default @Nullable PgGPlumBaseDefType getDefType() {
    return getParent();
  }

  @Override
  default @Nullable PgGPlumBaseDefType getMajorObject() {
    return getDefType();
  }

  /**
   * The schema is found through the owning type. It is null when the check has no type or the type
   * has no schema.
   */
  @Override
  default @Nullable PgGPlumBaseSchema getSchema() {
    PgGPlumBaseDefType defType = getDefType();
    return defType == null ? null : defType.getSchema();
  }

  /**
   * Null when no predicate is recorded. The state number defaults to 0.
   */
  default @Nullable String getPredicate() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }
}
