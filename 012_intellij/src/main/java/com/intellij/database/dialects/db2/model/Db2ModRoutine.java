/*
 * Defines the editable form of a DB2 routine, which sits in a schema and owns one child family,
 * its arguments, kept in a positioning naming family. importProperties fills the routine's name
 * and flags, comment, source text length, kind, specific name and auto-created flag from a string
 * map. Each present value is converted through PropertyConverter.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModRoutine extends Db2Routine, Db2ModLikeRoutine {
  
  @Override
  public @NotNull Db2ModSchema getParent();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModRoutine> getParentFamily();

  @Override
  public @NotNull ModPositioningNamingFamily<? extends Db2ModArgument> getArguments();

  @Override
  default @NotNull Db2ModSchema getSchema() {
    return getParent();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.<ModFamily<? extends BasicModElement>>singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setSourceTextLength(int _sourceTextLength);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind _routineKind);

  @Override
  void setSpecificName(@Nullable String _specificName);

  @Override
  void setAutoCreated(boolean _autoCreated);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String ObjectId = _properties.get("ObjectId");
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String SourceTextLength = _properties.get("SourceTextLength");
    String RoutineKind = _properties.get("RoutineKind");
    String SpecificName = _properties.get("SpecificName");
    String AutoCreated = _properties.get("AutoCreated");
    setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setSourceTextLength(SourceTextLength != null ? PropertyConverter.importInt(SourceTextLength) : 0);
    setRoutineKind(RoutineKind != null ? PropertyConverter.importDasRoutineKind(RoutineKind) : DasRoutine.Kind.NONE);
    setSpecificName(SpecificName != null ? PropertyConverter.importString(SpecificName) : null);
    setAutoCreated(AutoCreated != null ? PropertyConverter.importBoolean(AutoCreated) : false);
  }
}
