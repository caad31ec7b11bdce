/*
 * Models a PostgreSQL extension installed in a database, with default values for its properties
 * and a method that passes the non-default ones to a consumer. The owning database comes from
 * getParent, and the extension has no child families. Version, schema name, schema id and the list
 * of available updates default to null or empty. Implementations override these getters, and
 * exportProperties reads each one in turn, skipping any that still holds its default.
 * getPropertyNames gives the full key set in that same order.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseExtension;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgExtension extends PgGPlumBaseExtension {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.EXTENSION;
  }

  @Override
  @Nullable
  default PgDatabase getDatabase() {
    // getDatabase forwards to getParent, so both report the same database or both return null.
    return getParent();
  }

  @Override
  @Nullable
  PgDatabase getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends PgExtension> getParentFamily() {
    // Returning null reports no naming family holding this extension within its database.
    return null;
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // An empty list, matching getFamilies, means an extension has no child families.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  @Nullable
  default String getVersion() {
    return null;
  }

  @Override
  @Nullable
  default String getSchemaName() {
    return null;
  }

  @Override
  @Nullable
  default Long getSchemaId() {
    // The id is boxed so null can mean no schema id, kept apart from every numeric value including
    // 0.
    return null;
  }

  @Override
  @NotNull
  default List<String> getAvailableUpdates() {
    return Collections.emptyList();
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE marks an unset object id and is never exported.
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
    // Null names and the NO_NAME constant are skipped, and any other name is exported.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean isNameSurrogate = isNameSurrogate();
    // Boolean flags are exported only when true, so false produces no entry.
    if (isNameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
    }
    boolean isNameScripted = isNameScripted();
    if (isNameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
    }
    boolean isNameQuoted = isNameQuoted();
    if (isNameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    long stateNumber = getStateNumber();
    // A state number of 0 equals the default and writes nothing.
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    String version = getVersion();
    if (version != null) {
      consumer.accept("Version", PropertyConverter.export(version));
    }
    String schemaName = getSchemaName();
    if (schemaName != null) {
      consumer.accept("SchemaName", PropertyConverter.export(schemaName));
    }
    Long schemaId = getSchemaId();
    // The null check must come before longValue, because unboxing a null Long throws
    // NullPointerException.
    if (schemaId != null) {
      consumer.accept("SchemaId", PropertyConverter.export(schemaId.longValue()));
    }
    List<String> availableUpdates = getAvailableUpdates();
    // An empty update list writes nothing. A list of two versions, for example, is exported as one
    // AvailableUpdates entry holding both.
    if (!availableUpdates.isEmpty()) {
      consumer.accept("AvailableUpdates", PropertyConverter.exportListOfString(availableUpdates));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // The order matches the calls in exportProperties, so a new property belongs in both.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "StateNumber", "Version",
                         "SchemaName", "SchemaId", "AvailableUpdates");
  }
}
