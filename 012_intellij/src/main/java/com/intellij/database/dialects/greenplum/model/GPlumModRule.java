/*
 * Modifiable rule attached to a Greenplum table-like object. Its parent is that table, its schema
 * is reached through the table, and it has no child families. Setters cover comment, state number,
 * turn, events, fire mode, source length, errors and validity. importProperties fills these,
 * except errors, along with the inherited id and name flags, using fixed defaults when keys are
 * absent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRule;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.properties.PropertyConverter.*;

public interface GPlumModRule extends GPlumRule, PgGPlumBaseModRule {
  @NotNull
  @Override
  default GPlumModLikeStoredTable getLikeStoredTable() {
    // The like-stored table and the parent are one object, so an implementation supplies only
    // getParent.
    return getParent();
  }

  @NotNull
  @Override
  GPlumModLikeStoredTable getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModRule> getParentFamily();

  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    // The schema is found in two hops: from the rule to its table, then from the table to its
    // schema.
    return getLikeStoredTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Rules are leaves, so the family list is always empty.
    return Collections.emptyList();
  }

  void setComment(@Nullable String _comment);

  void setStateNumber(long _stateNumber);

  void setTurn(@Nullable TrigTurn _turn);

  void setEvents(@NotNull Set<TrigEvent> _events);

  void setFireMode(@Nullable PgFireMode _fireMode);

  void setSourceTextLength(int _sourceTextLength);

  void setErrors(@NotNull List<SourceError> _errors);

  /**
   * Varargs overload that wraps the array with Arrays.asList, giving a fixed-size list backed by
   * the array.
   */
  default void setErrors(SourceError... _errors) {
    setErrors(Arrays.asList(_errors));
  }

  void setInvalid(boolean _invalid);

  /**
   * Same assign-and-test pattern as the routine import: a missing key or a key mapped to null
   * yields the default. setErrors is not called, so import does not touch the rule's errors.
   */
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _prop;
    // An absent ObjectId gives Long.MIN_VALUE rather than 0.
    setObjectId((_prop = _properties.get("ObjectId")) != null ? importLong(_prop)  : Long.MIN_VALUE);
    setName((_prop = _properties.get("Name")) != null ? importString(_prop)  : ModelConsts.NO_NAME);
    setNameSurrogate((_prop = _properties.get("NameSurrogate")) != null ? importBoolean(_prop)  : false);
    setNameScripted((_prop = _properties.get("NameScripted")) != null ? importBoolean(_prop)  : false);
    setNameQuoted((_prop = _properties.get("NameQuoted")) != null ? importBoolean(_prop)  : false);
    setComment((_prop = _properties.get("Comment")) != null ? importString(_prop)  : null);
    setStateNumber((_prop = _properties.get("StateNumber")) != null ? importLong(_prop)  : 0L);
    // Turn and FireMode stay null when absent, while Events defaults to an empty set because its
    // setter is @NotNull.
    setTurn((_prop = _properties.get("Turn")) != null ? importTrigTurn(_prop)  : null);
    setEvents((_prop = _properties.get("Events")) != null ? importSetOfTrigEvent(_prop)  : Collections.emptySet());
    setFireMode((_prop = _properties.get("FireMode")) != null ? importPgFireMode(_prop)  : null);
    setSourceTextLength((_prop = _properties.get("SourceTextLength")) != null ? importInt(_prop)  : 0);
    // Invalid defaults to false when absent, as the name flags do above.
    setInvalid((_prop = _properties.get("Invalid")) != null ? importBoolean(_prop)  : false);
  }
}
