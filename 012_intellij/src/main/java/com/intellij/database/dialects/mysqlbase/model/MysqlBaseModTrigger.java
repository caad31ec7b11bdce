/*
 * Declares the writable side of a trigger element. It narrows the parent and family types to their
 * writable forms. It adds setters for the properties the trigger interface reads, such as definer,
 * turn, events and the names of the triggers it precedes or follows.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModTrigger extends MysqlBaseTrigger, BasicModTrigger, MysqlBaseModSourceAware, BasicModNamedElement {
  @Override
  @NotNull MysqlBaseModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends @NotNull MysqlBaseModTrigger> getParentFamily();

  @Override
  default @NotNull MysqlBaseModTable getTable() {
    // The owning table is simply the parent, so the two can never differ.
    return getParent();
  }

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    // The schema is not stored on the trigger; it is read through the table, so it always follows
    // the table the trigger belongs to.
    return getTable().getSchema();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  void setDefiner(@Nullable String definer);

  @Override
  void setTurn(@Nullable TrigTurn turn);

  @Override
  void setEvents(@NotNull Set<TrigEvent> events);

  void setPrecedesTriggerName(@Nullable String precedesTriggerName);

  void setFollowsTriggerName(@Nullable String followsTriggerName);
}
