/*
 * The modifiable form of a GPlum defined type that sits under a GPlumModSchema. It narrows the
 * parent, family and child-collection accessors to their modifiable types and declares a setter
 * for each stored property. getFamilies exposes two child collections, attributes and checks, so
 * code that walks the tree reaches both kinds of children. importProperties rebuilds the element
 * from a flat map of property names to string values, and any key missing from the map falls back
 * to a fixed default. Because every setter is called on each import, no earlier value survives it.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModDefType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModDefType extends GPlumDefType, PgGPlumBaseModDefType {
  @Override
  @NotNull
  default GPlumModSchema getSchema() {
    // The schema is simply the parent, so getSchema and getParent always return the same object.
    return getParent();
  }

  @NotNull
  @Override
  GPlumModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModDefType> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GPlumModDefTypeAttribute> getAttributes();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModDefTypeCheck> getChecks();

  /**
   * Attributes come before checks in the returned list, and walkers see the families in that
   * order. The double cast through List<? extends ModFamily<?>> is needed because the list type
   * that Arrays.asList infers cannot be converted directly to the declared wildcard type.
   */
  @NotNull
  @Override
  default List<? extends @NotNull ModFamily<? extends BasicModElement>> getFamilies() {
    //noinspection unchecked
    return (List<? extends ModFamily<? extends BasicModElement>>)(List<? extends ModFamily<?>>)Arrays.asList(
      getAttributes(), getChecks()
    );
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setSubKind(@NotNull PgDataTypeSubKind subKind);

  @Override
  void setDefinition(@Nullable String definition);

  @Override
  void setLabels(@NotNull List<String> labels);

  @Override
  default void setLabels(String... labels) {
    // Arrays.asList wraps the caller's array rather than copying it, so the list handed to
    // setLabels has a fixed size and is backed by that array.
    setLabels(Arrays.asList(labels));
  }

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  void setNotNull(boolean notNull);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every key is read up front, and a missing key yields null. The block below turns that null
    // into a default rather than skipping the setter.
    String _objectId_raw = _properties.get("ObjectId");
    String _name_raw = _properties.get("Name");
    String _nameSurrogate_raw = _properties.get("NameSurrogate");
    String _nameScripted_raw = _properties.get("NameScripted");
    String _nameQuoted_raw = _properties.get("NameQuoted");
    String _comment_raw = _properties.get("Comment");
    String _owner_raw = _properties.get("Owner");
    String _faceless_raw = _properties.get("Faceless");
    String _stateNumber_raw = _properties.get("StateNumber");
    String _subKind_raw = _properties.get("SubKind");
    String _definition_raw = _properties.get("Definition");
    String _labels_raw = _properties.get("Labels");
    String _defaultExpression_raw = _properties.get("DefaultExpression");
    String _notNull_raw = _properties.get("NotNull");

    // Each absent key gets its own default. ObjectId becomes Long.MIN_VALUE, while StateNumber
    // becomes 0. Name becomes ModelConsts.NO_NAME, booleans become false, SubKind becomes NONE,
    // Labels becomes an empty list, and text properties become null. For example, the map
    // {"Name":"t","Faceless":"true"} yields name t and faceless true, with objectId Long.MIN_VALUE
    // and no labels.
    setObjectId(_objectId_raw != null ? PropertyConverter.importLong(_objectId_raw) : Long.MIN_VALUE);
    setName(_name_raw != null ? PropertyConverter.importString(_name_raw) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate_raw != null ? PropertyConverter.importBoolean(_nameSurrogate_raw) : false);
    setNameScripted(_nameScripted_raw != null ? PropertyConverter.importBoolean(_nameScripted_raw) : false);
    setNameQuoted(_nameQuoted_raw != null ? PropertyConverter.importBoolean(_nameQuoted_raw) : false);
    setComment(_comment_raw != null ? PropertyConverter.importString(_comment_raw) : null);
    setOwner(_owner_raw != null ? PropertyConverter.importString(_owner_raw) : null);
    setFaceless(_faceless_raw != null ? PropertyConverter.importBoolean(_faceless_raw) : false);
    setStateNumber(_stateNumber_raw != null ? PropertyConverter.importLong(_stateNumber_raw) : 0);
    setSubKind(_subKind_raw != null ? PropertyConverter.importPgDataTypeSubKind(_subKind_raw) : PgDataTypeSubKind.NONE);
    setDefinition(_definition_raw != null ? PropertyConverter.importString(_definition_raw) : null);
    setLabels(_labels_raw != null ? PropertyConverter.importListOfString(_labels_raw) : Collections.emptyList());
    setDefaultExpression(_defaultExpression_raw != null ? PropertyConverter.importString(_defaultExpression_raw) : null);
    setNotNull(_notNull_raw != null ? PropertyConverter.importBoolean(_notNull_raw) : false);
  }
}
