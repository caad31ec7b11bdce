/*
 * Describes a modifiable schema placed under the model root, owning the families of tables, views,
 * routines and events. Its parent is the root, and getFamilies returns those four families in a
 * fixed order. importProperties sets the name fields, comment, introspection timestamp, current
 * and visible flags and collation from a string map. It writes a default for each key it does not
 * find.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlModSchema extends MysqlSchema, MysqlBaseModSchema {
  @Override
  @NotNull
  MysqlModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends MysqlModSchema> getParentFamily();

  /**
   * A schema's parent is always the root, so getRoot only returns it under the narrower type.
   */
  @Override
  @NotNull
  default MysqlModRoot getRoot() {
    return getParent();
  }

  @NotNull
  @Override
  ModNamingFamily<? extends MysqlModTable> getTables();

  @NotNull
  @Override
  ModNamingFamily<? extends MysqlModView> getViews();

  @NotNull
  @Override
  ModNamingFamily<? extends MysqlModRoutine> getRoutines();

  @NotNull
  @Override
  ModNamingFamily<? extends MysqlModEvent> getEvents();

  /**
   * The order is tables, views, routines, events, and a family left out of this list is not
   * reported by getFamilies.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getRoutines(), getEvents());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  @Override
  void setCollation(@Nullable String collation);

  /**
   * Absent keys reset their property. No "IntrospectionTimestamp" gives null, and no "Current" or
   * "Visible" gives false, so a map without "Visible" marks the schema not visible even if it was
   * visible before the import.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    @Nullable String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    @Nullable String current = _properties.get("Current");
    @Nullable String visible = _properties.get("Visible");
    @Nullable String collation = _properties.get("Collation");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // PropertyConverter.importDate turns the text into a java.util.Date only when the key is
    // present.
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
    setCollation(collation != null ? PropertyConverter.importString(collation) : null);

  }
}
