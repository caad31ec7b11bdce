/*
 * Describes a modifiable schema in the generic model. A schema is a child of a database and owns
 * five named families: sequences, tables, views, routines and packages. getDatabase is derived
 * from getParent, and getFamilies bundles the five families for generic traversal.
 * importProperties turns a string map into calls on the name, comment, introspection timestamp,
 * current and visible setters.
 */
package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericModSchema extends GenericSchema, BasicModSchema, BasicModNamedElement {
  /**
   * The database is simply the parent, so this accessor needs nothing of its own behind it.
   */
  @NotNull
  @Override
  default GenericModDatabase getDatabase() {
    return getParent();
  }

  @NotNull
  @Override
  GenericModDatabase getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModSchema> getParentFamily();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModSequence> getSequences();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModTable> getTables();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModView> getViews();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModRoutine> getRoutines();

  /**
   * Packages sit in an identifying naming family, while the other four children use plain naming
   * families. GenericModPackage reports the same family type as its parent family.
   */
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GenericModPackage> getPackages();

  /**
   * The order in this list fixes the order in which child families are visited: sequences, tables,
   * views, routines, then packages. Arrays.asList returns a fixed-size list, so callers cannot add
   * families to it or remove them.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getSequences(), getTables(), getViews(), getRoutines(), getPackages());
  }

  @Override
  void setComment(@Nullable String $comment);

  @Override
  void setIntrospectionTimestamp(@Nullable Date $introspectionTimestamp);

  @Override
  void setCurrent(boolean $current);

  @Override
  void setVisible(boolean $visible);

  /**
   * Every setter runs on each import, and an absent key resets its field. For example, a map
   * holding only "Name" leaves the comment and introspection timestamp null and both current and
   * visible false.
   */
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
    // The timestamp text is parsed into a Date by PropertyConverter.importDate, and only the key's
    // presence is checked here. When the key is absent, null is stored rather than a default date.
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }
}
