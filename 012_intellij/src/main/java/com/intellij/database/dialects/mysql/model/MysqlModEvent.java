/*
 * MySQL event model held directly by a schema, with no child families. The setters cover comment,
 * source text length, definer, the interval, starts and ends strings, the preserve flag, status
 * and last-execution date. importProperties fills all of these, plus the name fields, from a
 * serialized string map. It uses each key's converter when the key is present and a default when
 * it is not, so every property is overwritten on each call.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModEvent;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.MysqlEventStatus;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlModEvent extends MysqlEvent, MysqlBaseModEvent {
  @Override
  @NotNull
  default MysqlModSchema getSchema() {
    // The owning schema is the event's direct parent.
    return getParent();
  }

  @Override
  @NotNull
  MysqlModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends MysqlModEvent> getParentFamily();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Events own no children, so no families are exposed.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setDefiner(@Nullable String definer);

  @Override
  void setInterval(@Nullable String interval);

  @Override
  void setStarts(@Nullable String starts);

  @Override
  void setEnds(@Nullable String ends);

  @Override
  void setPreserve(boolean preserve);

  @Override
  void setStatus(@Nullable MysqlEventStatus status);

  @Override
  void setLastExecuted(@Nullable Date lastExecuted);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Values are fetched for all thirteen keys before any setter runs. A missing key yields null
    // and picks that property's default.
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String definer = _properties.get("Definer");
    String interval = _properties.get("Interval");
    String starts = _properties.get("Starts");
    String ends = _properties.get("Ends");
    String preserve = _properties.get("Preserve");
    String status = _properties.get("Status");
    String lastExecuted = _properties.get("LastExecuted");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing SourceTextLength becomes 0 because the setter takes a primitive int.
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setDefiner(definer != null ? PropertyConverter.importString(definer) : null);
    // Interval, Starts and Ends pass through importString and are kept as strings rather than
    // parsed into times. Absent values become null.
    setInterval(interval != null ? PropertyConverter.importString(interval) : null);
    setStarts(starts != null ? PropertyConverter.importString(starts) : null);
    setEnds(ends != null ? PropertyConverter.importString(ends) : null);
    setPreserve(preserve != null ? PropertyConverter.importBoolean(preserve) : false);
    // Status and LastExecuted have dedicated converters and stay null when their keys are missing.
    // For example, an empty map leaves the event with no status, no last-executed date, preserve
    // false and length 0.
    setStatus(status != null ? PropertyConverter.importMysqlEventStatus(status) : null);
    setLastExecuted(lastExecuted != null ? PropertyConverter.importDate(lastExecuted) : null);
  }
}
