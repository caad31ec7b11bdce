/*
 * Describes a schema in the Hive model: a child of a HiveRoot that holds tables, views,
 * materialized views and persistent functions. Its default methods fix the kind and report the
 * four families in the same order as their kinds. They also give empty defaults for comment,
 * properties, introspection time, the current and visible flags, location and owner.
 * exportProperties reads these values in the order of getPropertyNames and passes on only those
 * that differ from their defaults. Overriding a getter therefore changes what is exported without
 * touching the export code.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveSchema extends HiveBaseSchema {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  default @Nullable HiveRoot getRoot() {
    // The root is simply the parent, so both are null for a schema that has no parent set.
    return getParent();
  }

  @Override
  @Nullable HiveRoot getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends HiveSchema> getParentFamily() {
    return null;
  }

  @Override
  @NotNull NamingFamily<? extends HiveTable> getTables();

  @Override
  @NotNull NamingFamily<? extends HiveView> getViews();

  @NotNull NamingFamily<? extends HiveMatView> getMatViews();

  @NotNull NamingFamily<? extends HivePersistentFunction> getFunctions();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Kept in step with getFamilies: TABLE, VIEW, MAT_VIEW and ROUTINE label tables, views,
    // materialized views and functions, in that order.
    return Arrays.asList(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE);
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getMatViews(), getFunctions());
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

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> result) {
    String __Name = getName();
    // The name is skipped when it is null or is the NO_NAME constant itself. Each name flag after
    // it is written only when true.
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
    // An empty list is the default and is not exported. A non-empty list is converted as a whole
    // list of name-value pairs.
    if (!__Properties.isEmpty()) result.accept("Properties", PropertyConverter.exportListOfNameValue(__Properties));
    Date __IntrospectionTimestamp = getIntrospectionTimestamp();
    if (__IntrospectionTimestamp != null) result.accept("IntrospectionTimestamp", PropertyConverter.export(__IntrospectionTimestamp));
    boolean __Current = isCurrent();
    // With all defaults, a schema named sales emits only Name, because Current and Visible default
    // to false and the rest default to null or empty.
    if (__Current) result.accept("Current", PropertyConverter.export(__Current));
    boolean __Visible = isVisible();
    if (__Visible) result.accept("Visible", PropertyConverter.export(__Visible));
    String __Location = getLocation();
    if (__Location != null) result.accept("Location", PropertyConverter.export(__Location));
    String __Owner = getOwner();
    if (__Owner != null) result.accept("Owner", PropertyConverter.export(__Owner));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every key exportProperties may emit, in the same order.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Properties", "IntrospectionTimestamp", "Current", "Visible", "Location", "Owner");
  }
}
