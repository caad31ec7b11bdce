/*
 * Declares the modifiable form of a SQLite schema in the database model. It narrows the parent,
 * root and child-family getters to their modifiable SQLite types, resolves a name to a table or a
 * view, and lists the child families for generic traversal. Its importProperties default fills
 * each listed property from a string map keyed by property name. A present value is converted
 * through PropertyConverter, and an absent key falls back to a fixed default. The setters it calls
 * are implemented elsewhere.
 */
package com.intellij.database.dialects.sqlite.model;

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

public interface SqliteModSchema extends SqliteSchema, BasicModSchema, BasicModNamedElement  {
  @NotNull
  @Override
  SqliteModRoot getParent();

  @NotNull
  @Override
  default SqliteModRoot getRoot() {
    // The root is taken to be the direct parent, so a schema sits one level below the root and
    // both getters return the same object.
    return getParent();
  }

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModSchema> getParentFamily();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModTable> getTables();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModVirtualTable> getVirtualTables();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModView> getViews();

  /**
   * The table (else the view) of the name.
   */
  default @Nullable BasicModElement getTableOrView(@Nullable String name) {
    // Tables are searched before views, so when a table and a view share a name, the table wins. A
    // null name short-circuits to null without touching either family.
    BasicModElement table = name == null ? null : getTables().get(name);
    // The view lookup runs only when the table lookup found nothing. For example, name "t" with no
    // table "t" falls through to getViews().get("t"); the repeated null check keeps a null name
    // from reaching that call.
    return table != null ? table : name == null ? null : getViews().get(name);
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The order is tables, then virtual tables, then views. Arrays.asList gives a fixed-size list,
    // so callers cannot add or remove families from it.
    return Arrays.asList(getTables(), getVirtualTables(), getViews());
  }

  // Property setters and importer
  @Override void setComment(@Nullable String value);
  @Override void setIntrospectionTimestamp(@Nullable Date value);
  @Override void setCurrent(boolean value);
  @Override void setVisible(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    // Each key is read once up front. A missing key yields null, which selects the default in the
    // matching setter call below.
    String nameProp = properties.get("Name");
    String nameSurrogateProp = properties.get("NameSurrogate");
    String nameScriptedProp = properties.get("NameScripted");
    String nameQuotedProp = properties.get("NameQuoted");
    String commentProp = properties.get("Comment");
    String introspectionTimestampProp = properties.get("IntrospectionTimestamp");
    String currentProp = properties.get("Current");
    String visibleProp = properties.get("Visible");
    // An absent Name becomes ModelConsts.NO_NAME rather than null. Absent flags become false, and
    // an absent comment or timestamp becomes null, so an empty map resets every property listed
    // here.
    setName(nameProp != null ? PropertyConverter.importString(nameProp) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProp != null ? PropertyConverter.importBoolean(nameSurrogateProp) : false);
    setNameScripted(nameScriptedProp != null ? PropertyConverter.importBoolean(nameScriptedProp) : false);
    setNameQuoted(nameQuotedProp != null ? PropertyConverter.importBoolean(nameQuotedProp) : false);
    setComment(commentProp != null ? PropertyConverter.importString(commentProp) : null);
    setIntrospectionTimestamp(introspectionTimestampProp != null ? PropertyConverter.importDate(introspectionTimestampProp) : null);
    setCurrent(currentProp != null ? PropertyConverter.importBoolean(currentProp) : false);
    setVisible(visibleProp != null ? PropertyConverter.importBoolean(visibleProp) : false);
  }
}
