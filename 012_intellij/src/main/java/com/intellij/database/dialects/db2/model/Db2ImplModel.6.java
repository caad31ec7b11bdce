package com.intellij.database.dialects.db2.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Db2ImplModel extends BaseModel implements Db2ModModel {
  /**
   * Foreign key element owned by a table. String setters store empty input as null, list setters
   * store immutable copies, and every real change goes through modifying().
   */
  static final class ForeignKey extends BaseRegularNamedElement implements Db2ModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      // The owner of the parent family is always a Table for this element, so the cast is expected
      // to hold.
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A foreign key has no child families, so every kind yields null.
     */
    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
      // Db2ImplModel.eq decides whether anything changed; when it does, the stored value goes
      // through StringUtil.nullize, so an empty string is kept as null and getComment never
      // returns "".
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      // modifying() is called before the field is written, on every real change, so the model sees
      // the change before the new value is in place.
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // The incoming list is copied into an immutable list, so later changes by the caller do not
      // reach this element and getColNames never hands out a mutable list. A null argument is
      // stored as the empty list.
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      // Only the empty-to-empty case is skipped; any non-empty list, even one equal to the current
      // value, still calls modifying() and replaces the stored list.
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    @Nullable
    private String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (Db2ImplModel.eq(myRefSchemaName, refSchemaName)) {
        return;
      }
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
      if (Db2ImplModel.eq(myRefTableName, refTableName)) {
        return;
      }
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
      if (Db2ImplModel.eq(myRefKeyName, refKeyName)) {
        return;
      }
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    @NotNull
    private List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      // Same rule as for column names: null becomes the empty list, the copy is immutable, and
      // only empty-to-empty is treated as no change.
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) {
        return;
      }
      modifying();
      myRefColNames = x;
    }

    @NotNull
    private CascadeRule myOnDelete = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnDelete() {
      return myOnDelete;
    }

    @Override
    public void setOnDelete(@NotNull CascadeRule onDelete) {
      // CascadeRule is non-null here, so equals is called on the current value directly; both
      // rules start as no_action.
      if (myOnDelete.equals(onDelete)) {
        return;
      }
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
      if (myOnUpdate.equals(onUpdate)) {
        return;
      }
      modifying();
      myOnUpdate = onUpdate;
    }
  }

  /**
   * Check constraint owned by a table; it follows the same setter rules as ForeignKey.
   */
  static final class Check extends BaseRegularNamedElement implements Db2ModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Check> getParentFamily() {
      return (BaseNamingFamily<Check>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    @Nullable
    private String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (Db2ImplModel.eq(myPredicate, predicate)) {
        return;
      }
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }
  }

  /**
   * Routine element owned by a schema. It has one child family for arguments and an object id that
   * is indexed in the Root.
   */
  static final class Routine extends BaseRegularNamedElement implements Db2ModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // ARGUMENT is the only child kind a routine exposes; every other kind yields null.
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
      }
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
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) {
        return;
      }
      modifying();
      myRoutineKind = routineKind;
    }

    @Nullable
    private String mySpecificName = null;

    @Override
    public @Nullable String getSpecificName() {
      return mySpecificName;
    }

    @Override
    public void setSpecificName(@Nullable String specificName) {
      if (Db2ImplModel.eq(mySpecificName, specificName)) {
        return;
      }
      modifying();
      mySpecificName = StringUtil.nullize(specificName);
    }

    private boolean myAutoCreated = false;

    @Override
    public boolean isAutoCreated() {
      return myAutoCreated;
    }

    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (myAutoCreated == autoCreated) {
        return;
      }
      modifying();
      myAutoCreated = autoCreated;
    }

    /**
     * Argument family of a routine; it keeps its children by position and by name.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
        super(owner);
        // The argument meta object is looked up once from the owner's meta object. The assert
        // requires routine metadata to declare an ARGUMENT child.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Created in the field initializer with this routine as owner. The Arguments constructor reads
     * owner.getMetaObject(), so that must already be available at this point in construction.
     */
    @NotNull
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * Long.MIN_VALUE marks an element whose id has not been set yet; the first setObjectId call
     * deregisters this value before registering the real one.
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
      // Runs before the id changes, so any recorded change state captures the old id; the
      // re-registration below keeps the root's id index pointing at this element under the new id
      // only.
      modifying();
      // the root keeps an id index, so move this element from the old id to the new one
      Root database = parent(Root.class);
      // Deregister under the old id before overwriting it; reversing these steps would leave the
      // old id mapped to this element and the index would resolve a stale id.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Only a length is stored here, not the source text itself; zero is the initial value.
     */
    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) {
        return;
      }
      modifying();
      mySourceTextLength = sourceTextLength;
    }
  }
}
