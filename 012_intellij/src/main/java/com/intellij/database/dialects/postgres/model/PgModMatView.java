/*
 * Describes the writable form of a Postgres mat view that lives in a schema. It declares setters
 * for owner, comment, state and source-related properties such as source text length, errors and
 * the invalid flag, and it narrows its child families to modifiable Pg types. getFamilies exposes
 * four child families. importProperties fills the view from a string map, converting each present
 * value with PropertyConverter and using a fixed default for each missing key.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSourceAware;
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

public interface PgModMatView extends PgMatView, PgModLikeStoredTable, PgGPlumBaseModSourceAware {
  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setSystem(boolean isSystem);

  @Override
  void setStateNumber(long stateNumber);

  /**
   * The schema is the direct parent, so getSchema and getParent return the same non-null object.
   */
  @Override
  @NotNull
  default PgModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  PgModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends PgModMatView> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);

  /**
   * Varargs form that wraps the array with Arrays.asList, a fixed-size list view, and forwards it
   * to the List overload; with no arguments it passes an empty list.
   */
  @Override
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean isInvalid);

  /**
   * Only four families, in this order: columns, indices, rules, triggers. Unlike the local table,
   * there are no key, foreign key or check families here.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getRules(), getTriggers());
  }

  /**
   * Reads twelve keys, each converted with PropertyConverter when present. For example, a map
   * holding only Name gives objectId Long.MIN_VALUE, a null comment and owner, state number 0 and
   * source text length 0. It also sets faceless, system and invalid to false.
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
    String system = _properties.get("System");
    String stateNumber = _properties.get("StateNumber");
    String sourceTextLength = _properties.get("SourceTextLength");
    String invalid = _properties.get("Invalid");

    this.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    this.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    this.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    this.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    this.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    this.setComment(comment != null ? PropertyConverter.importString(comment) : null);
    this.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    this.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    this.setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    this.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    // SourceTextLength is imported as an int and falls back to 0 when absent.
    this.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    this.setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
  }

  /**
   * These four family getters are the ones getFamilies combines; each narrows the child type to
   * its modifiable Pg form.
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends PgModMatViewColumn> getColumns();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModIndex> getIndices();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModRule> getRules();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModTrigger> getTriggers();
}
