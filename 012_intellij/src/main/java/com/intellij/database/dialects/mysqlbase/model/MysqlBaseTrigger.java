/*
 * Describes a trigger whose parent is a table; that table is also its major object, and the schema
 * is found through it. Comment, source length, definer, turn, events and the names of the triggers
 * it precedes or follows default to empty values.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.families.NamingFamily;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseTrigger extends BasicTrigger, BasicSchemaObject, MysqlBaseSourceAware, BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @Override
  @Nullable MysqlBaseTable getParent();

  @Override
  default @Nullable MysqlBaseTable getTable() {
    return getParent();
  }

  @Override
  default @Nullable MysqlBaseTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends @NotNull MysqlBaseTrigger> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    MysqlBaseTable table = getTable();
    // A trigger without a table yields a null schema instead of a NullPointerException.
    return table == null ? null : table.getSchema();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable String getDefiner() {
    return null;
  }

  @Override
  default @Nullable TrigTurn getTurn() {
    // Turn is nullable, so callers must handle an absent value.
    return null;
  }

  @Override
  default @NotNull Set<TrigEvent> getEvents() {
    // An empty set rather than null keeps the @NotNull contract. Collections.emptySet is
    // immutable, so callers must not add to the returned set.
    return Collections.emptySet();
  }

  default @Nullable String getPrecedesTriggerName() {
    return null;
  }

  default @Nullable String getFollowsTriggerName() {
    return null;
  }
}
