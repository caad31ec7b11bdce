/*
 * Models an HSchema node under a database that owns foreign tables. getDatabase returns the
 * parent, and getFamilies lists only the table family. importProperties reads nine keys from a
 * string map in a fixed order, converting present values through PropertyConverter. Defaults for
 * absent keys are Long.MIN_VALUE for ObjectId, NO_NAME for Name, null for Comment and the
 * timestamp, and false for each flag.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModHSchema extends VertHSchema, VertModLikeSchema {

  @Override
  @NotNull
  default VertModDatabase getDatabase() {
    // The HSchema's parent is its database, so this method delegates to getParent.
    return getParent();
  }

  @NotNull
  @Override
  VertModDatabase getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends VertModHSchema> getParentFamily();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends VertModForeignTable> getTables();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The table family is the only child collection, and the singleton list keeps it fixed at one
    // entry.
    return Collections.singletonList(getTables());
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setIntrospectionTimestamp(@Nullable Date value);

  @Override
  void setCurrent(boolean value);

  @Override
  void setVisible(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // The property map may omit keys; each absent key resets its field, so an import never leaves
    // an older value in place.
    String property;
    property = _properties.get("ObjectId");
    setObjectId(property != null ? PropertyConverter.importLong(property) : Long.MIN_VALUE);
    property = _properties.get("Name");
    setName(property != null ? PropertyConverter.importString(property) : ModelConsts.NO_NAME);
    property = _properties.get("NameSurrogate");
    setNameSurrogate(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("NameScripted");
    setNameScripted(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("NameQuoted");
    setNameQuoted(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("Comment");
    setComment(property != null ? PropertyConverter.importString(property) : null);
    property = _properties.get("IntrospectionTimestamp");
    // A missing IntrospectionTimestamp is stored as null, which the @Nullable setter permits.
    setIntrospectionTimestamp(property != null ? PropertyConverter.importDate(property) : null);
    property = _properties.get("Current");
    setCurrent(property != null ? PropertyConverter.importBoolean(property) : false);
    property = _properties.get("Visible");
    setVisible(property != null ? PropertyConverter.importBoolean(property) : false);
  }
}
