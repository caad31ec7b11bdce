package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTypedElement;

import org.jetbrains.annotations.Nullable;

/**
 * What the DefTypeAttribute kinds share.
 */
public interface PgBaseDefTypeAttribute extends BasicMinorObject, BasicTypedElement, BasicArrangedElement, BasicNamedElement, BasicLeaf {
  @Override
  @Nullable PgBaseDefType getParent();

  default @Nullable PgBaseDefType getDefType() {
    return getParent();
  }

  /**
   * The major object is the owning type, so the attribute is grouped under it.
   */
  @Override
  default @Nullable PgBaseDefType getMajorObject() {
    return getDefType();
  }

  @Override
  default @Nullable PgBaseSchema getSchema() {
    // This is null-safe: an attribute with no type has no schema, and the call does not fail.
    PgBaseDefType defType = getDefType();
    return defType == null ? null : defType.getSchema();
  }
}
