/*
 * Defines the editable form of a routine argument, a leaf element whose parent is a routine and
 * whose parent family is a ModPositioningNamingFamily. getRoutine returns the parent, and
 * getFamilies reports no child families. importProperties rebuilds position, name and its flags,
 * comment, data type and direction from a string map, giving each missing key a fixed default. A
 * private helper throws IllegalArgumentException for a null map and IllegalStateException for a
 * null return.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModArgument extends CassArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  @Override
  @NotNull
  default CassModRoutine getRoutine() {
    // The routine is the parent itself; code 0 reports a null parent as a broken return of
    // getRoutine.
    CassModRoutine parent = getParent();
    if (parent == null) {
      $$$reportNull$$$0(0);
    }
    return parent;
  }

  @Override
  @NotNull
  CassModRoutine getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CassModArgument> getParentFamily();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An argument has no nested families, so the list is empty and a walk down the element tree
    // stops here.
    List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
    if (list == null) {
      $$$reportNull$$$0(1);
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
  void setArgumentDirection(@NotNull DasArgument.Direction direction);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A null map fails fast through code 2 before any lookup.
    if (_properties == null) $$$reportNull$$$0(2);
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String argumentDirection = _properties.get("ArgumentDirection");
    // A missing Position becomes the short 0; for a map with Position="2" and no DataType, the
    // position comes from importShort("2") and the data type is ModelConsts.NO_DATA_TYPE.
    setPosition((position != null) ? PropertyConverter.importShort(position) : 0);
    setName((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment((comment != null) ? PropertyConverter.importString(comment) : null);
    setDataType((dataType != null) ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    // Every setter is called with a value or a fixed default, so no field set by this import keeps
    // its earlier value.
    setArgumentDirection((argumentDirection != null) ? PropertyConverter.importDasArgumentDirection(argumentDirection) : DasArgument.Direction.IN);
  }

  /**
   * Codes 0 (getRoutine) and 1 (getFamilies) describe a null return and end in
   * IllegalStateException; code 2 names the _properties parameter of importProperties and ends in
   * IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int n) {
    String str;
    switch (n) {
      default:
        str = "@NotNull method %s.%s must not return null";
        break;
      case 2:
        str = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    // The parameter message needs three format arguments and the return message two.
    Object[] args = new Object[((n == 2) ? 3 : 2)];
    switch (n) {
      default:
        args[0] = "com/intellij/database/dialects/cassandra/model/CassModArgument";
        break;
      case 2:
        args[0] = "_properties";
        break;
    }
    switch (n) {
      default:
        args[1] = "getRoutine";
        break;
      case 1:
        args[1] = "getFamilies";
        break;
      case 2:
        args[1] = "com/intellij/database/dialects/cassandra/model/CassModArgument";
        break;
    }
    switch (n) {
      case 2:
        args[2] = "importProperties";
        break;
    }
    String str1 = String.format(str, args);
    switch (n) {
      case 2:
        throw new IllegalArgumentException(str1);
    }
    throw new IllegalStateException(str1);
  }
}
