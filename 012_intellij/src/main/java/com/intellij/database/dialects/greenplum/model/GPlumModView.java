/*
 * Models a Greenplum view in an editable form. The view is a child of an editable schema and, as a
 * GPlumModLikeStoredTable, can also own triggers. Its columns, rules and triggers are exposed as
 * child families. It declares setters for ownership, system and invalid flags, source length and
 * source errors. importProperties fills the scalar properties from a string map, and both
 * setErrors overloads end in the list version.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see GPlumView
 */
public interface GPlumModView extends GPlumView, PgGPlumBaseModView, GPlumModLikeStoredTable {
  /**
   * A view's schema is its direct parent, so both getters return the same object.
   */
  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  GPlumModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModView> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GPlumModViewColumn> getColumns();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModRule> getRules();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModTrigger> getTriggers();

  /**
   * Returns a new fixed-size list of the three child families in the order columns, rules,
   * triggers; code walking a view's children sees them in that order.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(
      getColumns(),
      getRules(),
      getTriggers()
    );
  }

  @Override
  void setComment(@Nullable String comment);
  @Override
  void setOwner(@Nullable String owner);
  @Override
  void setFaceless(boolean faceless);
  @Override
  void setSystem(boolean system);
  @Override
  void setStateNumber(long stateNumber);
  @Override
  void setSourceTextLength(int sourceTextLength);
  @Override
  void setErrors(@NotNull List<SourceError> errors);
  /**
   * The varargs form wraps the array with Arrays.asList, which gives a fixed-size view of the
   * array rather than a copy, and hands it to the list overload.
   */
  @Override
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean invalid);

  /**
   * Reads twelve keys and calls one setter per key, using defaults for absent or null keys. Errors
   * are never read here and setErrors is not called, so an import leaves the error list as it was.
   * For an empty map, object id becomes Long.MIN_VALUE, name ModelConsts.NO_NAME, state number and
   * source length 0, comment and owner null, and all six booleans false.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> values) {
    String objectId = values.get("ObjectId");
    String name = values.get("Name");
    String nameSurrogate = values.get("NameSurrogate");
    String nameScripted = values.get("NameScripted");
    String nameQuoted = values.get("NameQuoted");
    String comment = values.get("Comment");
    String owner = values.get("Owner");
    String faceless = values.get("Faceless");
    String system = values.get("System");
    String stateNumber = values.get("StateNumber");
    String sourceTextLength = values.get("SourceTextLength");
    String invalid = values.get("Invalid");

    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    // SourceTextLength is the only int property, so it is read with importInt rather than
    // importLong, and falls back to the int 0.
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
  }
}
