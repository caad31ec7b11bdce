/*
 * Defines the editable form of an aggregate element whose parent is a schema and whose one child
 * family is its argument family. getSchema returns the parent, and getFamilies wraps the argument
 * family in a one-element list. importProperties rebuilds ten fields from a string map and calls
 * every setter even when the key is missing, so each field is overwritten with the given value or
 * a fixed default. Null-contract breaks in these default methods go through one private helper
 * that formats a message and throws.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModAggregate extends CassAggregate, CassModRoutine, BasicModIdentifiedElement {
  @Override
  @NotNull
  default CassModSchema getSchema() {
    // The schema is the parent object itself; a null parent is reported through code 0 as a broken
    // @NotNull return of getSchema.
    CassModSchema parent = getParent();
    if (parent == null) {
      $$$reportNull$$$0(0);
    }
    return parent;
  }

  @Override
  @NotNull
  CassModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends CassModAggregate> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CassModArgument> getArguments();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The list holds exactly one entry, the argument family, so a walk over an aggregate's child
    // families visits only its arguments.
    List<? extends ModFamily<? extends BasicModElement>> list = Collections.singletonList(getArguments());
    if (list == null) {
      $$$reportNull$$$0(1);
    }
    return list;
  }

  @Override
  void setComment(@Nullable String comment);

  /**
   * Setters for the aggregate-only properties; importProperties passes null to the nullable ones
   * when their key is missing.
   */
  void setFinalFunc(@Nullable String finalFunc);

  void setStateFunc(@Nullable String stateFunc);

  void setStateType(@NotNull DataType stateType);

  void setInitCond(@Nullable String initCond);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A null map is rejected through code 2 with IllegalArgumentException before any key is read.
    if (_properties == null) $$$reportNull$$$0(2);
    // All keys are read first; a missing key and a key mapped to null both give null here and
    // select the default below.
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String finalFunc = _properties.get("FinalFunc");
    String stateFunc = _properties.get("StateFunc");
    String stateType = _properties.get("StateType");
    String initCond = _properties.get("InitCond");
    // A missing ObjectId becomes Long.MIN_VALUE and missing name flags become false; for a map
    // holding only Name="a" the result is id Long.MIN_VALUE, the name from importString("a"),
    // three false flags and null comment, functions and init condition.
    setObjectId((objectId != null) ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment((comment != null) ? PropertyConverter.importString(comment) : null);
    setFinalFunc((finalFunc != null) ? PropertyConverter.importString(finalFunc) : null);
    setStateFunc((stateFunc != null) ? PropertyConverter.importString(stateFunc) : null);
    // StateType is the one aggregate field with a non-null fallback, ModelConsts.NO_DATA_TYPE,
    // which matches the @NotNull parameter of setStateType.
    setStateType((stateType != null) ? PropertyConverter.importDataType(stateType) : ModelConsts.NO_DATA_TYPE);
    setInitCond((initCond != null) ? PropertyConverter.importString(initCond) : null);
  }

  /**
   * Turns a code into an exception: 0 and 1 mean getSchema or getFamilies returned null and give
   * IllegalStateException, 2 means the _properties argument of importProperties was null and gives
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
    // The array size follows the chosen format: the parameter message has three %s slots, the
    // return message two.
    Object[] args = new Object[((n == 2) ? 3 : 2)];
    switch (n) {
      default:
        args[0] = "com/intellij/database/dialects/cassandra/model/CassModAggregate";
        break;
      case 2:
        args[0] = "_properties";
        break;
    }
    switch (n) {
      default:
        args[1] = "getSchema";
        break;
      case 1:
        args[1] = "getFamilies";
        break;
      case 2:
        args[1] = "com/intellij/database/dialects/cassandra/model/CassModAggregate";
        break;
    }
    switch (n) {
      case 2:
        args[2] = "importProperties";
        break;
    }
    String str1 = String.format(str, args);
    // Only code 2 throws here; every other code falls through to IllegalStateException.
    switch (n) {
      case 2:
        throw new IllegalArgumentException(str1);
    }
    throw new IllegalStateException(str1);
  }
}
