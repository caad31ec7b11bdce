/*
 * Describes an editable table in the model whose parent is the schema and whose children sit in
 * three families: columns, keys and foreign keys. Its default importProperties rebuilds the
 * table's own identity, naming and comment properties from a string map and fills defaults for
 * absent keys. It sets nothing in the child families.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModTable extends ExaTable, ExaModLikeTable {

  @Override
  default @NotNull ExaModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull ExaModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends ExaModTable> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends ExaModTableColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends ExaModKey> getKeys();

  @Override
  @NotNull ModNamingFamily<? extends ExaModForeignKey> getForeignKeys();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Lists the child families in the fixed order columns, keys, foreign keys, as a fixed-size
    // list that Arrays.asList builds anew on each call.
    return Arrays.asList(getColumns(), getKeys(), getForeignKeys());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
  }
}
