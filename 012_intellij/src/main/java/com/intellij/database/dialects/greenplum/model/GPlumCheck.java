/*
 * Describes a Greenplum check constraint as a model element that sits under a local table and owns
 * no child families. The table, schema and major object are all resolved through getParent, which
 * implementations supply. The property getters declared here default to null, false, 0 or an empty
 * list. exportProperties reads them in the same order as getPropertyNames and passes a name and
 * converted value to the consumer only when a value differs from that default.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseCheck;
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

public interface GPlumCheck extends PgGPlumBaseCheck {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  /**
   * Returns getParent unchanged, so it is null whenever getParent is.
   */
  default @Nullable GPlumLocalTable getLocalTable() {
    return getParent();
  }

  @Override
  @Nullable
  GPlumLocalTable getParent();

  /**
   * The major object resolves to the owning table through getLocalTable, not to the check itself.
   */
  @Override
  default @Nullable GPlumLocalTable getMajorObject() {
    return getLocalTable();
  }

  /**
   * By default no parent family is reported for a check.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends GPlumCheck> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GPlumSchema getSchema() {
    // The schema is not stored on the check but taken from its table; a detached check with a null
    // table yields null instead of failing.
    GPlumLocalTable table = getLocalTable();
    return table != null ? table.getSchema() : null;
  }

  /**
   * Checks have no child families, so both this kind list and the family list below are empty and
   * stay index-aligned.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  /**
   * The getters from here to getPredicate return the empty values that exportProperties treats as
   * unset, so a property is exported only when an implementation overrides its getter with
   * something else.
   */
  @Override
  default @Nullable String getComment() {
    return null;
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
  default boolean isDeferrable() {
    return false;
  }

  @Override
  default boolean isInitiallyDeferred() {
    return false;
  }

  @Override
  default @Nullable String getPredicate() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is emitted only when it differs from its empty value, in getPropertyNames
    // order. For example, a check with an id, a name, ColNames [a, b], Deferrable true and every
    // other getter at its default sends ObjectId, Name, ColNames and Deferrable, and nothing else.
    long objectId = getObjectId();
    // Long.MIN_VALUE marks an unset id and is not exported.
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }

    String name = getName();
    // A null name, or the shared NO_NAME constant compared by reference, is skipped.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }

    boolean isNameSurrogate = isNameSurrogate();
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

    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }

    // Lists go through exportListOfString, and an empty list counts as unset.
    List<String> colNames = getColNames();
    if (!colNames.isEmpty()) {
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }

    boolean isDeferrable = isDeferrable();
    if (isDeferrable) {
      consumer.accept("Deferrable", PropertyConverter.export(isDeferrable));
    }

    boolean isInitiallyDeferred = isInitiallyDeferred();
    if (isInitiallyDeferred) {
      consumer.accept("InitiallyDeferred", PropertyConverter.export(isInitiallyDeferred));
    }

    String predicate = getPredicate();
    if (predicate != null) {
      consumer.accept("Predicate", PropertyConverter.export(predicate));
    }
  }

  /**
   * When adding a property, keep this list in the same order as the accept calls in
   * exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "StateNumber", "ColNames", "Deferrable", "InitiallyDeferred", "Predicate");
  }
}
