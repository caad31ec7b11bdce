/*
 * Models a Vertica schema that sits under a database and holds four child families: tables, views,
 * routines and sequences. getFamilyKinds and getFamilies return lists whose positions correspond,
 * so callers can pair each kind with its family by index. Flags and metadata such as owner,
 * timestamp, visibility and system status default to false or null. exportProperties writes each
 * of them only when it is set, in the order that getPropertyNames gives.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertSchema extends VertLikeSchema {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  /**
   * Returns the parent, so a schema that is not attached to a database gives null.
   */
  @Nullable
  default VertDatabase getDatabase() {
    return getParent();
  }

  @Override
  @Nullable
  VertDatabase getParent();

  @Nullable
  default NamingIdentifyingFamily<? extends VertSchema> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  NamingIdentifyingFamily<? extends VertTable> getTables();

  @NotNull
  NamingIdentifyingFamily<? extends VertView> getViews();

  @NotNull
  NamingIdentifyingFamily<? extends VertRoutine> getRoutines();

  @NotNull
  NamingIdentifyingFamily<? extends VertSequence> getSequences();

  @Override
  @NotNull
  default List<@NotNull ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.SEQUENCE);
  }

  /**
   * The order must match getFamilyKinds: TABLE, VIEW, ROUTINE, SEQUENCE.
   */
  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getRoutines(), getSequences());
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Nullable
  default Date getIntrospectionTimestamp() {
    return null;
  }

  /**
   * isCurrent and isVisible both default to false, so neither appears in the export unless an
   * implementation returns true.
   */
  @Override
  default boolean isCurrent() {
    return false;
  }

  @Override
  default boolean isVisible() {
    return false;
  }

  /**
   * A false default keeps System out of exports.
   */
  default boolean isSystem() {
    return false;
  }

  @Nullable
  default String getOwner() {
    return null;
  }

  default boolean isInheritPrivileges() {
    return false;
  }

  /**
   * Booleans are written only when true and objects only when non-null, so a schema with id 7,
   * name "public" and isSystem true produces ObjectId, Name and System.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<@NotNull String> consumer) {
    long oval = getObjectId();
    // Long.MIN_VALUE marks a missing object id.
    if (oval != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(oval));
    String sval = getName();
    if (sval != null && sval != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(sval));
    boolean zval = isNameSurrogate();
    if (zval) consumer.accept("NameSurrogate", PropertyConverter.export(zval));
    zval = isNameScripted();
    if (zval) consumer.accept("NameScripted", PropertyConverter.export(zval));
    zval = isNameQuoted();
    if (zval) consumer.accept("NameQuoted", PropertyConverter.export(zval));
    String sval1 = getComment();
    if (sval1 != null) consumer.accept("Comment", PropertyConverter.export(sval1));
    Date dval = getIntrospectionTimestamp();
    if (dval != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(dval));
    zval = isCurrent();
    if (zval) consumer.accept("Current", PropertyConverter.export(zval));
    zval = isVisible();
    if (zval) consumer.accept("Visible", PropertyConverter.export(zval));
    zval = isSystem();
    if (zval) consumer.accept("System", PropertyConverter.export(zval));
    String sval2 = getOwner();
    if (sval2 != null) consumer.accept("Owner", PropertyConverter.export(sval2));
    zval = isInheritPrivileges();
    if (zval) consumer.accept("InheritPrivileges", PropertyConverter.export(zval));
  }

  /**
   * Twelve names in export order; adding a property means extending both this list and
   * exportProperties together.
   */
  @Override
  @NotNull
  default List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "IntrospectionTimestamp", "Current",
                         "Visible", "System", "Owner", "InheritPrivileges");
  }
}
