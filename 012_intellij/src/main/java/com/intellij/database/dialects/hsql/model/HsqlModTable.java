/*
 * Defines the editable HSQL table node. It is a schema child that owns six child families
 * (columns, indices, keys, foreign keys, checks and triggers) and can be loaded from a string
 * property map. getFamilies gathers those families in a fixed order from their own getters, and
 * getSchema returns the parent. importProperties sets the name, name flags, comment, system flag
 * and temporary flag, using a default for any key missing from the map.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.importBoolean;
import static com.intellij.database.model.properties.PropertyConverter.importString;

public interface HsqlModTable extends HsqlTable, HsqlModLikeTable {
  @Override
  @NotNull
  default HsqlModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  HsqlModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends HsqlModTable> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HsqlModTableColumn> getColumns();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends HsqlModIndex> getIndices();

  @NotNull
  @Override
  ModNamingFamily<? extends HsqlModKey> getKeys();

  @NotNull
  @Override
  ModNamingFamily<? extends HsqlModForeignKey> getForeignKeys();

  @NotNull
  @Override
  ModNamingFamily<? extends HsqlModCheck> getChecks();

  @NotNull
  @Override
  ModNamingFamily<? extends HsqlModTrigger> getTriggers();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The list is built anew on each call from the six family getters, with columns first and
    // triggers last. Arrays.asList gives a fixed-size list, so callers cannot add or remove
    // entries.
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getTriggers());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean system);

  void setTemporary(boolean temporary);

  /**
   * Missing keys fall back to NO_NAME for the name and null for the comment. The three name flags,
   * System and Temporary fall back to false. For example, a map holding only a Temporary entry
   * still resets the name to NO_NAME and System to false.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    String temporary = _properties.get("Temporary");

    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    setSystem(system != null ? importBoolean(system) : false);
    setTemporary(temporary != null ? importBoolean(temporary) : false);
  }

}
