/*
 * Describes a writable attribute of a user-defined type, with setters for its position, comment
 * and data type. The schema is reached through the owning type.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTypedElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModDefTypeAttribute extends PgBaseDefTypeAttribute, BasicModTypedElement, BasicModArrangedElement, BasicModNamedElement {
  @NotNull @Override PgBaseModDefType getParent();
  @NotNull @Override ModPositioningNamingFamily<? extends PgBaseModDefTypeAttribute> getParentFamily();

  /**
   * The position is a short, so values above 32767 cannot be stored.
   */
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @NotNull
  @Override
  default PgBaseModDefType getDefType() {
    return getParent();
  }

  /**
   * Resolves the schema in two hops: from the attribute to its def type (the parent), then to that
   * type's schema. It therefore depends on the parent chain being set.
   */
  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getDefType().getSchema();
  }
}
