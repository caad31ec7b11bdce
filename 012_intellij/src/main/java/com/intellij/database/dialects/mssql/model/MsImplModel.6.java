package com.intellij.database.dialects.mssql.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MsImplModel extends BaseModel implements MsModModel {
  /**
   * An index belongs to a positioning family, so getPosition orders it among its siblings.
   */
  static final class Index extends BaseRegularNamedElement implements MsModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public MsModLikeTable getParent() {
      // The owner of an index's family is always treated as an MsModLikeTable. Attaching an index
      // to any other owner fails here with a ClassCastException.
      return (MsModLikeTable)getParentFamily().owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NotNull
    public BasePositioningNamingFamily<Index> getParentFamily() {
      return (BasePositioningNamingFamily<Index>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // The model is reached through the parent table, so this needs a family owner to be set.
      return (MsImplModel)getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // An index is a leaf, so it has no child family for any object kind.
      return null;
    }

    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) {
        return;
      }
      // modifying() runs before the field changes, and only when the value differs. An unchanged
      // value never marks the element as modified.
      modifying();
      myPosition = position;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The equality check compares the raw input, but the stored value is nullized. For example,
      // passing "" while the comment is null still calls modifying() and then stores null again.
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() {
      return myColNames;
    }

    /**
     * Null is stored as an empty list. The early return fires only when both the old and new lists
     * are empty. Any non-empty input always calls modifying() and replaces the list, even if it
     * equals the current one.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // The copy is immutable, so later changes to the caller's list never reach the model.
      // Guava's copyOf rejects null elements.
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    @NotNull private List<String> myIncludeColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getIncludeColNames() {
      return myIncludeColNames;
    }

    @Override
    public void setIncludeColNames(@Nullable List<String> includeColNames) {
      final List<String> x = includeColNames != null ? ImmutableList.copyOf(includeColNames) : Collections.emptyList();
      if (x.isEmpty() && myIncludeColNames.isEmpty()) {
        return;
      }
      modifying();
      myIncludeColNames = x;
    }

    @NotNull private Set<String> myReverseColNames = Collections.emptySet();

    @Override
    @NotNull
    public Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // Being a set, duplicate names collapse to one. As with the lists, only an empty-to-empty
      // call is skipped.
      final Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      if (x.isEmpty() && myReverseColNames.isEmpty()) {
        return;
      }
      modifying();
      myReverseColNames = x;
    }

    private boolean myClustering = false;

    @Override
    public boolean isClustering() {
      return myClustering;
    }

    @Override
    public void setClustering(boolean clustering) {
      if (myClustering == clustering) {
        return;
      }
      modifying();
      myClustering = clustering;
    }

    private boolean myUnique = false;

    @Override
    public boolean isUnique() {
      return myUnique;
    }

    @Override
    public void setUnique(boolean unique) {
      if (myUnique == unique) {
        return;
      }
      modifying();
      myUnique = unique;
    }

    @Nullable private String myCondition = null;

    @Override
    @Nullable
    public String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      // The same raw-versus-nullized rule as setComment applies, so an empty condition is stored
      // as null.
      if (eq(myCondition, condition)) {
        return;
      }
      modifying();
      myCondition = StringUtil.nullize(condition);
    }

  }

  /**
   * A key belongs to an identifying family, so its object id must stay registered with the
   * enclosing Database.
   */
  static final class Key extends BaseRegularNamedElement implements MsModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public MsModStoredTable getParent() {
      // A key's family owner must be an MsModStoredTable, which is narrower than the table kind an
      // index accepts.
      return (MsModStoredTable)getParentFamily().owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NotNull
    public BaseNamingIdentifyingFamily<Key> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Key>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return (MsImplModel)getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // A key is a leaf, so it has no child families.
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable private Date myCreatedTimestamp = null;

    @Override
    @Nullable
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      // Dates are compared with eq and stored as given, with no nullizing.
      if (eq(myCreatedTimestamp, createdTimestamp)) {
        return;
      }
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable private Date myModifiedTimestamp = null;

    @Override
    @Nullable
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) {
        return;
      }
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    @NotNull private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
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
      if (myDeferrable == deferrable) {
        return;
      }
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
      if (myInitiallyDeferred == initiallyDeferred) {
        return;
      }
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    @Nullable private String myUnderlyingIndexName = null;

    @Override
    @Nullable
    public String getUnderlyingIndexName() {
      return myUnderlyingIndexName;
    }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      // An empty name is kept as null, so getUnderlyingIndexName never returns "".
      if (eq(myUnderlyingIndexName, underlyingIndexName)) {
        return;
      }
      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) {
        return;
      }
      modifying();
      myPrimary = primary;
    }

    /**
     * Long.MIN_VALUE is the default until an id is set, so the first setObjectId call deregisters
     * under Long.MIN_VALUE before registering the real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      // the owning database indexes keys by object id, so re-register under the new id
      final Database database = parent(Database.class);
      // Deregistration must run while myObjectId still holds the old id. Swapping this line with
      // the assignment below would leave the stale id registered and remove nothing.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }
}
