/*
 * Editable Sybase ASE check constraint attached to a modifiable table. The table is the parent,
 * the schema is reached through it, and no child families are exposed. Setters cover comment,
 * column names, deferrability and the predicate text. importProperties restores the check from a
 * map of serialized string properties. It converts each present value with PropertyConverter and
 * writes a default for each absent one.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModCheck extends AseCheck, AseModConstraint, BasicModCheck {
  /* ============================== Relations ============================== */

    @NotNull
  @Override
    default AseModTable getTable() {
      // The table is the parent itself, declared non-null.
      @NotNull final AseModTable _parent = getParent();

      return _parent;
    }

    @NotNull
  @Override
    AseModTable getParent();

  @NotNull
  @Override
    ModNamingIdentifyingFamily<? extends AseModCheck> getParentFamily();

    @NotNull
  @Override
    default AseModSchema getSchema() {
      // Chains through the table to its schema and relies on the non-null contracts of both
      // getters, with no null check here.
      @NotNull final AseModSchema _result = getTable().getSchema();

      return _result;
    }

  /* ============================== Families ============================== */

    @NotNull
  @Override
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      @NotNull final List<? extends ModFamily<? extends BasicModElement>> _result = Collections.
          <ModFamily<? extends BasicModElement>>emptyList();

      return _result;
    }

  /* ============================== Properties ============================== */

  @Override
    void setComment(@Nullable final String _comment);

  @Override
    void setColNames(@NotNull final List<String> _colNames);

  /**
   * Varargs convenience: Arrays.asList wraps the array as a fixed-size list for the List overload,
   * so setColNames("a", "b") stores two names, and a call with no arguments passes an empty list.
   */
  @Override
    default void setColNames(final String... _colNames) {
      setColNames(Arrays.asList(_colNames));
    }

  @Override
    void setDeferrable(final boolean _deferrable);

  @Override
    void setInitiallyDeferred(final boolean _initiallyDeferred);

  @Override
    void setPredicate(@Nullable final String _predicate);

  /* ============================== Properties Import Export ============================== */

    @SuppressWarnings({"AssignmentToCatchBlockParameter", "UnusedAssignment", "VariableNotUsedInsideIf"})
  @Override
    default void importProperties(@NotNull final Map<String, String> _properties) {
      // ObjectId and Predicate are read here alongside the shared naming keys.
      String _objectId = _properties.get("ObjectId");
      String _name = _properties.get("Name");
      String _nameSurrogate = _properties.get("NameSurrogate");
      String _nameScripted = _properties.get("NameScripted");
      String _nameQuoted = _properties.get("NameQuoted");
      String _comment = _properties.get("Comment");
      String _colNames = _properties.get("ColNames");
      String _deferrable = _properties.get("Deferrable");
      String _initiallyDeferred = _properties.get("InitiallyDeferred");
      String _predicate = _properties.get("Predicate");

      // A missing ObjectId becomes Long.MIN_VALUE, the same value AseKey treats as unset. Every
      // setter runs, so keys missing from the map reset their properties instead of leaving old
      // values.
      setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
      setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
      setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
      setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
      setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
      setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
      // ColNames arrives as one serialized string that is decoded into a list; when it is missing,
      // an empty list is set rather than null, to meet the non-null setter.
      setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
      setDeferrable(_deferrable != null ? PropertyConverter.importBoolean(_deferrable) : false);
      setInitiallyDeferred(_initiallyDeferred != null ? PropertyConverter.importBoolean(_initiallyDeferred) : false);
      // A missing predicate is stored as null, not as an empty string.
      setPredicate(_predicate != null ? PropertyConverter.importString(_predicate) : null);
    }

}
