package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger;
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
 * The trigger of the model (mysql).
 */
public interface MysqlTrigger extends MysqlBaseTrigger, BasicTrigger, BasicSchemaObject, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @Override
  @Nullable MysqlTable getParent();

  @Override
  default @Nullable NamingFamily<? extends MysqlTrigger> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MysqlSchema getSchema() {
    MysqlTable parent = getParent();
    return parent == null ? null : parent.getSchema();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getDefiner() {
    return null;
  }

  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default @Nullable String getFollowsTriggerName() {
    return null;
  }

  default @Nullable String getPrecedesTriggerName() {
    return null;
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
    String p5 = getDefiner(); if (p5 != null) consumer.accept("Definer", PropertyConverter.export(p5));
    Set<TrigEvent> p6 = getEvents(); if (!p6.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(p6));
    String p7 = getFollowsTriggerName(); if (p7 != null) consumer.accept("FollowsTriggerName", PropertyConverter.export(p7));
    String p8 = getPrecedesTriggerName(); if (p8 != null) consumer.accept("PrecedesTriggerName", PropertyConverter.export(p8));
    int p9 = getSourceTextLength(); if (p9 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p9));
    TrigTurn p10 = getTurn(); if (p10 != null) consumer.accept("Turn", PropertyConverter.export(p10));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Definer", "Events", "FollowsTriggerName", "PrecedesTriggerName", "SourceTextLength", "Turn");
  }
}
