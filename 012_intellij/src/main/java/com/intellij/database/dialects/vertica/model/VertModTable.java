/*
 * Defines the editable model of a table that lives in a schema and owns columns, keys, indices,
 * foreign keys, checks and projections. getSchema returns the parent schema. getFamilies gathers
 * the six child families into one list for generic traversal. importProperties sets identity,
 * naming, comment, temporary and flex values from a string map through PropertyConverter.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModTable extends VertTable, VertModLikeTable {
  @Override @NotNull
  VertModSchema getParent();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModTable> getParentFamily();

  @Override @NotNull
  default VertModSchema getSchema() {
    // Throws IllegalStateException instead of returning null when the table has no parent, so
    // callers of this @NotNull method can rely on getting a schema.
    final VertModSchema parent = getParent();
    if (parent == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModTable"
        ,
         "getSchema"
      ));
    }
    return parent;
  }

  @Override @NotNull
  ModPositioningNamingFamily<? extends VertModTableColumn> getColumns();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModKey> getKeys();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModIndex> getIndices();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModForeignKey> getForeignKeys();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModCheck> getChecks();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModProjection> getProjections();

  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The order is fixed: columns, keys, indices, foreign keys, checks, projections. Arrays.asList
    // gives a fixed-size list, so callers cannot add or remove families through it. Each getter is
    // called anew on every invocation.
    final List families = Arrays.asList(
      getColumns()
      ,
      getKeys()
      ,
      getIndices()
      ,
      getForeignKeys()
      ,
      getChecks()
      ,
      getProjections()
    );
    if (families == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModTable"
        ,
         "getFamilies"
      ));
    }
    return families;
  }

  @Override void setComment(@Nullable String value);
  @Override void setTemporary(boolean value);
  void setFlex(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A missing key and a key mapped to null are treated alike, since get returns null for both.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String temporary = _properties.get("Temporary");
    final String flex = _properties.get("Flex");

    // All eight setters run on every import, so absent properties are reset. For example, a map
    // with only Temporary=true leaves ObjectId at Long.MIN_VALUE and Name at ModelConsts.NO_NAME.
    // It also leaves Comment null, and Flex and the three name flags false.
    setObjectId(      objectId != null ? PropertyConverter.importLong(objectId): Long.MIN_VALUE);
    setName(          name != null ? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    setNameSurrogate( nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate): false);
    setNameScripted(  nameScripted != null ? PropertyConverter.importBoolean(nameScripted): false);
    setNameQuoted(    nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted): false);
    setComment(       comment != null ? PropertyConverter.importString(comment): null);
    setTemporary(     temporary != null ? PropertyConverter.importBoolean(temporary): false);
    setFlex(          flex != null ? PropertyConverter.importBoolean(flex): false);
  }
}
