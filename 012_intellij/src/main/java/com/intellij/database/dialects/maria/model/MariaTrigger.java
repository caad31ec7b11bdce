/*
 * Models a trigger as an interface of defaults over MysqlBaseTrigger, owned by a table and
 * reaching its schema through that table. Triggers have no child families. Attributes default to
 * null, 0 or an empty event set. exportProperties emits the name flags, comment, source length,
 * definer, turn, events and ordering names, skipping neutral values. getPropertyNames returns the
 * eleven property names in the emission order.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTrigger;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "UnnecessaryInterfaceModifier", "MethodDoesntCallSuperMethod", "DuplicatedCode", "ConstantConditions", "deprecation", "DeprecatedIsStillUsed"})
public interface MariaTrigger extends MysqlBaseTrigger
{

  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.TRIGGER;
  }

  @Nullable
  default MariaTable getTable() {
    // The parent table doubles as the major object, so triggers are grouped under the table they
    // fire on.
    return getParent();
  }

  @Nullable
  MariaTable getParent();

  @Nullable
  @Override
  default MariaTable getMajorObject() {
    return getTable();
  }

  @Nullable
  default NamingFamily<? extends MariaTrigger> getParentFamily() {
    return null;
  }

  @Nullable
  default MariaSchema getSchema() {
    // Navigates trigger to table to schema, returning null if the table is absent.
    MariaTable parent = getTable();
    return parent != null ? parent.getSchema() : null;
  }

  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // Triggers own no nested elements, so both family lists are empty.
    return Collections.emptyList();
  }

  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Nullable
  default String getComment() {
    return null;
  }

  default int getSourceTextLength() {
    // A length of 0 counts as unknown and is not exported, whatever the actual source length.
    return 0;
  }

  @Nullable
  default String getDefiner() {
    return null;
  }

  @Nullable
  default TrigTurn getTurn() {
    return null;
  }

  @NotNull
  default Set<TrigEvent> getEvents() {
    // Must never return null. exportProperties calls isEmpty on the result directly, so a null
    // from an override would throw a NullPointerException.
    return Collections.emptySet();
  }

  @Nullable
  default String getPrecedesTriggerName() {
    // Ordering relative to other triggers is held as plain name strings, not element references,
    // and both are null when no ordering is set.
    return null;
  }

  @Nullable
  default String getFollowsTriggerName() {
    return null;
  }

  /**
   * Exports all element's properties into consumer
   */
  default void exportProperties(@NotNull final NameValueConsumer<String> consumer) {
    String Name = getName();
    if (Name != null && Name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(Name));
    boolean NameSurrogate = isNameSurrogate();
    if (NameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(NameSurrogate));
    boolean NameScripted = isNameScripted();
    if (NameScripted) consumer.accept("NameScripted", PropertyConverter.export(NameScripted));
    boolean NameQuoted = isNameQuoted();
    if (NameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(NameQuoted));
    String Comment = getComment();
    if (Comment != null) consumer.accept("Comment", PropertyConverter.export(Comment));
    int SourceTextLength = getSourceTextLength();
    // A SourceTextLength of 5, for instance, is exported as its string form, while 0 is dropped.
    if (SourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(SourceTextLength));
    String Definer = getDefiner();
    if (Definer != null) consumer.accept("Definer", PropertyConverter.export(Definer));
    TrigTurn Turn = getTurn();
    if (Turn != null) consumer.accept("Turn", PropertyConverter.export(Turn));
    Set<TrigEvent> Events = getEvents();
    // A set needs a dedicated converter, exportSetOfTrigEvent, because the single-value export
    // overloads take one value. An empty set emits nothing.
    if (!Events.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(Events));
    String PrecedesTriggerName = getPrecedesTriggerName();
    if (PrecedesTriggerName != null) consumer.accept("PrecedesTriggerName", PropertyConverter.export(PrecedesTriggerName));
    String FollowsTriggerName = getFollowsTriggerName();
    if (FollowsTriggerName != null) consumer.accept("FollowsTriggerName", PropertyConverter.export(FollowsTriggerName));
  }

  /**
   * Returns all element's properties
   */
  @NotNull
  default List<String> getPropertyNames() {
    // Eleven names, ordered exactly as exportProperties emits them, and listed even when a value
    // was omitted.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SourceTextLength", "Definer", "Turn", "Events", "PrecedesTriggerName", "FollowsTriggerName");
  }
}
