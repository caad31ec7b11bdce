package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.families.NamingIdentifyingFamily;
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
 * The trigger of the model (oracle).
 */
public interface OraViewTrigger extends OraTrigger, BasicTrigger, BasicSchemaObject, OraSourceAware, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @Override
  @Nullable OraView getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraViewTrigger> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable OraSchema getSchema() {
    OraView parent = getParent();
    return parent == null ? null : parent.getSchema();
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

  default @NotNull Set<Long> getDependsOnIds() {
    return Collections.emptySet();
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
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

  default @Nullable TrigTurn getTurn() {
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
    Set<Long> p7 = getDependsOnIds(); if (!p7.isEmpty()) consumer.accept("DependsOnIds", PropertyConverter.exportSetOfLong(p7));
    Set<TrigEvent> p8 = getEvents(); if (!p8.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(p8));
    boolean p9 = isInvalid(); if (p9) consumer.accept("Invalid", PropertyConverter.export(p9));
    Date p10 = getModifiedTimestamp(); if (p10 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p10));
    boolean p11 = isObfuscated(); if (p11) consumer.accept("Obfuscated", PropertyConverter.export(p11));
    long p12 = getObjectId(); if (p12 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p12));
    int p13 = getSourceTextLength(); if (p13 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p13));
    TrigTurn p14 = getTurn(); if (p14 != null) consumer.accept("Turn", PropertyConverter.export(p14));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "CreatedTimestamp", "DependsOnIds", "Errors", "Events", "Invalid", "ModifiedTimestamp", "Obfuscated", "ObjectId", "SourceTextLength", "Turn");
  }
}
