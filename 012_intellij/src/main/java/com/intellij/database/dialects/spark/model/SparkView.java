/*
 * Describes a Spark view in the database model. Its kind is VIEW, and its schema is whatever its
 * parent is. It exposes two child families, keys and columns, in the same order as the kinds
 * listed in getFamilyKinds. exportProperties writes only values that differ from their defaults.
 * With the defaults here (null comment, no extra properties, zero source length), those entries
 * are left out unless an implementing class overrides the getters. getPropertyNames lists the same
 * seven keys in the same order as the export.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseView;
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

public interface SparkView
  extends SparkLikeTable,
          HiveBaseView {
  @NotNull
  @Override
  default ObjectKind getKind() {return ObjectKind.VIEW;}

  /**
   * The schema comes straight from getParent, so a view with no parent reports a null schema.
   */
  @Nullable
  @Override
  default SparkSchema getSchema() {
    return getParent();
  }

  @Nullable
  @Override
  SparkSchema getParent();

  @Nullable
  @Override
  default NamingFamily<? extends SparkView> getParentFamily() {
    return null;
  }

  @NotNull
  @Override
  NamingFamily<? extends SparkKey> getKeys();

  @NotNull
  @Override
  PositioningNamingFamily<? extends SparkViewColumn> getColumns();

  /**
   * The order matches getFamilies: KEY pairs with getKeys and COLUMN pairs with getColumns, so a
   * change to one list needs the same change to the other.
   */
  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.KEY, ObjectKind.COLUMN);
  }

  @NotNull
  @Override
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns());
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  @NotNull
  @Override
  default List<NameValue> getProperties() {
    return Collections.emptyList();
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  /**
   * Each entry is sent only when it is set. Name is sent when it is not null and not the NO_NAME
   * object, each flag when true, comment when not null, properties when the list is not empty, and
   * length when not zero. Example: a view named "v" with no flags and the other defaults produces
   * one call, for "Name".
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // The check is by reference, so only the NO_NAME constant itself is skipped.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean isNameSurrogate = isNameSurrogate();
    if (isNameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
    boolean isNameScripted = isNameScripted();
    if (isNameScripted) consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
    boolean isNameQuoted = isNameQuoted();
    if (isNameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    List<NameValue> extendedProperties = getProperties();
    // The whole name/value list is turned into one value, so it yields a single "Properties" entry
    // rather than one entry per pair.
    if (!extendedProperties.isEmpty()) consumer.accept("Properties", PropertyConverter.exportListOfNameValue(extendedProperties));
    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
  }

  /**
   * These keys mirror the ones exportProperties emits and their order. When a property is added,
   * both places need the same change.
   */
  @NotNull
  @Override
  default List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Properties", "SourceTextLength");
  }
}
