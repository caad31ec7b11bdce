package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.GPlumPartitionTree;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  /**
   * A schema-level table. Each child family below looks up its own meta object once in its
   * constructor, so the table's meta object must already list a child for every kind these
   * families use.
   */
  static final class LocalTable extends BaseRegularNamedElement implements GPlumModLocalTable {
    private LocalTable(@NotNull BaseFamily<? extends LocalTable> parentFamily) {
      super(parentFamily);
    }

    private LocalTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      // The parent family's owner is always cast to Schema, so a LocalTable must only be placed in
      // a family owned by a Schema.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<LocalTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<LocalTable>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Columns use a positioning family, unlike the other child kinds, so column order is part of
     * the model.
     */
    private static final class Columns extends BasePositioningNamingFamily<LocalTableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull LocalTable owner) {
        super(owner);
        // The assert requires the table's meta object to list a COLUMN child; when asserts are
        // disabled, a missing child leaves meta null and getMetaObject returns null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected LocalTableColumn instantiate() {
        return new LocalTableColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Field initializers pass "this" before the constructor body runs, so each family constructor
     * may only use the owner's meta object and not its other state.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private static final class Indices extends BaseNamingIdentifyingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        return new Index(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private static final class Keys extends BaseNamingIdentifyingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private static final class ForeignKeys extends BaseNamingIdentifyingFamily<ForeignKey> {
      private final BasicMetaObject meta;

      private ForeignKeys(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert meta != null;
      }

      @Override
      protected ForeignKey instantiate() {
        return new ForeignKey(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private static final class Checks extends BaseNamingIdentifyingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert meta != null;
      }

      @Override
      protected Check instantiate() {
        return new Check(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;

      private Rules(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        assert meta != null;
      }

      @Override
      protected Rule instantiate() {
        return new Rule(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Rules myRules = new Rules(this);

    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    private static final class Partitions extends BaseNamingIdentifyingFamily<Partition> {
      private final BasicMetaObject meta;

      private Partitions(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.PARTITION);
        assert meta != null;
      }

      @Override
      protected Partition instantiate() {
        return new Partition(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Partitions myPartitions = new Partitions(this);

    @Override
    public @NotNull Partitions getPartitions() {
      return myPartitions;
    }

    /**
     * Maps each object kind to the family that holds it. Kinds without a family here, including
     * any new kind added above, return null until they are added to this list.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      if (kind == ObjectKind.PARTITION) return myPartitions;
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
      // The equality check runs on the raw argument while the stored value is nullized, so an
      // empty string when the comment is already null still calls modifying(), then stores null
      // again.
      if (GPlumImplModel.eq(myComment, comment)) return;
      // modifying() is called before the field changes, so the model is told about the edit while
      // the old value is still in place.
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private List<Integer> myDistributionKeys = Collections.emptyList();

    @Override
    public @NotNull List<Integer> getDistributionKeys() {
      return myDistributionKeys;
    }

    @Override
    public void setDistributionKeys(@Nullable List<Integer> distributionKeys) {
      // The incoming list is copied into an immutable list, so later changes by the caller cannot
      // alter this table, and the getter can hand the list out directly. Null is stored as the
      // empty list, keeping the field non-null.
      List<Integer> x = distributionKeys != null ? ImmutableList.copyOf(distributionKeys) : Collections.emptyList();
      // Only the case where both lists are empty counts as "no change"; equal non-empty lists
      // still call modifying() and replace the field.
      if (x.isEmpty() && myDistributionKeys.isEmpty()) return;
      modifying();
      myDistributionKeys = x;
    }

    private boolean myDistributedRandomly = false;

    @Override
    public boolean isDistributedRandomly() {
      return myDistributedRandomly;
    }

    @Override
    public void setDistributedRandomly(boolean distributedRandomly) {
      if (myDistributedRandomly == distributedRandomly) return;
      modifying();
      myDistributedRandomly = distributedRandomly;
    }

    @NotNull
    private List<Long> myAncestorIds = Collections.emptyList();

    @Override
    public @NotNull List<Long> getAncestorIds() {
      return myAncestorIds;
    }

    @Override
    public void setAncestorIds(@Nullable List<Long> ancestorIds) {
      // Same rule as distribution keys: null becomes an empty list, anything else an immutable
      // copy whose order is kept.
      List<Long> x = ancestorIds != null ? ImmutableList.copyOf(ancestorIds) : Collections.emptyList();
      if (x.isEmpty() && myAncestorIds.isEmpty()) return;
      modifying();
      myAncestorIds = x;
    }

    @NotNull
    private Set<Long> mySuccessorIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getSuccessorIds() {
      return mySuccessorIds;
    }

    @Override
    public void setSuccessorIds(@Nullable Set<Long> successorIds) {
      // The set is copied into an immutable set, and null is stored as the empty set; a repeated
      // id in the input collapses into one element.
      Set<Long> x = successorIds != null ? ImmutableSet.copyOf(successorIds) : Collections.emptySet();
      // Only an empty-to-empty call is skipped; a non-empty set that matches the current one is
      // still reported as a modification.
      if (x.isEmpty() && mySuccessorIds.isEmpty()) return;
      modifying();
      mySuccessorIds = x;
    }

    @Nullable
    private String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      // As with the comment, the raw argument is compared while a nullized value is stored, so an
      // empty owner is kept as null.
      if (GPlumImplModel.eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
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

    private long myStateNumber = 0;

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

    private boolean myWithOids = false;

    @Override
    public boolean isWithOids() {
      return myWithOids;
    }

    @Override
    public void setWithOids(boolean withOids) {
      if (myWithOids == withOids) return;
      modifying();
      myWithOids = withOids;
    }

    @Nullable
    private GPlumPartitionTree myPartitionsTree = null;

    @Override
    public @Nullable GPlumPartitionTree getPartitionsTree() {
      return myPartitionsTree;
    }

    @Override
    public void setPartitionsTree(@Nullable GPlumPartitionTree partitionsTree) {
      // The tree is stored as given, with no copy, so later changes to the same tree object are
      // not reported through modifying().
      if (GPlumImplModel.eq(myPartitionsTree, partitionsTree)) return;
      modifying();
      myPartitionsTree = partitionsTree;
    }

    /**
     * Long.MIN_VALUE is the starting id, so a first setObjectId call deregisters that value before
     * registering the real one.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // The early return also skips the deregister/register pair, so setting the same id twice
      // leaves the registry untouched.
      if (myObjectId == objectId) return;
      modifying();
      // re-register this element in the database under its new id
      Database database = parent(Database.class);
      // The old id must be dropped from the database registry before the field changes, because
      // deregistration is keyed by the current id; after the assignment the stale entry could no
      // longer be found and would keep pointing at this table.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
