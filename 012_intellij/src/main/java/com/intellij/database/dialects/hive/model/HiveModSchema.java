/*
 * Describes a mutable Hive schema that sits under the root, groups tables, views, materialized
 * views and persistent functions, and carries a comment, properties, location, owner,
 * introspection timestamp and flags. Importing from a property map writes all eleven of these
 * fields through the setters below, converting each present string with PropertyConverter and
 * using a default for each absent one.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModSchema;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveModSchema extends HiveSchema, HiveBaseModSchema {
  
  /**
   * A schema's parent is the root, so getRoot returns it directly.
   */
  @Override
  default @NotNull HiveModRoot getRoot() {
    @NotNull HiveModRoot _result_ = getParent();
    return _result_;
  }
  
  @Override
  @NotNull
  HiveModRoot getParent();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModSchema> getParentFamily();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModTable> getTables();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModView> getViews();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModMatView> getMatViews();
  
  @Override
  @NotNull
  ModNamingFamily<? extends HiveModPersistentFunction> getFunctions();
  
  /**
   * Children are listed as tables, views, materialized views, then functions; traversals of the
   * schema see them in this order.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result_ = Arrays.asList(getTables(), getViews(), getMatViews(), getFunctions());
    return _result_;
  }
  
  @Override
  void setComment(@Nullable String value);
  
  @Override
  void setProperties(@NotNull List<NameValue> value);
  
  /**
   * Arrays.asList wraps the given array as a fixed-size list without copying it, so the
   * list-taking setter receives a view over the caller's array.
   */
  @Override
  default void setProperties(NameValue... value) {
    setProperties(Arrays.asList(value));
  }
  
  @Override
  void setIntrospectionTimestamp(@Nullable Date value);
  
  @Override
  void setCurrent(boolean value);
  
  @Override
  void setVisible(boolean value);
  
  @Override
  void setLocation(@Nullable String value);
  
  @Override
  void setOwner(@Nullable String value);
  
  /**
   * Absent keys reset their field: the name to NO_NAME, the flags to false, the properties to an
   * empty list, and the comment, timestamp, location and owner to null. A map with only Name and
   * Current set therefore leaves Visible false and Owner null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String Name = _properties.get("Name");
    @Nullable String NameSurrogate = _properties.get("NameSurrogate");
    @Nullable String NameScripted = _properties.get("NameScripted");
    @Nullable String NameQuoted = _properties.get("NameQuoted");
    @Nullable String Comment = _properties.get("Comment");
    @Nullable String Properties = _properties.get("Properties");
    @Nullable String IntrospectionTimestamp = _properties.get("IntrospectionTimestamp");
    @Nullable String Current = _properties.get("Current");
    @Nullable String Visible = _properties.get("Visible");
    @Nullable String Location = _properties.get("Location");
    @Nullable String Owner = _properties.get("Owner");
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // The default here is the shared unmodifiable empty list, so adding to that list directly
    // would throw UnsupportedOperationException.
    setProperties(Properties != null ? PropertyConverter.importListOfNameValue(Properties) : Collections.emptyList());
    // The timestamp text goes through importDate; without the key no introspection time is
    // recorded.
    setIntrospectionTimestamp(IntrospectionTimestamp != null ? PropertyConverter.importDate(IntrospectionTimestamp) : null);
    setCurrent(Current != null ? PropertyConverter.importBoolean(Current) : false);
    setVisible(Visible != null ? PropertyConverter.importBoolean(Visible) : false);
    setLocation(Location != null ? PropertyConverter.importString(Location) : null);
    setOwner(Owner != null ? PropertyConverter.importString(Owner) : null);
  }
}
