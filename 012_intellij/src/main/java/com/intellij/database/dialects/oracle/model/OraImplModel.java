package com.intellij.database.dialects.oracle.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ClusterType;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.OraCollectionTypeKind;
import com.intellij.database.model.properties.OraMatViewRefreshMethod;
import com.intellij.database.model.properties.OraMatViewRefreshMode;
import com.intellij.database.model.properties.OraTableType;
import com.intellij.database.model.properties.OraTablespaceContentCategory;
import com.intellij.database.model.properties.SourceError;
import com.intellij.database.model.properties.TableOrganization;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The oracle model: one nested class per kind of element and per family of children, generated from OraMetaModel.
 */
public final class OraImplModel extends BaseModel implements OraModModel {
  /**
   * Returns a static instance that needs no state of this object. That is why Root's constructor
   * can call it while myRoot is still being initialized.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return OraMetaModel.MODEL;
  }

  /**
   * Built while this model is still under construction. Root's constructor only reads
   * getMetaModel(), which returns the static meta model.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull OraRoot getRoot() {
    return myRoot;
  }

  /**
   * Sequence of a schema. Schema.Sequences is the only family that instantiates it, and the casts
   * in getParent and getParentFamily rely on that.
   */
  static final class Sequence extends BaseRegularNamedElement implements OraModSequence {
    /**
     * Called from the owning family's instantiate(), which passes itself as parentFamily.
     */
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) {
      super(parentFamily);
    }

    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The model is not stored here. It is looked up through the owner of the parent family.
     */
    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.Sequences, whose owner is a Schema, creates Sequence
     * instances.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    /**
     * Unchecked cast. It relies on Schema.Sequences, a BaseNamingIdentifyingFamily<Sequence>,
     * being the family that instantiate() passes in.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Sequence>)super.getParentFamily();
    }

    /**
     * Sequences have no child families, so every kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private boolean myBelongsToColumn = false;

    @Override
    public boolean isBelongsToColumn() {
      return myBelongsToColumn;
    }

    /**
     * All setters in this model follow one pattern. They return on an equal value, so modifying()
     * runs only for a real change, and it runs before the field is written, while the old value is
     * still in place.
     */
    @Override
    public void setBelongsToColumn(boolean belongsToColumn) {
      if (myBelongsToColumn == belongsToColumn) return;
      modifying();
      myBelongsToColumn = belongsToColumn;
    }

    private int myCacheSize = 0;

    @Override
    public int getCacheSize() {
      return myCacheSize;
    }

    @Override
    public void setCacheSize(int cacheSize) {
      if (myCacheSize == cacheSize) return;
      modifying();
      myCacheSize = cacheSize;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * The early return compares the argument as passed. The stored value goes through
     * StringUtil.nullize, so an empty comment is kept as null and getComment never returns "".
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private boolean myCycled = false;

    @Override
    public boolean isCycled() {
      return myCycled;
    }

    @Override
    public void setCycled(boolean cycled) {
      if (myCycled == cycled) return;
      modifying();
      myCycled = cycled;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    /**
     * Long.MIN_VALUE is the unset marker, the same value OraForeignKey.exportProperties skips.
     * Zero is a real id here.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private boolean myOrdered = false;

    @Override
    public boolean isOrdered() {
      return myOrdered;
    }

    @Override
    public void setOrdered(boolean ordered) {
      if (myOrdered == ordered) return;
      modifying();
      myOrdered = ordered;
    }

    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    /**
     * Null is allowed and is the initial state. Equality goes through eq, as with the other
     * object-valued properties.
     */
    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }
  }

  /**
   * Column of a cluster, held in Cluster.Columns, which is a positioning family.
   */
  static final class ClusterColumn extends BaseRegularNamedElement implements OraModClusterColumn {
    private ClusterColumn(@NotNull BaseFamily<? extends ClusterColumn> parentFamily) {
      super(parentFamily);
    }

    private ClusterColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Cluster.Columns, owned by a Cluster, creates ClusterColumn.
     */
    @Override
    public @NotNull Cluster getParent() {
      return (Cluster)getParentFamily().owner;
    }

    /**
     * Unchecked cast. It relies on Cluster.Columns, a BasePositioningNamingFamily, being the
     * family that instantiate() passes in.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<ClusterColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ClusterColumn>)super.getParentFamily();
    }

    /**
     * A leaf with no child families.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    /**
     * Stored as a short, so a position above 32767 cannot be represented.
     */
    private short myPosition = (short)0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    private boolean mySorted = false;

    @Override
    public boolean isSorted() {
      return mySorted;
    }

    @Override
    public void setSorted(boolean sorted) {
      if (mySorted == sorted) return;
      modifying();
      mySorted = sorted;
    }
  }

  /**
   * Index of a cluster, held in Cluster.Indices, a naming-identifying family, unlike the
   * positioning family used for columns.
   */
  static final class ClusterIndex extends BaseRegularNamedElement implements OraModClusterIndex {
    private ClusterIndex(@NotNull BaseFamily<? extends ClusterIndex> parentFamily) {
      super(parentFamily);
    }

