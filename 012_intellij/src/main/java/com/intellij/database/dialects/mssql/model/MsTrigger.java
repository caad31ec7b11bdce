package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.basic.BasicTrigger;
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
 * The trigger of the model (mssql).
 */
public interface MsTrigger extends MsSchemaObject, MsSourceAware, BasicTrigger, BasicSchemaObject, BasicNamedElement, BasicLeaf, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @Override
  @Nullable MsTableOrView getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsTrigger> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MsSchema getSchema() {
    MsTableOrView parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable MsDatabase getDatabase() {
    MsTableOrView parent = getParent();
    return parent == null ? null : (MsDatabase)parent.getDatabase();
  }

  default @Nullable MsTableOrView getTable() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default boolean isDisabled() {
    return false;
  }

  default boolean isEncrypted() {
    return false;
  }

  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default @NotNull Set<TrigEvent> getFirstEvents() {
    return Collections.emptySet();
  }

  default @NotNull Set<TrigEvent> getLastEvents() {
    return Collections.emptySet();
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default boolean isNotForReplication() {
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
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    boolean p6 = isDisabled(); if (p6) consumer.accept("Disabled", PropertyConverter.export(p6));
    boolean p7 = isEncrypted(); if (p7) consumer.accept("Encrypted", PropertyConverter.export(p7));
    Set<TrigEvent> p8 = getEvents(); if (!p8.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(p8));
    Set<TrigEvent> p9 = getFirstEvents(); if (!p9.isEmpty()) consumer.accept("FirstEvents", PropertyConverter.exportSetOfTrigEvent(p9));
    Set<TrigEvent> p10 = getLastEvents(); if (!p10.isEmpty()) consumer.accept("LastEvents", PropertyConverter.exportSetOfTrigEvent(p10));
    Date p11 = getModifiedTimestamp(); if (p11 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p11));
    boolean p12 = isNotForReplication(); if (p12) consumer.accept("NotForReplication", PropertyConverter.export(p12));
    long p13 = getObjectId(); if (p13 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p13));
    int p14 = getSourceTextLength(); if (p14 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p14));
    TrigTurn p15 = getTurn(); if (p15 != null) consumer.accept("Turn", PropertyConverter.export(p15));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "Disabled", "Encrypted", "Events", "FirstEvents", "LastEvents", "ModifiedTimestamp", "NotForReplication", "ObjectId", "SourceTextLength", "Turn");
  }
}
