/*
 * Declares setters shared by mutable DB2 defined-type-like elements: comment, sub kind, the
 * instantiable, final and function-access flags, the source data type, and the array length with
 * its index type, plus a family of positioned, named attributes.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.Db2DataTypeSubKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModLikeDefType extends Db2LikeDefType, Db2ModLikeModuleElement {


  @NotNull
  @Override
  ModPositioningNamingFamily<? extends Db2ModDefTypeAttribute> getAttributes();

  @Override
  void setComment(@Nullable String comment);

  void setSubKind(@Nullable Db2DataTypeSubKind subKind);

  void setInstantiable(boolean instantiable);

  /**
   * The trailing underscore is needed because final is a Java keyword.
   */
  void setFinal(boolean final_);

  void setWithFunctionAccess(boolean withFunctionAccess);

  void setSourceType(@NotNull DataType sourceType);

  void setArrayLength(int arrayLength);

  void setArrayIndexType(@NotNull DataType arrayIndexType);
}
