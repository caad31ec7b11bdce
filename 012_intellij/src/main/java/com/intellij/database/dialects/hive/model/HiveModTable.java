/*
 * Describes a mutable Hive table under a schema that owns keys, ordered columns, indices and
 * foreign keys, and holds storage settings such as the bucket count, serde, input and output
 * formats and drivers, location and skew options. Its import method fills all seventeen of these
 * settings from a property map, converting each present text with PropertyConverter and replacing
 * each absent one with a default.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModTable extends HiveTable, HiveBaseModTable, HiveModLikeTable {
  
  /**
   * The schema is the table's parent, returned without any further lookup.
   */
  @Override
  default @NotNull HiveModSchema getSchema() {
    @NotNull HiveModSchema _result_ = getParent();
    return _result_;
  }
  
  @Override
  @NotNull
  HiveModSchema getParent();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModTable> getParentFamily();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModKey> getKeys();
  
  /**
   * Columns use a positioning family, so they keep an order as well as their names, matching the
   * Position each column imports.
   */
  @Override
  @NotNull
  ModPositioningNamingFamily<? extends HiveModTableColumn> getColumns();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModIndex> getIndices();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModForeignKey> getForeignKeys();
  
  /**
   * Children are listed as keys, columns, indices, then foreign keys; traversals of the table see
   * them in this order.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Arrays.asList(getKeys(), getColumns(), getIndices(), getForeignKeys());
    return _result_;
  }
  
  @Override
  void setComment(@Nullable String value);
  
  @Override
  void setProperties(@NotNull List<NameValue> value);
  
  /**
   * Wraps the array with Arrays.asList, which gives the list setter a fixed-size view over the
   * caller's array rather than a copy.
   */
  @Override
  default void setProperties(NameValue... value) {
    setProperties(Arrays.asList(value));
  }
  
  @Override
  void setBucketsNum(int value);
  
  @Override
  void setRowFormatSerde(@Nullable String value);
  
  @Override
  void setSerdeProperties(@NotNull List<NameValue> value);
  
  /**
   * Uses the same wrapping as setProperties above, applied to the serde properties.
   */
  @Override
  default void setSerdeProperties(NameValue... value) {
    setSerdeProperties(Arrays.asList(value));
  }
  
  @Override
  void setInputFormat(@Nullable String value);
  
  @Override
  void setOutputFormat(@Nullable String value);
  
  @Override
  void setInputDriver(@Nullable String value);
  
  @Override
  void setOutputDriver(@Nullable String value);
  
  @Override
  void setLocation(@Nullable String value);
  
  /**
   * Declared here rather than inherited, like the skewed-values and StoredAsDirictories setters
   * below; together they hold the table's skew settings.
   */
  void setSkewedByColumns(@NotNull List<String> value);
  
  /**
   * Varargs form; the list setter receives a fixed-size view backed by the given array.
   */
  default void setSkewedByColumns(String... value) {
    setSkewedByColumns(Arrays.asList(value));
  }
  
  void setSkewedByValues(@Nullable String value);
  
  void setStoredAsDirictories(boolean value);
  
  /**
   * Every field is written whether or not its key is present: names default to NO_NAME, flags to
   * false, the bucket count to 0, both name-value lists and the skewed column list to empty lists,
   * and each string setting to null. A map with only Name and BucketsNum gives a bucket count from
   * importInt of that text, while RowFormatSerde, Location and the other strings become null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String Name = _properties.get("Name");
    @Nullable String NameSurrogate = _properties.get("NameSurrogate");
    @Nullable String NameScripted = _properties.get("NameScripted");
    @Nullable String NameQuoted = _properties.get("NameQuoted");
    @Nullable String Comment = _properties.get("Comment");
    @Nullable String Properties = _properties.get("Properties");
    @Nullable String BucketsNum = _properties.get("BucketsNum");
    @Nullable String RowFormatSerde = _properties.get("RowFormatSerde");
    @Nullable String SerdeProperties = _properties.get("SerdeProperties");
    @Nullable String InputFormat = _properties.get("InputFormat");
    @Nullable String OutputFormat = _properties.get("OutputFormat");
    @Nullable String InputDriver = _properties.get("InputDriver");
    @Nullable String OutputDriver = _properties.get("OutputDriver");
    @Nullable String Location = _properties.get("Location");
    @Nullable String SkewedByColumns = _properties.get("SkewedByColumns");
    @Nullable String SkewedByValues = _properties.get("SkewedByValues");
    @Nullable String StoredAsDirictories = _properties.get("StoredAsDirictories");
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // Properties and serde properties share one list format through importListOfNameValue; the
    // empty default is the shared immutable list.
    setProperties(Properties != null ? PropertyConverter.importListOfNameValue(Properties) : Collections.emptyList());
    // Zero is the value used when the key is absent, so after import it cannot be told apart from
    // an explicit 0.
    setBucketsNum(BucketsNum != null ? PropertyConverter.importInt(BucketsNum) : 0);
    setRowFormatSerde(RowFormatSerde != null ? PropertyConverter.importString(RowFormatSerde) : null);
    setSerdeProperties(SerdeProperties != null ? PropertyConverter.importListOfNameValue(SerdeProperties) : Collections.emptyList());
    setInputFormat(InputFormat != null ? PropertyConverter.importString(InputFormat) : null);
    setOutputFormat(OutputFormat != null ? PropertyConverter.importString(OutputFormat) : null);
    setInputDriver(InputDriver != null ? PropertyConverter.importString(InputDriver) : null);
    setOutputDriver(OutputDriver != null ? PropertyConverter.importString(OutputDriver) : null);
    setLocation(Location != null ? PropertyConverter.importString(Location) : null);
    // Skewed columns arrive as one string that importListOfString parses into a list, while the
    // skewed values stay a single string.
    setSkewedByColumns(SkewedByColumns != null ? PropertyConverter.importListOfString(SkewedByColumns) : Collections.emptyList());
    setSkewedByValues(SkewedByValues != null ? PropertyConverter.importString(SkewedByValues) : null);
    setStoredAsDirictories(StoredAsDirictories != null ? PropertyConverter.importBoolean(StoredAsDirictories) : false);
  }
}
