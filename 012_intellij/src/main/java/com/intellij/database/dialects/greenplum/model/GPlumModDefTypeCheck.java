/*
 * The modifiable form of a check that belongs to a GPlumModDefType, with setters for its comment,
 * state number and predicate. It has no child families and resolves its schema through the owning
 * type. importProperties rebuilds the check from a map of property names to strings and
 * substitutes a default for each key that is absent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModDefTypeCheck;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModDefTypeCheck extends GPlumDefTypeCheck, PgGPlumBaseModDefTypeCheck {
  @NotNull
  @Override
  default GPlumModDefType getDefType() {
    // The owning type and the parent are the same object.
    return getParent();
  }

  @NotNull
  @Override
  GPlumModDefType getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModDefTypeCheck> getParentFamily();

  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    // The schema is taken from the owning type, so the check and its type always report the same
    // schema.
    return getDefType().getSchema();
  }

  @NotNull
  @Override
  default List<? extends @NotNull ModFamily<? extends BasicModElement>> getFamilies() {
    //noinspection unchecked
    return Collections.<ModFamily<BasicModElement>>emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setPredicate(@Nullable String predicate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Keys that are not present give null here, and the block below maps each null to a default
    // instead of keeping the current value.
    String _objectId_raw = _properties.get("ObjectId");
    String _name_raw = _properties.get("Name");
    String _nameSurrogate_raw = _properties.get("NameSurrogate");
    String _nameScripted_raw = _properties.get("NameScripted");
    String _nameQuoted_raw = _properties.get("NameQuoted");
    String _comment_raw = _properties.get("Comment");
    String _stateNumber_raw = _properties.get("StateNumber");
    String _predicate_raw = _properties.get("Predicate");

    // A missing ObjectId becomes Long.MIN_VALUE, and a missing StateNumber becomes 0. A missing
    // Predicate becomes null. For example, the map {"Name":"c1","Predicate":"value > 0"} sets
    // those two properties, leaves the comment null and resets the state number to 0.
    setObjectId(_objectId_raw != null ? PropertyConverter.importLong(_objectId_raw) : Long.MIN_VALUE);
    setName(_name_raw != null ? PropertyConverter.importString(_name_raw) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate_raw != null ? PropertyConverter.importBoolean(_nameSurrogate_raw) : false);
    setNameScripted(_nameScripted_raw != null ? PropertyConverter.importBoolean(_nameScripted_raw) : false);
    setNameQuoted(_nameQuoted_raw != null ? PropertyConverter.importBoolean(_nameQuoted_raw) : false);
    setComment(_comment_raw != null ? PropertyConverter.importString(_comment_raw) : null);
    setStateNumber(_stateNumber_raw != null ? PropertyConverter.importLong(_stateNumber_raw) : 0);
    setPredicate(_predicate_raw != null ? PropertyConverter.importString(_predicate_raw) : null);
  }
}
