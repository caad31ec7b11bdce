/*
 * Models a database node that can be changed in place: it sits under a root element, owns four
 * child families, and loads its own properties from a string map. getRoot and getParent return the
 * same object. importProperties reads eight fixed keys in order. Each value that is present is
 * converted through PropertyConverter, and each key that is absent resets its setter to a fixed
 * default.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMateDatabase;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModDatabase extends VertDatabase, BasicModMateDatabase, BasicModIdentifiedElement, BasicModNamedElement {

  /**
   * @return The root of the model this database belongs to.
   */
  @Override
  @NotNull
  default VertModRoot getRoot() {
    // The database's parent is the root, so implementers only supply getParent and this method
    // reuses it.
    return getParent();
  }

  @Override
  @NotNull
  VertModRoot getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModDatabase> getParentFamily();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModSchema> getSchemas();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModHSchema> getHSchemas();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModUser> getUsers();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModRole> getRoles();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Builds a new fixed-size list on each call, with schemas, HSchemas, users and roles in that
    // order; a new child family is missing from the result unless it is added here.
    return Arrays.asList(getSchemas(), getHSchemas(), getUsers(), getRoles());
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setVisible(boolean value);

  @Override
  void setCurrent(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // An absent key overwrites the current value with a default instead of keeping it, so
    // importing a map holding only Name sets the comment to null and Visible and Current to false.
    String property;
    property = _properties.get("ObjectId");
    // A missing ObjectId is stored as Long.MIN_VALUE rather than zero.
    setObjectId(property != null ? PropertyConverter.importLong(property) : Long.MIN_VALUE);
    property = _properties.get("Name");
    // A missing Name falls back to ModelConsts.NO_NAME, so the name stays non-null while Comment
    // may become null.
    setName(property != null ? PropertyConverter.importString(property) : ModelConsts.NO_NAME);
    property = _properties.get("NameSurrogate");
    setNameSurrogate(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("NameScripted");
    setNameScripted(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("NameQuoted");
    setNameQuoted(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("Comment");
    setComment(property != null ? PropertyConverter.importString(property) : null);
    property = _properties.get("Visible");
    setVisible(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("Current");
    setCurrent(property != null ? PropertyConverter.importBoolean(property) : false);
  }
}
