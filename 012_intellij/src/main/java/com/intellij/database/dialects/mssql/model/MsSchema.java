package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The schema of the model (mssql).
 */
public interface MsSchema extends BasicSchema, BasicIdentifiedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  @Override
  @Nullable MsDatabase getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsSchema> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MsDatabase getDatabase() {
    // A schema's database is its parent, so it is null when the schema has none.
    return getParent();
  }

  @NotNull NamingIdentifyingFamily<? extends MsSequence> getSequences();

  @NotNull NamingIdentifyingFamily<? extends MsAliasType> getAliasTypes();

  @NotNull NamingIdentifyingFamily<? extends MsTableType> getTableTypes();

  @NotNull NamingIdentifyingFamily<? extends MsTable> getTables();

  @NotNull NamingIdentifyingFamily<? extends MsView> getViews();

  @NotNull NamingIdentifyingFamily<? extends MsRoutine> getRoutines();

  @NotNull NamingIdentifyingFamily<? extends MsSynonym> getSynonyms();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // This list runs parallel to getFamilies: the kind at each index names the family at the same
    // index. For example, index 3 is TABLE and getTables. A new family must be added to both lists
    // at the same place.
    return Arrays.asList(ObjectKind.SEQUENCE, ObjectKind.ALIAS_TYPE, ObjectKind.TABLE_TYPE, ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.SYNONYM);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSequences(), getAliasTypes(), getTableTypes(), getTables(), getViews(), getRoutines(), getSynonyms());
  }

  /**
   * Defaults to 0, which exportProperties treats as unset and leaves out.
   */
  default long getAliasTypesCheckSum() {
    return 0L;
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default long getDescriptionsCheckSum() {
    return 0L;
  }

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE marks a missing object id, so a real id of 0 is still exported.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default long getTableTypesCheckSum() {
    return 0L;
  }

  default boolean isVisible() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is written only when it differs from its default getter's value (NO_NAME,
    // false, 0L, null or Long.MIN_VALUE). A schema left entirely at defaults therefore exports
    // nothing.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    long p4 = getAliasTypesCheckSum(); if (p4 != 0L) consumer.accept("AliasTypesCheckSum", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isCurrent(); if (p6) consumer.accept("Current", PropertyConverter.export(p6));
    long p7 = getDescriptionsCheckSum(); if (p7 != 0L) consumer.accept("DescriptionsCheckSum", PropertyConverter.export(p7));
    Date p8 = getIntrospectionTimestamp(); if (p8 != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(p8));
    long p9 = getObjectId(); if (p9 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p9));
    long p10 = getTableTypesCheckSum(); if (p10 != 0L) consumer.accept("TableTypesCheckSum", PropertyConverter.export(p10));
    boolean p11 = isVisible(); if (p11) consumer.accept("Visible", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Must list every name exportProperties can write, in the same order.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "AliasTypesCheckSum", "Comment", "Current", "DescriptionsCheckSum", "IntrospectionTimestamp", "ObjectId", "TableTypesCheckSum", "Visible");
  }
}
