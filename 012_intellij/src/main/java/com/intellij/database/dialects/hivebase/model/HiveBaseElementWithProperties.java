package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ElementWithProperties kinds share.
 */
public interface HiveBaseElementWithProperties extends BasicNamedElement {
  @NotNull NamingFamily<? extends HiveBaseTable> getTables();

  @NotNull NamingFamily<? extends HiveBaseLikeTable> getViews();

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  default @Nullable String getLocation() {
    return null;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default @NotNull List<NameValue> getProperties() {
    return Collections.emptyList();
  }

  default boolean isVisible() {
    return false;
  }
}
