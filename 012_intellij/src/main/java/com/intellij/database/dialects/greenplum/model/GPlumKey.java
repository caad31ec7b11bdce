/*
 * Models a key constraint on a local table, using the Primary flag to tell a primary key apart
 * from other keys, with a default value for every property. The owning table is the parent
 * element, and the schema is read from that table. exportProperties emits ObjectId, the name
 * flags, the constraint flags, columns, the underlying index name and Primary, each only when it
 * differs from its default. getPropertyNames lists the same twelve keys in that order.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseKey;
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

public interface GPlumKey extends PgGPlumBaseKey {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  default @Nullable GPlumLocalTable getLocalTable() {
    // The parent, the local table and the major object are one and the same element.
    return getParent();
  }

  @Override
  @Nullable
  GPlumLocalTable getParent();

  @Override
  default @Nullable GPlumLocalTable getMajorObject() {
    return getLocalTable();
  }

  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull GPlumKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GPlumSchema getSchema() {
    // The schema is null whenever the key is not attached to a table.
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
  default @Nullable String getUnderlyingIndexName() {
    // The name of the supporting index defaults to null and is exported only when an
    // implementation supplies one.
    return null;
  }

  @Override
  default boolean isPrimary() {
    // Defaults to false, so a primary key must override this method for Primary to appear in the
    // export.
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long id = getObjectId();
    // Long.MIN_VALUE means no id; any other value, zero included, is written.
    if (id != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(id));
    }
    String name = getName();
    // The NO_NAME constant is matched by identity, not by equals.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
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
    // Example: a primary key with id 3, name pk_t and columns [id], all else default, emits
    // ObjectId, Name, ColNames and Primary, and nothing for these two deferral flags.
    boolean deferrable = isDeferrable();
    if (deferrable) {
      consumer.accept("Deferrable", PropertyConverter.export(deferrable));
    }
    boolean initiallyDeferred = isInitiallyDeferred();
    if (initiallyDeferred) {
      consumer.accept("InitiallyDeferred", PropertyConverter.export(initiallyDeferred));
    }
    long stateNumber = getStateNumber();
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    List<String> colNames = getColNames();
    if (!colNames.isEmpty()) {
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    String underlyingIndexName = getUnderlyingIndexName();
    if (underlyingIndexName != null) {
      consumer.accept("UnderlyingIndexName", PropertyConverter.export(underlyingIndexName));
    }
    boolean primary = isPrimary();
    if (primary) {
      consumer.accept("Primary", PropertyConverter.export(primary));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The order matches the emission order in exportProperties above.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Deferrable", "InitiallyDeferred", "StateNumber", "ColNames", "UnderlyingIndexName", "Primary");
  }
}
