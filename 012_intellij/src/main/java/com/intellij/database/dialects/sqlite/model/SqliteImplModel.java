/*
 * Holds an in-memory, editable tree of SQLite database objects. One model owns a root; the root
 * owns schema and collation families; schemas own table, virtual-table and view families; tables
 * and views own columns, triggers and constraint families. Every container creates its child
 * families eagerly as final fields, and each family finds its own meta object by looking up its
 * ObjectKind under the owner's meta object. Elements reach the model by walking getParent() up to
 * the Root, which holds the model reference. Each setter skips its no-change case, otherwise calls
 * modifying() before writing, and string setters store null in place of an empty string.
 */
package com.intellij.database.dialects.sqlite.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Needed for the casts from the base getParentFamily() result to a family with a concrete element
 * type; generic erasure means the compiler cannot check those casts at run time.
 */
@SuppressWarnings("unchecked")
public final class SqliteImplModel extends BaseModel implements SqliteModModel {
  /**
   * Returns one shared static meta model, so the value is ready even while this object is still
   * being constructed, which the Root constructor relies on.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return SqliteMetaModel.MODEL;
  }

  /**
   * Created in a field initializer that passes this before the model finishes constructing. That
   * works because the Root constructor reads nothing from the model except getMetaModel(), which
   * needs no instance state.
   */
  private final @NotNull SqliteImplModel.Root myRoot = new SqliteImplModel.Root(this);

  @Override
  public @NotNull SqliteRoot getRoot() {
    return myRoot;
  }

  /**
   * Top of the element tree: keeps the back reference to its model and the two families that sit
   * directly under the root, schemas and collations.
   */
  static final class Root extends BaseModel.BaseRoot implements SqliteModRoot {
    @NotNull SqliteImplModel myModel;

