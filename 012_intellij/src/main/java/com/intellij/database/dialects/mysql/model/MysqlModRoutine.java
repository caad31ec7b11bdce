/*
 * Describes a modifiable routine that sits directly under a schema and owns one child family, its
 * arguments, held in a ModPositioningNamingFamily. importProperties reads the name fields,
 * comment, source text length, definer and routine kind from a string map. It substitutes a
 * default for any missing key, so each call rewrites all of these properties.
 */
package com.intellij.database.dialects.mysql.model;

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

public interface MysqlModRoutine extends MysqlRoutine, MysqlBaseModRoutine {
  @Override
  @NotNull
  MysqlModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends MysqlModRoutine> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends MysqlModArgument> getArguments();

  /**
   * A routine's parent is its schema itself, so unlike indexes and keys no table hop is needed.
   */
  @NotNull
  @Override
  default MysqlModSchema getSchema() {
    return getParent();
  }

  /**
   * Arguments are the only child family, so the list always has exactly one entry.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setDefiner(@Nullable String definer);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  /**
   * Absent keys take defaults rather than keeping old values. For example, a map with only "Name"
   * gives a routine whose name flags are false, whose comment and definer are null, whose source
   * text length is 0 and whose kind is DasRoutine.Kind.NONE.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    @Nullable String sourceTextLength = _properties.get("SourceTextLength");
    @Nullable String definer = _properties.get("Definer");
    @Nullable String routineKind = _properties.get("RoutineKind");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // The length text is parsed with PropertyConverter.importInt only when present; otherwise it
    // is 0, not a missing marker.
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setDefiner(definer != null ? PropertyConverter.importString(definer) : null);
    setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);

  }
}
