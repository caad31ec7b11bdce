package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSequence;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sequence of the model (postgres).
 */
public interface PgSequence extends PgGPlumBaseSequence, BasicSequence, BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @Override
  @Nullable PgSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgSequence> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default long getCacheSize() {
    return 0L;
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCycled() {
    return false;
  }

  default @Nullable String getDataType() {
    return null;
  }

  default boolean isFaceless() {
    return false;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default boolean isOwnedByColumn() {
    return false;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    long p4 = getCacheSize(); if (p4 != 0L) consumer.accept("CacheSize", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isCycled(); if (p6) consumer.accept("Cycled", PropertyConverter.export(p6));
    String p7 = getDataType(); if (p7 != null) consumer.accept("DataType", PropertyConverter.export(p7));
    boolean p8 = isFaceless(); if (p8) consumer.accept("Faceless", PropertyConverter.export(p8));
    long p9 = getObjectId(); if (p9 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p9));
    boolean p10 = isOwnedByColumn(); if (p10) consumer.accept("OwnedByColumn", PropertyConverter.export(p10));
    String p11 = getOwner(); if (p11 != null) consumer.accept("Owner", PropertyConverter.export(p11));
    SequenceIdentity p12 = getSequenceIdentity(); if (p12 != null) consumer.accept("SequenceIdentity", PropertyConverter.export(p12));
    long p13 = getStateNumber(); if (p13 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p13));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "CacheSize", "Comment", "Cycled", "DataType", "Faceless", "ObjectId", "OwnedByColumn", "Owner", "SequenceIdentity", "StateNumber");
  }
}
