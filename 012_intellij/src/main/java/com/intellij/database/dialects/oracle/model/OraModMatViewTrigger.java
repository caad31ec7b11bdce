/*
 * Declares the editable trigger element owned by an OraModMatView and held in that view's naming,
 * identifying trigger family. getMatView returns the parent and getSchema is read through it, and
 * the element owns no child families. The varargs setters setErrors and setColNames wrap their
 * arguments into lists and delegate to the list-taking setters. importProperties reads fifteen
 * keys from a string map, converts each present value with PropertyConverter and calls the setter,
 * with a default for each absent key; errors are not among them.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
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

public interface OraModMatViewTrigger extends OraMatViewTrigger, OraModTrigger {

  @Override
  default @NotNull OraModMatView getMatView() {
    return getParent();
  }

  @Override
  @NotNull OraModMatView getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModMatViewTrigger> getParentFamily();

  @Override
  default @NotNull OraModSchema getSchema() {
    return getMatView().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setSourceTextLength(int value);

  @Override
  void setErrors(@NotNull List<SourceError> value);

  /**
   * Wraps the varargs array with Arrays.asList, a fixed-size view over it, and delegates; calling
   * it with no arguments passes an empty list.
   */
  @Override
  default void setErrors(SourceError... value) {
    setErrors(Arrays.asList(value));
  }

  @Override
  void setInvalid(boolean value);

  @Override
  void setObfuscated(boolean value);

  @Override
  void setDependsOnIds(@NotNull Set<Long> value);

  @Override
  void setCreatedTimestamp(@Nullable Date value);

  @Override
  void setModifiedTimestamp(@Nullable Date value);

  /**
   * Events take a non-null set, so importProperties falls back to an empty set rather than null.
   */
  @Override
  void setEvents(@NotNull Set<TrigEvent> value);

  /**
   * Turn is nullable, and an absent key leaves it null.
   */
  @Override
  void setTurn(@Nullable TrigTurn value);

  @Override
  void setColNames(@NotNull List<String> value);

  /**
   * Same wrapping as setErrors: the string array becomes a fixed-size list for the list-taking
   * setter.
   */
  @Override
  default void setColNames(String... value) {
    setColNames(Arrays.asList(value));
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Raw values start null; a missing key and a null-valued key both select the default.
    String objectId_raw = null;
    String name_raw = null;
    String nameSurrogate_raw = null;
    String nameScripted_raw = null;
    String nameQuoted_raw = null;
    String comment_raw = null;
    String sourceTextLength_raw = null;
    String invalid_raw = null;
    String obfuscated_raw = null;
    String dependsOnIds_raw = null;
    String createdTimestamp_raw = null;
    String modifiedTimestamp_raw = null;
    String events_raw = null;
    String turn_raw = null;
    String colNames_raw = null;

    objectId_raw = _properties.get("ObjectId");
    name_raw = _properties.get("Name");
    nameSurrogate_raw = _properties.get("NameSurrogate");
    nameScripted_raw = _properties.get("NameScripted");
    nameQuoted_raw = _properties.get("NameQuoted");
    comment_raw = _properties.get("Comment");
    sourceTextLength_raw = _properties.get("SourceTextLength");
    invalid_raw = _properties.get("Invalid");
    obfuscated_raw = _properties.get("Obfuscated");
    dependsOnIds_raw = _properties.get("DependsOnIds");
    createdTimestamp_raw = _properties.get("CreatedTimestamp");
    modifiedTimestamp_raw = _properties.get("ModifiedTimestamp");
    events_raw = _properties.get("Events");
    turn_raw = _properties.get("Turn");
    colNames_raw = _properties.get("ColNames");

    // A missing ObjectId becomes Long.MIN_VALUE, keeping it distinct from an imported id of 0.
    setObjectId(objectId_raw != null ? PropertyConverter.importLong(objectId_raw) : Long.MIN_VALUE);
    setName(name_raw != null ? PropertyConverter.importString(name_raw) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate_raw != null ? PropertyConverter.importBoolean(nameSurrogate_raw) : false);
    setNameScripted(nameScripted_raw != null ? PropertyConverter.importBoolean(nameScripted_raw) : false);
    setNameQuoted(nameQuoted_raw != null ? PropertyConverter.importBoolean(nameQuoted_raw) : false);
    setComment(comment_raw != null ? PropertyConverter.importString(comment_raw) : null);
    // SourceTextLength is parsed as an int and defaults to 0.
    setSourceTextLength(sourceTextLength_raw != null ? PropertyConverter.importInt(sourceTextLength_raw) : 0);
    setInvalid(invalid_raw != null ? PropertyConverter.importBoolean(invalid_raw) : false);
    setObfuscated(obfuscated_raw != null ? PropertyConverter.importBoolean(obfuscated_raw) : false);
    // An absent DependsOnIds yields the immutable Collections.emptySet.
    setDependsOnIds(dependsOnIds_raw != null ? PropertyConverter.importSetOfLong(dependsOnIds_raw) : Collections.emptySet());
    setCreatedTimestamp(createdTimestamp_raw != null ? PropertyConverter.importDate(createdTimestamp_raw) : null);
    setModifiedTimestamp(modifiedTimestamp_raw != null ? PropertyConverter.importDate(modifiedTimestamp_raw) : null);
    // Collections.emptySet and emptyList are immutable, so an absent Events or ColNames key leaves
    // the trigger with an unmodifiable empty collection. For example, a map holding only Name=T1
    // gives no events, a null turn and no column names.
    setEvents(events_raw != null ? PropertyConverter.importSetOfTrigEvent(events_raw) : Collections.emptySet());
    // Turn is the one enum-valued property here without a constant fallback; it becomes null when
    // missing.
    setTurn(turn_raw != null ? PropertyConverter.importTrigTurn(turn_raw) : null);
    // ColNames is parsed into a list of strings, and absent or null input gives an empty list,
    // never null.
    setColNames(colNames_raw != null ? PropertyConverter.importListOfString(colNames_raw) : Collections.emptyList());
  }
}
