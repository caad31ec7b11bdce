/*
 * Defines the editable form of an attribute of a user-defined type, whose parent is a
 * CassModDefType. getDefType returns the parent, getSchema goes one level further through the
 * parent's own getSchema, and getFamilies is empty because an attribute has no child families.
 * importProperties rebuilds position, the name and its flags, comment and data type from a string
 * map, with a fixed default for each missing key. The private helper uses codes 0 to 3, one for
 * each null check in the default methods.
 */
package com.intellij.database.dialects.cassandra.model;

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

public interface CassModDefTypeAttribute extends CassDefTypeAttribute, CassModLikeColumn {
  @Override
  @NotNull
  default CassModDefType getDefType() {
    // The owning type is the parent itself; code 0 reports a null parent.
    CassModDefType parent = getParent();
    if (parent == null) {
      $$$reportNull$$$0(0);
    }
    return parent;
  }

  @Override
  @NotNull
  CassModDefType getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CassModDefTypeAttribute> getParentFamily();

  @Override
  @NotNull
  default CassModSchema getSchema() {
    // The schema is reached in two steps, attribute to type to schema; a null parent already
    // throws inside getDefType, so this line never calls getSchema on null.
    CassModSchema schema = getDefType().getSchema();
    if (schema == null) {
      $$$reportNull$$$0(1);
    }
    return schema;
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An attribute has no nested families, so the list is empty.
    List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
    if (list == null) {
      $$$reportNull$$$0(2);
    }
    return list;
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // The null-map case uses code 3 because codes 0 to 2 belong to the three getters.
    if (_properties == null) $$$reportNull$$$0(3);
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    // A missing Position gives 0 and a missing DataType gives ModelConsts.NO_DATA_TYPE, the
    // non-null value that @NotNull setDataType requires; unlike an argument, no direction is set.
    setPosition((position != null) ? PropertyConverter.importShort(position) : 0);
    setName((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment((comment != null) ? PropertyConverter.importString(comment) : null);
    setDataType((dataType != null) ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }

  /**
   * Codes 0, 1 and 2 name getDefType, getSchema and getFamilies in an IllegalStateException; code
   * 3 names the _properties parameter of importProperties in an IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int n) {
    String str;
    switch (n) {
      default:
        str = "@NotNull method %s.%s must not return null";
        break;
      case 3:
        str = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    // Only code 3 needs three format arguments: parameter, interface and method.
    Object[] args = new Object[((n == 3) ? 3 : 2)];
    switch (n) {
      default:
        args[0] = "com/intellij/database/dialects/cassandra/model/CassModDefTypeAttribute";
        break;
      case 3:
        args[0] = "_properties";
        break;
    }
    switch (n) {
      default:
        args[1] = "getDefType";
        break;
      case 1:
        args[1] = "getSchema";
        break;
      case 2:
        args[1] = "getFamilies";
        break;
      case 3:
        args[1] = "com/intellij/database/dialects/cassandra/model/CassModDefTypeAttribute";
        break;
    }
    switch (n) {

    case 3: args[2] = "importProperties"; break;
    }
    String str1 = String.format(str, args);
    switch (n) {
      case 3:
        throw new IllegalArgumentException(str1);
    }
    throw new IllegalStateException(str1);
  }
}
