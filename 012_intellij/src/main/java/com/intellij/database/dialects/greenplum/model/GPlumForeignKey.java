/*
 * Models a foreign-key constraint owned by a local table, giving a default value for each property
 * and turning those values into name/value pairs. Every getter returns a neutral default (null,
 * false, zero, an empty list or no_action), so an implementation overrides only the ones it
 * stores. exportProperties reads the getters in a fixed order and passes a value to the consumer
 * only when it differs from that default. getPropertyNames lists the same eighteen keys in the
 * same order, so a new property has to be added to both methods. The schema is not stored here; it
 * is found through the owning table.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumForeignKey extends PgGPlumBaseForeignKey {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  default @Nullable GPlumLocalTable getLocalTable() {
    // The owning table is the parent element itself, and getMajorObject returns it as well, so all
    // three methods give the same object.
    return getParent();
  }

  @Override
  @Nullable
  GPlumLocalTable getParent();

  @Override
  default @Nullable GPlumLocalTable getMajorObject() {
    return getLocalTable();
  }

  /**
   * By default no parent family is reported, and the two family getters below report no child
   * kinds or families, so the key has no child families of its own.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull GPlumForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GPlumSchema getSchema() {
    // The schema is derived, not stored: a key with no parent table gets null here rather than an
    // exception.
    GPlumLocalTable table = getLocalTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isDeferrable() {
    return false;
  }

  @Override
  default boolean isInitiallyDeferred() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default long getRefTableId() {
    return 0;
  }

  @Override
  default @NotNull List<Short> getRefColPositions() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getRefSchemaName() {
    return null;
  }

  @Override
  default @Nullable String getRefTableName() {
    return null;
  }

  @Override
  default @Nullable String getRefKeyName() {
    return null;
  }

  @Override
  default @NotNull List<String> getRefColNames() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull CascadeRule getOnDelete() {
    // no_action is both the default rule and the value exportProperties treats as unset, so a key
    // that keeps the default rules exports neither OnDelete nor OnUpdate.
    return CascadeRule.no_action;
  }

  @Override
  default @NotNull CascadeRule getOnUpdate() {
    return CascadeRule.no_action;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE marks an id that has not been assigned; zero is a real id here and is still
    // exported.
    long id = getObjectId();
    if (id != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(id));
    }
    String name = getName();
    // The name is compared with NO_NAME by identity, so only the shared NO_NAME constant itself
    // counts as no name.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    // Boolean flags are exported only when true, so the consumer cannot tell an explicit false
    // from a flag that was never set.
    boolean surrogate = isNameSurrogate();
    if (surrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(surrogate));
    }
    boolean scripted = isNameScripted();
    if (scripted) {
      consumer.accept("NameScripted", PropertyConverter.export(scripted));
    }
    boolean quoted = isNameQuoted();
    if (quoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(quoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    boolean deferrable = isDeferrable();
    if (deferrable) {
      consumer.accept("Deferrable", PropertyConverter.export(deferrable));
    }
    boolean initiallyDeferred = isInitiallyDeferred();
    if (initiallyDeferred) {
      consumer.accept("InitiallyDeferred", PropertyConverter.export(initiallyDeferred));
    }
    // For StateNumber and RefTableId, zero means unset, unlike ObjectId, which uses
    // Long.MIN_VALUE.
    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    // Lists are skipped when empty. For example, a key with id 7, name fk_x and column names [a,
    // b], with everything else at its default, sends exactly ObjectId, Name and ColNames, in that
    // order.
    List<String> colNames = getColNames();
    if (!colNames.isEmpty()) {
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    long refTableId = getRefTableId();
    if (refTableId != 0) {
      consumer.accept("RefTableId", PropertyConverter.export(refTableId));
    }
    List<Short> refColPositions = getRefColPositions();
    if (!refColPositions.isEmpty()) {
      consumer.accept("RefColPositions", PropertyConverter.exportListOfShort(refColPositions));
    }
    String refSchemaName = getRefSchemaName();
    if (refSchemaName != null) {
      consumer.accept("RefSchemaName", PropertyConverter.export(refSchemaName));
    }
    String refTableName = getRefTableName();
    if (refTableName != null) {
      consumer.accept("RefTableName", PropertyConverter.export(refTableName));
    }
    String refKeyName = getRefKeyName();
    if (refKeyName != null) {
      consumer.accept("RefKeyName", PropertyConverter.export(refKeyName));
    }
    List<String> refColNames = getRefColNames();
    if (!refColNames.isEmpty()) {
      consumer.accept("RefColNames", PropertyConverter.exportListOfString(refColNames));
    }
    // Both the null check and the no_action check must pass, so a cascade rule is exported only
    // when it is a rule other than no_action.
    CascadeRule onDelete = getOnDelete();
    if (onDelete != null && onDelete != CascadeRule.no_action) {
      consumer.accept("OnDelete", PropertyConverter.export(onDelete));
    }
    CascadeRule onUpdate = getOnUpdate();
    if (onUpdate != null && onUpdate != CascadeRule.no_action) {
      consumer.accept("OnUpdate", PropertyConverter.export(onUpdate));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The keys appear in the order exportProperties emits them; Arrays.asList returns a fixed-size
    // list, so callers cannot add or remove entries.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Deferrable", "InitiallyDeferred", "StateNumber", "ColNames", "RefTableId", "RefColPositions", "RefSchemaName", "RefTableName", "RefKeyName", "RefColNames", "OnDelete", "OnUpdate");
  }
}
