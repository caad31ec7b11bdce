/*
 * Declares the editable MySQL table model, narrowing inherited getters to MySQL model types and
 * adding default methods for navigation and bulk import. Parent and schema are the same
 * MysqlModSchema. getFamilies gathers the five child families in a fixed order. importProperties
 * reads eight known keys and then calls every setter. A key that is absent falls back to a default
 * rather than keeping the current value.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see MysqlTable
 * @see com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTable
 */
public interface MysqlModTable extends MysqlTable, MysqlBaseModTable {

  /** Covariant parent getter */
  @Override
  @NotNull MysqlModSchema getParent();

  /** Convenience covariant getter */
  @Override
  @SuppressWarnings("DefaultAnnotationParam")
  default @NotNull MysqlModSchema getSchema() {
    // A table sits directly under a schema, so an implementation that supplies getParent also gets
    // getSchema.
    return getParent();
  }

  @Override
  @NotNull ModNamingFamily<? extends MysqlModTable> getParentFamily();

  /**
   * Columns come back as a positioning family, while indices, keys, foreign keys and triggers use
   * plain naming families.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlModTableColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends MysqlModIndex> getIndices();

  @Override
  @NotNull ModNamingFamily<? extends MysqlModKey> getKeys();

  @Override
  @NotNull ModNamingFamily<? extends MysqlModForeignKey> getForeignKeys();

  @Override
  @NotNull ModNamingFamily<? extends MysqlModTrigger> getTriggers();

  /** @return a list of all the families that belong to this mod-gun object */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A new fixed-size list is built on each call by calling the five family getters in turn.
    // Callers see the families in the order columns, indices, keys, foreign keys, triggers.
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getTriggers());
  }

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setComment(@Nullable String comment);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setSystem(boolean system);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setEngine(@Nullable String engine);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setCollation(@Nullable String collation);

  /** Imports new values for this mod-gun object from a properties map */
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Keys are looked up by exact, case-sensitive name. Any other entry in the map is ignored, and
    // the map is only read.
    final String _name = _properties.get("Name");
    final String _nameSurrogate = _properties.get("NameSurrogate");
    final String _nameScripted = _properties.get("NameScripted");
    final String _nameQuoted = _properties.get("NameQuoted");
    final String _comment = _properties.get("Comment");
    final String _system = _properties.get("System");
    final String _engine = _properties.get("Engine");
    final String _collation = _properties.get("Collation");

    // Every setter runs whatever the map holds. A missing key or a null value yields the default
    // (NO_NAME, false or null), so the old value is overwritten. For example, a map holding only
    // Name resets Comment, Engine and Collation to null and System to false.
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setSystem(_system != null ? PropertyConverter.importBoolean(_system) : false);
    setEngine(_engine != null ? PropertyConverter.importString(_engine) : null);
    setCollation(_collation != null ? PropertyConverter.importString(_collation) : null);
  }

}
