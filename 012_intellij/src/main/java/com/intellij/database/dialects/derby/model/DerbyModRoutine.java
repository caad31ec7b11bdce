/*
 * Models a modifiable Derby routine inside a schema, carrying source text length, routine kind and
 * external name besides the usual name and flags. Its only child family is the argument family,
 * which getFamilies exposes so that walks over the model reach the arguments. importProperties
 * reads eight keys from a string map and passes each through its setter, substituting a default
 * for any key that is absent.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.DasRoutine;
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

public interface DerbyModRoutine extends DerbyRoutine, BasicModRoutine, DerbyModSourceAware, BasicModNamedElement {
  /**
   * The schema is the direct parent, so no lookup beyond getParent is needed.
   */
  @Override
  @NotNull
  default DerbyModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull DerbyModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends DerbyModRoutine> getParentFamily();

  /**
   * Arguments are kept in a positioning naming family, the one family that getFamilies returns.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends DerbyModArgument> getArguments();

  /**
   * Builds a singleton list around getArguments each time it is called, so the list reflects
   * whatever family getArguments returns at that moment.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  void setComment(@Nullable String data);
  void setSourceTextLength(int data);
  void setRoutineKind(@NotNull DasRoutine.Kind data);
  void setExternalName(@Nullable String data);

  /**
   * Absent keys get defaults: NO_NAME for the name, false for the flags, null for Comment and
   * ExternalName, 0 for SourceTextLength and DasRoutine.Kind.NONE for RoutineKind. For example, a
   * map holding only a Name sets the length to 0 and the kind to NONE.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String p_name = _properties.get("Name");
    String p_nameSurrogate = _properties.get("NameSurrogate");
    String p_nameScripted = _properties.get("NameScripted");
    String p_nameQuoted = _properties.get("NameQuoted");
    String p_comment = _properties.get("Comment");
    String p_sourceTextLength = _properties.get("SourceTextLength");
    String p_routineKind = _properties.get("RoutineKind");
    String p_externalName = _properties.get("ExternalName");
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
    setSourceTextLength(p_sourceTextLength != null ? PropertyConverter.importInt(p_sourceTextLength) : 0);
    setRoutineKind(p_routineKind != null ? PropertyConverter.importDasRoutineKind(p_routineKind) : DasRoutine.Kind.NONE);
    setExternalName(p_externalName != null ? PropertyConverter.importString(p_externalName) : null);
  }
}
