/*
 * Declares the mutable model view of a routine defined inside a package and held in that package's
 * naming family of routines. It owns one child family, its arguments, which are kept in positional
 * order. It resolves its schema through the parent package. importProperties sets its name and
 * name flags, comment, routine kind and deterministic flag from a string map, with a default for
 * each absent key.
 */
package com.intellij.database.dialects.oracle.model;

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

public interface OraModPackageRoutine extends OraPackageRoutine, OraModInnerRoutine {
  @Override
  @NotNull
  ModNamingFamily<? extends OraModPackageRoutine> getParentFamily();

  @Override
  @NotNull
  OraModPackage getParent();

  @Override
  @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
  @NotNull
  default OraModPackage getPackage() {
    // A package routine's parent is always its package.
    return getParent();
  }

  @Override
  @SuppressWarnings({"ConstantConditions", "UnnecessaryLocalVariable"})
  @NotNull
  default OraModSchema getSchema() {
    final OraModPackage _package_ = getPackage();
    // The schema comes through the package, two hops up from the routine.
    return _package_.getSchema();
  }

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends OraModArgument> getArguments();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The explicit type witness makes singletonList produce a list typed as general ModFamily
    // entries, not the narrower argument family type, so it matches the return type. The result is
    // an immutable list with exactly one entry.
    final List<? extends ModFamily<? extends BasicModElement>> result =
      Collections.<ModFamily<? extends BasicModElement>>singletonList(getArguments());
    return result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  @Override
  void setDeterministic(boolean deterministic);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String routineKind = _properties.get("RoutineKind");
    final String deterministic = _properties.get("Deterministic");
    // Defaults for absent keys: ModelConsts.NO_NAME for the name, false for the flags, null for
    // the comment.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // setRoutineKind rejects null, so a missing RoutineKind falls back to DasRoutine.Kind.NONE; a
    // missing Deterministic falls back to false on the next line.
    setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);
    setDeterministic(deterministic != null ? PropertyConverter.importBoolean(deterministic) : false);
  }
}
