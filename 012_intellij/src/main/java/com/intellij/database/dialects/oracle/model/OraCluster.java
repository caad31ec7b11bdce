package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ClusterType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The cluster of the model (oracle).
 */
public interface OraCluster extends BasicNamedElement, BasicIdentifiedElement, BasicMajorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CLUSTER;
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraCluster> getParentFamily() {
    return null;
  }

  /**
   * A cluster hangs directly off a schema, so no cast is needed. Its columns and indices reach the
   * schema through this method.
   */
  @Override
  default @Nullable OraSchema getSchema() {
    return getParent();
  }

  @NotNull PositioningNamingFamily<? extends OraClusterColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends OraClusterIndex> getIndices();

  /**
   * Kept in the same order as getFamilies: COLUMN pairs with getColumns and INDEX with getIndices.
   * Reordering one list without the other would pair each kind with the wrong family.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices());
  }

  /**
   * 0 stands for an unknown block size and is not exported.
   */
  default int getBlockSize() {
    return 0;
  }

  default @Nullable ClusterType getClusterType() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  /**
   * 0 means no hash cardinality and, like BlockSize, is left out of the export.
   */
  default int getHashCardinality() {
    return 0;
  }

  default @Nullable String getHashExpression() {
    return null;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default boolean isSingleTable() {
    return false;
  }

  default @Nullable String getTablespaceName() {
    return null;
  }


  /**
   * Writes only values that differ from their defaults. ClusterType, HashExpression and
   * TablespaceName are skipped when null, numbers at 0, and ObjectId at Long.MIN_VALUE.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    int p4 = getBlockSize(); if (p4 != 0) consumer.accept("BlockSize", PropertyConverter.export(p4));
    ClusterType p5 = getClusterType(); if (p5 != null) consumer.accept("ClusterType", PropertyConverter.export(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    Date p7 = getCreatedTimestamp(); if (p7 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p7));
    int p8 = getHashCardinality(); if (p8 != 0) consumer.accept("HashCardinality", PropertyConverter.export(p8));
    String p9 = getHashExpression(); if (p9 != null) consumer.accept("HashExpression", PropertyConverter.export(p9));
    Date p10 = getModifiedTimestamp(); if (p10 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p10));
    long p11 = getObjectId(); if (p11 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p11));
    boolean p12 = isSingleTable(); if (p12) consumer.accept("SingleTable", PropertyConverter.export(p12));
    String p13 = getTablespaceName(); if (p13 != null) consumer.accept("TablespaceName", PropertyConverter.export(p13));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Covers every property, including those exportProperties skips. Keep it in step with
    // exportProperties.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "BlockSize", "ClusterType", "Comment", "CreatedTimestamp", "HashCardinality", "HashExpression", "ModifiedTimestamp", "ObjectId", "SingleTable", "TablespaceName");
  }
}
