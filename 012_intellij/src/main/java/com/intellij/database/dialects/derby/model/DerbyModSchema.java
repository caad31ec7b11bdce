/*
 * Models a modifiable Derby schema under the model root, the container for sequences, tables,
 * views, routines, synonyms and defined types. getFamilies hands those six child families out in
 * one fixed order, which is the order any walk over the list sees them. importProperties loads the
 * name and name flags, the comment, the introspection timestamp, and the current and visible flags
 * from a string map, defaulting any absent key.
 */
package com.intellij.database.dialects.derby.model;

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

public interface DerbyModSchema extends DerbySchema, BasicModSchema, BasicModNamedElement {
  /**
   * The root is the parent itself, so getRoot and getParent always agree.
   */
  @Override
  @NotNull
  default DerbyModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull DerbyModRoot getParent();

  @Override
  @NotNull ModNamingFamily<? extends DerbyModSchema> getParentFamily();

  /**
   * Sequences, synonyms and defined types use identifying families, while tables, views and
   * routines use plain naming families.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends DerbyModSequence> getSequences();

  @Override
  @NotNull ModNamingFamily<? extends DerbyModTable> getTables();

  @Override
  @NotNull ModNamingFamily<? extends DerbyModView> getViews();

  @Override
  @NotNull ModNamingFamily<? extends DerbyModRoutine> getRoutines();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends DerbyModSynonym> getSynonyms();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends DerbyModDefType> getDefTypes();

  /**
   * Arrays.asList builds a fixed-size list, so callers cannot add or remove families through the
   * result.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getSequences(), getTables(), getViews(), getRoutines(), getSynonyms(), getDefTypes());
  }

  void setComment(@Nullable String data);
  void setIntrospectionTimestamp(@Nullable Date data);
  void setCurrent(boolean data);
  void setVisible(boolean data);

  /**
   * Absent keys give NO_NAME for the name, false for the three name flags and for Current and
   * Visible, and null for Comment and IntrospectionTimestamp. A map lacking Visible therefore
   * marks the schema as not visible.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String p_name = _properties.get("Name");
    String p_nameSurrogate = _properties.get("NameSurrogate");
    String p_nameScripted = _properties.get("NameScripted");
    String p_nameQuoted = _properties.get("NameQuoted");
    String p_comment = _properties.get("Comment");
    String p_introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    String p_current = _properties.get("Current");
    String p_visible = _properties.get("Visible");
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
    // The timestamp string goes through PropertyConverter.importDate only when present, so a
    // missing key clears any earlier date.
    setIntrospectionTimestamp(p_introspectionTimestamp != null ? PropertyConverter.importDate(p_introspectionTimestamp) : null);
    setCurrent(p_current != null ? PropertyConverter.importBoolean(p_current) : false);
    setVisible(p_visible != null ? PropertyConverter.importBoolean(p_visible) : false);
  }
}
