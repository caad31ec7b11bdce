/*
 * Describes the editable form of a MariaDB table that sits inside a schema. It narrows the
 * inherited parent, family and child accessors to their Maria editable types and groups the child
 * families into one list for generic traversal. importProperties rebuilds the table's scalar state
 * from a string map. It reads every key once, then calls each setter exactly once with either the
 * converted value or a fixed default.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTable;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.*;
import static com.intellij.database.model.properties.PropertyConverter.*;

public interface MariaModTable extends MariaTable, MysqlBaseModTable {
  @Override
  @NotNull MariaModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends MariaModTable> getParentFamily();

  @Override
  @NotNull default MariaModSchema getSchema() {
    // The parent is the schema itself, so getSchema and getParent always return the same object.
    return getParent();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends MariaModTableColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends MariaModIndex> getIndices();

  @Override
  @NotNull ModNamingFamily<? extends MariaModKey> getKeys();

  @Override
  @NotNull ModNamingFamily<? extends MariaModForeignKey> getForeignKeys();

  @Override
  @NotNull ModNamingFamily<? extends MariaModTrigger> getTriggers();

  @Override
  @NotNull ModNamingFamily<? extends MariaModCheck> getChecks();

  @Override
  @NotNull default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arrays.asList builds a new fixed-size list on every call with six families in this order:
    // columns, indices, keys, foreign keys, triggers, checks. Code that walks children through
    // this list visits them in that order.
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getTriggers(), getChecks());
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setSystem(boolean value);

  @Override
  void setEngine(@Nullable String value);

  @Override
  void setCollation(@Nullable String value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    String engine = _properties.get("Engine");
    String collation = _properties.get("Collation");
    // A missing key does not keep the old value. Name falls back to NO_NAME and each naming flag
    // to false, so calling this on an existing table overwrites every field it covers.
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    // Comment, Engine and Collation become null when absent, while System becomes false. A key
    // that is present but holds an empty string still goes through the converter rather than
    // taking the default.
    setComment(comment != null ? importString(comment) : null);
    setSystem(system != null ? importBoolean(system) : false);
    setEngine(engine != null ? importString(engine) : null);
    setCollation(collation != null ? importString(collation) : null);
  }
}
