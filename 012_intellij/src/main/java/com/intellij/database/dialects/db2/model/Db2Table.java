/*
 * Models a DB2 table as a major model object under a schema that owns six child families:
 * triggers, columns, indices, keys, foreign keys and checks. getFamilyKinds and getFamilies return
 * these in matching positions, so the kind at index i describes the family at index i.
 * exportProperties reports only the name flags, the comment, and the system and temporary flags,
 * each only when it differs from its default.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Table extends Db2LikeTable, BasicTable,
                                  Db2TriggerTarget {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    // The owning schema is the parent, and a table with no parent returns null.
    return getParent();
  }

  @Override
  @Nullable Db2Schema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends Db2Table> getParentFamily() {
    return null;
  }

  /**
   * Each family getter is abstract and marked not null, and getFamilies calls all six, so each
   * must return a family even when that family is empty.
   */
  @Override
  @NotNull
  NamingFamily<@NotNull ? extends Db2Trigger> getTriggers();

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends Db2TableColumn> getColumns();

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends Db2Index> getIndices();

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends Db2Key> getKeys();

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends Db2ForeignKey> getForeignKeys();

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends Db2Check> getChecks();


  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Order matters because this list pairs position by position with getFamilies, so reordering
    // one list without the other mismatches kinds and families.
    return Arrays.asList(
      ObjectKind.TRIGGER,
      ObjectKind.COLUMN,
      ObjectKind.INDEX,
      ObjectKind.KEY,
      ObjectKind.FOREIGN_KEY,
      ObjectKind.CHECK);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    // Builds a new list on every call from the six getters, in the same order as getFamilyKinds.
    return Arrays.asList(
      getTriggers(),
      getColumns(),
      getIndices(),
      getKeys(),
      getForeignKeys(),
      getChecks());
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isSystem() {
    // False by default, and the System entry is exported only when an implementation returns true.
    return false;
  }

  @Override
  default boolean isTemporary() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      // Unlike sequences and synonyms, tables export no ObjectId, so the first entry is the name,
      // skipped when it is null or the NO_NAME constant itself.
      String v = getName();
      if (v != null && v != ModelConsts.NO_NAME)
        consumer.accept("Name", PropertyConverter.export(v));
    }
    {
      boolean v = isNameSurrogate();
      if (v)
        consumer.accept("NameSurrogate", PropertyConverter.export(v));
    }
    {
      boolean v = isNameScripted();
      if (v)
        consumer.accept("NameScripted", PropertyConverter.export(v));
    }
    {
      boolean v = isNameQuoted();
      if (v)
        consumer.accept("NameQuoted", PropertyConverter.export(v));
    }
    {
      String v = getComment();
      if (v != null)
        consumer.accept("Comment", PropertyConverter.export(v));
    }
    {
      boolean v = isSystem();
      if (v)
        consumer.accept("System", PropertyConverter.export(v));
    }
    {
      boolean v = isTemporary();
      if (v)
        consumer.accept("Temporary", PropertyConverter.export(v));
    }

  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Seven names, listed in the order exportProperties checks them.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "System", "Temporary");
  }
}
