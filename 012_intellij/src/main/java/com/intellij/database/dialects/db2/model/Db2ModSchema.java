/*
 * Defines the editable form of a DB2 schema, which hangs off the model root and owns nine child
 * families, reached through getTables, getViews, getMatViews, getModules, getSynonyms,
 * getDefTypes, getVariables, getRoutines and getSequences. getFamilies returns them in that fixed
 * order. importProperties fills the schema's name and name flags, comment, introspection timestamp
 * and the current and visible flags from a string map of named properties.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModSchema extends Db2Schema, BasicModSchema, BasicModNamedElement {
  
  @Override
  public @NotNull Db2ModRoot getParent();

  @Override
  public @NotNull ModNamingFamily<? extends Db2ModSchema> getParentFamily();

  @Override
  public @NotNull ModNamingFamily<? extends Db2ModTable> getTables();

  @Override
  public @NotNull ModNamingFamily<? extends Db2ModView> getViews();

  @Override
  public @NotNull ModNamingFamily<? extends Db2ModMatView> getMatViews();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModModule> getModules();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModSynonym> getSynonyms();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModDefType> getDefTypes();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModVariable> getVariables();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModRoutine> getRoutines();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModSequence> getSequences();

  @Override
  default @NotNull Db2ModRoot getRoot() {
    return getParent();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getMatViews(), getModules(), getSynonyms(), getDefTypes(), getVariables(), getRoutines(), getSequences());
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setIntrospectionTimestamp(@Nullable Date _introspectionTimestamp);

  @Override
  void setCurrent(boolean _current);

  @Override
  void setVisible(boolean _visible);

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
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setIntrospectionTimestamp(IntrospectionTimestamp != null ? PropertyConverter.importDate(IntrospectionTimestamp) : null);
    setCurrent(Current != null ? PropertyConverter.importBoolean(Current) : false);
    setVisible(Visible != null ? PropertyConverter.importBoolean(Visible) : false);
  }
}
