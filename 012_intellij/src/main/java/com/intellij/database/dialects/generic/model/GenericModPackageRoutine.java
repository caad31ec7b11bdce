/*
 * Describes a modifiable routine declared inside a package of the generic model. The package is
 * its parent, and one positioned, named family of arguments is its only set of children. The
 * schema is found two steps up, through the package, so a routine moved to another package also
 * reports that package's schema. importProperties fills the name flags, comment, source length and
 * routine kind from a string map.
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

public interface GenericModPackageRoutine extends GenericPackageRoutine, GenericModInnerRoutine {
  @NotNull
  @Override
  default GenericModPackage getPackage() {
    return getParent();
  }

  @NotNull
  @Override
  GenericModPackage getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModPackageRoutine> getParentFamily();

  /**
   * The schema is resolved through the owning package (routine, then package, then schema) rather
   * than stored, so there is no separate schema value to keep in step.
   */
  @NotNull
  @Override
  default GenericModSchema getSchema() {
    return getPackage().getSchema();
  }

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GenericModArgument> getArguments();

  /**
   * Arguments are the only child family exposed for traversal.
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
   * Missing keys fall back to defaults rather than keeping old values. No "RoutineKind" gives
   * DasRoutine.Kind.NONE, no "SourceTextLength" gives 0 and no "Name" gives NO_NAME. Unlike the
   * package import, no object id is read here.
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
