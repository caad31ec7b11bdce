/*
 * Describes a check constraint owned by a PostgreSQL defined type. It supplies defaults for the
 * check's properties and a method that reports them to a consumer. The schema and major object
 * both come from the parent returned by getParent, so a check with no parent yields null for each.
 * The getters defined here return null, 0 or empty lists, and exportProperties writes a property
 * only when its value differs from such a default.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeCheck;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgDefTypeCheck extends PgGPlumBaseDefTypeCheck {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  @Override
  @Nullable
  default PgDefType getDefType() {
    // The defined type is just the parent, so an implementation of getParent decides both this
    // value and getMajorObject.
    return getParent();
  }

  @Override
  @Nullable
  PgDefType getParent();

  @Override
  @Nullable
  default PgDefType getMajorObject() {
    return getDefType();
  }

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends PgDefTypeCheck> getParentFamily() {
    // Returning null means no naming family is reported as holding this check within its parent.
    return null;
  }

  @Override
  @Nullable
  default PgSchema getSchema() {
    // The schema is read through the owning defined type, so a check with no parent has no schema.
    PgDefType defType = getDefType();
    return defType != null ? defType.getSchema() : null;
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // An empty list here matches the empty getFamilies below: a check has no child families of its
    // own.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  @Nullable
  default String getPredicate() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE marks an unset object id, so that value is never exported.
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
    // Null names and the NO_NAME constant are skipped, and any other name is exported.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean isNameSurrogate = isNameSurrogate();
    // Each flag is written only when true, so false produces no entry.
    if (isNameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
    }
    boolean isNameScripted = isNameScripted();
    if (isNameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
    }
    boolean isNameQuoted = isNameQuoted();
    if (isNameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    // A zero state number matches the default above and produces no entry.
    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    String predicate = getPredicate();
    if (predicate != null) {
      consumer.accept("Predicate", PropertyConverter.export(predicate));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // The names come in the same order as exportProperties emits them, so a new property belongs
    // in both places.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "StateNumber", "Predicate");
  }
}
