/*
 * Models a method declared in an Oracle object type. It sits in its parent's naming family and
 * owns exactly one child family, its position-ordered arguments, which getFamilies returns alone.
 * The schema is found through the owning object type. importProperties sets the name, naming
 * flags, comment, routine kind and deterministic flag, with a default for each missing key. Unlike
 * the object type and its body, it reads no ObjectId.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.*;

public interface OraModObjectTypeRoutine extends OraModInnerRoutine, OraObjectTypeRoutine {
  @NotNull
  @Override
  OraModObjectType getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModObjectTypeRoutine> getParentFamily();

  @NotNull
  @Override
  default OraModObjectType getObjectType() {
    return getParent();
  }

  @NotNull
  @Override
  default OraModSchema getSchema() {
    // Goes routine to object type, then to that type's parent schema.
    return getObjectType().getSchema();
  }

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends OraModArgument> getArguments();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The argument family is the only child family, so a walk from a routine reaches only its
    // arguments. singletonList returns an immutable list.
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  @Override
  void setDeterministic(boolean deterministic);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _routineKind = _properties.get("RoutineKind");
    String _deterministic = _properties.get("Deterministic");
    // An empty map yields NO_NAME, all naming flags false, a null comment, Kind.NONE and false for
    // Deterministic.
    setName(_name != null ? importString(_name) : NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? importString(_comment) : null);
    // A missing RoutineKind becomes DasRoutine.Kind.NONE rather than null, as setRoutineKind
    // requires a non-null kind.
    setRoutineKind(_routineKind != null ? importDasRoutineKind(_routineKind) : DasRoutine.Kind.NONE);
    setDeterministic(_deterministic != null ? importBoolean(_deterministic) : false);
  }
}
