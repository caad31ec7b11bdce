/*
 * Declares the mutable model view of a variable declared in a package and held in that package's
 * positioning naming family of variables, so each variable carries a short position. It has no
 * child families and resolves its schema through the parent package. importProperties sets the
 * position, name and name flags, comment and data type from a string map, with a default for each
 * absent key.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModPackageVariable extends OraPackageVariable, OraModVariable {
  @Override
  @NotNull
  ModPositioningNamingFamily<? extends OraModPackageVariable> getParentFamily();

  @Override
  @NotNull
  OraModPackage getParent();

  @Override
  @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
  @NotNull
  default OraModPackage getPackage() {
    // A package variable's parent is always its package.
    return getParent();
  }

  @Override
  @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
  @NotNull
  default OraModSchema getSchema() {
    final OraModPackage _package_ = getPackage();
    // The schema is reached through the package rather than stored on the variable.
    return _package_.getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * The position is the variable's place within the positioning family, held as a short.
   */
  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Only these seven keys are read; any other entries in the map are ignored.
    final String position = _properties.get("Position");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String dataType = _properties.get("DataType");
    // importShort yields a short, and the absent-key default is cast to (short)0 so both branches
    // of the conditional have the same type.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // setDataType rejects null, so a missing DataType becomes ModelConsts.NO_DATA_TYPE.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
