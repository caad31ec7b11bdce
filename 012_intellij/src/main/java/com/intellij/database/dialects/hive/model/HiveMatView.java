/*
 * Models a Hive materialized view as a table-like element under a HiveSchema that owns two child
 * families, keys and columns. getFamilyKinds and getFamilies list them in matching order: KEY
 * pairs with getKeys and COLUMN with getColumns. exportProperties writes the name fields, comment,
 * source text length and property list, each only when it differs from the defaults returned here
 * (null, 0, empty). getPropertyNames gives the same seven keys in the same order.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMatView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveMatView extends HiveLikeTable, BasicMatView, HiveSourceAware {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.MAT_VIEW;
  }

  /**
   * @return {@link #getParent()}
   */
  @Override
  default @Nullable HiveSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable HiveSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends @NotNull HiveMatView> getParentFamily() {
    return null;
  }

  @Override
  @NotNull NamingFamily<? extends @NotNull HiveKey> getKeys();

  @Override
  @NotNull PositioningNamingFamily<? extends @NotNull HiveMatViewColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(
      ObjectKind.KEY,
      ObjectKind.COLUMN
    );
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    // Entries line up with getFamilyKinds, keys first and columns second; reordering one list
    // without the other pairs each kind with the wrong family.
    return Arrays.asList(
      getKeys(),
      getColumns()
    );
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * 0 stands for no recorded source text length and is left out by exportProperties.
   */
  @Override
  default int getSourceTextLength() {
    return 0;
  }

  /**
   * Empty by default, which exportProperties omits; a non-empty list is written as a single
   * Properties entry through exportListOfNameValue.
   */
  @Override
  default @NotNull List<NameValue> getProperties() {
    return Collections.emptyList();
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      // Example: a view named "mv" with source text length 120, no comment and no properties
      // exports only Name and SourceTextLength.
      final String name = getName();
      if (name != null && name != ModelConsts.NO_NAME) {
        consumer.accept("Name", PropertyConverter.export(name));
      }
      final boolean isNameSurrogate = isNameSurrogate();
      if (isNameSurrogate) {
        consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
      }
      final boolean isNameScripted = isNameScripted();
      if (isNameScripted) {
        consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
      }
      final boolean isNameQuoted = isNameQuoted();
      if (isNameQuoted) {
        consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
      }
      final String comment = getComment();
      if (comment != null) {
        consumer.accept("Comment", PropertyConverter.export(comment));
      }
      final int sourceTextLength = getSourceTextLength();
      if (sourceTextLength != 0) {
        consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
      }
      final List<NameValue> properties = getProperties();
      if (!properties.isEmpty()) {
        consumer.accept("Properties", PropertyConverter.exportListOfNameValue(properties));
      }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
      // This list must stay in step with exportProperties, which writes the same keys in this
      // order.
      return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "Properties");
  }
}
