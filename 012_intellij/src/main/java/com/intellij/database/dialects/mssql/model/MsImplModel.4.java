package com.intellij.database.dialects.mssql.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.openapi.util.text.StringUtil;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MsImplModel extends BaseModel implements MsModModel {
  /**
   * Column of a table type. Its position, comment, type and flags change only through setters that
   * mark the model modified.
   */
  static final class TableTypeColumn extends BaseModel.BaseRegularNamedElement implements MsModTableTypeColumn {
    private TableTypeColumn(@NotNull BaseModel.BaseFamily<? extends TableTypeColumn> parentFamily) {
      super(parentFamily);
    }

    private TableTypeColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull TableType getParent() {
      // The cast holds because TableTypeColumn instances are created only inside a family owned by
      // a TableType.
      TableType owner = (TableType)getParentFamily().owner;
      return owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<TableTypeColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<TableTypeColumn>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // A table type column owns no child families, so every kind maps to null.
      return null;
    }

    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      // Every setter returns early when the value is unchanged, so modifying() fires only on a
      // real change, and it fires before the field is written.
      if (myPosition == position) return;
      modifying();
      myPosition = position;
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
      // An empty comment is stored as null, so "" and null read back the same; eq() above compares
      // the raw argument, so setting "" over null still counts as a change.
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // DataType equality decides whether anything changed; NO_DATA_TYPE is the initial value, so
      // the field is never null.
      if (myDataType.equals(dataType)) return;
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

    private boolean myComputed = false;

    @Override
    public boolean isComputed() {
      return myComputed;
    }

    @Override
    public void setComputed(boolean computed) {
      if (myComputed == computed) return;
      modifying();
      myComputed = computed;
    }

    private @Nullable String myDefaultConstraintName = null;

    @Override
    public @Nullable String getDefaultConstraintName() {
      return myDefaultConstraintName;
    }

    @Override
    public void setDefaultConstraintName(@Nullable String defaultConstraintName) {
      if (eq(myDefaultConstraintName, defaultConstraintName)) return;
      modifying();
      // Empty names are normalized to null, matching how the comment is stored.
      myDefaultConstraintName = StringUtil.nullize(defaultConstraintName);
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
      // Empty expressions are normalized to null; a column with no default reads back null, never
      // "".
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      // No nullize step here: the identity object is stored as given, including null.
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    private boolean myHidden = false;

    @Override
    public boolean isHidden() {
      return myHidden;
    }

    @Override
    public void setHidden(boolean hidden) {
      if (myHidden == hidden) return;
      modifying();
      myHidden = hidden;
    }
  }

  /**
   * Table under a Schema. Each child kind gets its own family, created with the table, holding
   * that kind's meta object.
   */
  static final class Table extends BaseModel.BaseRegularNamedElement implements MsModTable {
    private Table(@NotNull BaseModel.BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      // Tables live only in families owned by a Schema, so the owner cast holds.
      Schema owner = (Schema)getParentFamily().owner;
      return owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Table> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<Table>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    // Columns
    private static final class Columns extends BaseModel.BasePositioningNamingFamily<TableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
        // The table's meta object must declare a COLUMN child; the assertion catches a meta
        // description that lacks it, and with assertions off meta stays null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        // New columns are created with this family as parent, which ties them to this table.
        return new TableColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final @NotNull Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    // Indices
    private static final class Indices extends BaseModel.BasePositioningNamingFamily<Index> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final @NotNull Indices myIndices = new Indices(this);

    @Override
    public @NotNull MsImplModel.Table.Indices getIndices() {
      return myIndices;
    }

    // Keys
    private static final class Keys extends BaseModel.BaseNamingIdentifyingFamily<Key> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
    private final @NotNull Keys myKeys = new Keys(this);

    @Override
    public @NotNull MsImplModel.Table.Keys getKeys() {
      return myKeys;
    }

    // ForeignKeys
    private static final class ForeignKeys extends BaseModel.BaseNamingIdentifyingFamily<ForeignKey> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final @NotNull ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull MsImplModel.Table.ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    // Checks
    private static final class Checks extends BaseModel.BaseNamingIdentifyingFamily<Check> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final @NotNull Checks myChecks = new Checks(this);

    @Override
    public @NotNull MsImplModel.Table.Checks getChecks() {
      return myChecks;
    }

    // DefaultConstraints
    private static final class DefaultConstraints extends BaseModel.BaseNamingIdentifyingFamily<DefaultConstraint> {
      private final BasicMetaObject meta;

      private DefaultConstraints(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DEFAULT);
        assert meta != null;
      }

      @Override
      protected DefaultConstraint instantiate() {
        return new DefaultConstraint(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final @NotNull DefaultConstraints myDefaultConstraints = new DefaultConstraints(this);

    @Override
    public @NotNull MsImplModel.Table.DefaultConstraints getDefaultConstraints() {
      return myDefaultConstraints;
    }

    // Triggers
    private static final class Triggers extends BaseModel.BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull Table owner) {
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

    private final @NotNull Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull MsImplModel.Table.Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Maps each child kind to its family; kinds with no family here, including any new one not
     * added to this list, yield null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.DEFAULT) return myDefaultConstraints;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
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
     * Timestamps are kept as the given Date instances, with null meaning unknown.
     */
    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      // eq() compares Dates by value, so an equal timestamp in a new instance does not mark the
      // model modified.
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

    /**
     * Long.MIN_VALUE marks a table that has not been given an object id yet; setObjectId still
     * deregisters it on the first change, so the registry must tolerate removing an id it never
     * held.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // Same-id calls return before touching the registry, so re-setting the current id never
      // deregisters and re-registers this table or marks the model modified.
      if (myObjectId == objectId) return;
      modifying();
      // keep the database-wide object id registry in sync with the new id
      Database database = parent(Database.class);
      // Drop the old id from the database registry before overwriting it, so the registry never
      // maps a stale id to this table; registering first would be undone by the removal when the
      // ids collide.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
