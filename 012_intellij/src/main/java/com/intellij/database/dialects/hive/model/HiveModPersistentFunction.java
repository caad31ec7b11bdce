/*
 * Modifiable model of a persistent Hive function placed under a schema. It reports its positional
 * argument family as its only child family. importProperties sets the name, naming flags, comment
 * and class name from a string map keyed by property name.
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

public interface HiveModPersistentFunction extends HivePersistentFunction, HiveModFunctionBase {
  @Override
  @NotNull
  default HiveModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  HiveModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends HiveModPersistentFunction> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends HiveModArgument> getArguments();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setClassName(@Nullable String _className);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String className = _properties.get("ClassName");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setClassName(className != null ? PropertyConverter.importString(className) : null);
  }
}
