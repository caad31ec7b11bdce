/*
 * Describes a modifiable scheduled event that belongs directly to a MariaDB schema.
 * importProperties reads thirteen string-keyed values and parses each present one with the
 * matching PropertyConverter method into an int, boolean, string, event status or Date. Any absent
 * value gets a default.
 */
package com.intellij.database.dialects.maria.model;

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

public interface MariaModEvent extends MariaEvent, MysqlBaseModEvent {
  @NotNull
  @Override default MariaModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override MariaModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends MariaModEvent> getParentFamily();

  @NotNull
  @Override default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.<ModFamily<? extends BasicModElement>>emptyList();
  }


  @Override
  void setComment(@Nullable String value);

  @Override
  void setSourceTextLength(int value);

  @Override
  void setDefiner(@Nullable String value);

  @Override
  void setInterval(@Nullable String value);

  @Override
  void setStarts(@Nullable String value);

  @Override
  void setEnds(@Nullable String value);

  @Override
  void setPreserve(boolean value);

  @Override
  void setStatus(@Nullable MysqlEventStatus value);

  @Override
  void setLastExecuted(@Nullable Date value);


  /**
   * Every setter is invoked on each import, so a key absent from the map resets its property:
   * SourceTextLength to 0, the booleans to false and the other nullable values to null, while the
   * name alone falls back to ModelConsts.NO_NAME.
   */
  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String definer = _properties.get("Definer");
    String interval = _properties.get("Interval");
    // Starts and Ends are kept as raw strings; only LastExecuted is parsed into a Date.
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
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setDefiner(definer != null ? PropertyConverter.importString(definer) : null);
    setInterval(interval != null ? PropertyConverter.importString(interval) : null);
    setStarts(starts != null ? PropertyConverter.importString(starts) : null);
    setEnds(ends != null ? PropertyConverter.importString(ends) : null);
    setPreserve(preserve != null ? PropertyConverter.importBoolean(preserve) : false);
    // Status falls back to null rather than to any MysqlEventStatus constant, so an event imported
    // without it has no status set.
    setStatus(status != null ? PropertyConverter.importMysqlEventStatus(status) : null);
    setLastExecuted(lastExecuted != null ? PropertyConverter.importDate(lastExecuted) : null);
  }
}
