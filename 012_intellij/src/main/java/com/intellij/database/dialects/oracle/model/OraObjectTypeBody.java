package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The body of the model (oracle).
 */
public interface OraObjectTypeBody extends OraBody, BasicNamedElement, BasicIdentifiedElement, BasicMinorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.BODY;
  }

  @Override
  @Nullable OraObjectType getParent();

  @Override
  default @Nullable Family<? extends OraObjectTypeBody> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    OraObjectType parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable OraObjectType getObjectType() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default @NotNull Set<Long> getDependsOnIds() {
    return Collections.emptySet();
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  default boolean isInvalid() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default boolean isObfuscated() {
    return false;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getComment(); if (p0 != null) consumer.accept("Comment", PropertyConverter.export(p0));
    Date p1 = getCreatedTimestamp(); if (p1 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p1));
    Set<Long> p2 = getDependsOnIds(); if (!p2.isEmpty()) consumer.accept("DependsOnIds", PropertyConverter.exportSetOfLong(p2));
    boolean p3 = isInvalid(); if (p3) consumer.accept("Invalid", PropertyConverter.export(p3));
    Date p4 = getModifiedTimestamp(); if (p4 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p4));
    boolean p5 = isObfuscated(); if (p5) consumer.accept("Obfuscated", PropertyConverter.export(p5));
    long p6 = getObjectId(); if (p6 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p6));
    int p7 = getSourceTextLength(); if (p7 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p7));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Comment", "CreatedTimestamp", "DependsOnIds", "Errors", "Invalid", "ModifiedTimestamp", "Obfuscated", "ObjectId", "SourceTextLength");
  }
}
