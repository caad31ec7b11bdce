package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.OraTableType;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.TableOrganization;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of the model (oracle).
 */
public interface OraTable extends OraMajorObject, OraLikeTable, OraStoredSchemaObject, BasicTable, BasicIdentifiedElement {
  /**
   * Each default below returns the value exportProperties treats as unset, so an implementation
   * that overrides none of them exports only its name entries.
   */
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraTable> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    return getParent();
  }

  @NotNull PositioningNamingFamily<? extends OraTableColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends OraIndex> getIndices();

  @NotNull NamingIdentifyingFamily<? extends OraKey> getKeys();

  @NotNull NamingIdentifyingFamily<? extends OraForeignKey> getForeignKeys();

  @NotNull NamingIdentifyingFamily<? extends OraCheck> getChecks();

  @NotNull NamingIdentifyingFamily<? extends OraTableTrigger> getTriggers();

  @NotNull Family<? extends OraMatLog> getMatLogs();

  /**
   * Keeps the same order as getFamilies, seven entries each, so the kind at each position
   * describes the family at the same position.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.TRIGGER, ObjectKind.MAT_LOG);
  }

  /**
   * Calls every family getter on each request; the list order must stay in step with
   * getFamilyKinds.
   */
  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getTriggers(), getMatLogs());
  }

  default @NotNull List<String> getClusterColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getClusterName() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @Nullable String getMasterTableName() {
    return null;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE marks an unknown object id. exportProperties skips only this exact value, so an
   * id of zero is still exported.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  /**
   * DEFAULT stands for no specific organization; exportProperties writes nothing for it.
   */
  default @NotNull TableOrganization getOrganization() {
    return TableOrganization.DEFAULT;
  }

  default @Nullable String getRowTypeObjectName() {
    return null;
  }

  default @Nullable String getRowTypeSchemaName() {
    return null;
  }

  default boolean isSystem() {
    return false;
  }

  /**
   * BASIC is the plain table type and is never exported; only other types produce a TableType
   * entry.
   */
  default @NotNull OraTableType getTableType() {
    return OraTableType.BASIC;
  }

  default @Nullable String getTablespaceName() {
    return null;
  }

  default boolean isTemporary() {
    return false;
  }

  default boolean isTemporaryPreserve() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is sent only when it differs from its default: null, false, empty,
    // Long.MIN_VALUE, DEFAULT or BASIC. The name test compares by identity, so only the NO_NAME
    // instance itself is suppressed.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getClusterColNames(); if (!p4.isEmpty()) consumer.accept("ClusterColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getClusterName(); if (p5 != null) consumer.accept("ClusterName", PropertyConverter.export(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    Date p7 = getCreatedTimestamp(); if (p7 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p7));
    String p8 = getMasterTableName(); if (p8 != null) consumer.accept("MasterTableName", PropertyConverter.export(p8));
    Date p9 = getModifiedTimestamp(); if (p9 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p9));
    long p10 = getObjectId(); if (p10 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p10));
    // Both null and DEFAULT suppress the entry, so returning either gives the same export.
    TableOrganization p11 = getOrganization(); if (p11 != null && p11 != TableOrganization.DEFAULT) consumer.accept("Organization", PropertyConverter.export(p11));
    String p12 = getRowTypeObjectName(); if (p12 != null) consumer.accept("RowTypeObjectName", PropertyConverter.export(p12));
    String p13 = getRowTypeSchemaName(); if (p13 != null) consumer.accept("RowTypeSchemaName", PropertyConverter.export(p13));
    boolean p14 = isSystem(); if (p14) consumer.accept("System", PropertyConverter.export(p14));
    OraTableType p15 = getTableType(); if (p15 != null && p15 != OraTableType.BASIC) consumer.accept("TableType", PropertyConverter.export(p15));
    String p16 = getTablespaceName(); if (p16 != null) consumer.accept("TablespaceName", PropertyConverter.export(p16));
    boolean p17 = isTemporary(); if (p17) consumer.accept("Temporary", PropertyConverter.export(p17));
    boolean p18 = isTemporaryPreserve(); if (p18) consumer.accept("TemporaryPreserve", PropertyConverter.export(p18));
  }

  /**
   * Lists every key exportProperties can send, in the same order, including keys skipped at their
   * defaults.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ClusterColNames", "ClusterName", "Comment", "CreatedTimestamp", "MasterTableName", "ModifiedTimestamp", "ObjectId", "Organization", "RowTypeObjectName", "RowTypeSchemaName", "System", "TableType", "TablespaceName", "Temporary", "TemporaryPreserve");
  }
}
