package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Greenplum implementation of the model. Its nested element classes share one setter pattern:
 * return early when the value is unchanged, otherwise call modifying() before writing the field.
 */
public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  /**
   * A foreign key of a LocalTable. It records its local column names and the referenced table by
   * id, schema, name, key, column names and positions. Both cascade rules start as no_action.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements GPlumModForeignKey {

    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The owning family's owner must be a LocalTable, or this cast throws ClassCastException.
     */
    @Override
    public @NotNull LocalTable getParent() {
      return (LocalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    /**
     * Resolved through the parent table rather than held directly, so it always reflects the
     * table's model.
     */
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A foreign key holds no child families, so every kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * Compares the raw argument, then stores it through StringUtil.nullize, so an empty string is
     * kept as null.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * The list is copied into an immutable list, so later changes to the caller's list do not
     * reach the model, and the getter's result cannot be modified. The setter returns early only
     * when both the old and new lists are empty. Any non-empty value, even one equal to the
     * current list, calls modifying().
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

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

    @NotNull
    private List<Short> myRefColPositions = Collections.emptyList();

    @Override
    public @NotNull List<Short> getRefColPositions() {
      return myRefColPositions;
    }

    /**
     * Same copy and empty-check rule as setColNames. A null argument is stored as an empty list.
     */
    @Override
    public void setRefColPositions(@Nullable List<Short> refColPositions) {
      List<Short> x = refColPositions != null ? ImmutableList.copyOf(refColPositions) : Collections.<Short>emptyList();
      if (x.isEmpty() && myRefColPositions.isEmpty()) return;
      modifying();
      myRefColPositions = x;
    }

    @Nullable
    private String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    /**
     * Stored through StringUtil.nullize, so an empty schema name is kept as null.
     */
    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (GPlumImplModel.eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    @Nullable
    private String myRefTableName = null;

    @Override
    public @Nullable String getRefTableName() {
      return myRefTableName;
    }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (GPlumImplModel.eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    @Nullable
    private String myRefKeyName = null;

    @Override
    public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (GPlumImplModel.eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    @NotNull
    private List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    /**
     * Same copy and empty-check rule as setColNames. A null argument is stored as an empty list.
     */
    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    @NotNull
    private CascadeRule myOnDelete = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnDelete() {
      return myOnDelete;
    }

    /**
     * CascadeRule is compared with equals, so an identical rule does not call modifying().
     */
    @Override
    public void setOnDelete(@NotNull CascadeRule onDelete) {
      if (myOnDelete.equals(onDelete)) return;
      modifying();
      myOnDelete = onDelete;
    }

    @NotNull
    private CascadeRule myOnUpdate = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnUpdate() {
      return myOnUpdate;
    }

    @Override
    public void setOnUpdate(@NotNull CascadeRule onUpdate) {
      if (myOnUpdate.equals(onUpdate)) return;
      modifying();
      myOnUpdate = onUpdate;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Keeps the database's id registry in step with this element. The old id is deregistered
     * first, then the new one is registered. Registering without deregistering would leave the old
     * id still resolving to this element.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Assumes the element sits under a Database. The first change deregisters the initial
      // Long.MIN_VALUE.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A check constraint of a LocalTable. It has the same id, state number and deferral properties
   * as ForeignKey, plus a predicate.
   */
  static final class Check extends BaseRegularNamedElement implements GPlumModCheck {

    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The owning family's owner must be a LocalTable, or this cast throws ClassCastException.
     */
    @Override
    public @NotNull LocalTable getParent() {
      return (LocalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A check holds no child families, so every kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Same copy and empty-check rule as ForeignKey.setColNames. A null argument is stored as an
     * empty list.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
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

    @Nullable
    private String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    /**
     * Stored through StringUtil.nullize, so an empty predicate is kept as null.
     */
    @Override
    public void setPredicate(@Nullable String predicate) {
      if (GPlumImplModel.eq(myPredicate, predicate)) return;
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Deregister the old id before registering the new one, so the database never maps two ids to
     * this check.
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
