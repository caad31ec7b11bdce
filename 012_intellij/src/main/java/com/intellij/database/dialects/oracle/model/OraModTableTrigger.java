/*
 * Models an editable Oracle trigger attached to a table. It resolves its schema through that table
 * and has no child families. The list setters each have a varargs overload. `importProperties`
 * converts a string map into calls on the trigger's setters, applying a default whenever a key is
 * absent.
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

public interface OraModTableTrigger extends OraTableTrigger, OraModTrigger {
  @Override
  @NotNull
  default OraModTable getTable() {
    // A table trigger's table is its parent element.
    @NotNull OraModTable parent = getParent();
    return parent;
  }

  @Override
  @NotNull
  OraModTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModTableTrigger> getParentFamily();

  @Override
  @NotNull
  default OraModSchema getSchema() {
    // The schema is taken from the owning table's parent rather than stored on the trigger.
    @NotNull OraModSchema schema = getTable().getSchema();
    return schema;
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Triggers own no child elements, so the family list is always the immutable empty list.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> result = Collections.emptyList();
    return result;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);

  @Override
  default void setErrors(SourceError... errors) {
    // Varargs form of the error setter; the array is wrapped as a list view and passed on.
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean invalid);

  @Override
  void setObfuscated(boolean obfuscated);

  @Override
  void setDependsOnIds(@NotNull Set<Long> dependsOnIds);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  void setEvents(@NotNull Set<TrigEvent> events);

  @Override
  void setTurn(@Nullable TrigTurn turn);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    // Varargs form of the column-name setter; for example, `setColNames("X")` passes `["X"]`.
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setCondition(@Nullable String condition);

  @Override
  default void importProperties(@NotNull Map<String,String> _properties) {
    // The map has no key for errors, and `setErrors` is not called here, so an import leaves the
    // error list as it was.
    String ObjectId = _properties.get("ObjectId");
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String SourceTextLength = _properties.get("SourceTextLength");
    String Invalid = _properties.get("Invalid");
    String Obfuscated = _properties.get("Obfuscated");
    String DependsOnIds = _properties.get("DependsOnIds");
    String CreatedTimestamp = _properties.get("CreatedTimestamp");
    String ModifiedTimestamp = _properties.get("ModifiedTimestamp");
    String Events = _properties.get("Events");
    String Turn = _properties.get("Turn");
    String ColNames = _properties.get("ColNames");
    String Condition = _properties.get("Condition");
    // An absent `ObjectId` is stored as `Long.MIN_VALUE`, just as for tables.
    setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // `SourceTextLength` is parsed as an int and defaults to 0 when absent.
    setSourceTextLength(SourceTextLength != null ? PropertyConverter.importInt(SourceTextLength) : 0);
    setInvalid(Invalid != null ? PropertyConverter.importBoolean(Invalid) : false);
    setObfuscated(Obfuscated != null ? PropertyConverter.importBoolean(Obfuscated) : false);
    // `DependsOnIds` is parsed into a set of longs; the non-null setter gets an immutable empty
    // set when the key is missing.
    setDependsOnIds(DependsOnIds != null ? PropertyConverter.importSetOfLong(DependsOnIds) : Collections.<Long>emptySet());
    setCreatedTimestamp(CreatedTimestamp != null ? PropertyConverter.importDate(CreatedTimestamp) : null);
    setModifiedTimestamp(ModifiedTimestamp != null ? PropertyConverter.importDate(ModifiedTimestamp) : null);
    // `Events` defaults to an empty set, whereas `Turn` has a nullable setter and is simply left
    // null when absent.
    setEvents(Events != null ? PropertyConverter.importSetOfTrigEvent(Events) : Collections.<TrigEvent>emptySet());
    setTurn(Turn != null ? PropertyConverter.importTrigTurn(Turn) : null);
    // Column names default to an empty list, and the condition text defaults to null.
    setColNames(ColNames != null ? PropertyConverter.importListOfString(ColNames) : Collections.<String>emptyList());
    setCondition(Condition != null ? PropertyConverter.importString(Condition) : null);
  }

}
