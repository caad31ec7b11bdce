/*
 * Describes a Hive foreign key owned by a table, adding table and schema lookup to the shared Hive
 * constraint and foreign-key contracts. The owning table comes from getParent and serves as table,
 * major object and the route to the schema. Column names and the referenced schema, table and key
 * names default to empty or null, so with defaults the key exports only its name data.
 * exportProperties skips each absent value and follows the order of getPropertyNames.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseForeignKey;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveForeignKey extends HiveConstraint, HiveBaseForeignKey {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }

  @Override
  default @Nullable HiveTable getTable() {
    return getParent();
  }

  @Override
  @Nullable
  HiveTable getParent();

  @Override
  default @Nullable HiveTable getMajorObject() {
    return getTable();
  }

  /**
   * By default no naming family is reported as the key's parent family.
   */
  @Override
  default @Nullable NamingFamily<@NotNull ? extends HiveForeignKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable HiveSchema getSchema() {
    // Walks from table to schema; a key with no parent table yields a null schema instead of
    // throwing.
    HiveTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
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

  /**
   * Strings are emitted only when non-null, flags only when true, and ColNames only when the list
   * has entries; for example, a key named fk1 that references table t exports Name and
   * RefTableName and nothing else.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      final String $this = getName();
      if ($this != null && $this != ModelConsts.NO_NAME) {
        consumer.accept("Name", PropertyConverter.export($this));
      }
    }
    {
      final boolean $this = isNameSurrogate();
      if ($this) {
        consumer.accept("NameSurrogate", PropertyConverter.export($this));
      }
    }
    {
      final boolean $this = isNameScripted();
      if ($this) {
        consumer.accept("NameScripted", PropertyConverter.export($this));
      }
    }
    {
      final boolean $this = isNameQuoted();
      if ($this) {
        consumer.accept("NameQuoted", PropertyConverter.export($this));
      }
    }
    {
      final String $this = getComment();
      if ($this != null) {
        consumer.accept("Comment", PropertyConverter.export($this));
      }
    }
    {
      final List<String> $this = getColNames();
      // An empty column list counts as absent, so an empty ColNames entry is never written.
      if (!$this.isEmpty()) {
        consumer.accept("ColNames", PropertyConverter.exportListOfString($this));
      }
    }
    {
      final String $this = getRefSchemaName();
      if ($this != null) {
        consumer.accept("RefSchemaName", PropertyConverter.export($this));
      }
    }
    {
      final String $this = getRefTableName();
      if ($this != null) {
        consumer.accept("RefTableName", PropertyConverter.export($this));
      }
    }
    {
      final String $this = getRefKeyName();
      if ($this != null) {
        consumer.accept("RefKeyName", PropertyConverter.export($this));
      }
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Mirrors the export order; each block in exportProperties has a matching name here.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "RefSchemaName", "RefTableName", "RefKeyName");
  }
}
