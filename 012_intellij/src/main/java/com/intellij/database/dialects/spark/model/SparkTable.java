/*
 * Models a Spark table under a SparkSchema with three child families (keys, positioned columns and
 * foreign keys). It also carries storage attributes: bucket count, row-format serde, serde
 * properties, input and output formats and drivers, and location. Each storage attribute defaults
 * here to null, zero or an empty list. exportProperties visits the attributes in getPropertyNames
 * order and emits a key only when the value differs from that default, so the consumer receives
 * sparse output.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkTable extends HiveBaseTable, SparkLikeTable {
  // mandatory methods
  
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }
  
  @Override
  default @Nullable SparkSchema getSchema() {
    // getSchema and getParent return the same object, so a table without a parent reports no
    // schema.
    return getParent();
  }
  
  @Override
  public abstract @Nullable SparkSchema getParent();
  
  @Override
  default @Nullable NamingFamily<@NotNull ? extends SparkTable> getParentFamily() {
    return null;
  }
  
  @Override
  public abstract @NotNull NamingFamily<@NotNull ? extends SparkKey> getKeys();
  
  /**
   * Columns use a positioning family, unlike keys and foreign keys, so each column carries a
   * position that is exported per column.
   */
  @Override
  public abstract @NotNull PositioningNamingFamily<@NotNull ? extends SparkTableColumn> getColumns();
  
  @Override
  public abstract @NotNull NamingFamily<@NotNull ? extends SparkForeignKey> getForeignKeys();
  
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // The order must match getFamilies: KEY with getKeys, COLUMN with getColumns and FOREIGN_KEY
    // with getForeignKeys.
    return Arrays.asList(ObjectKind.KEY, ObjectKind.COLUMN, ObjectKind.FOREIGN_KEY);
  }
  
  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns(), getForeignKeys());
  }
  
  @Override
  default @Nullable String getComment() {
    return null;
  }
  
  @Override
  default @NotNull List<NameValue> getProperties() {
    return Collections.emptyList();
  }
  
  @Override
  default int getBucketsNum() {
    // Zero is the unset value. exportProperties emits BucketsNum only for a non-zero count, so a
    // count of 4 is exported and 0 produces nothing.
    return 0;
  }
  
  @Override
  default @Nullable String getRowFormatSerde() {
    return null;
  }
  
  @Override
  default @NotNull List<NameValue> getSerdeProperties() {
    return Collections.emptyList();
  }
  
  @Override
  default @Nullable String getInputFormat() {
    return null;
  }
  
  @Override
  default @Nullable String getOutputFormat() {
    return null;
  }
  
  @Override
  default @Nullable String getInputDriver() {
    return null;
  }
  
  @Override
  default @Nullable String getOutputDriver() {
    return null;
  }
  
  @Override
  default @Nullable String getLocation() {
    return null;
  }
  
  // properties
  
  @Override
  default void exportProperties(final @NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // The name is compared by identity with the NO_NAME constant, so only that shared instance is
    // skipped.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    List<NameValue> properties = getProperties();
    if (!properties.isEmpty()) {
      // List-valued attributes go through exportListOfNameValue as one entry rather than one entry
      // per pair.
      consumer.accept("Properties", PropertyConverter.exportListOfNameValue(properties));
    }
    int bucketsNum = getBucketsNum();
    if (bucketsNum != 0) {
      // The int count uses the export overload for int, just as strings and booleans use their own
      // overloads.
      consumer.accept("BucketsNum", PropertyConverter.export(bucketsNum));
    }
    String rowFormatSerde = getRowFormatSerde();
    if (rowFormatSerde != null) {
      consumer.accept("RowFormatSerde", PropertyConverter.export(rowFormatSerde));
    }
    List<NameValue> serdeProperties = getSerdeProperties();
    // Serde properties follow the same rule as Properties: they are exported as one list entry
    // only when non-empty.
    if (!serdeProperties.isEmpty()) {
      consumer.accept("SerdeProperties", PropertyConverter.exportListOfNameValue(serdeProperties));
    }
    String inputFormat = getInputFormat();
    // Format, driver and location strings are each exported only when non-null, matching their
    // null defaults above.
    if (inputFormat != null) {
      consumer.accept("InputFormat", PropertyConverter.export(inputFormat));
    }
    String outputFormat = getOutputFormat();
    if (outputFormat != null) {
      consumer.accept("OutputFormat", PropertyConverter.export(outputFormat));
    }
    String inputDriver = getInputDriver();
    if (inputDriver != null) {
      consumer.accept("InputDriver", PropertyConverter.export(inputDriver));
    }
    String outputDriver = getOutputDriver();
    if (outputDriver != null) {
      consumer.accept("OutputDriver", PropertyConverter.export(outputDriver));
    }
    String location = getLocation();
    if (location != null) {
      consumer.accept("Location", PropertyConverter.export(location));
    }
  }
  
  @Override
  default @NotNull List<String> getPropertyNames() {
    // Each name matches one accept call in exportProperties, in the same order.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Properties",
                         "BucketsNum", "RowFormatSerde", "SerdeProperties", "InputFormat", "OutputFormat",
                         "InputDriver", "OutputDriver", "Location");
  }
}
