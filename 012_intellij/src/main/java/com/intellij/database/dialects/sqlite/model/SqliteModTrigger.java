/*
 * Declares the modifiable SQLite trigger, a leaf element whose parent is a like-table. Both the
 * table and the view types declare a trigger family of this type, so a trigger can hang off
 * either. The interface adds setters for source text length, turn, events, condition and column
 * names. It also adds a varargs column-name overload that forwards to the list setter, and an
 * importProperties default that restores all these properties from a string map.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteModTrigger extends SqliteTrigger, BasicModTrigger, SqliteModSourceAware, BasicModNamedElement  {
  @NotNull
  @Override
  default SqliteModLikeTable getLikeTable() {
    // The like-table is the parent itself, typed as the common supertype of tables and views.
    return getParent();
  }

  @NotNull
  @Override
  SqliteModLikeTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModTrigger> getParentFamily();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Triggers have no child families, and the empty list returned here is immutable.
    return Collections.emptyList();
  }

  // Property setters and importer
  @Override void setComment(@Nullable String value);
  @Override void setSourceTextLength(int value);
  @Override void setTurn(@Nullable TrigTurn value);
  @Override void setEvents(@NotNull Set<TrigEvent> value);
  @Override void setCondition(@Nullable String value);
  @Override void setColNames(@NotNull List<String> value);

  @Override
  default void setColNames(String... value) {
    // The varargs form wraps the array with Arrays.asList and hands the fixed-size list to the
    // list setter. For example, setColNames("a", "b") passes the list [a, b].
    setColNames(Arrays.asList(value));
  }

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String nameProp = properties.get("Name");
    String nameSurrogateProp = properties.get("NameSurrogate");
    String nameScriptedProp = properties.get("NameScripted");
    String nameQuotedProp = properties.get("NameQuoted");
    String commentProp = properties.get("Comment");
    String sourceTextLengthProp = properties.get("SourceTextLength");
    String turnProp = properties.get("Turn");
    String eventsProp = properties.get("Events");
    String conditionProp = properties.get("Condition");
    String colNamesProp = properties.get("ColNames");
    // Name, naming flags and comment are imported the same way as for tables and views: NO_NAME,
    // false and null when absent.
    setName(nameProp != null ? PropertyConverter.importString(nameProp) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProp != null ? PropertyConverter.importBoolean(nameSurrogateProp) : false);
    setNameScripted(nameScriptedProp != null ? PropertyConverter.importBoolean(nameScriptedProp) : false);
    setNameQuoted(nameQuotedProp != null ? PropertyConverter.importBoolean(nameQuotedProp) : false);
    setComment(commentProp != null ? PropertyConverter.importString(commentProp) : null);
    // SourceTextLength defaults to 0 and Turn to null when their keys are absent.
    setSourceTextLength(sourceTextLengthProp != null ? PropertyConverter.importInt(sourceTextLengthProp) : 0);
    setTurn(turnProp != null ? PropertyConverter.importTrigTurn(turnProp) : null);
    // Events and ColNames fall back to empty immutable collections rather than null, which matches
    // the @NotNull on setEvents and setColNames.
    setEvents(eventsProp != null ? PropertyConverter.importSetOfTrigEvent(eventsProp) : Collections.emptySet());
    setCondition(conditionProp != null ? PropertyConverter.importString(conditionProp) : null);
    setColNames(colNamesProp != null ? PropertyConverter.importListOfString(colNamesProp) : Collections.emptyList());
  }
}
