package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseCatalogObject;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The collation of the model (postgres).
 */
public interface PgCollation extends PgGPlumBaseObjectWithOwner, PgGPlumBaseCatalogObject, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLLATION;
  }

  @Override
  @Nullable PgSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgCollation> getParentFamily() {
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

  default @Nullable String getCType() {
    return null;
  }

  default @Nullable String getCollate() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isFaceless() {
    return false;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @Nullable String getOwner() {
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
    String p4 = getCType(); if (p4 != null) consumer.accept("CType", PropertyConverter.export(p4));
    String p5 = getCollate(); if (p5 != null) consumer.accept("Collate", PropertyConverter.export(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    boolean p7 = isFaceless(); if (p7) consumer.accept("Faceless", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p8));
    String p9 = getOwner(); if (p9 != null) consumer.accept("Owner", PropertyConverter.export(p9));
    long p10 = getStateNumber(); if (p10 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p10));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "CType", "Collate", "Comment", "Faceless", "ObjectId", "Owner", "StateNumber");
  }
}
