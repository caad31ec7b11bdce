/*
 * Describes a mutable index model element owned by an OraModTable, whose schema is reached through
 * getTable. It carries the column list, a set of reverse column names, a tablespace name and the
 * unique, clustering, function-based and bitmap flags, alongside the usual name, comment and
 * timestamp properties. importProperties fills all of them from one string map, converting each
 * present value with PropertyConverter and using a fixed default for each absent one.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModIndex extends OraIndex, OraModLikeIndex {

  @Override
  @NotNull
  OraModTable getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends OraModIndex> getParentFamily();

  @Override
  @NotNull
  default OraModTable getTable() {return getParent(); }

  /**
   * The schema is resolved through the owning table on every call instead of being kept on the
   * index.
   */
  @Override
  @NotNull
  default OraModSchema getSchema() {return getTable().getSchema(); }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {return Collections.emptyList(); }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  void setTablespaceName(@Nullable String tablespaceName);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Arrays.asList gives a fixed-size view backed by the argument array, not a copy, and forwards
   * it to the List overload.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  /**
   * Reverse column names are held in a Set, so each name appears at most once, while colNames is a
   * List and may repeat a name.
   */
  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setUnique(boolean unique);

  void setClustering(boolean clustering);

  void setFunctionBased(boolean functionBased);

  void setBitmap(boolean bitmap);

  /**
   * Each key is looked up before any setter runs, and every setter is then called, so properties
   * missing from the map are reset rather than kept. For example, a map containing only Unique
   * still sets the tablespace name to null, both column collections to empty and the other three
   * flags to false.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String objectId = _properties.get("ObjectId");
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    @Nullable String createdTimestamp = _properties.get("CreatedTimestamp");
    @Nullable String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    @Nullable String tablespaceName = _properties.get("TablespaceName");
    @Nullable String colNames = _properties.get("ColNames");
    @Nullable String reverseColNames = _properties.get("ReverseColNames");
    @Nullable String unique = _properties.get("Unique");
    @Nullable String clustering = _properties.get("Clustering");
    @Nullable String functionBased = _properties.get("FunctionBased");
    @Nullable String bitmap = _properties.get("Bitmap");
    // A missing ObjectId is stored as Long.MIN_VALUE, not 0.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setCreatedTimestamp(createdTimestamp != null ? PropertyConverter.importDate(createdTimestamp) : null);
    setModifiedTimestamp(modifiedTimestamp != null ? PropertyConverter.importDate(modifiedTimestamp) : null);
    setTablespaceName(tablespaceName != null ? PropertyConverter.importString(tablespaceName) : null);
    // ColNames and ReverseColNames fall back to immutable empty collections rather than null,
    // matching the @NotNull parameters. They are read independently, and nothing here checks that
    // a reverse name also appears in ColNames.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setReverseColNames(reverseColNames != null ? PropertyConverter.importSetOfString(reverseColNames) : Collections.emptySet());
    // All four index flags fall back to false when their key is absent.
    setUnique(unique != null ? PropertyConverter.importBoolean(unique) : false);
    setClustering(clustering != null ? PropertyConverter.importBoolean(clustering) : false);
    setFunctionBased(functionBased != null ? PropertyConverter.importBoolean(functionBased) : false);
    setBitmap(bitmap != null ? PropertyConverter.importBoolean(bitmap) : false);
  }

}
