/*
 * Mutable model interface for a defined type that belongs to a schema, owns two child collections
 * (attributes and checks) and can be filled from a string property map. The schema is always
 * reached through getParent, and getFamilies hands both child collections to callers as one list.
 * importProperties first reads every key it knows, then calls one setter per property. Each
 * present value is converted with PropertyConverter; each absent one is replaced by a fixed
 * default, so the element is fully overwritten by every import.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModDefType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgDataTypeSubCategory;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModDefType extends PgDefType, PgGPlumBaseModDefType {

  /**
   * Delegates to getParent, so the owning schema and the parent are the same element;
   * implementations only need to supply getParent.
   */
  @Override
  @NotNull
  default PgModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  PgModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends @NotNull PgModDefType> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends @NotNull PgModDefTypeAttribute> getAttributes();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends @NotNull PgModDefTypeCheck> getChecks();

  /**
   * Returns the attribute family first and the checks family second, in a fixed-size list from
   * Arrays.asList.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The raw List lets two families with different element types be returned under the declared
    // wildcard type through an unchecked conversion rather than an explicit cast.
    List list = Arrays.asList(getAttributes(),
                              getChecks());
    return list;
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

  /**
   * Varargs convenience: setLabels("a", "b") forwards a two-element fixed-size list backed by the
   * argument array to the List overload.
   */
  @Override
  default void setLabels(String... labels) {
    setLabels(Arrays.asList(labels));
  }

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  void setNotNull(boolean notNull);

  void setSubCategory(@NotNull PgDataTypeSubCategory subCategory);

  /**
   * Keys the map does not hold are ignored. Missing keys get defaults: Long.MIN_VALUE for
   * ObjectId, ModelConsts.NO_NAME for Name, false for the flags, 0 for StateNumber, NONE for
   * SubKind and SubCategory, null for the text fields, and an empty list for Labels. Example: a
   * map holding only "Name" sets the name from that value and resets every other property to these
   * defaults.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String owner = _properties.get("Owner");
    String faceless = _properties.get("Faceless");
    String stateNumber = _properties.get("StateNumber");
    String subKind = _properties.get("SubKind");
    String definition = _properties.get("Definition");
    String labels = _properties.get("Labels");
    String defaultExpression = _properties.get("DefaultExpression");
    String notNull = _properties.get("NotNull");
    String subCategory = _properties.get("SubCategory");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
    setSubKind(subKind != null ? PropertyConverter.importPgDataTypeSubKind(subKind) : PgDataTypeSubKind.NONE);
    setDefinition(definition != null ? PropertyConverter.importString(definition) : null);
    // An absent Labels key passes Collections.emptyList(), which is immutable, so setLabels
    // receives a list that cannot be changed.
    setLabels(labels != null ? PropertyConverter.importListOfString(labels) : Collections.emptyList());
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
    // SubCategory is set last, after every inherited property has been applied.
    setSubCategory(
      subCategory != null ? PropertyConverter.importPgDataTypeSubCategory(subCategory) : PgDataTypeSubCategory.NONE);
  }
}
