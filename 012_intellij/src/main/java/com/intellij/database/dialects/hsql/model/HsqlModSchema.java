/*
 * Describes an editable schema in the HSQL model, sitting under a database that is both its parent
 * and its getDatabase result. It groups six child families: sequences, tables, views, routines,
 * synonyms and defined types. getFamilies hands all six out together for model traversal.
 * importProperties loads the schema's name flags, comment, introspection timestamp and current and
 * visible flags from a string map, replacing each with a default when its key is missing.
 */
package com.intellij.database.dialects.hsql.model;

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

public interface HsqlModSchema extends HsqlSchema, BasicModSchema, BasicModNamedElement {

  @NotNull
  @Override
  default HsqlModDatabase getDatabase() {return getParent();}

  @NotNull
  @Override
  HsqlModDatabase getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends HsqlModSchema> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends HsqlModSequence> getSequences();

  @Override
  @NotNull
  ModNamingFamily<? extends HsqlModTable> getTables();

  /**
   * Views and defined types use identifying families, unlike the plain naming families declared
   * around them.
   */
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends HsqlModView> getViews();

  @Override
  @NotNull
  ModNamingFamily<? extends HsqlModRoutine> getRoutines();

  @Override
  @NotNull
  ModNamingFamily<? extends HsqlModSynonym> getSynonyms();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends HsqlModDefType> getDefTypes();

  /**
   * Builds a new list of the six families on each call, in a fixed order with sequences first and
   * defined types last. The list comes from Arrays.asList, so it is fixed-size and cannot be added
   * to.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getSequences(), getTables(), getViews(), getRoutines(), getSynonyms(), getDefTypes());
  }

  @Override
  void setComment(@Nullable String comment);

  /**
   * Nullable because importProperties passes null when no timestamp is stored.
   */
  @Override
  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  /**
   * A schema loaded without "Current" or "Visible" entries ends up neither current nor visible,
   * and without "IntrospectionTimestamp" its timestamp is null. Every setter runs, so such gaps
   * clear earlier state.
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
    setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }

}
