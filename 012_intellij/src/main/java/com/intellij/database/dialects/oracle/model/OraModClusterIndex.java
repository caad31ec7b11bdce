package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable OraClusterIndex.
 */
public interface OraModClusterIndex extends OraClusterIndex, BasicModNamedElement, BasicModIndex, BasicModSchemaObject {
  /**
   * The parent of a cluster index is always the owning cluster, not a table.
   */
  @Override
  @NotNull OraModCluster getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModClusterIndex> getParentFamily();

  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);

  void setTablespaceName(@Nullable String tablespaceName);


  /**
   * An absent or null entry resets the property to its default, so importing an empty map clears
   * the index's state.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _colNames = properties.get("ColNames");
    String _comment = properties.get("Comment");
    String _createdTimestamp = properties.get("CreatedTimestamp");
    String _modifiedTimestamp = properties.get("ModifiedTimestamp");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _tablespaceName = properties.get("TablespaceName");
    // setColNames takes no null, so missing column names become an empty list. That list is
    // immutable.
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setCreatedTimestamp(_createdTimestamp != null ? PropertyConverter.importDate(_createdTimestamp) : null);
    setModifiedTimestamp(_modifiedTimestamp != null ? PropertyConverter.importDate(_modifiedTimestamp) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // A missing object id becomes Long.MIN_VALUE, so it stays distinct from a real id of 0.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setTablespaceName(_tablespaceName != null ? PropertyConverter.importString(_tablespaceName) : null);
  }
}
