/*
 * Models a Spark schema as a child of a SparkRoot that holds three named families: tables, views
 * and functions. Most schema attributes get default values here (null comment, empty property
 * list, not current, not visible, no location, no owner), which implementations can override.
 * exportProperties walks the attributes in getPropertyNames order and passes each one to the
 * consumer only when it differs from its default. A schema that keeps every default therefore
 * exports only name-related entries, if any.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseSchema;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkSchema extends HiveBaseSchema {
  // mandatory methods
  
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }
  
  @Override
  default @Nullable SparkRoot getRoot() {
    // The root is the direct parent, and getParent is declared nullable, so a schema without a
    // parent also reports a null root.
    return getParent();
  }
  
  @Override
  public abstract @Nullable SparkRoot getParent();
  
  @Override
  default @Nullable NamingFamily<@NotNull ? extends SparkSchema> getParentFamily() {
    return null;
  }
  
  @Override
  public abstract @NotNull NamingFamily<@NotNull ? extends SparkTable> getTables();
  
  @Override
  public abstract @NotNull NamingFamily<@NotNull ? extends SparkView> getViews();
  
  public abstract @NotNull NamingFamily<@NotNull ? extends SparkFunction> getFunctions();
  
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Kinds are listed in the same order as the families from getFamilies: TABLE pairs with
    // getTables, VIEW with getViews and ROUTINE with getFunctions. Reordering one list without the
    // other would mismatch them.
    return Arrays.asList(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE);
  }
  
  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getFunctions());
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
  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }
  
  @Override
  default boolean isCurrent() {
    return false;
  }
  
  @Override
  default boolean isVisible() {
    return false;
  }
  
  @Override
  default @Nullable String getLocation() {
    return null;
  }
  
  @Override
  default @Nullable String getOwner() {
    return null;
  }
  
  // properties
  
  /* supported properties */
  @Override
  default void exportProperties(final @NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // The check compares by identity against the NO_NAME constant, so only that shared instance is
    // treated as unnamed and skipped.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    // Boolean flags are exported only when true; a false value is expressed by leaving the key
    // out.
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
    // The property list is exported as a single entry only when it is non-empty; the default empty
    // list produces no entry.
    if (!properties.isEmpty()) {
      consumer.accept("Properties", PropertyConverter.exportListOfNameValue(properties));
    }
    Date introspectionTimestamp = getIntrospectionTimestamp();
    // Like comment, location and owner, the timestamp defaults to null and is therefore absent
    // unless an implementation supplies one.
    if (introspectionTimestamp != null) {
      consumer.accept("IntrospectionTimestamp", PropertyConverter.export(introspectionTimestamp));
    }
    boolean current = isCurrent();
    if (current) {
      consumer.accept("Current", PropertyConverter.export(current));
    }
    boolean visible = isVisible();
    if (visible) {
      consumer.accept("Visible", PropertyConverter.export(visible));
    }
    String location = getLocation();
    if (location != null) {
      consumer.accept("Location", PropertyConverter.export(location));
    }
    String owner = getOwner();
    if (owner != null) {
      consumer.accept("Owner", PropertyConverter.export(owner));
    }
  }
  
  @Override
  default @NotNull List<String> getPropertyNames() {
    // Each name here matches one accept call in exportProperties, in the same order.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Properties", "IntrospectionTimestamp",
                         "Current", "Visible", "Location", "Owner");
  }
}
