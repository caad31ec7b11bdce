/*
 * Models a modifiable rule attached to a PostgreSQL table-like object, narrowing inherited
 * accessors to modifiable types and loading its state from a string map. getLikeStoredTable
 * returns the parent, and getSchema reaches the schema through that table. A rule owns no child
 * families. importProperties maps twelve keys onto setters and substitutes a fixed default
 * whenever a key is absent.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRule;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModRule extends PgRule, PgGPlumBaseModRule {
  @NotNull
  @Override
  default PgModLikeStoredTable getLikeStoredTable() {
    // Alias for getParent: the owning table-like object is the parent element itself.
    return this.getParent();
  }
  @NotNull
  @Override
  PgModLikeStoredTable getParent();
  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModRule> getParentFamily();
  @NotNull
  @Override
  default PgModSchema getSchema() {
    // Two hops: from the rule to its table-like parent, then to that parent's schema.
    return this.getLikeStoredTable().getSchema();
  }
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Rules have no child elements, so this is the immutable shared empty list.
    return Collections.emptyList();
  }
  @Override
  public void setComment(@Nullable String comment);
  
  @Override
  public void setStateNumber(long stateNumber);
  
  @Override
  public void setTurn(@Nullable TrigTurn turn);
  
  @Override
  public void setEvents(@NotNull Set<TrigEvent> events);
  
  @Override
  public void setFireMode(@Nullable PgFireMode fireMode);
  
  @Override
  public void setSourceTextLength(int sourceTextLength);
  
  @Override
  public void setErrors(@NotNull List<SourceError> errors);
  
  @Override
  default void setErrors(SourceError... errors) {
    // Arrays.asList wraps the given array without copying. The list passed on is therefore
    // fixed-size, and later writes to the array show through it. A call with no arguments passes
    // an empty list.
    setErrors(Arrays.asList(errors));
  }
  
  @Override
  public void setInvalid(boolean invalid);
  
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // No Errors key is read, so this method never calls setErrors and leaves the errors as they
    // were.
    final String objectId = _properties.get("ObjectId");
    final String  name = _properties.get("Name");
    final String  nameSurrogate = _properties.get("NameSurrogate");
    final String  nameScripted = _properties.get("NameScripted");
    final String  nameQuoted = _properties.get("NameQuoted");
    final String  comment = _properties.get("Comment");
    final String stateNumber = _properties.get("StateNumber");
    final String turn = _properties.get("Turn");
    final String events = _properties.get("Events");
    final String fireMode = _properties.get("FireMode");
    final String sourceTextLength = _properties.get("SourceTextLength");
    final String invalid = _properties.get("Invalid");
    // An absent ObjectId becomes Long.MIN_VALUE, not 0, while an absent StateNumber below becomes
    // 0.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    // Turn and fire mode stay null when absent, unlike the boolean and numeric fields, which fall
    // back to false or 0.
    setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
    // A missing Events key gives the immutable empty set, so the rule then has no events and that
    // set cannot be added to.
    setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.emptySet());
    setFireMode(fireMode != null ? PropertyConverter.importPgFireMode(fireMode) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
  }
}
