package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The index of the model (oracle).
 */
public interface OraIndex extends OraLikeIndex, BasicNamedElement, BasicIndex, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  @Nullable OraTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraIndex> getParentFamily() {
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

  default boolean isBitmap() {
    return false;
  }

  default boolean isClustering() {
    return false;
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

  default boolean isFunctionBased() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  default @Nullable String getTablespaceName() {
    return null;
  }

  default boolean isUnique() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isBitmap(); if (p4) consumer.accept("Bitmap", PropertyConverter.export(p4));
    boolean p5 = isClustering(); if (p5) consumer.accept("Clustering", PropertyConverter.export(p5));
    List<String> p6 = getColNames(); if (!p6.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p6));
    String p7 = getComment(); if (p7 != null) consumer.accept("Comment", PropertyConverter.export(p7));
    Date p8 = getCreatedTimestamp(); if (p8 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p8));
    boolean p9 = isFunctionBased(); if (p9) consumer.accept("FunctionBased", PropertyConverter.export(p9));
    Date p10 = getModifiedTimestamp(); if (p10 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p10));
    long p11 = getObjectId(); if (p11 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p11));
    Set<String> p12 = getReverseColNames(); if (!p12.isEmpty()) consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(p12));
    String p13 = getTablespaceName(); if (p13 != null) consumer.accept("TablespaceName", PropertyConverter.export(p13));
    boolean p14 = isUnique(); if (p14) consumer.accept("Unique", PropertyConverter.export(p14));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Bitmap", "Clustering", "ColNames", "Comment", "CreatedTimestamp", "FunctionBased", "ModifiedTimestamp", "ObjectId", "ReverseColNames", "TablespaceName", "Unique");
  }
}
