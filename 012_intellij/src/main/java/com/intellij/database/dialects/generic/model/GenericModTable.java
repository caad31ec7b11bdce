/*
 * Declares the editable form of a generic table. It narrows the read-side parent, family and child
 * accessors to their modifiable counterparts and adds the setters used to fill the table in. The
 * schema is reached directly as the parent, and the child families are gathered into one list in a
 * fixed order. importProperties turns a map of string properties into setter calls, converting
 * each value that is present and applying a default for each one that is missing.
 */
package com.intellij.database.dialects.generic.model;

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

public interface GenericModTable extends GenericTable, GenericModLikeTable {
  @Override
  default @NotNull GenericModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull GenericModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends GenericModTable> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends GenericModTableColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends GenericModIndex> getIndices();

  @Override
  @NotNull ModNamingFamily<? extends GenericModKey> getKeys();

  @Override
  @NotNull ModNamingFamily<? extends GenericModForeignKey> getForeignKeys();

  @Override
  @NotNull ModNamingFamily<? extends GenericModCheck> getChecks();

  @Override
  @NotNull ModNamingFamily<? extends GenericModTrigger> getTriggers();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Builds a new fixed-size list on each call, ordered columns, indices, keys, foreign keys,
    // checks, triggers. Anything walking the families sees them in that order and cannot add to or
    // remove from the list.
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getTriggers());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean value);

  /**
   * Unlike the neighbouring setters this one is not an override, so it is introduced here;
   * importProperties below relies on it.
   */
  void setTemporary(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    String temporary = _properties.get("Temporary");

    // Every setter runs whether or not its key is present, so a missing key (or one mapped to
    // null) resets that property to its default instead of keeping an earlier value. For example,
    // a map holding only Name leaves the comment null and the three name flags, System and
    // Temporary false.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
  }
}
