/*
 * Represents a schema in the database model that can be changed; it sits under the model root. It
 * groups three named child families: tables, views and materialized views. getFamilies returns
 * these families in a fixed order for traversal. The table and column interfaces in this package
 * reach their schema by walking back up to an instance of this type. importProperties sets the
 * name flags, comment, introspection timestamp and the current and visible flags from a string
 * map.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CHouseModSchema extends CHouseSchema, BasicModSchema, BasicModNamedElement {
  @Override
  @NotNull
  default CHouseModRoot getRoot() {return getParent();}

  @Override
  @NotNull
  CHouseModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends CHouseModSchema> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends CHouseModTable> getTables();

  @Override
  @NotNull
  ModNamingFamily<? extends CHouseModView> getViews();

  @Override
  @NotNull
  ModNamingFamily<? extends CHouseModMatView> getMatViews();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Built afresh on each call from the three family getters, so a walk visits tables, then
    // views, then materialized views. Arrays.asList returns a fixed-size list, so callers cannot
    // add or remove families through it.
    return Arrays.asList(getTables(), getViews(), getMatViews());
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
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // The setter accepts null, so a missing IntrospectionTimestamp is stored as null rather than
    // replaced by a placeholder date.
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    // Current and Visible are primitive booleans, so an absent key yields false. Importing a map
    // without Visible therefore marks the schema as not visible.
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }
}
