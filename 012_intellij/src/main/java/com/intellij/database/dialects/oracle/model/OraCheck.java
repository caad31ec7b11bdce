package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The check of the model (oracle).
 */
public interface OraCheck extends OraConstraint, BasicCheck, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  @Override
  @Nullable OraTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraCheck> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    OraTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable OraTable getTable() {
    return getParent();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default boolean isDeferrable() {
    return false;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable String getPredicate() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    Date p6 = getCreatedTimestamp(); if (p6 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p6));
    boolean p7 = isDeferrable(); if (p7) consumer.accept("Deferrable", PropertyConverter.export(p7));
    boolean p8 = isInitiallyDeferred(); if (p8) consumer.accept("InitiallyDeferred", PropertyConverter.export(p8));
    Date p9 = getModifiedTimestamp(); if (p9 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p9));
    long p10 = getObjectId(); if (p10 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p10));
    String p11 = getPredicate(); if (p11 != null) consumer.accept("Predicate", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "CreatedTimestamp", "Deferrable", "InitiallyDeferred", "ModifiedTimestamp", "ObjectId", "Predicate");
  }
}
