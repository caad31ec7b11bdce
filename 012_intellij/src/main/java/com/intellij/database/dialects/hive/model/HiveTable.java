/*
 * Describes a Hive table in the model: a child of a HiveSchema that combines HiveBaseTable,
 * HiveLikeTable and HiveMixinTable and holds keys, columns, indices and foreign keys. Default
 * methods fix the kind and pair the four families with their kinds in one order. They also give
 * neutral defaults for comment, properties, buckets, serde, input and output formats and drivers,
 * location and skew settings. exportProperties reads each getter in the order of getPropertyNames
 * and passes on only values that differ from those defaults, so overriding a getter is enough to
 * change the export.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveTable extends HiveBaseTable, HiveLikeTable, HiveMixinTable {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  default @Nullable HiveSchema getSchema() {
    // Schema and parent are the same object, so a table with no parent has no schema.
    return getParent();
  }

  @Override
  @Nullable HiveSchema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends HiveTable> getParentFamily() {
    return null;
  }

  @Override
  @NotNull NamingFamily<? extends HiveKey> getKeys();

  @Override
  @NotNull PositioningNamingFamily<? extends HiveTableColumn> getColumns();

  @Override
  @NotNull NamingFamily<? extends HiveIndex> getIndices();

  @Override
  @NotNull NamingFamily<? extends HiveForeignKey> getForeignKeys();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Must stay aligned with getFamilies: keys, columns, indices and foreign keys, in this order.
    return Arrays.asList(ObjectKind.KEY, ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.FOREIGN_KEY);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns(), getIndices(), getForeignKeys());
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
    // Zero is the default and is never exported, so an unset bucket count and an explicit zero
    // look the same to consumers of exportProperties.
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

  /**
   * Declared here rather than overridden, unlike the getters above. An empty list is the default
   * and is not exported.
   */
  default @NotNull List<String> getSkewedByColumns() {
    return Collections.emptyList();
  }

  default @Nullable String getSkewedByValues() {
    return null;
  }

  /**
   * Defaults to false, which exportProperties omits. The exported key below keeps this exact
   * spelling.
   */
  default boolean isStoredAsDirictories() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> result) {
    String __Name = getName();
    // Name is left out when it is null or is the NO_NAME constant itself. The three name flags
    // that follow are written only when true.
    if (__Name != null && __Name != ModelConsts.NO_NAME) result.accept("Name", PropertyConverter.export(__Name));
    boolean __NameSurrogate = isNameSurrogate();
    if (__NameSurrogate) result.accept("NameSurrogate", PropertyConverter.export(__NameSurrogate));
    boolean __NameScripted = isNameScripted();
    if (__NameScripted) result.accept("NameScripted", PropertyConverter.export(__NameScripted));
    boolean __NameQuoted = isNameQuoted();
    if (__NameQuoted) result.accept("NameQuoted", PropertyConverter.export(__NameQuoted));
    String __Comment = getComment();
    if (__Comment != null) result.accept("Comment", PropertyConverter.export(__Comment));
    List<NameValue> __Properties = getProperties();
    if (!__Properties.isEmpty()) result.accept("Properties", PropertyConverter.exportListOfNameValue(__Properties));
    int __BucketsNum = getBucketsNum();
    // For example, a table with 4 buckets emits BucketsNum through the int converter, while 0
    // emits nothing.
    if (__BucketsNum != 0) result.accept("BucketsNum", PropertyConverter.export(__BucketsNum));
    String __RowFormatSerde = getRowFormatSerde();
    if (__RowFormatSerde != null) result.accept("RowFormatSerde", PropertyConverter.export(__RowFormatSerde));
    List<NameValue> __SerdeProperties = getSerdeProperties();
    // Serde properties, like Properties above, are exported as one list of name-value pairs and
    // only when the list is non-empty.
    if (!__SerdeProperties.isEmpty()) result.accept("SerdeProperties", PropertyConverter.exportListOfNameValue(__SerdeProperties));
    String __InputFormat = getInputFormat();
    if (__InputFormat != null) result.accept("InputFormat", PropertyConverter.export(__InputFormat));
    String __OutputFormat = getOutputFormat();
    if (__OutputFormat != null) result.accept("OutputFormat", PropertyConverter.export(__OutputFormat));
    String __InputDriver = getInputDriver();
    if (__InputDriver != null) result.accept("InputDriver", PropertyConverter.export(__InputDriver));
    String __OutputDriver = getOutputDriver();
    if (__OutputDriver != null) result.accept("OutputDriver", PropertyConverter.export(__OutputDriver));
    String __Location = getLocation();
    if (__Location != null) result.accept("Location", PropertyConverter.export(__Location));
    List<String> __SkewedByColumns = getSkewedByColumns();
    // Skewed-by columns go through the string-list converter rather than the name-value one, while
    // skewed-by values stay a single string.
    if (!__SkewedByColumns.isEmpty()) result.accept("SkewedByColumns", PropertyConverter.exportListOfString(__SkewedByColumns));
    String __SkewedByValues = getSkewedByValues();
    if (__SkewedByValues != null) result.accept("SkewedByValues", PropertyConverter.export(__SkewedByValues));
    boolean __StoredAsDirictories = isStoredAsDirictories();
    if (__StoredAsDirictories) result.accept("StoredAsDirictories", PropertyConverter.export(__StoredAsDirictories));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Names every key exportProperties can emit, in emission order. Adding a property means
    // updating both lists.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Properties", "BucketsNum", "RowFormatSerde", "SerdeProperties", "InputFormat", "OutputFormat", "InputDriver", "OutputDriver", "Location", "SkewedByColumns", "SkewedByValues", "StoredAsDirictories");
  }
}
