package com.intellij.database.dialects.sybase.model;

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
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The trigger of the model (sybase).
 */
public interface AseTrigger extends BasicTrigger, AseSourceAware, AseSchemaObject, BasicSchemaObject, BasicNamedElement, BasicLeaf, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @Override
  @Nullable AseLikeTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends AseTrigger> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable AseSchema getSchema() {
    AseLikeTable parent = getParent();
    // A trigger's schema is the schema of its table or view, narrowed to the Sybase type. It is
    // null without a parent.
    return parent == null ? null : (AseSchema)parent.getSchema();
  }

  @Override
  default @Nullable AseDatabase getDatabase() {
    AseLikeTable parent = getParent();
    return parent == null ? null : (AseDatabase)parent.getDatabase();
  }

  default @Nullable AseLikeTable getLikeTable() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default int getSourceTextLength() {
    return 0;
  }

  default int getStateNumber() {
    return -1;
  }

  default @Nullable TrigTurn getTurn() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is written only when it differs from its default getter's value, so the
    // sentinels below must match those getters.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    // An empty event set is the default and writes nothing.
    Set<TrigEvent> p5 = getEvents(); if (!p5.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(p5));
    // Long.MIN_VALUE is the unset id, so an id of 0 is still written.
    long p6 = getObjectId(); if (p6 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p6));
    int p7 = getSourceTextLength(); if (p7 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p7));
    // -1 is the unset state number; 0 is a real value and is written.
    int p8 = getStateNumber(); if (p8 != -1) consumer.accept("StateNumber", PropertyConverter.export(p8));
    TrigTurn p9 = getTurn(); if (p9 != null) consumer.accept("Turn", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The names are in the order exportProperties writes them.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Events", "ObjectId", "SourceTextLength", "StateNumber", "Turn");
  }
}
