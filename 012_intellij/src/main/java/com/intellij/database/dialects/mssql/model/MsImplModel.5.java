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
   * Column of a table; its parent family keeps columns ordered by position and looked up by name.
   */
  static final class TableColumn extends BaseModel.BaseRegularNamedElement implements MsModTableColumn {

    private TableColumn(@NotNull BaseModel.BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Table getParent() {
      // The owner of a column's family is always its table, so the cast holds as long as columns
      // are only created through that family.
      return (Table) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<TableColumn>) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A table column owns no child families, so every kind yields null.
     */
    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      // Every setter returns before modifying() when the value is unchanged, so writing the same
      // value back does not mark the model as changed.
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The equality check runs on the raw argument but the stored value is nullized, so setting
      // an empty string while the comment is null still calls modifying() once and then stores
      // null again.
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      // An empty comment is stored as null, so callers see a single "no comment" value instead of
      // both "" and null.
      myComment = StringUtil.nullize(comment);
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

    @Nullable
    private String myDefaultConstraintName = null;

    @Override
    @Nullable
    public String getDefaultConstraintName() {
      return myDefaultConstraintName;
    }

    @Override
    public void setDefaultConstraintName(@Nullable String defaultConstraintName) {
      if (MsImplModel.eq(myDefaultConstraintName, defaultConstraintName)) return;
      modifying();
      // Same nullize rule as the comment: an empty constraint name is stored as null.
      myDefaultConstraintName = StringUtil.nullize(defaultConstraintName);
    }

    @Nullable
    private String myDefaultExpression = null;

    @Override
    @Nullable
    public String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (MsImplModel.eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // An empty default expression is stored as null, so a null check alone tells whether the
      // column has a default.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    @Nullable
    private SequenceIdentity mySequenceIdentity = null;

    @Override
    @Nullable
    public SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (MsImplModel.eq(mySequenceIdentity, sequenceIdentity)) return;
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

    /**
     * Starts at NO_DATA_TYPE rather than null so getDataType can keep its not-null contract before
     * a type is assigned.
     */
    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // DataType is compared with equals rather than identity, so an equal but distinct instance
      // does not count as a change.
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
  }

  /**
   * View inside a schema; it owns columns, indices and triggers, and is registered by object id in
   * the enclosing Database.
   */
  static final class View extends BaseModel.BaseRegularNamedElement implements MsModView {

    private View(@NotNull BaseModel.BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      return (Schema) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<View>) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * The child families are created when the view is built and are never replaced, so getters
     * always return the same instances.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    @NotNull
    public Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    @NotNull
    public Indices getIndices() {
      return myIndices;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    @NotNull
    public Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Only COLUMN, INDEX and TRIGGER map to child families; any other kind returns null, and
     * callers must handle that.
     */
    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      if (kind == ObjectKind.INDEX) {
        return myIndices;
      }
      if (kind == ObjectKind.TRIGGER) {
        return myTriggers;
      }
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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

    private boolean myEncrypted = false;

    @Override
    public boolean isEncrypted() {
      return myEncrypted;
    }

    @Override
    public void setEncrypted(boolean encrypted) {
      if (myEncrypted == encrypted) return;
      modifying();
      myEncrypted = encrypted;
    }

    @Nullable
    private Date myCreatedTimestamp = null;

    @Override
    @Nullable
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (MsImplModel.eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable
    private Date myModifiedTimestamp = null;

    @Override
    @Nullable
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (MsImplModel.eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private static final class Columns extends BaseModel.BasePositioningNamingFamily<ViewColumn> {

      private final BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
        // The child meta object must exist under the view's meta for this kind; the assert fails
        // fast when it does not, instead of returning a family with no meta.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ViewColumn instantiate() {
        return new ViewColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Indices extends BaseModel.BasePositioningNamingFamily<Index> {

      private final BasicMetaObject meta;

      private Indices(@NotNull View owner) {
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

    /**
     * Triggers use a naming-and-identifying family rather than a positioning one, so they are not
     * ordered by position like columns and indices.
     */
    private static final class Triggers extends BaseModel.BaseNamingIdentifyingFamily<Trigger> {

      private final BasicMetaObject meta;

      private Triggers(@NotNull View owner) {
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

    /**
     * Long.MIN_VALUE marks a view whose id has not been set yet; the first setObjectId call
     * deregisters this value before registering the real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // Returning early on an equal id skips both the change notification and a needless
      // deregister and re-register of the same key.
      if (myObjectId == objectId) return;
      modifying();
      // The id is also the key in the enclosing Database's registry, so the old entry is dropped
      // before the field changes and the new one added after; reversing the order would leave the
      // view registered under a stale id or remove the wrong entry.
      Database root = parent(Database.class);
      root.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      root.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Column of a view; it mirrors the table column but has no default, computed, hidden or identity
   * attributes.
   */
  static final class ViewColumn extends BaseModel.BaseRegularNamedElement implements MsModViewColumn {

    private ViewColumn(@NotNull BaseModel.BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public View getParent() {
      return (View) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ViewColumn>) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * View columns have no child families, so every kind yields null.
     */
    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private short myPosition = 0;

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

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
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
  }
}
