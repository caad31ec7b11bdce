package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseLikeSchema;
import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The external schema of the model (redshift).
 */
public interface RsExternalSchema extends PgBaseLikeSchema, PgBaseObjectWithOwner, BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.EXTERNAL_SCHEMA;
  }

  @Override
  @Nullable RsDatabase getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsExternalSchema> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    // An external schema hangs directly under a database, so its parent is the database.
    return getParent();
  }

  @NotNull NamingIdentifyingFamily<? extends RsExternalTable> getExternalTables();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Its tables have kind FOREIGN_TABLE, the same kind RsExternalTable reports.
    return Arrays.asList(ObjectKind.FOREIGN_TABLE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    // One family, in step with getFamilyKinds.
    return Arrays.asList(getExternalTables());
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default @Nullable String getDatabaseName() {
    return null;
  }

  default boolean isFaceless() {
    return false;
  }

  default @Nullable String getIamRole() {
    return null;
  }

  default long getIntrospectionStateNumber() {
    return 0L;
  }

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable String getOwner() {
    return null;
  }

  /**
   * The port is held as a string, so it is exported through the string overload.
   */
  default @Nullable String getPort() {
    return null;
  }

  default @Nullable String getRegion() {
    return null;
  }

  default int getSchemaKind() {
    return 0;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @Nullable String getUri() {
    return null;
  }

  default boolean isVisible() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Properties are skipped at their defaults: null for strings and dates, false for flags, 0 for
    // state numbers and SchemaKind, and Long.MIN_VALUE for ObjectId. The name is compared with
    // NO_NAME by identity.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isCurrent(); if (p5) consumer.accept("Current", PropertyConverter.export(p5));
    String p6 = getDatabaseName(); if (p6 != null) consumer.accept("DatabaseName", PropertyConverter.export(p6));
    boolean p7 = isFaceless(); if (p7) consumer.accept("Faceless", PropertyConverter.export(p7));
    String p8 = getIamRole(); if (p8 != null) consumer.accept("IamRole", PropertyConverter.export(p8));
    long p9 = getIntrospectionStateNumber(); if (p9 != 0L) consumer.accept("IntrospectionStateNumber", PropertyConverter.export(p9));
    Date p10 = getIntrospectionTimestamp(); if (p10 != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(p10));
    long p11 = getObjectId(); if (p11 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p11));
    String p12 = getOwner(); if (p12 != null) consumer.accept("Owner", PropertyConverter.export(p12));
    String p13 = getPort(); if (p13 != null) consumer.accept("Port", PropertyConverter.export(p13));
    String p14 = getRegion(); if (p14 != null) consumer.accept("Region", PropertyConverter.export(p14));
    // A schema kind of 0 looks the same as unset and is never exported.
    int p15 = getSchemaKind(); if (p15 != 0) consumer.accept("SchemaKind", PropertyConverter.export(p15));
    long p16 = getStateNumber(); if (p16 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p16));
    String p17 = getUri(); if (p17 != null) consumer.accept("Uri", PropertyConverter.export(p17));
    boolean p18 = isVisible(); if (p18) consumer.accept("Visible", PropertyConverter.export(p18));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Same order as exportProperties: the four name flags, then the rest alphabetically. A new
    // property must be added to both.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Current", "DatabaseName", "Faceless", "IamRole", "IntrospectionStateNumber", "IntrospectionTimestamp", "ObjectId", "Owner", "Port", "Region", "SchemaKind", "StateNumber", "Uri", "Visible");
  }
}
