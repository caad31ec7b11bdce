/*
 * Mutable Hive schema under a modifiable root. It exposes modifiable table and view families, plus
 * setters for the comment, properties, introspection timestamp, current and visible flags,
 * location and owner.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseModSchema extends HiveBaseSchema, BasicModSchema, HiveBaseModElementWithProperties {

  /**
   * Returns getParent itself, so the schema's root and its parent are the same object.
   */
  @Override
  default @NotNull HiveBaseModRoot getRoot() { return getParent(); }

  @Override
  @NotNull HiveBaseModRoot getParent();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModSchema> getParentFamily();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModTable> getTables();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModView> getViews();

  @Override
  void setComment(@Nullable String value);

  @Override
  void setProperties(@NotNull List<NameValue> value);

  @Override
  default void setProperties(NameValue... value) {
    // Uses the same Arrays.asList forwarding as the inherited overload, so implementations only
    // need the list setter.
    setProperties(Arrays.asList(value));
  }

  /**
   * Accepts null, so a schema can be left with no introspection timestamp.
   */
  @Override
  void setIntrospectionTimestamp(@Nullable Date value);

  @Override
  void setCurrent(boolean value);

  @Override
  void setVisible(boolean value);

  void setLocation(@Nullable String value);

  void setOwner(@Nullable String value);
}
