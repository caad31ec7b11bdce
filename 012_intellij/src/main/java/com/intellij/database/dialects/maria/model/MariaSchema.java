/*
 * Describes a MariaDB schema under a MariaRoot, owning families of tables, views, routines and
 * scheduled events. Default methods give each schema no comment, no introspection timestamp and no
 * collation, and return false for current and visible. exportProperties walks the name flags and
 * these values in the order getPropertyNames lists them, writing a pair only when a value differs
 * from its default.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaSchema extends MysqlBaseSchema {
  @NotNull
  @Override
  default ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Nullable
  @Override
  default MariaRoot getRoot() {
    // Root and parent are the same object; a schema without a parent reports a null root.
    return getParent();
  }

  @Nullable
  @Override
  MariaRoot getParent();
  
  @Nullable
  @Override
  default NamingFamily<? extends MariaSchema> getParentFamily() {
    return null;
  }

  @NotNull
  NamingFamily<? extends MariaTable> getTables();

  @NotNull
  NamingFamily<? extends MariaView> getViews();

  @NotNull
  NamingFamily<? extends MariaRoutine> getRoutines();

  @NotNull
  NamingFamily<? extends MariaEvent> getEvents();

  // derived

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // The four kinds line up by position with the four families from getFamilies: TABLE with
    // getTables, VIEW with getViews, ROUTINE with getRoutines and SCHEDULED_EVENT with getEvents.
    return Arrays.asList(
            ObjectKind.TABLE,
            ObjectKind.VIEW,
            ObjectKind.ROUTINE,
            ObjectKind.SCHEDULED_EVENT
    );
  }

  @NotNull
  @Override
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getRoutines(), getEvents());
  }


  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  @Nullable
  default Date getIntrospectionTimestamp() {
    return null;
  }

  /**
   * Both flags default to false, and exportProperties writes Current or Visible only when an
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

  @Override
  @Nullable
  default String getCollation() {
    return null;
  }

  /**
   * Null strings and timestamps, false flags, and a name equal by reference to NO_NAME are
   * omitted. For example, a schema named app that is current, has collation utf8_bin and sets
   * nothing else exports Name, Current and Collation, in that order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    @Nullable final String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    final Date introspectionTimestamp = getIntrospectionTimestamp();
    if (introspectionTimestamp != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(introspectionTimestamp));
    boolean current = isCurrent();
    if (current) consumer.accept("Current", PropertyConverter.export(current));
    boolean visible = isVisible();
    if (visible) consumer.accept("Visible", PropertyConverter.export(visible));
    @Nullable final String collation = getCollation();
    if (collation != null) consumer.accept("Collation", PropertyConverter.export(collation));
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // Lists all nine keys, even though a single export may write fewer.
    return Arrays.asList(
      "Name",
      "NameSurrogate",
      "NameScripted",
      "NameQuoted",
      "Comment",
      "IntrospectionTimestamp",
      "Current",
      "Visible",
      "Collation"
    );
  }
}
