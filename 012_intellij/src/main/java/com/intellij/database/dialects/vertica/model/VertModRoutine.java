/*
 * Declares a routine element held in a VertModSchema, with its arguments as the only child family.
 * The default importProperties reads eleven keys from a string map. It converts each present value
 * through PropertyConverter and hands it to the matching setter. One call therefore sets the
 * identity, naming flags, comment and source text length, plus the type, library, class and
 * language fields specific to routines.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.VerticaRoutineType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModRoutine extends VertRoutine, BasicModRoutine, VertModSourceAware, BasicModIdentifiedElement, BasicModNamedElement, VertModMixinRoutine{
  /**
   * By default getSchema forwards to getParent, so both return the same schema.
   */
  @Override
  default @NotNull VertModSchema getSchema() { return getParent(); }
  @Override
  @NotNull VertModSchema getParent();
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends VertModRoutine> getParentFamily();
  @Override
  @NotNull ModPositioningNamingFamily<? extends VertModRoutineArgument> getArguments();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments are the only child family, so a walk over getFamilies visits arguments and nothing
    // else under a routine.
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String comment);
  @Override
  void setSourceTextLength(int sourceTextLength);
  void setRoutineType(@Nullable VerticaRoutineType routineType);
  void setLibraryName(@Nullable String libraryName);
  void setClassName(@Nullable String className);
  void setLanguage(@Nullable String language);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String sourceTextLength = _properties.get("SourceTextLength");
    final String routineType = _properties.get("RoutineType");
    final String libraryName = _properties.get("LibraryName");
    final String className = _properties.get("ClassName");
    final String language = _properties.get("Language");

    // Defaults for missing keys are: id Long.MIN_VALUE, name NO_NAME, the three name flags false,
    // and source text length 0. Comment, routine type, library, class and language default to
    // null. For example, a map holding only "Name" -> "f" sets the name from importString("f") and
    // every other field to those defaults.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    // Routine type has its own converter, importVerticaRoutineType, and the setter accepts null,
    // which is what an absent key produces.
    setRoutineType(routineType != null ? PropertyConverter.importVerticaRoutineType(routineType) : null);
    setLibraryName(libraryName != null ? PropertyConverter.importString(libraryName) : null);
    setClassName(className != null ? PropertyConverter.importString(className) : null);
    setLanguage(language != null ? PropertyConverter.importString(language) : null);
  }
}
