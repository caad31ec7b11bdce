package com.intellij.database.dialects.mssql.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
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
   * A named element of a schema describing an alias data type; every setter skips unchanged values
   * and calls modifying() before applying a change.
   */
  static final class AliasType
    extends BaseModel.BaseRegularNamedElement
    implements MsModAliasType
  {
    private AliasType(@NotNull BaseFamily<? extends AliasType> parentFamily) {
      super(parentFamily);
    }

    private AliasType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      // The owner of the parent family is assumed to be a Schema; any other owner fails with
      // ClassCastException here.
      Schema owner = (Schema) getParentFamily().owner;
      return owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<AliasType> getParentFamily() {
      // Raw cast: the family installed at construction is expected to be a
      // BaseNamingIdentifyingFamily of AliasType, which the generic return type relies on
      // unchecked.
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily) super.getParentFamily();
      return parentFamily;
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Alias types own no child families, so every kind yields null.
      return null;
    }

    @Nullable private String myComment = null;
    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comparison happens before nullize, so an empty string against a null comment still calls
      // modifying() even though the stored value stays null.
      if (MsImplModel.eq(myComment, comment)) {
        return;
      }
      // modifying() runs before the field changes and only when the value actually differs;
      // setting an equal value is a no-op and does not mark the model as modified.
      modifying();
      // An empty comment is stored as null, so getComment() never returns an empty string.
      myComment = StringUtil.nullize(comment);
    }

    private int myTypeId = 0;

    @Override
    public int getTypeId() {
      return myTypeId;
    }

    @Override
    public void setTypeId(int typeId) {
      if (myTypeId == typeId) {
        return;
      }
      modifying();
      myTypeId = typeId;
    }

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @NotNull
    @Override
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // DataType equality is by equals(), not identity; an equal but distinct instance is ignored
      // and the old instance kept.
      if (myDataType.equals(dataType)) {
        return;
      }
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
      if (myNotNull == notNull) {
        return;
      }
      modifying();
      myNotNull = notNull;
    }

    /**
     * Long.MIN_VALUE marks an id that has not been assigned yet.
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
      Database database = parent(Database.class);
      // The element is registered by id in the enclosing Database. Deregister under the old id
      // before overwriting it, or the old id keeps pointing at this element; re-register under the
      // new id afterwards. The first call deregisters Long.MIN_VALUE, the unset default.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A named schema element with its own columns, indices, keys, checks and default constraints,
   * plus comment, type id, timestamps and object id.
   */
  static final class TableType
    extends BaseModel.BaseRegularNamedElement
    implements MsModTableType
  {
    private TableType(@NotNull BaseFamily<? extends TableType> parentFamily) {
      super(parentFamily);
    }

    private TableType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      Schema owner = (Schema) getParentFamily().owner;
      return owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<TableType> getParentFamily() {
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily) super.getParentFamily();
      return parentFamily;
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Child families are built in field initializers, so each constructor below reads
     * owner.getMetaObject() while the TableType is still being constructed.
     */
    private final Columns myColumns = new Columns(this);

    @NotNull
    @Override
    public Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @NotNull
    @Override
    public Indices getIndices() {
      return myIndices;
    }

    private final Keys myKeys = new Keys(this);

    @NotNull
    @Override
    public Keys getKeys() {
      return myKeys;
    }

    private final Checks myChecks = new Checks(this);

    @NotNull
    @Override
    public Checks getChecks() {
      return myChecks;
    }

    private final DefaultConstraints myDefaultConstraints = new DefaultConstraints(this);

    @NotNull
    @Override
    public DefaultConstraints getDefaultConstraints() {
      return myDefaultConstraints;
    }

    /**
     * Maps each child object kind to the family that holds it; kinds not listed here have no
     * children under a table type and give null.
     */
    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.DEFAULT) return myDefaultConstraints;
      return null;
    }

    @Nullable private String myComment = null;
    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (MsImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private int myTypeId = 0;

    @Override
    public int getTypeId() {
      return myTypeId;
    }

    @Override
    public void setTypeId(int typeId) {
      if (myTypeId == typeId) {
        return;
      }
      modifying();
      myTypeId = typeId;
    }

    @Nullable private Date myCreatedTimestamp = null;
    @Nullable
    @Override
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      // Timestamps are compared by value; assigning an equal Date does not mark the model
      // modified, and the passed instance is stored without copying here.
      if (MsImplModel.eq(myCreatedTimestamp, createdTimestamp)) {
        return;
      }
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable private Date myModifiedTimestamp = null;
    @Nullable
    @Override
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (MsImplModel.eq(myModifiedTimestamp, modifiedTimestamp)) {
        return;
      }
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    /**
     * Columns keep position as well as name, so their order within the table type is significant.
     */
    private static final class Columns extends BaseModel.BasePositioningNamingFamily<TableTypeColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull TableType owner) {
        super(owner);
        // The table type's meta object must declare a COLUMN child; the assert only catches a
        // missing one when assertions are enabled, otherwise meta stays null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableTypeColumn instantiate() {
        return new TableTypeColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Indices extends BaseModel.BasePositioningNamingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull TableType owner) {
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
     * Keys, checks and default constraints are named and carry object ids, unlike the positioned
     * column and index families.
     */
    private static final class Keys extends BaseModel.BaseNamingIdentifyingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull TableType owner) {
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

    private static final class Checks extends BaseModel.BaseNamingIdentifyingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull TableType owner) {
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

    private static final class DefaultConstraints extends BaseModel.BaseNamingIdentifyingFamily<DefaultConstraint> {
      private final BasicMetaObject meta;

      private DefaultConstraints(@NotNull TableType owner) {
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
      Database database = parent(Database.class);
      // Same ordering as in AliasType.setObjectId: drop the old id's registration before replacing
      // myObjectId, then register the new one, so the Database index maps exactly one id to this
      // element.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

}
