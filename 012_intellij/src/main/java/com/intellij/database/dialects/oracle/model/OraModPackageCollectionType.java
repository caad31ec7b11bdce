/*
 * Declares the mutable model view of a collection type defined inside a package and held in that
 * package's naming family of collection types. getPackage returns the parent, and getSchema goes
 * one step further, through the package. The type has no child families. importProperties sets its
 * name and name flags, comment, element type, upper bound and kind from a string map, with a
 * default for each absent key.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.OraCollectionTypeKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModPackageCollectionType extends OraPackageCollectionType, OraModCollectionTypeBase {
  @Override
  @NotNull
  ModNamingFamily<? extends OraModPackageCollectionType> getParentFamily();

  @Override
  @NotNull
  OraModPackage getParent();

  @Override
  @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
  @NotNull
  default OraModPackage getPackage() {
    // The parent of a package-level collection type is always a package.
    return getParent();
  }

  @Override
  @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
  @NotNull
  default OraModSchema getSchema() {
    final OraModPackage _package_ = getPackage();
    // The schema is derived through the package rather than stored, so the two cannot disagree.
    return _package_.getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setElementType(@NotNull DataType elementType);

  @Override
  void setUpperBound(int upperBound);

  @Override
  void setTypeKind(@Nullable OraCollectionTypeKind typeKind);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String elementType = _properties.get("ElementType");
    final String upperBound = _properties.get("UpperBound");
    final String typeKind = _properties.get("TypeKind");
    // No ObjectId key is read here, unlike the package import; an absent name falls back to
    // ModelConsts.NO_NAME and absent flags to false.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // The element type setter requires a non-null value, so a missing ElementType becomes
    // ModelConsts.NO_DATA_TYPE instead of null.
    setElementType(elementType != null ? PropertyConverter.importDataType(elementType) : ModelConsts.NO_DATA_TYPE);
    // A missing UpperBound becomes 0.
    setUpperBound(upperBound != null ? PropertyConverter.importInt(upperBound) : 0);
    // A missing TypeKind passes null, which the @Nullable setter accepts.
    setTypeKind(typeKind != null ? PropertyConverter.importOraCollectionTypeKind(typeKind) : null);
  }
}
