/*
 * Models an extension installed in a Greenplum database, with the database as its parent. The
 * defaults report every descriptive value as unset: zero state number, null comment, version,
 * schema name and schema id, and no available updates. An implementation overrides these as data
 * becomes known. exportProperties turns each set value into a name-value pair with
 * PropertyConverter, skipping unset ones, and getPropertyNames gives the full key list in the same
 * order.
 */
package com.intellij.database.dialects.greenplum.model;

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

public interface GPlumExtension extends PgGPlumBaseExtension {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.EXTENSION;
  }

  /**
   * The owning database is the parent itself, so an extension without a parent yields null.
   */
  @Override
  default @Nullable GPlumDatabase getDatabase() {
    return getParent();
  }

  @Override
  @Nullable GPlumDatabase getParent();

  /**
   * No parent family is reported, so a caller must cope with null when looking for a family from
   * the extension.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends GPlumExtension> getParentFamily() {
    return null;
  }

  /**
   * An extension has no child families, so both the family kinds and the families are empty lists.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default @Nullable String getVersion() {
    return null;
  }

  @Override
  default @Nullable String getSchemaName() {
    return null;
  }

  /**
   * The schema id is a boxed Long, so null can mean "unknown" without giving up a numeric value
   * such as 0.
   */
  @Override
  default @Nullable Long getSchemaId() {
    return null;
  }

  @Override
  default @NotNull List<String> getAvailableUpdates() {
    return Collections.emptyList();
  }

  /**
   * Each value is emitted only when set: the object id when it differs from Long.MIN_VALUE, the
   * name when it is non-null and not NO_NAME, flags when true, state number when non-zero, and
   * text fields when non-null. For example, an extension with id 7, name "hstore", version "1.4"
   * and schema id 2200, with all else unset, emits ObjectId, Name, Version and SchemaId.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectIdPropertyValue = getObjectId();
    if (objectIdPropertyValue != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectIdPropertyValue));
    }
    String namePropertyValue = getName();
    if (namePropertyValue != null && namePropertyValue != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(namePropertyValue));
    }
    boolean nameSurrogatePropertyValue = isNameSurrogate();
    if (nameSurrogatePropertyValue) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogatePropertyValue));
    }
    boolean nameScriptedPropertyValue = isNameScripted();
    if (nameScriptedPropertyValue) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedPropertyValue));
    }
    boolean nameQuotedPropertyValue = isNameQuoted();
    if (nameQuotedPropertyValue) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedPropertyValue));
    }
    String commentPropertyValue = getComment();
    if (commentPropertyValue != null) {
      consumer.accept("Comment", PropertyConverter.export(commentPropertyValue));
    }
    long stateNumberPropertyValue = getStateNumber();
    if (stateNumberPropertyValue != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumberPropertyValue));
    }
    String versionPropertyValue = getVersion();
    if (versionPropertyValue != null) {
      consumer.accept("Version", PropertyConverter.export(versionPropertyValue));
    }
    String schemaNamePropertyValue = getSchemaName();
    if (schemaNamePropertyValue != null) {
      consumer.accept("SchemaName", PropertyConverter.export(schemaNamePropertyValue));
    }
    // A null schema id is skipped. Otherwise it is unboxed so that it is exported through the long
    // conversion, the same conversion used for ObjectId and StateNumber.
    Long schemaIdPropertyValue = getSchemaId();
    if (schemaIdPropertyValue != null) {
      consumer.accept("SchemaId", PropertyConverter.export(schemaIdPropertyValue.longValue()));
    }
    // getAvailableUpdates is declared non-null, so only emptiness is tested. A non-empty list is
    // exported as one value through exportListOfString.
    List<String> availableUpdatesPropertyValue = getAvailableUpdates();
    if (!availableUpdatesPropertyValue.isEmpty()) {
      consumer.accept("AvailableUpdates", PropertyConverter.exportListOfString(availableUpdatesPropertyValue));
    }
  }

  /**
   * Lists all eleven keys in the order exportProperties checks them. The list is fixed-size and is
   * rebuilt on each call.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    List<String> availableProperties = Arrays.asList("ObjectId",
                                                     "Name",
                                                     "NameSurrogate",
                                                     "NameScripted",
                                                     "NameQuoted",
                                                     "Comment",
                                                     "StateNumber",
                                                     "Version",
                                                     "SchemaName",
                                                     "SchemaId",
                                                     "AvailableUpdates");
    return availableProperties;
  }
}
