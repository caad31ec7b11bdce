package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRule;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rule of the model (greenplum).
 */
public interface GPlumRule extends PgGPlumBaseRule, BasicNamedElement, BasicIdentifiedElement, BasicMinorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.RULE;
  }

  @Override
  @Nullable GPlumLikeStoredTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends GPlumRule> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GPlumSchema getSchema() {
    GPlumLikeStoredTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable GPlumDatabase getDatabase() {
    GPlumLikeStoredTable parent = getParent();
    return parent == null ? null : (GPlumDatabase)parent.getDatabase();
  }

  default @Nullable GPlumLikeStoredTable getLikeStoredTable() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default @Nullable PgFireMode getFireMode() {
    return null;
  }

  default boolean isInvalid() {
    return false;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default long getStateNumber() {
    return 0L;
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
    Set<TrigEvent> p5 = getEvents(); if (!p5.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(p5));
    PgFireMode p6 = getFireMode(); if (p6 != null) consumer.accept("FireMode", PropertyConverter.export(p6));
    boolean p7 = isInvalid(); if (p7) consumer.accept("Invalid", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    int p9 = getSourceTextLength(); if (p9 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p9));
    long p10 = getStateNumber(); if (p10 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p10));
    TrigTurn p11 = getTurn(); if (p11 != null) consumer.accept("Turn", PropertyConverter.export(p11));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Errors", "Events", "FireMode", "Invalid", "ObjectId", "SourceTextLength", "StateNumber", "Turn");
  }
}
