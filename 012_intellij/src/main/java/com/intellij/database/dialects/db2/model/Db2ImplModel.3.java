package com.intellij.database.dialects.db2.model;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  /**
   * A table owned by a schema, with six child families: triggers, columns, indices, keys, foreign
   * keys and checks. Each family is created in a field initializer, which runs after the super
   * constructor, so the table's meta object must already be set when the families look up their
   * child meta objects.
   */
  static final class Table extends BaseRegularNamedElement implements Db2ModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Schema getParent() {
      // The owner of the parent family is taken to be a Schema; a table placed in a family with
      // any other owner fails here with a ClassCastException.
      @SuppressWarnings("unchecked") Schema owner = (Schema) getParentFamily().owner;
      return owner;
    }

    @NotNull
    @Override
    public BaseNamingFamily<Table> getParentFamily() {
      @SuppressWarnings("unchecked") BaseNamingFamily<Table> parentFamily = (BaseNamingFamily<Table>) super.getParentFamily();
      return parentFamily;
    }

    @Override
    public Db2ImplModel getModel() {
      // The model is reached through the parent chain, so a table must be attached to a schema
      // before this is called.
      return getParent().getModel();
    }

    private final Triggers myTriggers = new Triggers(this);

    @NotNull
    @Override
    public Triggers getTriggers() {
      return myTriggers;
    }

    private static final class Triggers extends BaseNamingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull Table owner) {
        super(owner);
        // The table's meta object must declare a trigger child kind; otherwise the assert fails,
        // and with assertions off the family keeps a null meta object.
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
     * Columns use a positioning family, unlike the other children, which matches the position
     * stored on each TableColumn.
     */
    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        return new TableColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Columns myColumns = new Columns(this);

    @NotNull
    @Override
    public Columns getColumns() {
      return myColumns;
    }

    private static final class Indices extends BaseNamingFamily<Index> {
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

    private final Indices myIndices = new Indices(this);

    @NotNull
    @Override
    public Indices getIndices() {
      return myIndices;
    }

    private static final class Keys extends BaseNamingFamily<Key> {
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

    private final Keys myKeys = new Keys(this);

    @NotNull
    @Override
    public Keys getKeys() {
      return myKeys;
    }

    private static final class ForeignKeys extends BaseNamingFamily<ForeignKey> {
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

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @NotNull
    @Override
    public ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private static final class Checks extends BaseNamingFamily<Check> {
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

    private final Checks myChecks = new Checks(this);

    @NotNull
    @Override
    public Checks getChecks() {
      return myChecks;
    }

    /**
     * Maps a child kind to the matching family. Any kind not listed returns null, which callers
     * must treat as "no such child kind".
     */
    @Nullable
    @Override
    @SuppressWarnings("duplicates")
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      return null;
    }

    private @Nullable String myComment = null;

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String v) {
      // Setting an equal value returns early, so the model is not marked as modified.
      if (eq(myComment, v)) return;
      // modifying() runs before the field changes, so the model is notified while the old value is
      // still in place.
      modifying();
      // An empty comment is stored as null, so the getter never returns "".
      myComment = StringUtil.nullize(v);
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean v) {
      // Same pattern as the comment setter: a no-op set leaves the model unmodified.
      if (mySystem == v) return;
      modifying();
      mySystem = v;
    }

    private boolean myTemporary = false;

    @Override
    public boolean isTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(boolean v) {
      if (myTemporary == v) return;
      modifying();
      myTemporary = v;
    }
  }

  /**
   * A column owned by a table. Columns have no child families of their own.
   */
  static final class TableColumn extends BaseRegularNamedElement implements Db2ModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Table getParent() {
      // The owner is cast to Table, so a column is valid only inside a table's column family.
      @SuppressWarnings("unchecked") Table owner = (Table) getParentFamily().owner;
      return owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<TableColumn> getParentFamily() {
      @SuppressWarnings("unchecked") BasePositioningNamingFamily<TableColumn> parentFamily = (BasePositioningNamingFamily<TableColumn>) super.getParentFamily();
      return parentFamily;
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A column has no child kinds, so every kind yields null.
     */
    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Defaults to 0 until a position is assigned.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short v) {
      if (myPosition == v) return;
      modifying();
      myPosition = v;
    }

    private @Nullable String myComment = null;

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String v) {
      if (eq(myComment, v)) return;
      modifying();
      myComment = StringUtil.nullize(v);
    }

    /**
     * The column starts with the no-data-type constant instead of null, so the getter and the
     * equals check in the setter never see null.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @NotNull
    @Override
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType v) {
      // equals is called on the current value, which is never null; passing null goes against the
      // NotNull contract.
      if (myDataType.equals(v)) return;
      modifying();
      myDataType = v;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() {
      return myNotNull;
    }

    @Override
    public void setNotNull(boolean v) {
      if (myNotNull == v) return;
      modifying();
      myNotNull = v;
    }

    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Nullable
    @Override
    public SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity v) {
      // Unlike the string fields, the identity value is stored as given, with no nullizing.
      if (eq(mySequenceIdentity, v)) return;
      modifying();
      mySequenceIdentity = v;
    }

    private @Nullable String myDefaultExpression = null;

    @Nullable
    @Override
    public String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String v) {
      if (eq(myDefaultExpression, v)) return;
      modifying();
      // An empty default expression is stored as null, the same as "no default".
      myDefaultExpression = StringUtil.nullize(v);
    }
  }
}