    private ClusterIndex(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Cluster.Indices creates ClusterIndex.
     */
    @Override
    public @NotNull Cluster getParent() {
      return (Cluster)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ClusterIndex> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ClusterIndex>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Empty by default. setColNames swaps in an immutable copy, so the list from getColNames can
     * never be modified by callers.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Null becomes an empty list. Otherwise the input is copied with ImmutableList.copyOf, which
     * throws NullPointerException on a null element and keeps the given order. The copy is what
     * gets compared, so setting an empty list while the field is still emptyList() counts as no
     * change.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private @Nullable String myTablespaceName = null;

    @Override
    public @Nullable String getTablespaceName() {
      return myTablespaceName;
    }

    /**
     * Empty names are stored as null by StringUtil.nullize.
     */
    @Override
    public void setTablespaceName(@Nullable String tablespaceName) {
      if (eq(myTablespaceName, tablespaceName)) return;
      modifying();
      myTablespaceName = StringUtil.nullize(tablespaceName);
    }
  }

  /**
   * Cluster of a schema. Its columns and indices families are created with the element and never
   * replaced, since the fields are final.
   */
  static final class Cluster extends BaseRegularNamedElement implements OraModCluster {
    private Cluster(@NotNull BaseFamily<? extends Cluster> parentFamily) {
      super(parentFamily);
    }

    private Cluster(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.Clusters creates Cluster.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Cluster> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Cluster>)super.getParentFamily();
    }

    /**
     * These initializers run after super(...) returns and before the constructor body. The family
     * constructors call owner.getMetaObject() at that point.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    /**
     * COLUMN and INDEX are the only kinds with a family here. Any other kind gives null, and the
     * caller has to handle that.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      return null;
    }

    /**
     * Positioning family for cluster columns. instantiate() binds each new column to this family.
     */
    private static final class Columns extends BasePositioningNamingFamily<ClusterColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Cluster owner) {
        super(owner);
      // The cluster's meta object must declare a COLUMN child. The assert checks this only when
      // assertions are enabled; otherwise a missing child leaves meta null, and getMetaObject
      // still returns it.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      /**
       * Each call makes a new ClusterColumn bound to this family. Its getParent then resolves to
       * the owning Cluster.
       */
      @Override
      protected ClusterColumn instantiate() {
        return new ClusterColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming-identifying family for the cluster's indices.
     */
    private static final class Indices extends BaseNamingIdentifyingFamily<ClusterIndex> {
      private final BasicMetaObject meta;

      private Indices(@NotNull Cluster owner) {
        super(owner);
      // The cluster's meta object must declare an INDEX child. The assert checks this only when
      // assertions are enabled.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected ClusterIndex instantiate() {
        return new ClusterIndex(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private int myBlockSize = 0;

    @Override
    public int getBlockSize() {
      return myBlockSize;
    }

    @Override
    public void setBlockSize(int blockSize) {
      if (myBlockSize == blockSize) return;
      modifying();
      myBlockSize = blockSize;
    }

    /**
     * Null by default, so a cluster whose type was never set reports null rather than some enum
     * constant.
     */
    private @Nullable ClusterType myClusterType = null;

    @Override
    public @Nullable ClusterType getClusterType() {
      return myClusterType;
    }

    @Override
    public void setClusterType(@Nullable ClusterType clusterType) {
      if (eq(myClusterType, clusterType)) return;
      modifying();
      myClusterType = clusterType;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private int myHashCardinality = 0;

    @Override
    public int getHashCardinality() {
      return myHashCardinality;
    }

    @Override
    public void setHashCardinality(int hashCardinality) {
      if (myHashCardinality == hashCardinality) return;
      modifying();
      myHashCardinality = hashCardinality;
    }

    private @Nullable String myHashExpression = null;

    @Override
    public @Nullable String getHashExpression() {
      return myHashExpression;
    }

    /**
     * Like the other string properties, an empty hash expression is stored as null.
     */
    @Override
    public void setHashExpression(@Nullable String hashExpression) {
      if (eq(myHashExpression, hashExpression)) return;
      modifying();
      myHashExpression = StringUtil.nullize(hashExpression);
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private boolean mySingleTable = false;

    @Override
    public boolean isSingleTable() {
      return mySingleTable;
    }

    @Override
    public void setSingleTable(boolean singleTable) {
      if (mySingleTable == singleTable) return;
      modifying();
      mySingleTable = singleTable;
    }

    private @Nullable String myTablespaceName = null;

    @Override
    public @Nullable String getTablespaceName() {
      return myTablespaceName;
    }

    @Override
    public void setTablespaceName(@Nullable String tablespaceName) {
      if (eq(myTablespaceName, tablespaceName)) return;
      modifying();
      myTablespaceName = StringUtil.nullize(tablespaceName);
    }
  }

  /**
   * Column of a table, held in Table.Columns, a positioning family.
   */
  static final class TableColumn extends BaseRegularNamedElement implements OraModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Table.Columns creates TableColumn.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private boolean myAutoInc = false;

    @Override
    public boolean isAutoInc() {
      return myAutoInc;
    }

    @Override
    public void setAutoInc(boolean autoInc) {
      if (myAutoInc == autoInc) return;
      modifying();
      myAutoInc = autoInc;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * NO_DATA_TYPE is the "not yet set" value that keeps the getter non-null.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    /**
     * An empty default expression is stored as null, so "no default" has a single representation.
     */
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    private boolean myDefaultOnNull = false;

    @Override
    public boolean isDefaultOnNull() {
      return myDefaultOnNull;
    }

    @Override
    public void setDefaultOnNull(boolean defaultOnNull) {
      if (myDefaultOnNull == defaultOnNull) return;
      modifying();
      myDefaultOnNull = defaultOnNull;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() {
      return myNotNull;
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    private short myPosition = (short)0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    /**
     * A short position. Equality is a plain == on the primitive.
     */
    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }
  }

  /**
   * Index of a table, held in Table.Indices.
   */
  static final class Index extends BaseRegularNamedElement implements OraModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Table.Indices creates Index.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Index> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Index>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private boolean myBitmap = false;

    @Override
    public boolean isBitmap() {
      return myBitmap;
    }

    @Override
    public void setBitmap(boolean bitmap) {
      if (myBitmap == bitmap) return;
      modifying();
      myBitmap = bitmap;
    }

    private boolean myClustering = false;

    @Override
    public boolean isClustering() {
      return myClustering;
    }

    @Override
    public void setClustering(boolean clustering) {
      if (myClustering == clustering) return;
      modifying();
      myClustering = clustering;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Order-preserving immutable copy. Null input becomes the empty list, and a null element makes
     * copyOf throw before anything changes.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private boolean myFunctionBased = false;

    @Override
    public boolean isFunctionBased() {
      return myFunctionBased;
    }

    @Override
    public void setFunctionBased(boolean functionBased) {
      if (myFunctionBased == functionBased) return;
      modifying();
      myFunctionBased = functionBased;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    /**
     * A set rather than a list. setReverseColNames copies into an ImmutableSet, which drops
     * duplicates and keeps first-seen order: [A, B, A] becomes {A, B}.
     */
    private @NotNull Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    /**
     * Set equality ignores order. Passing the same names in a different order returns early, so
     * modifying() is not called and the stored order stays as it was.
     */
    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      Set<String> value = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      if (value.equals(myReverseColNames)) return;
      modifying();
      myReverseColNames = value;
    }

    private @Nullable String myTablespaceName = null;

    @Override
    public @Nullable String getTablespaceName() {
      return myTablespaceName;
    }

    @Override
    public void setTablespaceName(@Nullable String tablespaceName) {
      if (eq(myTablespaceName, tablespaceName)) return;
      modifying();
      myTablespaceName = StringUtil.nullize(tablespaceName);
    }

    private boolean myUnique = false;

    @Override
    public boolean isUnique() {
      return myUnique;
    }

    @Override
    public void setUnique(boolean unique) {
      if (myUnique == unique) return;
      modifying();
      myUnique = unique;
    }
  }

  /**
   * Key of a table, held in Table.Keys.
   */
  static final class Key extends BaseRegularNamedElement implements OraModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Table.Keys creates Key.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Key> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Key>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Column order is kept as given. Null input gives an empty list, and a null element makes the
     * copy throw.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) return;
      modifying();
      myDeferrable = deferrable;
    }

    private boolean myInitiallyDeferred = false;

    @Override
    public boolean isInitiallyDeferred() {
      return myInitiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (myInitiallyDeferred == initiallyDeferred) return;
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }

    private @Nullable String myUnderlyingIndexName = null;

    @Override
    public @Nullable String getUnderlyingIndexName() {
      return myUnderlyingIndexName;
    }

    /**
     * An empty index name is stored as null, so null is the single "no underlying index" value.
     */
    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(myUnderlyingIndexName, underlyingIndexName)) return;
      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }
  }

  /**
   * Foreign key of a table, held in Table.ForeignKeys. The field defaults (empty columns,
   * no_action, Long.MIN_VALUE, nulls, false) match the defaults declared in OraForeignKey.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements OraModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Table.ForeignKeys creates ForeignKey.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Column order is kept as given by ImmutableList.copyOf. Null input gives an empty list.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) return;
      modifying();
      myDeferrable = deferrable;
    }

    private boolean myInitiallyDeferred = false;

    @Override
    public boolean isInitiallyDeferred() {
      return myInitiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (myInitiallyDeferred == initiallyDeferred) return;
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    /**
     * Non-null and no_action by default, the value OraForeignKey.exportProperties treats as
     * absent.
     */
    private @NotNull CascadeRule myOnDelete = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnDelete() {
      return myOnDelete;
    }

    /**
     * Equality goes through eq. The initial no_action is the same constant the interface default
     * returns.
     */
    @Override
    public void setOnDelete(@NotNull CascadeRule onDelete) {
      if (eq(myOnDelete, onDelete)) return;
      modifying();
      myOnDelete = onDelete;
    }

    private @Nullable String myRefKeyName = null;

    @Override
    public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }

    /**
     * An empty referenced-key name is stored as null. The same applies to the referenced schema
     * and table names below.
     */
    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    private @Nullable String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    private @Nullable String myRefTableName = null;

    @Override
    public @Nullable String getRefTableName() {
      return myRefTableName;
    }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }
  }

