/*
 * Modifiable model of a Hive macro whose parent is the model root. Its positional argument family
 * is the only child family it reports. importProperties fills the name, the naming flags and the
 * comment from a string map keyed by property name.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CREATE TEMPORARY MACRO SIGMOID (x DOUBLE) 1.0 / (1.0 + EXP(-x))
 */
public interface HiveModMacro extends HiveMacro, BasicModRoutine, BasicModNamedElement {
  @Override
  @NotNull
  default HiveModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull
  HiveModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends HiveModMacro> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends HiveModMacroArgument> getArguments();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Returns an immutable one-element list holding the argument family, so that family is the
    // only child family this element reports.
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
  }
}
