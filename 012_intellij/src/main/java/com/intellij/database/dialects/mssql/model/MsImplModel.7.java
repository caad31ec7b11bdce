package com.intellij.database.dialects.mssql.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model of the MS dialect; each setter below returns early when nothing changes and calls
 * modifying() only before a real change.
 */
public final class MsImplModel extends BaseModel implements MsModModel {
  /**
   * Foreign key owned by a Table; its fields start at defaults that match "not set", such as null,
   * empty lists, no_action and Long.MIN_VALUE.
   */
  static final class ForeignKey extends BaseModel.BaseRegularNamedElement implements MsModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The owner of the parent family is always a Table, so the cast fails if a key is placed under
     * any other owner.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A foreign key has no child families, so every kind yields null.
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
      // The check uses the raw argument before nullize, so an empty string can still lead to
      // modifying() even though null ends up stored.
      if (eq(myComment, comment)) return;
      modifying();
      // Empty strings are stored as null, so getComment never returns "".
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

    private @NotNull List<String> myColNames = Collections.emptyList();
    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // The copy keeps later changes to the caller's list out of the model, and
      // ImmutableList.copyOf rejects null elements. A null argument counts as an empty list.
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      // The early return happens only when both lists are empty. Equal non-empty lists still call
      // modifying() and replace the field.
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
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

    /**
     * A value of 0 means no referenced table id has been set.
     */
    private long myRefTableId = 0L;
    @Override
    public long getRefTableId() {
      return myRefTableId;
    }
    @Override
    public void setRefTableId(long refTableId) {
      if (myRefTableId == refTableId) return;
      modifying();
      myRefTableId = refTableId;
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

    private @Nullable String myRefKeyName = null;
    @Override
    public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }
    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    private @NotNull List<String> myRefColNames = Collections.emptyList();
    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }
    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    /**
     * Both cascade rules default to no_action until a loader or editor sets them.
     */
    private @NotNull CascadeRule myOnUpdate = CascadeRule.no_action;
    @Override
    public @NotNull CascadeRule getOnUpdate() {
      return myOnUpdate;
    }
    @Override
    public void setOnUpdate(@NotNull CascadeRule onUpdate) {
      // A null argument throws here rather than being stored.
      if (myOnUpdate.equals(onUpdate)) return;
      modifying();
      myOnUpdate = onUpdate;
    }

    private @NotNull CascadeRule myOnDelete = CascadeRule.no_action;
    @Override
    public @NotNull CascadeRule getOnDelete() {
      return myOnDelete;
    }
    @Override
    public void setOnDelete(@NotNull CascadeRule onDelete) {
      if (myOnDelete.equals(onDelete)) return;
      modifying();
      myOnDelete = onDelete;
    }

    /**
     * Long.MIN_VALUE marks an id that was never assigned, and on the first set that value is what
     * gets deregistered.
     */
    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    /**
     * The database keeps an index from object id to element, so the old id must be removed before
     * the field changes and the new one added afterwards. Reordering these steps would leave a
     * stale entry or register under the old id. The element must already have a Database ancestor.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Check constraint owned by a stored table; its fields and setters follow the same rules as
   * ForeignKey.
   */
  static final class Check extends BaseRegularNamedElement implements MsModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Unlike ForeignKey, the owner is typed as the MsModStoredTable interface, so any stored-table
     * implementation can hold checks.
     */
    @Override
    public @NotNull MsModStoredTable getParent() {
      return (MsModStoredTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
    }

    /**
     * The parent is only known by its interface, so it is cast to BasicModElement to reach
     * getModel, and the result is cast back to this model type.
     */
    @Override
    public MsImplModel getModel() {
      return (MsImplModel)((BasicModElement)getParent()).getModel();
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

    private @NotNull List<String> myColNames = Collections.emptyList();
    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Same copy and empty rules as ForeignKey.setColNames: only two empty lists skip
      // modifying().
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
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

    private @Nullable String myPredicate = null;
    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }
    @Override
    public void setPredicate(@Nullable String predicate) {
      // As with comments, the check runs on the value before nullize, and an empty predicate is
      // stored as null.
      if (eq(myPredicate, predicate)) return;
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }

    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    /**
     * Same deregister, assign, register order as ForeignKey.setObjectId, so the database index
     * never holds the old id for this check.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
