package com.intellij.database.dialects.redshift.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RsImplModel extends BaseModel implements RsModModel {

  /**
   * Column of a view. It has a position within its view, a data type, nullability, a comment and a
   * state number.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements RsModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) { super(parentFamily); }

    private ViewColumn(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    @NotNull
    public View getParent() { return (View)getParentFamily().owner; }

    @Override
    @NotNull
    public BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() { return getParent().getModel(); }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) { return null; }

    private short myPosition = 0;

    @Override
    public short getPosition() { return myPosition; }

    @Override
    public void setPosition(short position) {
      // Each setter returns early when the value is unchanged, so modifying() runs only for real
      // changes.
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      // Equality is checked on the raw argument, but an empty string is stored as null. So setting
      // "" over null still calls modifying() and leaves null stored.
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getDataType() { return myDataType; }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() { return myNotNull; }

    @Override
    public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() { return myStateNumber; }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }
  }

  /**
   * Key of a table: its column names, an optional underlying index name, a primary flag and an
   * object id registered with the enclosing Database.
   */
  static final class Key extends BaseRegularNamedElement implements RsModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) { super(parentFamily); }

    private Key(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    @NotNull
    public Table getParent() { return (Table)getParentFamily().owner; }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Key> getParentFamily() { return (BaseNamingIdentifyingFamily<Key>)super.getParentFamily(); }

    @Override
    public RsImplModel getModel() { return getParent().getModel(); }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) { return null; }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() { return myStateNumber; }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() { return myColNames; }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // A null argument is stored as an empty list, so getColNames never returns null. Non-null
      // input is copied into an immutable list, which rejects null entries.
      List<String> x = colNames != null? ImmutableList.copyOf(colNames): Collections.<String>emptyList();
      // Only an empty-to-empty change is skipped; any non-empty list marks the element modified
      // and is stored, even when it equals the current list.
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    @Nullable
    private String myUnderlyingIndexName = null;

    @Override
    @Nullable
    public String getUnderlyingIndexName() { return myUnderlyingIndexName; }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(myUnderlyingIndexName, underlyingIndexName)) return;
      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() { return myPrimary; }

    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }

    /**
     * Long.MIN_VALUE marks an id that has not been assigned yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() { return myObjectId; }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The object id is re-keyed in the enclosing Database's registry: the old id is deregistered
      // before the field changes and the new id is registered after. Reordering these would leave
      // the element under the wrong id.
      Database db = parent(Database.class);
      // On the first assignment the old id is still the Long.MIN_VALUE default, so that value is
      // what gets deregistered.
      db.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      db.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Foreign key of a table. It holds its own column names and the referenced table's id, schema,
   * table name, key name, column names and column positions. Its object id is registered with the
   * enclosing Database, like Key's.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements RsModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) { super(parentFamily); }

    private ForeignKey(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    @NotNull
    public Table getParent() { return (Table)getParentFamily().owner; }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() { return getParent().getModel(); }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) { return null; }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() { return myStateNumber; }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() { return myColNames; }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null? ImmutableList.copyOf(colNames): Collections.<String>emptyList();
      // Same rule as Key.setColNames: null becomes empty, and only an empty-to-empty change is
      // skipped.
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    private long myRefTableId = 0;

    @Override
    public long getRefTableId() { return myRefTableId; }

    @Override
    public void setRefTableId(long refTableId) {
      if (myRefTableId == refTableId) return;
      modifying();
      myRefTableId = refTableId;
    }

    @NotNull
    private List<Short> myRefColPositions = Collections.emptyList();

    @Override
    @NotNull
    public List<Short> getRefColPositions() { return myRefColPositions; }

    @Override
    public void setRefColPositions(@Nullable List<Short> refColPositions) {
      // Null is stored as an empty list. The copy is immutable and rejects null positions.
      List<Short> x = refColPositions != null? ImmutableList.copyOf(refColPositions): Collections.<Short>emptyList();
      if (x.isEmpty() && myRefColPositions.isEmpty()) return;
      modifying();
      myRefColPositions = x;
    }

    @Nullable
    private String myRefSchemaName = null;

    @Override
    @Nullable
    public String getRefSchemaName() { return myRefSchemaName; }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    @Nullable
    private String myRefTableName = null;

    @Override
    @Nullable
    public String getRefTableName() { return myRefTableName; }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    @Nullable
    private String myRefKeyName = null;

    @Override
    @Nullable
    public String getRefKeyName() { return myRefKeyName; }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    @NotNull
    private List<String> myRefColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getRefColNames() { return myRefColNames; }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null? ImmutableList.copyOf(refColNames): Collections.<String>emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() { return myObjectId; }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Same re-registration order as Key.setObjectId: deregister the old id, set the field, then
      // register the new id.
      Database db = parent(Database.class);
      db.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      db.registerIdentifiedElement(myObjectId, this);
    }
  }
}
