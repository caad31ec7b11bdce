package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The trigger of the model (h2).
 */
public interface H2Trigger extends BasicTrigger, H2SourceAware, BasicNamedElement, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @Override
  @Nullable H2Table getParent();

  @Override
  default @Nullable NamingFamily<? extends H2Trigger> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable H2Schema getSchema() {
    H2Table parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  @Override
  default @Nullable H2Database getDatabase() {
    H2Table parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable H2Table getTable() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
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
    Set<TrigEvent> p5 = getEvents(); if (!p5.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(p5));
    int p6 = getSourceTextLength(); if (p6 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p6));
    TrigTurn p7 = getTurn(); if (p7 != null) consumer.accept("Turn", PropertyConverter.export(p7));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Events", "SourceTextLength", "Turn");
  }
}
