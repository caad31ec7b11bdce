package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseCheck;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The check of the model (postgres).
 */
public interface PgCheck extends PgGPlumBaseCheck, BasicCheck, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  @Override
  @Nullable PgTable getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgCheck> getParentFamily() {
    return null;
  }

  /**
   * Null when the check has no table. Otherwise the parent's schema is cast, so it must be a
   * PgSchema.
   */
  @Override
  default @Nullable PgSchema getSchema() {
    PgTable parent = getParent();
    return parent == null ? null : (PgSchema)parent.getSchema();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgTable parent = getParent();
    return parent == null ? null : (PgDatabase)parent.getDatabase();
  }

  default @Nullable PgTable getTable() {
    return getParent();
  }

  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isDeferrable() {
    return false;
  }

  default boolean isInitiallyDeferred() {
    return false;
  }

  /**
   * Long.MIN_VALUE marks an unknown object id. exportProperties skips exactly this value, so
   * change both places together.
   */
  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @Nullable String getPredicate() {
    return null;
  }

  /**
   * Zero means no state number, and it is not exported.
   */
  default long getStateNumber() {
    return 0L;
  }

  /**
   * Only values that differ from the defaults above are emitted. An empty ColNames list is
   * skipped, so empty and unset column lists export the same way.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    List<String> p4 = getColNames(); if (!p4.isEmpty()) consumer.accept("ColNames", PropertyConverter.exportListOfString(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isDeferrable(); if (p6) consumer.accept("Deferrable", PropertyConverter.export(p6));
    boolean p7 = isInitiallyDeferred(); if (p7) consumer.accept("InitiallyDeferred", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p8));
    String p9 = getPredicate(); if (p9 != null) consumer.accept("Predicate", PropertyConverter.export(p9));
    long p10 = getStateNumber(); if (p10 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p10));
  }

  /**
   * Keep this list in the same order as the emits in exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "ColNames", "Comment", "Deferrable", "InitiallyDeferred", "ObjectId", "Predicate", "StateNumber");
  }
}
