/*
 * Defines a mutable check constraint. Its parent table and parent family are non-null, and its
 * schema is read through the table. importProperties is the inverse of the read-side exporters: it
 * reads each key from a string map, converts it with PropertyConverter and calls the setters.
 * Every key that is missing resets its field to the default that export omits.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModCheck extends VertCheck, VertModConstraint, BasicModCheck {
  @NotNull
  @Override
  default VertModTable getTable() {
    // The parent of a check is its table, which must be non-null.
    return getParent();
  }

  @Override
  @NotNull
  VertModTable getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends VertModCheck> getParentFamily();

  @NotNull
  @Override
  default VertModSchema getSchema() {
    // Because getTable is non-null, no null check is needed here, unlike in the read-only models.
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A check has no child families.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String @NotNull ... colNames) {
    // The varargs form wraps the array in a fixed-size list and passes it to the list setter.
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setPredicate(@Nullable String predicate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All keys are read before any setter runs; keys not named here are ignored.
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String predicate = _properties.get("Predicate");
    // Each absent key is reset, not left as it was. For example, a map holding only Name gives
    // object id Long.MIN_VALUE, false flags, a null comment, empty columns and a null predicate.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setPredicate(predicate != null ? PropertyConverter.importString(predicate) : null);
  }
}