  /**
   * Check constraint of a table, held in Table.Checks.
   */
  static final class Check extends BaseRegularNamedElement implements OraModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Table.Checks creates Check.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Same copy rules as other column lists: null gives an empty list, null elements throw, and
     * order is kept.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) return;
      modifying();
      myDeferrable = deferrable;
    }

    private boolean myInitiallyDeferred = false;

    @Override
    public boolean isInitiallyDeferred() {
      return myInitiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (myInitiallyDeferred == initiallyDeferred) return;
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    /**
     * An empty predicate is stored as null.
     */
    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }
  }

  /**
   * Trigger of a table, held in Table.Triggers. Views and materialized views each have their own
   * trigger class and family.
   */
  static final class TableTrigger extends BaseRegularNamedElement implements OraModTableTrigger {
    private TableTrigger(@NotNull BaseFamily<? extends TableTrigger> parentFamily) {
      super(parentFamily);
    }

    private TableTrigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Table.Triggers creates TableTrigger.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<TableTrigger> getParentFamily() {
      return (BaseNamingIdentifyingFamily<TableTrigger>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable String myCondition = null;

    @Override
    public @Nullable String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      if (eq(myCondition, condition)) return;
      modifying();
      myCondition = StringUtil.nullize(condition);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    /**
     * Ids are held as a set. Duplicates in the input collapse, e.g. [7, 7, 9] is stored as {7, 9}.
     */
    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    /**
     * The copy is compared with set equality, so reordered input with the same ids counts as no
     * change.
     */
    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    /**
     * Errors keep their order and duplicates, since this is a list copy. A null element makes
     * ImmutableList.copyOf throw.
     */
    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    /**
     * Duplicate events collapse in the ImmutableSet copy, and a reordered but equal set returns
     * early.
     */
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      Set<TrigEvent> value = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (value.equals(myEvents)) return;
      modifying();
      myEvents = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    /**
     * A plain int. Zero is both the default and a possible value.
     */
    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    private @Nullable TrigTurn myTurn = null;

    @Override
    public @Nullable TrigTurn getTurn() {
      return myTurn;
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }
  }

  /**
   * Materialized-view log of a table, held in Table.MatLogs, a singleton family.
   */
  static final class MatLog extends BaseRegularNamedElement implements OraModMatLog {
    private MatLog(@NotNull BaseFamily<? extends MatLog> parentFamily) {
      super(parentFamily);
    }

    private MatLog(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Table.MatLogs creates MatLog.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    /**
     * Unchecked cast to the singleton family type that Table.MatLogs extends.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseSingletonFamily<MatLog> getParentFamily() {
      return (BaseSingletonFamily<MatLog>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myWithNewValues = false;

    @Override
    public boolean isWithNewValues() {
      return myWithNewValues;
    }

    @Override
    public void setWithNewValues(boolean withNewValues) {
      if (myWithNewValues == withNewValues) return;
      modifying();
      myWithNewValues = withNewValues;
    }

    private boolean myWithObjectId = false;

    @Override
    public boolean isWithObjectId() {
      return myWithObjectId;
    }

    @Override
    public void setWithObjectId(boolean withObjectId) {
      if (myWithObjectId == withObjectId) return;
      modifying();
      myWithObjectId = withObjectId;
    }

    private boolean myWithPrimaryKey = false;

    @Override
    public boolean isWithPrimaryKey() {
      return myWithPrimaryKey;
    }

    @Override
    public void setWithPrimaryKey(boolean withPrimaryKey) {
      if (myWithPrimaryKey == withPrimaryKey) return;
      modifying();
      myWithPrimaryKey = withPrimaryKey;
    }

    private boolean myWithRowId = false;

    @Override
    public boolean isWithRowId() {
      return myWithRowId;
    }

    @Override
    public void setWithRowId(boolean withRowId) {
      if (myWithRowId == withRowId) return;
      modifying();
      myWithRowId = withRowId;
    }

    private boolean myWithSequence = false;

    @Override
    public boolean isWithSequence() {
      return myWithSequence;
    }

    @Override
    public void setWithSequence(boolean withSequence) {
      if (myWithSequence == withSequence) return;
      modifying();
      myWithSequence = withSequence;
    }
  }

  /**
   * Table of a schema. It owns seven child families, all created with the table and held in final
   * fields.
   */
  static final class Table extends BaseRegularNamedElement implements OraModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.Tables creates Table.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Table> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Table>)super.getParentFamily();
    }

    /**
     * The initializers run after super(...) and before the constructor body. Each family
     * constructor reads owner.getMetaObject() at that point.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private final Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    private final MatLogs myMatLogs = new MatLogs(this);

    @Override
    public @NotNull MatLogs getMatLogs() {
      return myMatLogs;
    }

    /**
     * Each kind maps to exactly one family. Kinds not listed, such as SEQUENCE, give null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      if (kind == ObjectKind.MAT_LOG) return myMatLogs;
      return null;
    }

    /**
     * Positioning family for table columns.
     */
    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
      // The table's meta object must declare a COLUMN child. The assert checks this only when
      // assertions are enabled.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        return new TableColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming-identifying family for table indices.
     */
    private static final class Indices extends BaseNamingIdentifyingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull Table owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        return new Index(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming-identifying family for keys.
     */
    private static final class Keys extends BaseNamingIdentifyingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull Table owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming-identifying family for foreign keys. instantiate() creates ForeignKey bound to this
     * family.
     */
    private static final class ForeignKeys extends BaseNamingIdentifyingFamily<ForeignKey> {
      private final BasicMetaObject meta;

      private ForeignKeys(@NotNull Table owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert meta != null;
      }

      @Override
      protected ForeignKey instantiate() {
        return new ForeignKey(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming-identifying family for check constraints.
     */
    private static final class Checks extends BaseNamingIdentifyingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull Table owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert meta != null;
      }

      @Override
      protected Check instantiate() {
        return new Check(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Trigger family of a table. The class name is reused by View and MatView, but each one is a
     * separate private class with a different element type.
     */
    private static final class Triggers extends BaseNamingIdentifyingFamily<TableTrigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull Table owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected TableTrigger instantiate() {
        return new TableTrigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Singleton family for the table's materialized-view log. The table's meta object must declare
     * a MAT_LOG child.
     */
    private static final class MatLogs extends BaseSingletonFamily<MatLog> {
      private final BasicMetaObject meta;

      private MatLogs(@NotNull Table owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.MAT_LOG);
        assert meta != null;
      }

      @Override
      protected MatLog instantiate() {
        return new MatLog(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @NotNull List<String> myClusterColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getClusterColNames() {
      return myClusterColNames;
    }

    /**
     * Column order is kept. Null input gives an empty list.
     */
    @Override
    public void setClusterColNames(@Nullable List<String> clusterColNames) {
      List<String> value = clusterColNames != null ? ImmutableList.copyOf(clusterColNames) : Collections.emptyList();
      if (value.equals(myClusterColNames)) return;
      modifying();
      myClusterColNames = value;
    }

    private @Nullable String myClusterName = null;

    @Override
    public @Nullable String getClusterName() {
      return myClusterName;
    }

    /**
     * An empty cluster name is stored as null, so null is the only "not clustered by name" value.
     */
    @Override
    public void setClusterName(@Nullable String clusterName) {
      if (eq(myClusterName, clusterName)) return;
      modifying();
      myClusterName = StringUtil.nullize(clusterName);
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable String myMasterTableName = null;

    @Override
    public @Nullable String getMasterTableName() {
      return myMasterTableName;
    }

    @Override
    public void setMasterTableName(@Nullable String masterTableName) {
      if (eq(myMasterTableName, masterTableName)) return;
      modifying();
      myMasterTableName = StringUtil.nullize(masterTableName);
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    /**
     * TableOrganization.DEFAULT and OraTableType.BASIC keep these enum properties non-null from
     * construction onward.
     */
    private @NotNull TableOrganization myOrganization = TableOrganization.DEFAULT;

    @Override
    public @NotNull TableOrganization getOrganization() {
      return myOrganization;
    }

    @Override
    public void setOrganization(@NotNull TableOrganization organization) {
      if (eq(myOrganization, organization)) return;
      modifying();
      myOrganization = organization;
    }

    private @Nullable String myRowTypeObjectName = null;

    @Override
    public @Nullable String getRowTypeObjectName() {
      return myRowTypeObjectName;
    }

    @Override
    public void setRowTypeObjectName(@Nullable String rowTypeObjectName) {
      if (eq(myRowTypeObjectName, rowTypeObjectName)) return;
      modifying();
      myRowTypeObjectName = StringUtil.nullize(rowTypeObjectName);
    }

    private @Nullable String myRowTypeSchemaName = null;

    @Override
    public @Nullable String getRowTypeSchemaName() {
      return myRowTypeSchemaName;
    }

    @Override
    public void setRowTypeSchemaName(@Nullable String rowTypeSchemaName) {
      if (eq(myRowTypeSchemaName, rowTypeSchemaName)) return;
      modifying();
      myRowTypeSchemaName = StringUtil.nullize(rowTypeSchemaName);
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    private @NotNull OraTableType myTableType = OraTableType.BASIC;

    @Override
    public @NotNull OraTableType getTableType() {
      return myTableType;
    }

    @Override
    public void setTableType(@NotNull OraTableType tableType) {
      if (eq(myTableType, tableType)) return;
      modifying();
      myTableType = tableType;
    }

    private @Nullable String myTablespaceName = null;

    @Override
    public @Nullable String getTablespaceName() {
      return myTablespaceName;
    }

    @Override
    public void setTablespaceName(@Nullable String tablespaceName) {
      if (eq(myTablespaceName, tablespaceName)) return;
      modifying();
      myTablespaceName = StringUtil.nullize(tablespaceName);
    }

    private boolean myTemporary = false;

    @Override
    public boolean isTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
      if (myTemporary == temporary) return;
      modifying();
      myTemporary = temporary;
    }

    private boolean myTemporaryPreserve = false;

    @Override
    public boolean isTemporaryPreserve() {
      return myTemporaryPreserve;
    }

    @Override
    public void setTemporaryPreserve(boolean temporaryPreserve) {
      if (myTemporaryPreserve == temporaryPreserve) return;
      modifying();
      myTemporaryPreserve = temporaryPreserve;
    }
  }

  /**
   * Column of a view, held in View.Columns.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements OraModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only View.Columns creates ViewColumn.
     */
    @Override
    public @NotNull View getParent() {
      return (View)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() {
      return myNotNull;
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    private short myPosition = (short)0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }
  }

  /**
   * Trigger of a view, held in View.Triggers.
   */
  static final class ViewTrigger extends BaseRegularNamedElement implements OraModViewTrigger {
    private ViewTrigger(@NotNull BaseFamily<? extends ViewTrigger> parentFamily) {
      super(parentFamily);
    }

    private ViewTrigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only View.Triggers creates ViewTrigger.
     */
    @Override
    public @NotNull View getParent() {
      return (View)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ViewTrigger> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ViewTrigger>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Same list copy rules as the table trigger: null gives an empty list, and order is kept.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    /**
     * Ids collapse to a set. A reordered but equal input returns early.
     */
    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      Set<TrigEvent> value = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (value.equals(myEvents)) return;
      modifying();
      myEvents = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    private @Nullable TrigTurn myTurn = null;

    @Override
    public @Nullable TrigTurn getTurn() {
      return myTurn;
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }
  }

  /**
   * View of a schema, with a column family and a trigger family.
   */
  static final class View extends BaseRegularNamedElement implements OraModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.Views creates View.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * COLUMN and TRIGGER only. Other kinds give null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    /**
     * Positioning family for view columns.
     */
    private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ViewColumn instantiate() {
        return new ViewColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Trigger family for views, distinct from Table.Triggers and MatView.Triggers.
     */
    private static final class Triggers extends BaseNamingIdentifyingFamily<ViewTrigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull View owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected ViewTrigger instantiate() {
        return new ViewTrigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    /**
     * Copied into an ImmutableSet, so duplicates are dropped and the caller's set is not kept.
     */
    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private boolean myModifiable = false;

    @Override
    public boolean isModifiable() {
      return myModifiable;
    }

    @Override
    public void setModifiable(boolean modifiable) {
      if (myModifiable == modifiable) return;
      modifying();
      myModifiable = modifiable;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private @Nullable String myRowTypeObjectName = null;

    @Override
    public @Nullable String getRowTypeObjectName() {
      return myRowTypeObjectName;
    }

    @Override
    public void setRowTypeObjectName(@Nullable String rowTypeObjectName) {
      if (eq(myRowTypeObjectName, rowTypeObjectName)) return;
      modifying();
      myRowTypeObjectName = StringUtil.nullize(rowTypeObjectName);
    }

    private @Nullable String myRowTypeSchemaName = null;

    @Override
    public @Nullable String getRowTypeSchemaName() {
      return myRowTypeSchemaName;
    }

    @Override
    public void setRowTypeSchemaName(@Nullable String rowTypeSchemaName) {
      if (eq(myRowTypeSchemaName, rowTypeSchemaName)) return;
      modifying();
      myRowTypeSchemaName = StringUtil.nullize(rowTypeSchemaName);
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }
  }

  /**
   * Column of a materialized view, held in MatView.Columns.
   */
  static final class MatViewColumn extends BaseRegularNamedElement implements OraModMatViewColumn {
    private MatViewColumn(@NotNull BaseFamily<? extends MatViewColumn> parentFamily) {
      super(parentFamily);
    }

    private MatViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only MatView.Columns creates MatViewColumn.
     */
    @Override
    public @NotNull MatView getParent() {
      return (MatView)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<MatViewColumn>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() {
      return myNotNull;
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    private short myPosition = (short)0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }
  }

  /**
   * Trigger of a materialized view, held in MatView.Triggers.
   */
  static final class MatViewTrigger extends BaseRegularNamedElement implements OraModMatViewTrigger {
    private MatViewTrigger(@NotNull BaseFamily<? extends MatViewTrigger> parentFamily) {
      super(parentFamily);
    }

    private MatViewTrigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only MatView.Triggers creates MatViewTrigger.
     */
    @Override
    public @NotNull MatView getParent() {
      return (MatView)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<MatViewTrigger> getParentFamily() {
      return (BaseNamingIdentifyingFamily<MatViewTrigger>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      Set<TrigEvent> value = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (value.equals(myEvents)) return;
      modifying();
      myEvents = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    private @Nullable TrigTurn myTurn = null;

    @Override
    public @Nullable TrigTurn getTurn() {
      return myTurn;
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }
  }

  /**
   * Materialized view of a schema, with column and trigger families like a view.
   */
  static final class MatView extends BaseRegularNamedElement implements OraModMatView {
    private MatView(@NotNull BaseFamily<? extends MatView> parentFamily) {
      super(parentFamily);
    }

    private MatView(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.MatViews creates MatView.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<MatView> getParentFamily() {
      return (BaseNamingIdentifyingFamily<MatView>)super.getParentFamily();
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * COLUMN and TRIGGER only. Other kinds give null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    /**
     * Positioning family for materialized-view columns.
     */
    private static final class Columns extends BasePositioningNamingFamily<MatViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull MatView owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected MatViewColumn instantiate() {
        return new MatViewColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Trigger family for materialized views.
     */
    private static final class Triggers extends BaseNamingIdentifyingFamily<MatViewTrigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull MatView owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected MatViewTrigger instantiate() {
        return new MatViewTrigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private boolean myModifiable = false;

    @Override
    public boolean isModifiable() {
      return myModifiable;
    }

    @Override
    public void setModifiable(boolean modifiable) {
      if (myModifiable == modifiable) return;
      modifying();
      myModifiable = modifiable;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private boolean myPrebuilt = false;

    @Override
    public boolean isPrebuilt() {
      return myPrebuilt;
    }

    @Override
    public void setPrebuilt(boolean prebuilt) {
      if (myPrebuilt == prebuilt) return;
      modifying();
      myPrebuilt = prebuilt;
    }

    /**
     * Refresh method and refresh mode both start at REFRESH_NEVER, so neither getter returns null.
     */
    private @NotNull OraMatViewRefreshMethod myRefreshMethod = OraMatViewRefreshMethod.REFRESH_NEVER;

    @Override
    public @NotNull OraMatViewRefreshMethod getRefreshMethod() {
      return myRefreshMethod;
    }

    @Override
    public void setRefreshMethod(@NotNull OraMatViewRefreshMethod refreshMethod) {
      if (eq(myRefreshMethod, refreshMethod)) return;
      modifying();
      myRefreshMethod = refreshMethod;
    }

    private @NotNull OraMatViewRefreshMode myRefreshMode = OraMatViewRefreshMode.REFRESH_NEVER;

    @Override
    public @NotNull OraMatViewRefreshMode getRefreshMode() {
      return myRefreshMode;
    }

    @Override
    public void setRefreshMode(@NotNull OraMatViewRefreshMode refreshMode) {
      if (eq(myRefreshMode, refreshMode)) return;
      modifying();
      myRefreshMode = refreshMode;
    }

    private @Nullable String myRowTypeObjectName = null;

    @Override
    public @Nullable String getRowTypeObjectName() {
      return myRowTypeObjectName;
    }

    @Override
    public void setRowTypeObjectName(@Nullable String rowTypeObjectName) {
      if (eq(myRowTypeObjectName, rowTypeObjectName)) return;
      modifying();
      myRowTypeObjectName = StringUtil.nullize(rowTypeObjectName);
    }

    private @Nullable String myRowTypeSchemaName = null;

    @Override
    public @Nullable String getRowTypeSchemaName() {
      return myRowTypeSchemaName;
    }

    @Override
    public void setRowTypeSchemaName(@Nullable String rowTypeSchemaName) {
      if (eq(myRowTypeSchemaName, rowTypeSchemaName)) return;
      modifying();
      myRowTypeSchemaName = StringUtil.nullize(rowTypeSchemaName);
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    private @Nullable String myTablespaceName = null;

    @Override
    public @Nullable String getTablespaceName() {
      return myTablespaceName;
    }

    @Override
    public void setTablespaceName(@Nullable String tablespaceName) {
      if (eq(myTablespaceName, tablespaceName)) return;
      modifying();
      myTablespaceName = StringUtil.nullize(tablespaceName);
    }
  }

  /**
   * Body of a package, held in Package.Bodies, a singleton family.
   */
  static final class PackageBody extends BaseRegularNamedElement implements OraModPackageBody {
    private PackageBody(@NotNull BaseFamily<? extends PackageBody> parentFamily) {
      super(parentFamily);
    }

    private PackageBody(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Package.Bodies creates PackageBody.
     */
    @Override
    public @NotNull Package getParent() {
      return (Package)getParentFamily().owner;
    }

    /**
     * Unchecked cast to the singleton family type that Package.Bodies extends.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseSingletonFamily<PackageBody> getParentFamily() {
      return (BaseSingletonFamily<PackageBody>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }
  }

  /**
   * Argument of a routine. PackageRoutine, ObjectTypeRoutine and SingleRoutine each have an
   * Arguments family that creates this class, so one element type serves all three owners.
   */
  static final class Argument extends BaseRegularNamedElement implements OraModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The owner can be any of the three routine classes. The cast to their common OraModRoutine
     * type relies on each of them being one.
     */
    @Override
    public @NotNull OraModRoutine getParent() {
      return (OraModRoutine)getParentFamily().owner;
    }

    /**
     * All three Arguments families extend BasePositioningNamingFamily<Argument>, so this cast
     * holds whichever routine owns the argument.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * IN by default, so the direction is never null.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (eq(myArgumentDirection, argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    private short myPosition = (short)0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }
  }

  /**
   * Routine of a package, held in Package.Routines. That is a BaseNamingFamily, whereas
   * schema-level routines use a naming-identifying family.
   */
  static final class PackageRoutine extends BaseRegularNamedElement implements OraModPackageRoutine {
    private PackageRoutine(@NotNull BaseFamily<? extends PackageRoutine> parentFamily) {
      super(parentFamily);
    }

    private PackageRoutine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Package.Routines creates PackageRoutine.
     */
    @Override
    public @NotNull Package getParent() {
      return (Package)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<PackageRoutine> getParentFamily() {
      return (BaseNamingFamily<PackageRoutine>)super.getParentFamily();
    }

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * ARGUMENT is the only kind with a family here.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    /**
     * Positioning family for this routine's arguments.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull PackageRoutine owner) {
        super(owner);
      // The routine's meta object must declare an ARGUMENT child. The assert checks this only when
      // assertions are enabled.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myDeterministic = false;

    @Override
    public boolean isDeterministic() {
      return myDeterministic;
    }

    @Override
    public void setDeterministic(boolean deterministic) {
      if (myDeterministic == deterministic) return;
      modifying();
      myDeterministic = deterministic;
    }

    /**
     * NONE by default, so the kind is non-null before it is set.
     */
    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (eq(myRoutineKind, routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }
  }

  /**
   * Variable of a package, held in Package.Variables, a positioning family.
   */
  static final class PackageVariable extends BaseRegularNamedElement implements OraModPackageVariable {
    private PackageVariable(@NotNull BaseFamily<? extends PackageVariable> parentFamily) {
      super(parentFamily);
    }

    private PackageVariable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Package.Variables creates PackageVariable.
     */
    @Override
    public @NotNull Package getParent() {
      return (Package)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<PackageVariable> getParentFamily() {
      return (BasePositioningNamingFamily<PackageVariable>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private short myPosition = (short)0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }
  }

  /**
   * Inside OraImplModel this nested class hides java.lang.Exception. Code in this file that means
   * the JDK type has to write java.lang.Exception.
   */
  static final class Exception extends BaseRegularNamedElement implements OraModException {
    private Exception(@NotNull BaseFamily<? extends Exception> parentFamily) {
      super(parentFamily);
    }

    private Exception(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Package.Exceptions creates this class.
     */
    @Override
    public @NotNull Package getParent() {
      return (Package)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Exception> getParentFamily() {
      return (BaseNamingFamily<Exception>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }
  }

  /**
   * Collection type declared in a package. A schema-level collection type is the separate
   * CollectionType class.
   */
  static final class PackageCollectionType extends BaseRegularNamedElement implements OraModPackageCollectionType {
    private PackageCollectionType(@NotNull BaseFamily<? extends PackageCollectionType> parentFamily) {
      super(parentFamily);
    }

    private PackageCollectionType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Package.CollectionTypes creates PackageCollectionType.
     */
    @Override
    public @NotNull Package getParent() {
      return (Package)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<PackageCollectionType> getParentFamily() {
      return (BaseNamingFamily<PackageCollectionType>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at NO_DATA_TYPE, so getElementType stays non-null.
     */
    private @NotNull DataType myElementType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getElementType() {
      return myElementType;
    }

    @Override
    public void setElementType(@NotNull DataType elementType) {
      if (eq(myElementType, elementType)) return;
      modifying();
      myElementType = elementType;
    }

    /**
     * Null by default. Unlike the data type, the collection kind has no placeholder value.
     */
    private @Nullable OraCollectionTypeKind myTypeKind = null;

    @Override
    public @Nullable OraCollectionTypeKind getTypeKind() {
      return myTypeKind;
    }

    @Override
    public void setTypeKind(@Nullable OraCollectionTypeKind typeKind) {
      if (eq(myTypeKind, typeKind)) return;
      modifying();
      myTypeKind = typeKind;
    }

    private int myUpperBound = 0;

    @Override
    public int getUpperBound() {
      return myUpperBound;
    }

    @Override
    public void setUpperBound(int upperBound) {
      if (myUpperBound == upperBound) return;
      modifying();
      myUpperBound = upperBound;
    }
  }

  /**
   * Alias type declared in a package, held in Package.AliasTypes.
   */
  static final class AliasType extends BaseRegularNamedElement implements OraModAliasType {
    private AliasType(@NotNull BaseFamily<? extends AliasType> parentFamily) {
      super(parentFamily);
    }

    private AliasType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Package.AliasTypes creates AliasType.
     */
    @Override
    public @NotNull Package getParent() {
      return (Package)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<AliasType> getParentFamily() {
      return (BaseNamingFamily<AliasType>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }
  }

  /**
   * Inside OraImplModel this nested class hides java.lang.Package, which is why the getParent
   * methods of package children refer to it unqualified.
   */
  static final class Package extends BaseRegularNamedElement implements OraModPackage {
    private Package(@NotNull BaseFamily<? extends Package> parentFamily) {
      super(parentFamily);
    }

    private Package(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.Packages creates Package.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Package> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Package>)super.getParentFamily();
    }

    private final Bodies myBodies = new Bodies(this);

    @Override
    public @NotNull Bodies getBodies() {
      return myBodies;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private final Variables myVariables = new Variables(this);

    @Override
    public @NotNull Variables getVariables() {
      return myVariables;
    }

    private final Exceptions myExceptions = new Exceptions(this);

    @Override
    public @NotNull Exceptions getExceptions() {
      return myExceptions;
    }

    private final CollectionTypes myCollectionTypes = new CollectionTypes(this);

    @Override
    public @NotNull CollectionTypes getCollectionTypes() {
      return myCollectionTypes;
    }

    private final AliasTypes myAliasTypes = new AliasTypes(this);

    @Override
    public @NotNull AliasTypes getAliasTypes() {
      return myAliasTypes;
    }

    /**
     * ROUTINE and COLLECTION_TYPE map to package-level families here. Schema.familyOf maps the
     * same kinds to schema-level families, so the element class depends on the owner.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.BODY) return myBodies;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.VARIABLE) return myVariables;
      if (kind == ObjectKind.EXCEPTION) return myExceptions;
      if (kind == ObjectKind.COLLECTION_TYPE) return myCollectionTypes;
      if (kind == ObjectKind.ALIAS_TYPE) return myAliasTypes;
      return null;
    }

    /**
     * Singleton family for the package body. The package's meta object must declare a BODY child.
     */
    private static final class Bodies extends BaseSingletonFamily<PackageBody> {
      private final BasicMetaObject meta;

      private Bodies(@NotNull Package owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.BODY);
        assert meta != null;
      }

      @Override
      protected PackageBody instantiate() {
        return new PackageBody(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming family for package routines. It creates PackageRoutine, not SingleRoutine.
     */
    private static final class Routines extends BaseNamingFamily<PackageRoutine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Package owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected PackageRoutine instantiate() {
        return new PackageRoutine(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Positioning family for package variables.
     */
    private static final class Variables extends BasePositioningNamingFamily<PackageVariable> {
      private final BasicMetaObject meta;

      private Variables(@NotNull Package owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VARIABLE);
        assert meta != null;
      }

      @Override
      protected PackageVariable instantiate() {
        return new PackageVariable(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming family that creates the nested Exception class, not java.lang.Exception.
     */
    private static final class Exceptions extends BaseNamingFamily<Exception> {
      private final BasicMetaObject meta;

      private Exceptions(@NotNull Package owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXCEPTION);
        assert meta != null;
      }

      @Override
      protected Exception instantiate() {
        return new Exception(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming family for collection types declared in the package.
     */
    private static final class CollectionTypes extends BaseNamingFamily<PackageCollectionType> {
      private final BasicMetaObject meta;

      private CollectionTypes(@NotNull Package owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLLECTION_TYPE);
        assert meta != null;
      }

      @Override
      protected PackageCollectionType instantiate() {
        return new PackageCollectionType(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming family for alias types.
     */
    private static final class AliasTypes extends BaseNamingFamily<AliasType> {
      private final BasicMetaObject meta;

      private AliasTypes(@NotNull Package owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ALIAS_TYPE);
        assert meta != null;
      }

      @Override
      protected AliasType instantiate() {
        return new AliasType(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }
  }

  /**
   * Body of an object type, held in ObjectType.Bodies, a singleton family.
   */
  static final class ObjectTypeBody extends BaseRegularNamedElement implements OraModObjectTypeBody {
    private ObjectTypeBody(@NotNull BaseFamily<? extends ObjectTypeBody> parentFamily) {
      super(parentFamily);
    }

    private ObjectTypeBody(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only ObjectType.Bodies creates ObjectTypeBody.
     */
    @Override
    public @NotNull ObjectType getParent() {
      return (ObjectType)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseSingletonFamily<ObjectTypeBody> getParentFamily() {
      return (BaseSingletonFamily<ObjectTypeBody>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }
  }

  /**
   * Attribute of an object type, held in ObjectType.Attributes, a positioning family for kind
   * OBJECT_ATTRIBUTE.
   */
  static final class ObjectTypeAttribute extends BaseRegularNamedElement implements OraModObjectTypeAttribute {
    private ObjectTypeAttribute(@NotNull BaseFamily<? extends ObjectTypeAttribute> parentFamily) {
      super(parentFamily);
    }

    private ObjectTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only ObjectType.Attributes creates ObjectTypeAttribute.
     */
    @Override
    public @NotNull ObjectType getParent() {
      return (ObjectType)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<ObjectTypeAttribute> getParentFamily() {
      return (BasePositioningNamingFamily<ObjectTypeAttribute>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() {
      return myNotNull;
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    private short myPosition = (short)0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }
  }

  /**
   * Routine of an object type. It shares the Argument element class with package and schema
   * routines.
   */
  static final class ObjectTypeRoutine extends BaseRegularNamedElement implements OraModObjectTypeRoutine {
    private ObjectTypeRoutine(@NotNull BaseFamily<? extends ObjectTypeRoutine> parentFamily) {
      super(parentFamily);
    }

    private ObjectTypeRoutine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only ObjectType.Routines creates ObjectTypeRoutine.
     */
    @Override
    public @NotNull ObjectType getParent() {
      return (ObjectType)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<ObjectTypeRoutine> getParentFamily() {
      return (BaseNamingFamily<ObjectTypeRoutine>)super.getParentFamily();
    }

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    /**
     * Positioning family for arguments of an object-type routine.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull ObjectTypeRoutine owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myDeterministic = false;

    @Override
    public boolean isDeterministic() {
      return myDeterministic;
    }

    @Override
    public void setDeterministic(boolean deterministic) {
      if (myDeterministic == deterministic) return;
      modifying();
      myDeterministic = deterministic;
    }

    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (eq(myRoutineKind, routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }
  }

  /**
   * Object type of a schema, with body, attribute and routine families.
   */
  static final class ObjectType extends BaseRegularNamedElement implements OraModObjectType {
    private ObjectType(@NotNull BaseFamily<? extends ObjectType> parentFamily) {
      super(parentFamily);
    }

    private ObjectType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.ObjectTypes creates ObjectType.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ObjectType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ObjectType>)super.getParentFamily();
    }

    private final Bodies myBodies = new Bodies(this);

    @Override
    public @NotNull Bodies getBodies() {
      return myBodies;
    }

    private final Attributes myAttributes = new Attributes(this);

    @Override
    public @NotNull Attributes getAttributes() {
      return myAttributes;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    /**
     * BODY, OBJECT_ATTRIBUTE and ROUTINE only. Other kinds give null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.BODY) return myBodies;
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      return null;
    }

    /**
     * Singleton family for the object-type body.
     */
    private static final class Bodies extends BaseSingletonFamily<ObjectTypeBody> {
      private final BasicMetaObject meta;

      private Bodies(@NotNull ObjectType owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.BODY);
        assert meta != null;
      }

      @Override
      protected ObjectTypeBody instantiate() {
        return new ObjectTypeBody(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * The object type's meta object must declare an OBJECT_ATTRIBUTE child. The assert checks this
     * only when assertions are enabled.
     */
    private static final class Attributes extends BasePositioningNamingFamily<ObjectTypeAttribute> {
      private final BasicMetaObject meta;

      private Attributes(@NotNull ObjectType owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_ATTRIBUTE);
        assert meta != null;
      }

      @Override
      protected ObjectTypeAttribute instantiate() {
        return new ObjectTypeAttribute(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming family for routines of the object type. It creates ObjectTypeRoutine.
     */
    private static final class Routines extends BaseNamingFamily<ObjectTypeRoutine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull ObjectType owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected ObjectTypeRoutine instantiate() {
        return new ObjectTypeRoutine(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private boolean myFinal = false;

    @Override
    public boolean isFinal() {
      return myFinal;
    }

    /**
     * The parameter is named _final because final is a reserved word in Java.
     */
    @Override
    public void setFinal(boolean _final) {
      if (myFinal == _final) return;
      modifying();
      myFinal = _final;
    }

    private boolean myIncomplete = false;

    @Override
    public boolean isIncomplete() {
      return myIncomplete;
    }

    @Override
    public void setIncomplete(boolean incomplete) {
      if (myIncomplete == incomplete) return;
      modifying();
      myIncomplete = incomplete;
    }

    private boolean myInstantiable = false;

    @Override
    public boolean isInstantiable() {
      return myInstantiable;
    }

    @Override
    public void setInstantiable(boolean instantiable) {
      if (myInstantiable == instantiable) return;
      modifying();
      myInstantiable = instantiable;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    private @Nullable String mySuperObjectName = null;

    @Override
    public @Nullable String getSuperObjectName() {
      return mySuperObjectName;
    }

    /**
     * An empty supertype name is stored as null. The supertype schema name below is handled the
     * same way.
     */
    @Override
    public void setSuperObjectName(@Nullable String superObjectName) {
      if (eq(mySuperObjectName, superObjectName)) return;
      modifying();
      mySuperObjectName = StringUtil.nullize(superObjectName);
    }

    private @Nullable String mySuperSchemaName = null;

    @Override
    public @Nullable String getSuperSchemaName() {
      return mySuperSchemaName;
    }

    @Override
    public void setSuperSchemaName(@Nullable String superSchemaName) {
      if (eq(mySuperSchemaName, superSchemaName)) return;
      modifying();
      mySuperSchemaName = StringUtil.nullize(superSchemaName);
    }
  }

  /**
   * Collection type declared directly in a schema, held in Schema.CollectionTypes.
   */
  static final class CollectionType extends BaseRegularNamedElement implements OraModCollectionType {
    private CollectionType(@NotNull BaseFamily<? extends CollectionType> parentFamily) {
      super(parentFamily);
    }

    private CollectionType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.CollectionTypes creates CollectionType.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<CollectionType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<CollectionType>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull DataType myElementType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getElementType() {
      return myElementType;
    }

    @Override
    public void setElementType(@NotNull DataType elementType) {
      if (eq(myElementType, elementType)) return;
      modifying();
      myElementType = elementType;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private @Nullable OraCollectionTypeKind myTypeKind = null;

    @Override
    public @Nullable OraCollectionTypeKind getTypeKind() {
      return myTypeKind;
    }

    @Override
    public void setTypeKind(@Nullable OraCollectionTypeKind typeKind) {
      if (eq(myTypeKind, typeKind)) return;
      modifying();
      myTypeKind = typeKind;
    }

    private int myUpperBound = 0;

    @Override
    public int getUpperBound() {
      return myUpperBound;
    }

    @Override
    public void setUpperBound(int upperBound) {
      if (myUpperBound == upperBound) return;
      modifying();
      myUpperBound = upperBound;
    }
  }

  /**
   * Routine declared directly in a schema, held in Schema.Routines under kind ROUTINE.
   */
  static final class SingleRoutine extends BaseRegularNamedElement implements OraModSingleRoutine {
    private SingleRoutine(@NotNull BaseFamily<? extends SingleRoutine> parentFamily) {
      super(parentFamily);
    }

    private SingleRoutine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.Routines creates SingleRoutine.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<SingleRoutine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<SingleRoutine>)super.getParentFamily();
    }

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    /**
     * Positioning family for this routine's arguments. It creates the same Argument class as the
     * package and object-type routines.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull SingleRoutine owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @NotNull Set<Long> myDependsOnIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getDependsOnIds() {
      return myDependsOnIds;
    }

    @Override
    public void setDependsOnIds(@Nullable Set<Long> dependsOnIds) {
      Set<Long> value = dependsOnIds != null ? ImmutableSet.copyOf(dependsOnIds) : Collections.emptySet();
      if (value.equals(myDependsOnIds)) return;
      modifying();
      myDependsOnIds = value;
    }

    private boolean myDeterministic = false;

    @Override
    public boolean isDeterministic() {
      return myDeterministic;
    }

    @Override
    public void setDeterministic(boolean deterministic) {
      if (myDeterministic == deterministic) return;
      modifying();
      myDeterministic = deterministic;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private boolean myObfuscated = false;

    @Override
    public boolean isObfuscated() {
      return myObfuscated;
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      if (myObfuscated == obfuscated) return;
      modifying();
      myObfuscated = obfuscated;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (eq(myRoutineKind, routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }
  }

  /**
   * Synonym of a schema. The target is recorded by kind and names only, not as a link to another
   * element.
   */
  static final class Synonym extends BaseRegularNamedElement implements OraModSynonym {
    private Synonym(@NotNull BaseFamily<? extends Synonym> parentFamily) {
      super(parentFamily);
    }

    private Synonym(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.Synonyms creates Synonym.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Synonym> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Synonym>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    /**
     * ObjectKind.NONE keeps the target kind non-null until it is set.
     */
    private @NotNull ObjectKind myTargetObjectKind = ObjectKind.NONE;

    @Override
    public @NotNull ObjectKind getTargetObjectKind() {
      return myTargetObjectKind;
    }

    @Override
    public void setTargetObjectKind(@NotNull ObjectKind targetObjectKind) {
      if (eq(myTargetObjectKind, targetObjectKind)) return;
      modifying();
      myTargetObjectKind = targetObjectKind;
    }

    private @Nullable String myTargetObjectName = null;

    @Override
    public @Nullable String getTargetObjectName() {
      return myTargetObjectName;
    }

    /**
     * An empty target name is stored as null. The target schema name below is handled the same
     * way.
     */
    @Override
    public void setTargetObjectName(@Nullable String targetObjectName) {
      if (eq(myTargetObjectName, targetObjectName)) return;
      modifying();
      myTargetObjectName = StringUtil.nullize(targetObjectName);
    }

    private @Nullable String myTargetSchemaName = null;

    @Override
    public @Nullable String getTargetSchemaName() {
      return myTargetSchemaName;
    }

    @Override
    public void setTargetSchemaName(@Nullable String targetSchemaName) {
      if (eq(myTargetSchemaName, targetSchemaName)) return;
      modifying();
      myTargetSchemaName = StringUtil.nullize(targetSchemaName);
    }
  }

  /**
   * Schema under the root, held in Root.Schemas. It owns ten child families created with the
   * element.
   */
  static final class Schema extends BaseRegularNamedElement implements OraModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Root.Schemas creates Schema.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    /**
     * The initializers run after super(...) and before the constructor body. Each family
     * constructor reads the schema's meta object at that point.
     */
    private final Sequences mySequences = new Sequences(this);

    @Override
    public @NotNull Sequences getSequences() {
      return mySequences;
    }

    private final Clusters myClusters = new Clusters(this);

    @Override
    public @NotNull Clusters getClusters() {
      return myClusters;
    }

    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    private final Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() {
      return myViews;
    }

    private final MatViews myMatViews = new MatViews(this);

    @Override
    public @NotNull MatViews getMatViews() {
      return myMatViews;
    }

    private final Packages myPackages = new Packages(this);

    @Override
    public @NotNull Packages getPackages() {
      return myPackages;
    }

    private final ObjectTypes myObjectTypes = new ObjectTypes(this);

    @Override
    public @NotNull ObjectTypes getObjectTypes() {
      return myObjectTypes;
    }

    private final CollectionTypes myCollectionTypes = new CollectionTypes(this);

    @Override
    public @NotNull CollectionTypes getCollectionTypes() {
      return myCollectionTypes;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private final Synonyms mySynonyms = new Synonyms(this);

    @Override
    public @NotNull Synonyms getSynonyms() {
      return mySynonyms;
    }

    /**
     * One family per kind. ROUTINE gives schema-level SingleRoutine elements and COLLECTION_TYPE
     * gives CollectionType. Unknown kinds give null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.CLUSTER) return myClusters;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      if (kind == ObjectKind.PACKAGE) return myPackages;
      if (kind == ObjectKind.OBJECT_TYPE) return myObjectTypes;
      if (kind == ObjectKind.COLLECTION_TYPE) return myCollectionTypes;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SYNONYM) return mySynonyms;
      return null;
    }

    /**
     * Naming-identifying family for sequences.
     */
    private static final class Sequences extends BaseNamingIdentifyingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
      // The schema's meta object must declare a SEQUENCE child. The assert checks this only when
      // assertions are enabled.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
      }

      @Override
      protected Sequence instantiate() {
        return new Sequence(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Clusters extends BaseNamingIdentifyingFamily<Cluster> {
      private final BasicMetaObject meta;

      private Clusters(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CLUSTER);
        assert meta != null;
      }

      @Override
      protected Cluster instantiate() {
        return new Cluster(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Tables extends BaseNamingIdentifyingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected Table instantiate() {
        return new Table(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Views extends BaseNamingIdentifyingFamily<View> {
      private final BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected View instantiate() {
        return new View(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class MatViews extends BaseNamingIdentifyingFamily<MatView> {
      private final BasicMetaObject meta;

      private MatViews(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.MAT_VIEW);
        assert meta != null;
      }

      @Override
      protected MatView instantiate() {
        return new MatView(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Packages extends BaseNamingIdentifyingFamily<Package> {
      private final BasicMetaObject meta;

      private Packages(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.PACKAGE);
        assert meta != null;
      }

      @Override
      protected Package instantiate() {
        return new Package(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ObjectTypes extends BaseNamingIdentifyingFamily<ObjectType> {
      private final BasicMetaObject meta;

      private ObjectTypes(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_TYPE);
        assert meta != null;
      }

      @Override
      protected ObjectType instantiate() {
        return new ObjectType(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class CollectionTypes extends BaseNamingIdentifyingFamily<CollectionType> {
      private final BasicMetaObject meta;

      private CollectionTypes(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLLECTION_TYPE);
        assert meta != null;
      }

      @Override
      protected CollectionType instantiate() {
        return new CollectionType(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Named Routines like the package and object-type families, but it creates SingleRoutine.
     */
    private static final class Routines extends BaseNamingIdentifyingFamily<SingleRoutine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected SingleRoutine instantiate() {
        return new SingleRoutine(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming-identifying family for synonyms.
     */
    private static final class Synonyms extends BaseNamingIdentifyingFamily<Synonym> {
      private final BasicMetaObject meta;

      private Synonyms(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SYNONYM);
        assert meta != null;
      }

      @Override
      protected Synonym instantiate() {
        return new Synonym(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * A plain long, 0 until set. Equality is a primitive ==.
     */
    private long myCommentsHash = 0L;

    @Override
    public long getCommentsHash() {
      return myCommentsHash;
    }

    @Override
    public void setCommentsHash(long commentsHash) {
      if (myCommentsHash == commentsHash) return;
      modifying();
      myCommentsHash = commentsHash;
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }
  }

  /**
   * Data file of a tablespace, held in Tablespace.DataFiles.
   */
  static final class DataFile extends BaseRegularNamedElement implements OraModDataFile {
    private DataFile(@NotNull BaseFamily<? extends DataFile> parentFamily) {
      super(parentFamily);
    }

    private DataFile(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Tablespace.DataFiles creates DataFile.
     */
    @Override
    public @NotNull Tablespace getParent() {
      return (Tablespace)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<DataFile> getParentFamily() {
      return (BaseNamingFamily<DataFile>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private boolean myAutoExtensible = false;

    @Override
    public boolean isAutoExtensible() {
      return myAutoExtensible;
    }

    @Override
    public void setAutoExtensible(boolean autoExtensible) {
      if (myAutoExtensible == autoExtensible) return;
      modifying();
      myAutoExtensible = autoExtensible;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private int myFileId = 0;

    @Override
    public int getFileId() {
      return myFileId;
    }

    @Override
    public void setFileId(int fileId) {
      if (myFileId == fileId) return;
      modifying();
      myFileId = fileId;
    }

    /**
     * Size, increment and limit are longs that start at 0 and are stored as given, with no range
     * check.
     */
    private long mySize = 0L;

    @Override
    public long getSize() {
      return mySize;
    }

    @Override
    public void setSize(long size) {
      if (mySize == size) return;
      modifying();
      mySize = size;
    }

    private long mySizeIncrement = 0L;

    @Override
    public long getSizeIncrement() {
      return mySizeIncrement;
    }

    @Override
    public void setSizeIncrement(long sizeIncrement) {
      if (mySizeIncrement == sizeIncrement) return;
      modifying();
      mySizeIncrement = sizeIncrement;
    }

    private long mySizeLimit = 0L;

    @Override
    public long getSizeLimit() {
      return mySizeLimit;
    }

    @Override
    public void setSizeLimit(long sizeLimit) {
      if (mySizeLimit == sizeLimit) return;
      modifying();
      mySizeLimit = sizeLimit;
    }
  }

  /**
   * Tablespace under the root, held in Root.Tablespaces, a BaseNamingFamily, unlike schemas.
   */
  static final class Tablespace extends BaseRegularNamedElement implements OraModTablespace {
    private Tablespace(@NotNull BaseFamily<? extends Tablespace> parentFamily) {
      super(parentFamily);
    }

    private Tablespace(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return (OraImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Root.Tablespaces creates Tablespace.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Tablespace> getParentFamily() {
      return (BaseNamingFamily<Tablespace>)super.getParentFamily();
    }

    private final DataFiles myDataFiles = new DataFiles(this);

    @Override
    public @NotNull DataFiles getDataFiles() {
      return myDataFiles;
    }

    /**
     * DATA_FILE is the only kind with a family here.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATA_FILE) return myDataFiles;
      return null;
    }

    /**
     * Naming family for data files. The tablespace's meta object must declare a DATA_FILE child.
     */
    private static final class DataFiles extends BaseNamingFamily<DataFile> {
      private final BasicMetaObject meta;

      private DataFiles(@NotNull Tablespace owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATA_FILE);
        assert meta != null;
      }

      @Override
      protected DataFile instantiate() {
        return new DataFile(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private int myBlockSize = 0;

    @Override
    public int getBlockSize() {
      return myBlockSize;
    }

    @Override
    public void setBlockSize(int blockSize) {
      if (myBlockSize == blockSize) return;
      modifying();
      myBlockSize = blockSize;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable OraTablespaceContentCategory myContentCategory = null;

    @Override
    public @Nullable OraTablespaceContentCategory getContentCategory() {
      return myContentCategory;
    }

    @Override
    public void setContentCategory(@Nullable OraTablespaceContentCategory contentCategory) {
      if (eq(myContentCategory, contentCategory)) return;
      modifying();
      myContentCategory = contentCategory;
    }

    private int myInitialExtent = 0;

    @Override
    public int getInitialExtent() {
      return myInitialExtent;
    }

    @Override
    public void setInitialExtent(int initialExtent) {
      if (myInitialExtent == initialExtent) return;
      modifying();
      myInitialExtent = initialExtent;
    }

    private int myNextExtent = 0;

    @Override
    public int getNextExtent() {
      return myNextExtent;
    }

    @Override
    public void setNextExtent(int nextExtent) {
      if (myNextExtent == nextExtent) return;
      modifying();
      myNextExtent = nextExtent;
    }

    private boolean myNologging = false;

    @Override
    public boolean isNologging() {
      return myNologging;
    }

    @Override
    public void setNologging(boolean nologging) {
      if (myNologging == nologging) return;
      modifying();
      myNologging = nologging;
    }
  }

  /**
   * Root of the element tree. It holds the model directly, where other elements reach it through
   * their parent family.
   */
  static final class Root extends BaseRoot implements OraModRoot {
    private final OraImplModel myModel;

    /**
     * Reads dbms from the static meta model. This works even though the model passed in is still
     * being constructed.
     */
    private Root(@NotNull OraImplModel model) {
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public @NotNull OraImplModel getModel() {
      return myModel;
    }

    /**
     * Returns the static root meta object. The family initializers below can therefore call it
     * before the constructor body has run.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return OraMetaModel.MODEL.root;
    }

    /**
     * These initializers run before myModel is assigned in the constructor body, so nothing
     * reached from the family constructors may call getModel() on this root.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    private final Tablespaces myTablespaces = new Tablespaces(this);

    @Override
    public @NotNull Tablespaces getTablespaces() {
      return myTablespaces;
    }

    /**
     * SCHEMA and TABLESPACE only. Other kinds give null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.TABLESPACE) return myTablespaces;
      return null;
    }

    /**
     * Naming-identifying family for schemas.
     */
    private static final class Schemas extends BaseNamingIdentifyingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);
      // The root meta object must declare a SCHEMA child. The assert checks this only when
      // assertions are enabled.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        return new Schema(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Naming family for tablespaces. The root meta object must declare a TABLESPACE child.
     */
    private static final class Tablespaces extends BaseNamingFamily<Tablespace> {
      private final BasicMetaObject meta;

      private Tablespaces(@NotNull Root owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLESPACE);
        assert meta != null;
      }

      @Override
      protected Tablespace instantiate() {
        return new Tablespace(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }
}