    /**
     * Java runs super(...) first, then the family field initializers, and only then assigns
     * myModel. So the Schemas and Collations constructors must not call getModel(); they use only
     * getMetaObject(), which reads a static value.
     */
    private Root(@NotNull SqliteImplModel model) {
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public @NotNull SqliteImplModel getModel() {
      return myModel;
    }

    /**
     * Returns the static root meta object; the families built during construction look up their
     * SCHEMA and COLLATION meta children from it.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return SqliteMetaModel.MODEL.root;
    }

    private final @NotNull Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    private final @NotNull Collations myCollations = new Collations(this);

    @Override
    public @NotNull Collations getCollations() {
      return myCollations;
    }

    /**
     * Maps a kind to the family holding that kind directly under the root. Any other kind gives
     * null; for example TABLE gives null here because tables live in a schema's family.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.COLLATION) return myCollations;
      return null;
    }

    /**
     * Family of schemas kept by name; the base family calls instantiate() whenever it needs a new
     * schema bound to this family.
     */
    private static final class Schemas extends BaseModel.@NotNull BaseNamingFamily<Schema> {
      private final @NotNull BasicMetaObject meta;

      private Schemas(@NotNull SqliteImplModel.Root owner) {
        super(owner);
        // The result is checked only by assert, which runs only when assertions are enabled; every
        // family below repeats this lookup-and-assert step with its own ObjectKind.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        return new Schema(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Same structure as Schemas but for COLLATION entries; each collation it creates resolves the
     * root as its parent.
     */
    private static final class Collations extends BaseModel.@NotNull BaseNamingFamily<Collation> {
      private final @NotNull BasicMetaObject meta;

      private Collations(@NotNull SqliteImplModel.Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLLATION);
        assert meta != null;
      }

      @Override
      protected Collation instantiate() {
        return new Collation(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Schema node: owns tables, virtual tables and views, and keeps a comment, an introspection
   * timestamp and current and visible flags.
   */
  static final class Schema extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModSchema {
    /**
     * Resolves the model by walking up to the root. Every element class below does the same
     * through its own parent chain, for example column to table to schema to root.
     */
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private Schema(@NotNull BaseModel.BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The owner of the family that created this schema is always the Root, because only Root
     * builds a Schemas family.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    /**
     * Narrows the base return type with an unchecked cast, which the class-level warning
     * suppression covers.
     */
    @Override
    public @NotNull BaseModel.BaseNamingFamily<Schema> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Schema>)super.getParentFamily();
    }

    /**
     * Like the two families after it, built once when the schema is constructed and held in a
     * final field, so callers may keep the returned reference.
     */
    private final @NotNull Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    private final @NotNull VirtualTables myVirtualTables = new VirtualTables(this);

    @Override
    public @NotNull VirtualTables getVirtualTables() {
      return myVirtualTables;
    }

    private final @NotNull Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() {
      return myViews;
    }

    /**
     * Dispatches by kind to the three child families; kinds held elsewhere, such as COLUMN, give
     * null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIRTUAL_TABLE) return myVirtualTables;
      if (kind == ObjectKind.VIEW) return myViews;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Skips the no-change case so an unchanged value never reaches modifying(); the same early
      // return guards every scalar setter in this model.
      if (SqliteImplModel.eq(myComment, comment)) return;
      // Runs before the field is written, so modifying() still sees the old value, and if it
      // throws, the field keeps that old value.
      modifying();
      // StringUtil.nullize turns an empty string into null, so the getter returns either null or a
      // non-empty string.
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (SqliteImplModel.eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      // The caller's Date object itself is stored, not a copy, and the getter returns that same
      // object.
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      // Primitive flag setters compare with ==, so repeating a call with the same value is a
      // no-op.
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }

    /**
     * Family of ordinary tables in this schema; VirtualTables and Views below are separate family
     * objects built the same way for their own kinds.
     */
    private static final class Tables extends BaseModel.@NotNull BaseNamingFamily<Table> {
      private final @NotNull BasicMetaObject meta;

      private Tables(@NotNull SqliteImplModel.Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected Table instantiate() {
        return new Table(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family for VIRTUAL_TABLE elements, reached through getVirtualTables() or
     * familyOf(VIRTUAL_TABLE).
     */
    private static final class VirtualTables extends BaseModel.@NotNull BaseNamingFamily<VirtualTable> {
      private final @NotNull BasicMetaObject meta;

      private VirtualTables(@NotNull SqliteImplModel.Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIRTUAL_TABLE);
        assert meta != null;
      }

      @Override
      protected VirtualTable instantiate() {
        return new VirtualTable(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family for VIEW elements; each view it creates builds its own trigger and column families.
     */
    private static final class Views extends BaseModel.@NotNull BaseNamingFamily<View> {
      private final @NotNull BasicMetaObject meta;

      private Views(@NotNull SqliteImplModel.Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected View instantiate() {
        return new View(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Regular table: owns six families (triggers, columns, indices, keys, foreign keys and checks)
   * and keeps a comment and system, temporary and without-rowid flags.
   */
  static final class Table extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModTable {
    @Override
    public SqliteImplModel getModel() {
      // Two hops up: table to schema, then schema to root.
      return getParent().getModel();
    }

    private Table(@NotNull BaseModel.BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The owner is the Schema whose Tables family holds this table.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<Table> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Table>)super.getParentFamily();
    }

    /**
     * All six families are created as field initializers during construction, and each looks up
     * its meta child from this table's meta object.
     */
    private final @NotNull Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    private final @NotNull Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final @NotNull Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private final @NotNull Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private final @NotNull ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private final @NotNull Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    /**
     * Covers every family the table owns; a kind such as VIEW or SCHEMA gives null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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

    private boolean myWithoutRowId = false;

    @Override
    public boolean isWithoutRowId() {
      return myWithoutRowId;
    }

    @Override
    public void setWithoutRowId(boolean withoutRowId) {
      if (myWithoutRowId == withoutRowId) return;
      modifying();
      myWithoutRowId = withoutRowId;
    }

    /**
     * Trigger family for a table. View has its own Triggers class that creates the same Trigger
     * type, which is why Trigger resolves its parent as a SqliteModLikeTable rather than a Table.
     */
    private static final class Triggers extends BaseModel.@NotNull BaseNamingFamily<Trigger> {
      private final @NotNull BasicMetaObject meta;

      private Triggers(@NotNull SqliteImplModel.Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Unlike the other table families, columns use the positioning naming family, which matches
     * the position field every TableColumn carries.
     */
    private static final class Columns extends BaseModel.@NotNull BasePositioningNamingFamily<TableColumn> {
      private final @NotNull BasicMetaObject meta;

      private Columns(@NotNull SqliteImplModel.Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        return new TableColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family for INDEX elements; each Index it creates casts the family owner back to this table.
     */
    private static final class Indices extends BaseModel.@NotNull BaseNamingFamily<Index> {
      private final @NotNull BasicMetaObject meta;

      private Indices(@NotNull SqliteImplModel.Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        return new Index(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Keys, ForeignKeys and Checks follow the same pattern, each bound to its own ObjectKind, and
     * every element they create resolves Table as its parent.
     */
    private static final class Keys extends BaseModel.@NotNull BaseNamingFamily<Key> {
      private final @NotNull BasicMetaObject meta;

      private Keys(@NotNull SqliteImplModel.Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ForeignKeys extends BaseModel.@NotNull BaseNamingFamily<ForeignKey> {
      private final @NotNull BasicMetaObject meta;

      private ForeignKeys(@NotNull SqliteImplModel.Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert meta != null;
      }

      @Override
      protected ForeignKey instantiate() {
        return new ForeignKey(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Checks extends BaseModel.@NotNull BaseNamingFamily<Check> {
      private final @NotNull BasicMetaObject meta;

      private Checks(@NotNull SqliteImplModel.Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert meta != null;
      }

      @Override
      protected Check instantiate() {
        return new Check(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Virtual table: its only child family is columns; it also keeps a comment, a module name, an
   * argument list and a temporary flag.
   */
  static final class VirtualTable extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModVirtualTable {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private VirtualTable(@NotNull BaseModel.BaseFamily<? extends VirtualTable> parentFamily) {
      super(parentFamily);
    }

    private VirtualTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<VirtualTable> getParentFamily() {
      return (BaseModel.BaseNamingFamily<VirtualTable>)super.getParentFamily();
    }

    /**
     * Refers to VirtualTable's own nested Columns class, which creates VirtualTableColumn
     * elements, not the Table.Columns class of the same simple name.
     */
    private final @NotNull VirtualTable.Columns myColumns = new Columns(this);

    @Override
    public @NotNull VirtualTable.Columns getColumns() {
      return myColumns;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      // Only COLUMN maps to a family; triggers, indices and keys are not held by a virtual table,
      // so those kinds give null.
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable String myModule = null;

    @Override
    public @Nullable String getModule() {
      return myModule;
    }

    @Override
    public void setModule(@Nullable String module) {
      if (SqliteImplModel.eq(myModule, module)) return;
      modifying();
      // Nullized like the comment, so an empty module name reads back as null.
      myModule = StringUtil.nullize(module);
    }

    /**
     * Starts as the shared empty list; after any set it holds an immutable copy, never the
     * caller's own list.
     */
    private @NotNull List<String> myArguments = Collections.emptyList();

    @Override
    public @NotNull List<String> getArguments() {
      return myArguments;
    }

    /**
     * With the field empty, setArguments(null) builds an empty x and returns without calling
     * modifying(). setArguments(["a"]) calls modifying() and stores ["a"]; a second
     * setArguments(["a"]) calls modifying() again, since only the both-empty case is skipped. A
     * later setArguments(null) clears the list.
     */
    @Override
    public void setArguments(@Nullable List<String> arguments) {
      // Guava's ImmutableList.copyOf detaches the stored list from the caller's, keeps element
      // order, and throws NullPointerException if any element is null; a null argument as a whole
      // means an empty list.
      List<String> x = arguments != null ? ImmutableList.copyOf(arguments) : Collections.<String>emptyList();
      if (x.isEmpty() && myArguments.isEmpty()) return;
      modifying();
      myArguments = x;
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

    /**
     * Positioning family of VirtualTableColumn elements; its COLUMN meta lookup starts from the
     * virtual table's meta object.
     */
    private static final class Columns extends BaseModel.@NotNull BasePositioningNamingFamily<VirtualTableColumn> {
      private final @NotNull BasicMetaObject meta;

      private Columns(@NotNull SqliteImplModel.VirtualTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected VirtualTableColumn instantiate() {
        return new VirtualTableColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Column of a virtual table: position, comment, data type and not-null flag, with no child
   * families.
   */
  static final class VirtualTableColumn extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModVirtualTableColumn {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private VirtualTableColumn(@NotNull BaseModel.BaseFamily<? extends VirtualTableColumn> parentFamily) {
      super(parentFamily);
    }

    private VirtualTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The owner is always the VirtualTable, because only VirtualTable.Columns instantiates this
     * class.
     */
    @Override
    public @NotNull VirtualTable getParent() {
      return (VirtualTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<VirtualTableColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<VirtualTableColumn>)super.getParentFamily();
    }

    /**
     * A column holds no child families, so every kind gives null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      return null;
    }

    /**
     * A short, so it ranges from -32768 to 32767; it starts at 0, and setPosition stores any short
     * it is given.
     */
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

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at the shared NO_DATA_TYPE constant rather than null, so reading the type needs no
     * null check.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Compared with equals rather than ==, so a distinct but equal DataType instance counts as
      // no change.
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
   * Ordinary table column: the same fields as a virtual-table column plus collation, sequence
   * identity, default expression and an on-null-conflict algorithm.
   */
  static final class TableColumn extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModTableColumn {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private TableColumn(@NotNull BaseModel.BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      // The owner is the Table whose Columns family created this column.
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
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

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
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

    /**
     * The collation is kept as a name string, not as a reference to a Collation element in the
     * root's family.
     */
    private @Nullable String myCollation = null;

    @Override
    public @Nullable String getCollation() {
      return myCollation;
    }

    @Override
    public void setCollation(@Nullable String collation) {
      if (SqliteImplModel.eq(myCollation, collation)) return;
      modifying();
      myCollation = StringUtil.nullize(collation);
    }

    /**
     * Compared with eq and stored as given; it has no nullize step since it is not a string.
     */
    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (SqliteImplModel.eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (SqliteImplModel.eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // An empty default expression is stored as null, so it reads back the same as having none.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    private @Nullable SqliteOnConflictAlgorithm myOnNullConflict = null;

    @Override
    public @Nullable SqliteOnConflictAlgorithm getOnNullConflict() {
      return myOnNullConflict;
    }

    @Override
    public void setOnNullConflict(@Nullable SqliteOnConflictAlgorithm onNullConflict) {
      if (SqliteImplModel.eq(myOnNullConflict, onNullConflict)) return;
      modifying();
      myOnNullConflict = onNullConflict;
    }
  }

  /**
   * View: owns triggers and columns, and keeps a comment, a system flag, a source text length and
   * an invalid flag.
   */
  static final class View extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModView {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private View(@NotNull BaseModel.BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<View> getParentFamily() {
      return (BaseModel.BaseNamingFamily<View>)super.getParentFamily();
    }

    /**
     * View.Triggers, not Table.Triggers: a separate family class whose instantiate() builds the
     * same Trigger type.
     */
    private final @NotNull View.Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull View.Triggers getTriggers() {
      return myTriggers;
    }

    private final @NotNull View.Columns myColumns = new Columns(this);

    @Override
    public @NotNull View.Columns getColumns() {
      return myColumns;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      // Triggers and columns are the only kinds a view holds; INDEX or KEY give null.
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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

    /**
     * A plain int starting at 0; the setter stores any value it is given.
     */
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

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    private static final class Triggers extends BaseModel.@NotNull BaseNamingFamily<Trigger> {
      private final @NotNull BasicMetaObject meta;

      private Triggers(@NotNull SqliteImplModel.View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Columns extends BaseModel.@NotNull BasePositioningNamingFamily<ViewColumn> {
      private final @NotNull BasicMetaObject meta;

      private Columns(@NotNull SqliteImplModel.View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ViewColumn instantiate() {
        return new ViewColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Column of a view: the same fields as a virtual-table column, but its parent resolves to the
   * owning View.
   */
  static final class ViewColumn extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModViewColumn {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private ViewColumn(@NotNull BaseModel.BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull View getParent() {
      return (View)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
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

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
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

  /**
   * Index on a table: ordered column names, a set of reverse column names, per-column collation
   * names, a unique flag and an optional condition.
   */
  static final class Index extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModIndex {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private Index(@NotNull BaseModel.BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<Index> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Index>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Defaults to an empty list; setColNames replaces it as a whole and never edits it in place.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Passing null or an empty list clears the names: with ["id"] stored, setColNames(null) builds
     * an empty x, the both-empty test fails, modifying() runs and the empty list is stored.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * Held as a set, unlike the column-name list, so it holds each name at most once.
     */
    private @NotNull Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // ImmutableSet.copyOf keeps the input's iteration order and rejects null elements; as with
      // the lists, only the both-empty case skips modifying().
      Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.<String>emptySet();
      if (x.isEmpty() && myReverseColNames.isEmpty()) return;
      modifying();
      myReverseColNames = x;
    }

    /**
     * A separate list from myColNames, replaced by the same copy-and-compare steps.
     */
    private @NotNull List<String> myColumnCollations = Collections.emptyList();

    @Override
    public @NotNull List<String> getColumnCollations() {
      return myColumnCollations;
    }

    @Override
    public void setColumnCollations(@Nullable List<String> columnCollations) {
      List<String> x = columnCollations != null ? ImmutableList.copyOf(columnCollations) : Collections.<String>emptyList();
      if (x.isEmpty() && myColumnCollations.isEmpty()) return;
      modifying();
      myColumnCollations = x;
    }

    private boolean myUnique = false;

    @Override
    public boolean isUnique() {
      return myUnique;
    }

    @Override
    public void setUnique(boolean unique) {
      // Flag compared with ==; the unique flag is independent of every other index field.
      if (myUnique == unique) return;
      modifying();
      myUnique = unique;
    }

    private @Nullable String myCondition = null;

    @Override
    public @Nullable String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      if (SqliteImplModel.eq(myCondition, condition)) return;
      modifying();
      myCondition = StringUtil.nullize(condition);
    }
  }

  /**
   * Key on a table: column names, an optional conflict algorithm, a primary flag and the name of
   * an underlying index.
   */
  static final class Key extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModKey {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private Key(@NotNull BaseModel.BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<Key> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Key>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * Compared with eq and stored as given; null is allowed and is the initial value.
     */
    private @Nullable SqliteOnConflictAlgorithm myOnConflict = null;

    @Override
    public @Nullable SqliteOnConflictAlgorithm getOnConflict() {
      return myOnConflict;
    }

    @Override
    public void setOnConflict(@Nullable SqliteOnConflictAlgorithm onConflict) {
      if (SqliteImplModel.eq(myOnConflict, onConflict)) return;
      modifying();
      myOnConflict = onConflict;
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }

    /**
     * The underlying index is kept as a plain name string, not as an Index element.
     */
    private @Nullable String myUnderlyingIndexName = null;

    @Override
    public @Nullable String getUnderlyingIndexName() {
      return myUnderlyingIndexName;
    }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (SqliteImplModel.eq(myUnderlyingIndexName, underlyingIndexName)) return;
      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }
  }

  /**
   * Foreign key: local column names plus the referenced schema, table, key and column names,
   * delete and update rules, and two deferral flags.
   */
  static final class ForeignKey extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModForeignKey {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private ForeignKey(@NotNull BaseModel.BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<ForeignKey> getParentFamily() {
      return (BaseModel.BaseNamingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * Referenced names are kept as text only; the setters here do not resolve them to Schema,
     * Table or Key elements.
     */
    private @Nullable String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (SqliteImplModel.eq(myRefSchemaName, refSchemaName)) return;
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
      if (SqliteImplModel.eq(myRefTableName, refTableName)) return;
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
      if (SqliteImplModel.eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    /**
     * Referenced column list, copied and compared exactly like the local myColNames.
     */
    private @NotNull List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    /**
     * Both cascade rules start at CascadeRule.no_action and are compared with equals, so neither
     * starts out null.
     */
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

    private @NotNull CascadeRule myOnUpdate = CascadeRule.no_action;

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

    /**
     * The two deferral flags are independent fields; setting one does not change the other.
     */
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
  }

  /**
   * Check constraint on a table: column names, an optional conflict algorithm and a predicate
   * string.
   */
  static final class Check extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModCheck {
    @Override
    public SqliteImplModel getModel() {
      return getParent().getModel();
    }

    private Check(@NotNull BaseModel.BaseFamily<? extends Check> parentFamily) {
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
    public @NotNull BaseModel.BaseNamingFamily<Check> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Check>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    private @Nullable SqliteOnConflictAlgorithm myOnConflict = null;

    @Override
    public @Nullable SqliteOnConflictAlgorithm getOnConflict() {
      return myOnConflict;
    }

    @Override
    public void setOnConflict(@Nullable SqliteOnConflictAlgorithm onConflict) {
      if (SqliteImplModel.eq(myOnConflict, onConflict)) return;
      modifying();
      myOnConflict = onConflict;
    }

    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (SqliteImplModel.eq(myPredicate, predicate)) return;
      modifying();
      // An empty predicate is stored as null.
      myPredicate = StringUtil.nullize(predicate);
    }
  }

  /**
   * Trigger element shared by tables and views; its family may be Table.Triggers or View.Triggers,
   * so parent and model are resolved through interfaces.
   */
  static final class Trigger extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModTrigger {
    /**
     * Casts the family's owner to SqliteModLikeTable, the one type used here to cover both kinds
     * of owner.
     */
    @Override
    public @NotNull SqliteModLikeTable getParent() {
      return (SqliteModLikeTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<Trigger> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Trigger>)super.getParentFamily();
    }

    /**
     * Goes through BasicModElement to reach getModel(), then casts the result back to
     * SqliteImplModel to match this override's return type.
     */
    @Override
    public SqliteImplModel getModel() {
      // the owner is either a table or a view
      return (SqliteImplModel)((BasicModElement)getParent()).getModel();
    }

    private Trigger(@NotNull BaseModel.BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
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

    /**
     * Nullable, stored as given and compared with eq; null is the initial value.
     */
    private @Nullable TrigTurn myTurn = null;

    @Override
    public @Nullable TrigTurn getTurn() {
      return myTurn;
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (SqliteImplModel.eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }

    /**
     * Starts as the shared empty set; setEvents replaces it with an immutable copy.
     */
    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // setEvents(null) while the set is empty is a no-op; setEvents of a one-event set calls
      // modifying() and stores an immutable copy, and repeating the same call calls modifying()
      // again.
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.<TrigEvent>emptySet();
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }

    private @Nullable String myCondition = null;

    @Override
    public @Nullable String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      if (SqliteImplModel.eq(myCondition, condition)) return;
      modifying();
      myCondition = StringUtil.nullize(condition);
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }
  }

  /**
   * Collation element owned directly by the root, not by a schema.
   */
  static final class Collation extends BaseModel.@NotNull BaseRegularNamedElement implements SqliteModCollation {
    @Override
    public SqliteImplModel getModel() {
      // One hop up: the parent is the Root, which returns its model.
      return getParent().getModel();
    }

    private Collation(@NotNull BaseModel.BaseFamily<? extends Collation> parentFamily) {
      super(parentFamily);
    }

    private Collation(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The owner is always the Root, because only Root creates a Collations family.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<Collation> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Collation>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(final @NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * The comment is the only property a collation keeps; it follows the same skip, modifying()
     * and nullize steps as the other elements.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (SqliteImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }
  }
}
