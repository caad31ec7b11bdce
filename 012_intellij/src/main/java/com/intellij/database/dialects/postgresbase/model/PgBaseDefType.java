package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PgDataTypeSubKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the DefType kinds share.
 */
public interface PgBaseDefType extends PgBaseCatalogObject, BasicMajorObject {
  @Override
  @Nullable PgBaseSchema getParent();

  /**
   * The schema is the parent itself; it is null when the type has no parent.
   */
  @Override
  default @Nullable PgBaseSchema getSchema() {
    return getParent();
  }

  @NotNull PositioningNamingFamily<? extends PgBaseDefTypeAttribute> getAttributes();

  /**
   * These defaults describe a type with no sub-kind, no definition, no default expression and no
   * not-null rule.
   */
  default @NotNull PgDataTypeSubKind getSubKind() {
    return PgDataTypeSubKind.NONE;
  }

  default @Nullable String getDefinition() {
    return null;
  }

  default @Nullable String getDefaultExpression() {
    return null;
  }

  default boolean isNotNull() {
    return false;
  }
}
