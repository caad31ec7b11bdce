/*
 * Describes a modifiable table in the model. It narrows the inherited accessors so the parent is a
 * SparkModSchema and the keys, columns and foreign keys come back as their mutable Spark types. It
 * also adds a default bulk loader, importProperties, which reads a string map, converts each entry
 * through PropertyConverter and passes the result to the matching setter. Implementers therefore
 * supply only the individual setters and family getters. The child getters also feed getFamilies,
 * the list generic model code walks to reach child elements.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkModTable extends SparkTable, HiveBaseModTable, SparkModLikeTable {

  /**
   * The schema is always the table's direct parent, so there is no separate schema reference to
   * keep in sync.
   */
  @Override
  @NotNull
  default SparkModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  SparkModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends SparkModTable> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends SparkModKey> getKeys();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends SparkModTableColumn> getColumns();

  @Override
  @NotNull
  ModNamingFamily<? extends SparkModForeignKey> getForeignKeys();

  /**
   * Returns a fixed-size list in the order keys, columns, foreign keys. The three getters are
   * called on each call, so the list reflects whatever they return at that moment.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns(), getForeignKeys());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setProperties(@NotNull List<NameValue> properties);

  /**
   * Varargs convenience: Arrays.asList wraps the array without copying it and the list overload
   * takes over. Calling it with no arguments passes an empty list.
   */
  @Override
  default void setProperties(NameValue... properties) {
    setProperties(Arrays.asList(properties));
  }

  @Override
  void setBucketsNum(int bucketsNum);

  @Override
  void setRowFormatSerde(@Nullable String rowFormatSerde);

  @Override
  void setSerdeProperties(@NotNull List<NameValue> serdeProperties);

  @Override
  default void setSerdeProperties(NameValue... serdeProperties) {
    setSerdeProperties(Arrays.asList(serdeProperties));
  }

  @Override
  void setInputFormat(@Nullable String inputFormat);

  @Override
  void setOutputFormat(@Nullable String outputFormat);

  @Override
  void setInputDriver(@Nullable String inputDriver);

  @Override
  void setOutputDriver(@Nullable String outputDriver);

  @Override
  void setLocation(@Nullable String location);

  /**
   * Every setter runs whether or not its key is present. A map holding only "Location" still
   * resets the name to ModelConsts.NO_NAME, the three name flags to false, both lists to empty,
   * BucketsNum to 0 and the other strings to null. Keys are matched exactly by Map.get, and any
   * other keys are ignored.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String properties_value = _properties.get("Properties");
    String bucketsNum = _properties.get("BucketsNum");
    String rowFormatSerde = _properties.get("RowFormatSerde");
    String serdeProperties_value = _properties.get("SerdeProperties");
    String inputFormat = _properties.get("InputFormat");
    String outputFormat = _properties.get("OutputFormat");
    String inputDriver = _properties.get("InputDriver");
    String outputDriver = _properties.get("OutputDriver");
    String location = _properties.get("Location");

    // A missing name becomes ModelConsts.NO_NAME rather than null, whereas comment and the format,
    // driver and location strings accept null.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setProperties(properties_value != null ? PropertyConverter.importListOfNameValue(properties_value) : Collections.emptyList());
    // The bucket count has no null form, so an absent key means 0.
    setBucketsNum(bucketsNum != null ? PropertyConverter.importInt(bucketsNum) : 0);
    setRowFormatSerde(rowFormatSerde != null ? PropertyConverter.importString(rowFormatSerde) : null);
    setSerdeProperties(serdeProperties_value != null ? PropertyConverter.importListOfNameValue(serdeProperties_value) : Collections.emptyList());
    setInputFormat(inputFormat != null ? PropertyConverter.importString(inputFormat) : null);
    setOutputFormat(outputFormat != null ? PropertyConverter.importString(outputFormat) : null);
    setInputDriver(inputDriver != null ? PropertyConverter.importString(inputDriver) : null);
    setOutputDriver(outputDriver != null ? PropertyConverter.importString(outputDriver) : null);
    setLocation(location != null ? PropertyConverter.importString(location) : null);
  }
}
