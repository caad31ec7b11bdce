/*
 * Describes an editable Hive function that sits directly under the model root and owns one child
 * family: its arguments, kept in order by position and name. importProperties fills the name
 * flags, comment, class name and temporary flag from a string map and uses defaults for absent
 * keys. Arguments are not read by that method.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModFunction extends HiveFunction, HiveModFunctionBase {
  @NotNull
  @Override
  default HiveModRoot getRoot() {
    // Returns the same object as getParent, because the function's parent is declared as the root.
    return getParent();
  }

  @NotNull
  @Override
  HiveModRoot getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends HiveModFunction> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HiveModArgument> getArguments();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments are the only child family, so a walk over getFamilies reaches every argument
    // through this one entry.
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setClassName(@Nullable String className);

  /**
   * This setter is declared only on this type and not on the function base, so the temporary flag
   * belongs to functions alone.
   */
  void setTemporary(boolean temporary);


  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String argsName = _properties.get("Name");
    String argsNameSurrogate = _properties.get("NameSurrogate");
    String argsNameScripted = _properties.get("NameScripted");
    String argsNameQuoted = _properties.get("NameQuoted");
    String argsComment = _properties.get("Comment");
    String className = _properties.get("ClassName");
    String temporary = _properties.get("Temporary");
    
    setName(argsName == null ? ModelConsts.NO_NAME : PropertyConverter.importString(argsName));
    setNameSurrogate(argsNameSurrogate == null ? false : PropertyConverter.importBoolean(argsNameSurrogate));
    setNameScripted(argsNameScripted == null ? false : PropertyConverter.importBoolean(argsNameScripted));
    setNameQuoted(argsNameQuoted == null ? false : PropertyConverter.importBoolean(argsNameQuoted));
    setComment(argsComment == null ? null : PropertyConverter.importString(argsComment));
    // A missing "ClassName" leaves the class name null, like the comment, while a missing
    // "Temporary" falls back to false.
    setClassName(className == null ? null : PropertyConverter.importString(className));
    setTemporary(temporary == null ? false : PropertyConverter.importBoolean(temporary));
  }
}
