/*
 * Models a writable schema that sits under the root and owns the families of tables, views,
 * routines and events. The default importProperties sets the name flags, comment, introspection
 * timestamp, current and visible flags and collation from a string map, converting each value that
 * is present and defaulting each one that is absent. getRoot goes through getParent, and
 * getFamilies lists the four child families in a fixed order, which is the order in which a
 * generic walk reaches them.
 */
package com.intellij.database.dialects.maria.model;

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

public interface MariaModSchema extends MariaSchema, MysqlBaseModSchema {
  @Override
  public void setComment(@Nullable String comment);
  @Override
  public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);
  @Override
  public void setCurrent(boolean current);
  @Override
  public void setVisible(boolean visible);
  @Override
  public void setCollation(@Nullable String collation);

  @Override
  @NotNull
  default MariaModRoot getRoot() {
    return getParent();
  }
  @Override
  @NotNull
  public MariaModRoot getParent();
  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModSchema> getParentFamily();
  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModTable> getTables();
  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModView> getViews();
  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModRoutine> getRoutines();
  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModEvent> getEvents();
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.<ModFamily<? extends BasicModElement>>asList(getTables(), getViews(), getRoutines(), getEvents());
  }
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String IntrospectionTimestamp = _properties.get("IntrospectionTimestamp");
    String Current = _properties.get("Current");
    String Visible = _properties.get("Visible");
    String Collation = _properties.get("Collation");
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // A missing timestamp stays null, so a schema imported without one carries no introspection
    // date.
    setIntrospectionTimestamp(IntrospectionTimestamp != null ? PropertyConverter.importDate(IntrospectionTimestamp) : null);
    // Both flags default to false when absent, so an imported schema is neither current nor
    // visible unless the map says so.
    setCurrent(Current != null ? PropertyConverter.importBoolean(Current) : false);
    setVisible(Visible != null ? PropertyConverter.importBoolean(Visible) : false);
    setCollation(Collation != null ? PropertyConverter.importString(Collation) : null);
  }
}
