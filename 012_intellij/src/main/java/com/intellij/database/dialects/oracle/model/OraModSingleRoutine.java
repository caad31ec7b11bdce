/*
 * Defines the editable Oracle standalone routine, a schema child whose only child family is its
 * arguments. It carries kind, determinism, source and validity data. Callers fill it through the
 * setters or via importProperties, which reads fourteen keys from a string map, converts each
 * present value with PropertyConverter and applies it, using a default for each absent key.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModSingleRoutine extends OraSingleRoutine, OraModRoutine, OraModMajorObject, OraModSourceAware
{
  /**
   * The schema is the direct parent, so this forwards to getParent.
   */
  @Override
  @NotNull
  default OraModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  OraModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends OraModSingleRoutine> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends OraModArgument> getArguments();

  /**
   * Arguments are the single child family, and singletonList yields an immutable one-element list.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String _v);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind _v);

  @Override
  void setDeterministic(boolean _v);

  @Override
  void setSourceTextLength(int _v);

  @Override
  void setErrors(@NotNull List<SourceError> _v);

  /**
   * Varargs convenience: wraps the array with Arrays.asList, a fixed-size list view, and delegates
   * to the List overload. So setErrors(e1, e2) passes a two-element list.
   */
  @Override
  default void setErrors(SourceError... _v) {
    setErrors(Arrays.asList(_v));
  }

  @Override
  void setInvalid(boolean _v);

  @Override
  void setObfuscated(boolean _v);

  @Override
  void setDependsOnIds(@NotNull Set<Long> _v);

  @Override
  void setCreatedTimestamp(@Nullable Date _v);

  @Override
  void setModifiedTimestamp(@Nullable Date _v);

  /**
   * Applies all fourteen setters unconditionally, so absent keys reset their fields to defaults.
   * Errors and arguments are not among the keys read, so this method leaves them as they were.
   */
  @Override
  default void importProperties(@NotNull final Map<String, String> _properties) {
    final String p_objectId = _properties.get("ObjectId");
    final String p_name = _properties.get("Name");
    final String p_nameSurrogate = _properties.get("NameSurrogate");
    final String p_nameScripted = _properties.get("NameScripted");
    final String p_nameQuoted = _properties.get("NameQuoted");
    final String p_comment = _properties.get("Comment");
    final String p_routineKind = _properties.get("RoutineKind");
    final String p_deterministic = _properties.get("Deterministic");
    final String p_sourceTextLength = _properties.get("SourceTextLength");
    final String p_invalid = _properties.get("Invalid");
    final String p_obfuscated = _properties.get("Obfuscated");
    final String p_dependsOnIds = _properties.get("DependsOnIds");
    final String p_createdTimestamp = _properties.get("CreatedTimestamp");
    final String p_modifiedTimestamp = _properties.get("ModifiedTimestamp");

    setObjectId(p_objectId != null ? PropertyConverter.importLong(p_objectId) : Long.MIN_VALUE);
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
    // Non-null defaults are needed where the setter is @NotNull: Kind.NONE here and an empty set
    // for DependsOnIds, instead of the null used for the comment and timestamps.
    setRoutineKind(p_routineKind != null ? PropertyConverter.importDasRoutineKind(p_routineKind) : DasRoutine.Kind.NONE);
    setDeterministic(p_deterministic != null ? PropertyConverter.importBoolean(p_deterministic) : false);
    setSourceTextLength(p_sourceTextLength != null ? PropertyConverter.importInt(p_sourceTextLength) : 0);
    setInvalid(p_invalid != null ? PropertyConverter.importBoolean(p_invalid) : false);
    setObfuscated(p_obfuscated != null ? PropertyConverter.importBoolean(p_obfuscated) : false);
    // DependsOnIds is parsed by importSetOfLong into a set of longs, and when the key is absent
    // the immutable empty set from Collections is passed.
    setDependsOnIds(p_dependsOnIds != null ? PropertyConverter.importSetOfLong(p_dependsOnIds) : Collections.<Long>emptySet());
    setCreatedTimestamp(p_createdTimestamp != null ? PropertyConverter.importDate(p_createdTimestamp) : null);
    setModifiedTimestamp(p_modifiedTimestamp != null ? PropertyConverter.importDate(p_modifiedTimestamp) : null);
  }
}
