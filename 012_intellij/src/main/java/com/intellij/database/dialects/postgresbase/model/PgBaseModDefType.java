/*
 * Describes a writable user-defined type in a schema, with a family of attributes beneath it. It
 * narrows the accessors to writable types and adds setters for the sub-kind, definition text,
 * default expression and not-null flag. The schema is taken from the parent.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgDataTypeSubKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModDefType extends PgBaseDefType, PgBaseModCatalogObject, BasicModNamedElement {
  @NotNull @Override PgBaseModSchema getParent();
  @NotNull @Override ModNamingIdentifyingFamily<? extends PgBaseModDefType> getParentFamily();
  @NotNull @Override ModPositioningNamingFamily<? extends PgBaseModDefTypeAttribute> getAttributes();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  void setSubKind(@NotNull PgDataTypeSubKind subKind);

  void setDefinition(@Nullable String definition);

  void setDefaultExpression(@Nullable String defaultExpression);

  void setNotNull(boolean notNull);

  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getParent();
  }
}
