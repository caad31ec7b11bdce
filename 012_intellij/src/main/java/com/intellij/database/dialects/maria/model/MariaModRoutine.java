/*
 * Represents a writable routine that sits directly under a schema and owns a positioned family of
 * arguments. The default importProperties fills the name flags, comment, source text length,
 * definer and routine kind from a string map, using a default for each missing key. getSchema is
 * getParent, and getFamilies returns the arguments as the routine's only child family.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaModRoutine extends MariaRoutine, MysqlBaseModRoutine {
  @Override
  public void setComment(@Nullable String comment);
  @Override
  public void setSourceTextLength(int sourceTextLength);
  @Override
  public void setDefiner(@Nullable String definer);
  @Override
  public void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  @Override
  @NotNull
  default MariaModSchema getSchema() {
    return getParent();
  }
  @Override
  @NotNull
  public MariaModSchema getParent();
  @Override
  @NotNull
  public ModNamingFamily<? extends MariaModRoutine> getParentFamily();
  @Override
  @NotNull
  public ModPositioningNamingFamily<? extends MariaModArgument> getArguments();
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String SourceTextLength = _properties.get("SourceTextLength");
    String Definer = _properties.get("Definer");
    String RoutineKind = _properties.get("RoutineKind");
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // An absent length becomes 0, since an int setter cannot take null.
    setSourceTextLength(SourceTextLength != null ? PropertyConverter.importInt(SourceTextLength) : 0);
    setDefiner(Definer != null ? PropertyConverter.importString(Definer) : null);
    // A missing kind defaults to DasRoutine.Kind.NONE rather than null, which matches the @NotNull
    // setter.
    setRoutineKind(RoutineKind != null ? PropertyConverter.importDasRoutineKind(RoutineKind) : DasRoutine.Kind.NONE);
  }
}
