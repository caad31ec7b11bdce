package com.intellij.database.dialects.sqlite.model;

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
 * The trigger of the model (sqlite).
 */
public interface SqliteTrigger extends BasicTrigger, SqliteSourceAware, BasicNamedElement, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  /**
   * The parent is typed as SqliteLikeTable because a trigger can belong to any LikeTable kind.
   */
  @Override
  @Nullable SqliteLikeTable getParent();

  @Override
  default @Nullable NamingFamily<? extends SqliteTrigger> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable SqliteSchema getSchema() {
    // The cast assumes the parent's schema is a SqliteSchema. Without a parent the result is null.
    SqliteLikeTable parent = getParent();
    return parent == null ? null : (SqliteSchema)parent.getSchema();
  }

  default @Nullable SqliteLikeTable getLikeTable() {
    return getParent();
  }

  /**
   * An empty list, not null, is the unset value. The exporter calls isEmpty, so a null here would
   * throw.
   */
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getCondition() {
    return null;
  }

  /**
   * An empty set, not null, is the unset value. The exporter calls isEmpty on it.
   */
  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable TrigTurn getTurn() {
    return null;
  }


  /**
   * Writes only non-default properties, in getPropertyNames order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // This is a reference comparison, so only the shared NO_NAME constant is skipped.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    // Lists and sets use their own converters and are skipped when empty.
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    String p6 = getCondition(); if (p6 != null) consumer.accept("Condition", PropertyConverter.export(p6));
    Set<TrigEvent> p7 = getEvents(); if (!p7.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(p7));
    // Zero is the default length and is left out.
    int p8 = getSourceTextLength(); if (p8 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p8));
    TrigTurn p9 = getTurn(); if (p9 != null) consumer.accept("Turn", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Must list the same names, in the same order, as exportProperties.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "Condition", "Events", "SourceTextLength", "Turn");
  }
}
