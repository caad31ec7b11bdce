/*
 * Describes a modifiable alias type that belongs to an Oracle package, with the schema found by
 * going from the parent package to that package's schema. It has no child families.
 * importProperties fills the name flags, the comment and the data type from a string map, giving
 * each key a fixed fallback when it is missing.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTypedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModAliasType extends OraAliasType, BasicModNamedElement, BasicModTypedElement {
  /**
   * A package containing this type
   */
  @Override
  @NotNull
  default OraModPackage getPackage() {
    // The package is always the parent and is declared non-null, so getSchema can go through it
    // without a null check.
    return getParent();
  }

  @Override
  @NotNull
  OraModPackage getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModAliasType> getParentFamily();

  @Override
  @NotNull
  default OraModSchema getSchema() {
    return getPackage().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> p) {
    // All keys are read first and then every setter is called. A missing key therefore resets its
    // field instead of leaving it as it was: a map with only "Name" still sets the comment to
    // null, the three flags to false and the data type to NO_DATA_TYPE.
    final String name = p.get("Name");
    final String nameSurrogate = p.get("NameSurrogate");
    final String nameScripted = p.get("NameScripted");
    final String nameQuoted = p.get("NameQuoted");
    final String comment = p.get("Comment");
    final String dataType = p.get("DataType");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
