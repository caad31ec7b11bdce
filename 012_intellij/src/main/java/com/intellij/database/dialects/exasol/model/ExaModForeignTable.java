/*
 * Describes an editable foreign table that lives in a virtual schema and owns a single child
 * family, its columns. importProperties looks up each property by key in a string map, converts
 * any value found with PropertyConverter and sets the object id, the name flags and the comment. A
 * default replaces each missing key.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModForeignTable extends ExaForeignTable, ExaModLikeTable {
  @NotNull
  @Override
  default ExaModVirtualSchema getVirtualSchema() {
    // The virtual schema is the direct parent; this type exposes no regular schema of its own.
    return getParent();
  }

  @Override
  @NotNull
  ExaModVirtualSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends ExaModForeignTable> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends ExaModForeignTableColumn> getColumns();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are the only family exposed, so tree walkers descend from a foreign table into its
    // columns and nowhere else.
    return Collections.singletonList(getColumns());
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

    // A missing "ObjectId" yields Long.MIN_VALUE rather than 0, so an absent id stays distinct
    // from an imported id of 0.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
  }
}
