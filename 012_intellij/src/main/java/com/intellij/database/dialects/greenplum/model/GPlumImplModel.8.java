package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  /**
   * An index of a stored table. Its parent is the owner of the naming family it lives in, and it
   * has no child families.
   */
  static final class Index extends BaseModel.BaseRegularNamedElement implements GPlumModIndex {
      private Index(@NotNull BaseModel.BaseFamily<? extends Index> parentFamily) {
          super(parentFamily);
      }

      private Index(@NotNull BasicMetaObject meta) {
          super(meta);
      }

      @Override
      @NotNull
      public GPlumModLikeStoredTable getParent() {
          // The owner of the family is taken to be a GPlumModLikeStoredTable. An owner of any
          // other type fails here with a ClassCastException.
          return (GPlumModLikeStoredTable) getParentFamily().owner;
      }

      @Override
      @NotNull
      @SuppressWarnings("unchecked")
      public BaseModel.BaseNamingIdentifyingFamily<Index> getParentFamily() {
          return (BaseModel.BaseNamingIdentifyingFamily<Index>) super.getParentFamily();
      }

      @Override
      public GPlumImplModel getModel() {
          // The model is reached through the parent table, so an index has no model until it is
          // attached to a family.
          return (GPlumImplModel) ((BasicModElement) getParent()).getModel();
      }

      @Override
      public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
          // Returns null for every kind because an index holds no nested objects.
          return null;
      }

      /**
       * Each setter returns early when nothing changes and calls modifying() before it writes, so
       * the model is notified only about real changes.
       */
      @Nullable private String myComment = null;
      @Override
      @Nullable
      public String getComment() { return myComment; }
      @Override
      public void setComment(@Nullable String comment) {
          // The comparison uses the raw argument but the stored value is nullized. An empty string
          // compared with a stored null still counts as a change, yet null is what gets stored.
          if (eq(myComment, comment)) return;
          modifying();
          // Empty text is stored as null, so "no comment" has a single form.
          myComment = StringUtil.nullize(comment);
      }

      private long myStateNumber =  0L;
      @Override
      public long getStateNumber() { return myStateNumber; }
      @Override
      public void setStateNumber(long stateNumber) {
          if (myStateNumber == stateNumber) return;
          modifying();
          myStateNumber = stateNumber;
      }

      @NotNull private List<String> myColNames = Collections.emptyList();
      @Override
      @NotNull
      public List<String> getColNames() { return myColNames; }
      @Override
      public void setColNames(@Nullable List<String> colNames) {
          // The list is stored as an immutable copy, so later changes to the caller's list do not
          // reach the model and getColNames never hands out a mutable list.
          List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
          // Two empty lists count as no change, so switching between null and an empty list does
          // not trigger modifying(). Non-empty lists always count as a change, even when equal,
          // because only emptiness is compared.
          if (x.isEmpty() && myColNames.isEmpty()) return;
          modifying();
          myColNames = x;
      }

      @NotNull private Set<String> myReverseColNames = Collections.emptySet();
      @Override
      @NotNull
      public Set<String> getReverseColNames() { return myReverseColNames; }
      @Override
      public void setReverseColNames(@Nullable Set<String> reverseColNames) {
          Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
          // Only emptiness is compared, so any non-empty set marks the element modified, even when
          // its contents match the stored set.
          if (x.isEmpty() && myReverseColNames.isEmpty()) return;
          modifying();
          myReverseColNames = x;
      }

      @Nullable private String myCondition = null;
      @Override
      @Nullable
      public String getCondition() { return myCondition; }
      @Override
      public void setCondition(@Nullable String condition) {
          if (eq(myCondition, condition)) return;
          modifying();
          // Like the comment, an empty condition is kept as null.
          myCondition = StringUtil.nullize(condition);
      }

      private boolean myUnique =  false;
      @Override
      public boolean isUnique() { return myUnique; }
      @Override
      public void setUnique(boolean unique) {
          if (myUnique == unique) return;
          modifying();
          myUnique = unique;
      }

      private boolean myPrimary =  false;
      @Override
      public boolean isPrimary() { return myPrimary; }
      @Override
      public void setPrimary(boolean primary) {
          if (myPrimary == primary) return;
          modifying();
          myPrimary = primary;
      }

      private boolean myFunctionBased =  false;
      @Override
      public boolean isFunctionBased() { return myFunctionBased; }
      @Override
      public void setFunctionBased(boolean functionBased) {
          if (myFunctionBased == functionBased) return;
          modifying();
          myFunctionBased = functionBased;
      }

      private long myObjectId =  Long.MIN_VALUE;
      @Override
      public long getObjectId() { return myObjectId; }
      @Override
      public void setObjectId(long objectId) {
          if (myObjectId == objectId) return;
          modifying();
          Database database = parent(Database.class);
          // Re-keys the database's id registry: the old id is dropped before the new one is added,
          // so the element is never listed under two ids. The first call deregisters
          // Long.MIN_VALUE, the initial "no id" value.
          database.deregisterIdentifiedElement(myObjectId);
          myObjectId = objectId;
          database.registerIdentifiedElement(myObjectId, this);
      }
  }

  /**
   * A key of a LocalTable. It keeps column names and deferrability flags, plus the name of the
   * index behind it.
   */
  static final class Key extends BaseModel.BaseRegularNamedElement implements GPlumModKey {
      private Key(@NotNull BaseModel.BaseFamily<? extends Key> parentFamily) {
          super(parentFamily);
      }

      private Key(@NotNull BasicMetaObject meta) {
          super(meta);
      }

      @Override
      @NotNull
      public LocalTable getParent() {
          // Unlike Index, a key's owner must be a LocalTable.
          return (LocalTable) getParentFamily().owner;
      }

      @Override
      @NotNull
      @SuppressWarnings("unchecked")
      public BaseModel.BaseNamingIdentifyingFamily<Key> getParentFamily() {
          return (BaseModel.BaseNamingIdentifyingFamily<Key>) super.getParentFamily();
      }

      @Override
      public GPlumImplModel getModel() {
          return getParent().getModel();
      }

      @Override
      public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
          // A key has no child families, so this is null for every kind.
          return null;
      }

      @Nullable private String myComment = null;
      @Override
      @Nullable
      public String getComment() { return myComment; }
      @Override
      public void setComment(@Nullable String comment) {
          if (eq(myComment, comment)) return;
          modifying();
          myComment = StringUtil.nullize(comment);
      }

      private boolean myDeferrable =  false;
      @Override
      public boolean isDeferrable() { return myDeferrable; }
      @Override
      public void setDeferrable(boolean deferrable) {
          if (myDeferrable == deferrable) return;
          modifying();
          myDeferrable = deferrable;
      }

      private boolean myInitiallyDeferred =  false;
      @Override
      public boolean isInitiallyDeferred() { return myInitiallyDeferred; }
      @Override
      public void setInitiallyDeferred(boolean initiallyDeferred) {
          if (myInitiallyDeferred == initiallyDeferred) return;
          modifying();
          myInitiallyDeferred = initiallyDeferred;
      }

      private long myStateNumber =  0L;
      @Override
      public long getStateNumber() { return myStateNumber; }
      @Override
      public void setStateNumber(long stateNumber) {
          if (myStateNumber == stateNumber) return;
          modifying();
          myStateNumber = stateNumber;
      }

      @NotNull private List<String> myColNames = Collections.emptyList();
      @Override
      @NotNull
      public List<String> getColNames() { return myColNames; }
      @Override
      public void setColNames(@Nullable List<String> colNames) {
          List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
          if (x.isEmpty() && myColNames.isEmpty()) return;
          modifying();
          myColNames = x;
      }

      @Nullable private String myUnderlyingIndexName = null;
      @Override
      @Nullable
      public String getUnderlyingIndexName() { return myUnderlyingIndexName; }
      @Override
      public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
          if (eq(myUnderlyingIndexName, underlyingIndexName)) return;
          modifying();
          // An empty name is stored as null, so callers need only check for null.
          myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
      }

      private boolean myPrimary =  false;
      @Override
      public boolean isPrimary() { return myPrimary; }
      @Override
      public void setPrimary(boolean primary) {
          if (myPrimary == primary) return;
          modifying();
          myPrimary = primary;
      }

      private long myObjectId =  Long.MIN_VALUE;
      @Override
      public long getObjectId() { return myObjectId; }
      @Override
      public void setObjectId(long objectId) {
          if (myObjectId == objectId) return;
          modifying();
          Database database = parent(Database.class);
          // Same re-keying as in Index: the old id is deregistered before the new one is
          // registered, so only the current id maps to this key.
          database.deregisterIdentifiedElement(myObjectId);
          myObjectId = objectId;
          database.registerIdentifiedElement(myObjectId, this);
      }
  }
}
