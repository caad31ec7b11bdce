/*
 * Describes a modifiable stand-alone routine owned directly by a schema in the generic model, with
 * a positioned, named family of arguments as its only children. Its import reads the same keys,
 * with the same defaults, as the package routine's import. The difference is the parent, which
 * here is the schema itself rather than a package.
 */
package com.intellij.database.dialects.generic.model;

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

public interface GenericModRoutine extends GenericRoutine, GenericModInnerRoutine {
  /**
   * The schema accessor simply returns the parent, because a stand-alone routine hangs directly
   * off its schema.
   */
  @NotNull
  @Override
  default GenericModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  GenericModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModRoutine> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GenericModArgument> getArguments();

  /**
   * Only the argument family is listed, so traversal from a routine visits its arguments alone.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String $comment);

  @Override
  void setSourceTextLength(int $sourceTextLength);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind $routineKind);

  /**
   * Each of the seven keys is read and its setter called whether or not the key is present. An
   * absent "Comment" sets null and an absent "NameQuoted" sets false, so importing a partial map
   * clears values set earlier.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String routineKind = _properties.get("RoutineKind");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);
  }
}
