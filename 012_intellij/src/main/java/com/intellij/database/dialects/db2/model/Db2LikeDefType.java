/*
 * Gives DB2 user-defined types their attributes in a positioned family, plus defaults for subkind,
 * instantiable, final, function access, source type and array settings. The defaults are null,
 * false, zero or the NO_DATA_TYPE constant.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicUserDefinedType;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.Db2DataTypeSubKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2LikeDefType extends BasicUserDefinedType, Db2LikeModuleElement {
  /**
   * Each implementation must supply this; no default is given.
   */
  @NotNull PositioningNamingFamily<@NotNull ? extends Db2DefTypeAttribute> getAttributes();

  @Override
  default @Nullable String getComment() { return null; }

  /**
   * Returns type's subType.
   */
  default @Nullable Db2DataTypeSubKind getSubKind() { return null; }

  default boolean isInstantiable() { return false; }

  default boolean isFinal() { return false; }

  default boolean isWithFunctionAccess() { return false; }

  /**
   * Returns the NO_DATA_TYPE constant rather than null, so callers get a non-null value without a
   * source type.
   */
  default @NotNull DataType getSourceType() { return ModelConsts.NO_DATA_TYPE; }

  default int getArrayLength() { return 0; }

  default @NotNull DataType getArrayIndexType() { return ModelConsts.NO_DATA_TYPE; }
}
