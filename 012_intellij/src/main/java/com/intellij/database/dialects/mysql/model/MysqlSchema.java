/*
 * Describes a MySQL schema under the model root, grouping its tables, views, routines and
 * scheduled events as four named families. Default getters return null or false, and
 * exportProperties writes only non-default values under the keys listed by getPropertyNames. A
 * schema left on its defaults exports only its name and the name flags that are set.
 */
package com.intellij.database.dialects.mysql.model;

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

public interface MysqlSchema extends MysqlBaseSchema {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  default @Nullable MysqlRoot getRoot() {
    // The root is simply the parent, so it is null whenever the parent is null.
    return getParent();
  }

  @Override
  @Nullable
  MysqlRoot getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlSchema> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends MysqlTable> getTables();

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends MysqlView> getViews();

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends MysqlRoutine> getRoutines();

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends MysqlEvent> getEvents();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Each kind matches the family at the same index in getFamilies, and SCHEDULED_EVENT pairs
    // with getEvents.
    return Arrays.asList(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.SCHEDULED_EVENT);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getTables(), getViews(), getRoutines(), getEvents());
  }

  @Override
  default @Nullable String getComment() {
    // Comment defaults to null and is then omitted from the export.
    return null;
  }

  @Override
  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  @Override
  default boolean isCurrent() {
    // False defaults for Current and Visible mean both are skipped in export unless an
    // implementation returns true.
    return false;
  }

  @Override
  default boolean isVisible() {
    return false;
  }

  @Override
  default @Nullable String getCollation() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // NO_NAME is compared by reference, so only that exact constant is skipped.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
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
    Date introspectionTimestamp = getIntrospectionTimestamp();
    // The timestamp is exported only when one is recorded, and the default null writes nothing.
    if (introspectionTimestamp != null) {
      consumer.accept("IntrospectionTimestamp", PropertyConverter.export(introspectionTimestamp));
    }
    boolean current = isCurrent();
    // Boolean properties follow one rule: true is written and false is omitted, so a schema that
    // is visible but not current exports Visible only.
    if (current) {
      consumer.accept("Current", PropertyConverter.export(current));
    }
    boolean visible = isVisible();
    if (visible) {
      consumer.accept("Visible", PropertyConverter.export(visible));
    }
    String collation = getCollation();
    // A null collation is left out of the export.
    if (collation != null) {
      consumer.accept("Collation", PropertyConverter.export(collation));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Nine keys, in the same order that exportProperties checks them.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "IntrospectionTimestamp", "Current", "Visible",
                         "Collation");
  }
}
