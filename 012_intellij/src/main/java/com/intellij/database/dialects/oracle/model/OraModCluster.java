package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ClusterType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable OraCluster.
 */
public interface OraModCluster extends OraCluster, BasicModNamedElement, BasicModIdentifiedElement, BasicModMajorObject {
  /**
   * The parent of a cluster is always a schema, and getSchema below depends on that.
   */
  @Override
  @NotNull OraModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModCluster> getParentFamily();

  @Override
  default @NotNull OraModSchema getSchema() {
    // A cluster sits directly under its schema, so the parent is the schema and no lookup is
    // needed.
    return getParent();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends OraModClusterColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModClusterIndex> getIndices();

  /**
   * Child families in a fixed order, columns first and then indices. Arrays.asList gives a
   * fixed-size list, so callers cannot add to or remove from it.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices());
  }

  void setBlockSize(int blockSize);

  void setClusterType(@Nullable ClusterType clusterType);

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setHashCardinality(int hashCardinality);

  void setHashExpression(@Nullable String hashExpression);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);

  void setSingleTable(boolean singleTable);

  void setTablespaceName(@Nullable String tablespaceName);


  /**
   * Every known key is read. A key that is absent, or mapped to null, resets that property to its
   * default instead of keeping the current value. Importing an empty map therefore clears the
   * cluster back to defaults.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _blockSize = properties.get("BlockSize");
    String _clusterType = properties.get("ClusterType");
    String _comment = properties.get("Comment");
    String _createdTimestamp = properties.get("CreatedTimestamp");
    String _hashCardinality = properties.get("HashCardinality");
    String _hashExpression = properties.get("HashExpression");
    String _modifiedTimestamp = properties.get("ModifiedTimestamp");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _singleTable = properties.get("SingleTable");
    String _tablespaceName = properties.get("TablespaceName");
    // Missing numeric properties become 0, so an unset block size and a stored 0 look the same
    // after import.
    setBlockSize(_blockSize != null ? PropertyConverter.importInt(_blockSize) : 0);
    setClusterType(_clusterType != null ? PropertyConverter.importClusterType(_clusterType) : null);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setCreatedTimestamp(_createdTimestamp != null ? PropertyConverter.importDate(_createdTimestamp) : null);
    setHashCardinality(_hashCardinality != null ? PropertyConverter.importInt(_hashCardinality) : 0);
    setHashExpression(_hashExpression != null ? PropertyConverter.importString(_hashExpression) : null);
    setModifiedTimestamp(_modifiedTimestamp != null ? PropertyConverter.importDate(_modifiedTimestamp) : null);
    // A missing name falls back to ModelConsts.NO_NAME rather than null.
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // A missing object id becomes Long.MIN_VALUE rather than 0, so an object without an id stays
    // distinct from one whose id is 0.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setSingleTable(_singleTable != null ? PropertyConverter.importBoolean(_singleTable) : false);
    setTablespaceName(_tablespaceName != null ? PropertyConverter.importString(_tablespaceName) : null);
  }
}
