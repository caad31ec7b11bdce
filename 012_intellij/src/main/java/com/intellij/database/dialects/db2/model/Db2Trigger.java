/*
 * Describes a DB2 trigger as a leaf model node whose parent, reached through getParent, is the
 * Db2TriggerTarget it fires on, and that parent is also its major object. Most property getters
 * default to an empty or null value. exportProperties reads each property through its getter and
 * passes a name and converted value to the consumer only when the value differs from that default.
 * getPropertyNames lists the same keys in the order exportProperties emits them, so the two must
 * change together.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Trigger extends BasicTrigger, Db2SourceAware, BasicNamedElement, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  /**
   * Same as getParent, and null when the trigger is not attached to a target.
   */
  default @Nullable Db2TriggerTarget getTriggerTarget() {
    return getParent();
  }

  @Override
  @Nullable Db2TriggerTarget getParent();

  @Override
  default @Nullable Db2TriggerTarget getMajorObject() {
    return getTriggerTarget();
  }

  /**
   * The trigger reports no owning family of its own type, and getFamilyKinds and getFamilies below
   * return empty lists, which fits its being a BasicLeaf.
   */
  @Override
  default @Nullable NamingFamily<? extends Db2Trigger> getParentFamily() {
    return null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  default @Nullable TrigTurn getTurn() {
    return null;
  }

  @Override
  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default @Nullable String getSchemaName() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    // Name is compared by identity with the ModelConsts.NO_NAME constant, so apart from null only
    // that exact instance counts as no name.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }

    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }

    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }

    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }

    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }

    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }

    TrigTurn turn = getTurn();
    if (turn != null) {
      consumer.accept("Turn", PropertyConverter.export(turn));
    }

    Set<TrigEvent> events = getEvents();
    // An empty set is the default and is not exported; a non-empty one goes through the
    // set-specific converter rather than export.
    if (!events.isEmpty()) {
      consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(events));
    }

    String schemaName = getSchemaName();
    if (schemaName != null) {
      consumer.accept("SchemaName", PropertyConverter.export(schemaName));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "Turn", "Events",
                         "SchemaName");
  }
}
