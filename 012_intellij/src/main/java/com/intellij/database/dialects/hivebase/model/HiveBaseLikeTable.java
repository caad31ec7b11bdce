package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import com.intellij.database.model.NameValue;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface HiveBaseLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement, HiveBaseElementWithProperties {
  @NotNull PositioningNamingFamily<? extends HiveBaseLikeColumn> getColumns();

  @NotNull NamingFamily<? extends HiveBaseConstraint> getKeys();

  default int getBucketsNum() {
    return 0;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getInputDriver() {
    return null;
  }

  default @Nullable String getInputFormat() {
    return null;
  }

  default @Nullable String getLocation() {
    return null;
  }

  default @Nullable String getOutputDriver() {
    return null;
  }

  default @Nullable String getOutputFormat() {
    return null;
  }

  default @Nullable String getRowFormatSerde() {
    return null;
  }

  default @NotNull List<NameValue> getSerdeProperties() {
    return Collections.emptyList();
  }

  default @NotNull List<String> getSkewedByColumns() {
    return Collections.emptyList();
  }

  default @Nullable String getSkewedByValues() {
    return null;
  }

  default boolean isStoredAsDirictories() {
    return false;
  }

  default int getSourceTextLength() {
    return 0;
  }
}
