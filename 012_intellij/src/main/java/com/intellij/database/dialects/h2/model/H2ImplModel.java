/*
 * Holds an editable, in-memory tree of H2 database objects. A root owns databases, databases own
 * schemas, and schemas own sequences, tables, views and routines; tables own columns, indices,
 * keys, foreign keys, checks and triggers, views own columns, and routines own arguments. Each
 * parent builds one family object per child kind in its field initializers, and familyOf maps an
 * ObjectKind to that family or returns null. Every element finds the model by walking getParent up
 * to Root, which stores the H2ImplModel. Property setters share one pattern: return early on an
 * unchanged value, call modifying(), then store the value, with strings passed through
 * StringUtil.nullize and collections frozen into immutable copies. Each Database also keeps an
 * id-to-element map that views and indices update when their object id changes.
 */
package com.intellij.database.dialects.h2.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.openapi.util.text.StringUtil;

import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the metamodel for H2 dialect
 */
@SuppressWarnings("UnusedDeclaration")
public final class H2ImplModel extends BaseModel implements H2ModModel {
  /**
   * Returns the shared static H2MetaModel.MODEL, so every instance uses one meta model. Root's
   * constructor reads its dbms field, and every family resolves its own meta object from the tree
   * under MODEL.root.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return H2MetaModel.MODEL;
  }

  /**
   * Built in a field initializer with a partly constructed this. It works because Root's
   * constructor only calls getMetaModel(), which returns a static value and reads no instance
   * state.
   */
  private final Root myRoot = new Root(this);

  /**
   * Returns the one root created with the model; the field is final, so the root is never
   * replaced.
   */
  @Override
  public @NotNull H2Root getRoot() {
    return myRoot;
  }

  /**
   * Top of the element tree, with no parent element. Its single child family holds databases, and
   * its myModel field is the end point of every element's getModel() chain.
   */
  static final class Root extends BaseRoot implements H2ModRoot {
    /**
     * Java runs the myDatabases field initializer after super returns but before myModel is
     * assigned, so getModel() still returns null while Databases is being built. The Databases
     * constructor reads only the static root meta object, which is why this order works.
     */
    private Root(@NotNull H2ImplModel model) {
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    /**
     * Back-reference to the owning model, set once in the constructor. Database.getModel() returns
     * it, and every deeper element reaches it through its parent chain.
     */
    H2ImplModel myModel;

    @Override
    public H2ImplModel getModel() {
      return myModel;
    }

    /**
     * Returns the static root meta object rather than anything stored per instance. This keeps it
     * usable while the constructor is still running field initializers.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return H2MetaModel.MODEL.root;
    }

    private final Databases myDatabases = new Databases(this);

    @Override
    public @NotNull Databases getDatabases() {
      return myDatabases;
    }

    /**
     * Only DATABASE is handled here. Asking the root for SCHEMA or TABLE returns null, because
     * those families live one or more levels down, under each Database or Schema.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATABASE) {        return myDatabases;
      }
      return null;
    }

    /**
     * Family of databases under the root. The matching meta object is looked up once, at
     * construction, as the DATABASE child of the root meta object.
     */
    private static final class Databases extends BaseNamingFamily<Database> {
      private final BasicMetaObject meta;

      private Databases(@NotNull Root owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        // The assert runs only when assertions are enabled; with them off, a missing DATABASE meta
        // child leaves meta null and getMetaObject() returns null.
        assert this.meta != null;
      }

      /**
       * Creates a Database whose parent family is this family. Database.getParent() later casts
       * this family's owner back to Root, which holds because the owner passed in is always a
       * Root.
       */
      @Override
      protected Database instantiate() {
        return new Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Database node: holds the schema family, a comment, the current and visible flags, and a
   * registry that maps object ids to the identified views and indices below it.
   */
  static final class Database extends BaseRegularNamedElement implements H2ModDatabase {
    /**
     * Attaches the new database to a parent family. getParent() and getModel() depend on that
     * family to walk up to the root.
     */
    private Database(@NotNull BaseFamily<? extends Database> parentFamily) {
      super(parentFamily);
    }

    /**
     * Builds a database from a meta object alone, so no parent family is supplied through this
     * constructor.
     */
    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the family owner to Root. This holds because Databases can only be constructed with a
     * Root owner.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    /**
     * Narrows the inherited return type with an unchecked cast. The cast matches because every
     * Database is created by a Databases family, which is a BaseNamingFamily<Database>.
     */
    @Override
    public @NotNull BaseNamingFamily<Database> getParentFamily() {
      return (BaseNamingFamily<Database>)super.getParentFamily();
    }

    /**
     * Delegates to the parent Root, which returns its stored model reference.
     */
    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Created during field initialization, before the constructor body runs; Schemas then asks
     * this Database for its meta object.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    /**
     * Only SCHEMA is handled; every other kind, including TABLE, returns null because tables
     * belong to schemas.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) {        return mySchemas;
      }
      return null;
    }

    /**
     * Family of schemas inside one database. Its meta object is the SCHEMA child of the database
     * meta object and is resolved once, at construction.
     */
    private static final class Schemas extends BaseNamingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Database owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert this.meta != null;
      }

      @Override
      protected Schema instantiate() {
        return new Schema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Null means there is no comment; the setter stores nullize(comment), so an empty input string
     * is kept as null.
     */
    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    /**
     * When eq reports the value unchanged, the method returns before modifying(), so a repeated
     * call with the same text causes no modification notice. Otherwise modifying() runs before the
     * field is overwritten.
     */
    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Defaults to false; the setter only calls modifying() when the flag actually flips, for
     * example false to true.
     */
    private boolean myCurrent = false;

    @Override public boolean isCurrent() {
      return myCurrent;
    }

    @Override public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    /**
     * Defaults to false and follows the same unchanged-value check as the current flag.
     */
    private boolean myVisible = false;

    @Override public boolean isVisible() {
      return myVisible;
    }

    @Override public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }

    // Long.MIN_VALUE marks an element without an object id
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      // Ids equal to Long.MIN_VALUE are never stored. A second registration under the same id
      // replaces the earlier element, because the map keeps one value per key.
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }
    /**
     * Removing an id that is not present, or Long.MIN_VALUE, leaves the map unchanged.
     */
    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.remove(objectId);
      }
    }

    /**
     * Returns null for any id with no registered element, including Long.MIN_VALUE, which register
     * never stores.
     */
    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      return myIdentifiedElements.get(objectId);
    }

    /**
     * Trove map keyed by primitive long, so ids are not boxed. Views and indices reach it through
     * parent(Database.class), so every identified element in any schema or table of this database
     * shares this one map.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();
  }

  /**
   * Schema node: holds the families for sequences, tables, views and routines, plus a comment, an
   * introspection timestamp and the current and visible flags.
   */
  static final class Schema extends BaseRegularNamedElement implements H2ModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the family owner to Database, which is the owner that Schemas is always constructed
     * with.
     */
    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    /**
     * Resolves the model through Database and then Root; there is no cached copy at this level.
     */
    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * The four family fields are initialized in declaration order during construction. Each one
     * reads this schema's meta object to find its own child meta object.
     */
    private final Sequences mySequences = new Sequences(this);

    @Override
    public @NotNull Sequences getSequences() {
      return mySequences;
    }

    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    private final Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() {
      return myViews;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    /**
     * Dispatches on four kinds. Any other kind returns null; for example, COLUMN returns null
     * because columns belong to tables and views, not to schemas.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SEQUENCE) {        return mySequences;
      }
      else if (kind == ObjectKind.TABLE) {        return myTables;
      }
      else if (kind == ObjectKind.VIEW) {        return myViews;
      }
      else if (kind == ObjectKind.ROUTINE) {        return myRoutines;
      }
      return null;
    }

    /**
     * Family of sequences, resolved against the SEQUENCE child of the schema meta object.
     */
    private static final class Sequences extends BaseNamingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert this.meta != null;
      }

      @Override
      protected Sequence instantiate() {
        return new Sequence(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of tables, resolved against the TABLE child of the schema meta object.
     */
    private static final class Tables extends BaseNamingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert this.meta != null;
      }

      @Override
      protected Table instantiate() {
        return new Table(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Uses BaseNamingIdentifyingFamily, unlike the other schema families; its View elements carry
     * an object id that they register with the database.
     */
    private static final class Views extends BaseNamingIdentifyingFamily<View> {
      private final BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert this.meta != null;
      }

      @Override
      protected View instantiate() {
        return new View(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of routines, resolved against the ROUTINE child of the schema meta object. Each
     * routine holds its own argument family.
     */
    private static final class Routines extends BaseNamingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert this.meta != null;
      }

      @Override
      protected Routine instantiate() {
        return new Routine(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Null until set. The Date passed to the setter is stored as the same object, with no copy
     * made here.
     */
    private Date myIntrospectionTimestamp = null;

    @Override public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    /**
     * Compares with eq and skips modifying() on an equal date. Because the reference itself is
     * kept, later changes the caller makes to that Date object show up in the model without
     * modifying() being called.
     */
    @Override public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private boolean myCurrent = false;

    @Override public boolean isCurrent() {
      return myCurrent;
    }

    @Override public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override public boolean isVisible() {
      return myVisible;
    }

    @Override public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }
  }

  /**
   * Leaf element under a schema. It has no child families, so familyOf always returns null.
   */
  static final class Sequence extends BaseRegularNamedElement implements H2ModSequence {
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) {
      super(parentFamily);
    }

    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Sequence> getParentFamily() {
      return (BaseNamingFamily<Sequence>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Null means no identity is recorded; the setter stores the given object without any
     * normalization.
     */
    private SequenceIdentity myIdentity = null;

    @Override public @Nullable SequenceIdentity getIdentity() {
      return myIdentity;
    }

    @Override public void setIdentity(@Nullable SequenceIdentity identity) {
      if (eq(myIdentity, identity)) return;
      modifying();
      myIdentity = identity;
    }
  }

  /**
   * Table node with six child families: columns, indices, keys, foreign keys, checks and triggers.
   * It also has a comment and the system and temporary flags.
   */
  static final class Table extends BaseRegularNamedElement implements H2ModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the family owner to Schema, which is the owner that Tables is always constructed with.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Six families are created in declaration order while the table is constructed. Each one looks
     * up its meta object under this table's meta object.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private final Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Maps each of the six child kinds to its family. Any other kind, such as ARGUMENT, returns
     * null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {        return myColumns;
      }
      else if (kind == ObjectKind.INDEX) {        return myIndices;
      }
      else if (kind == ObjectKind.KEY) {        return myKeys;
      }
      else if (kind == ObjectKind.FOREIGN_KEY) {        return myForeignKeys;
      }
      else if (kind == ObjectKind.CHECK) {        return myChecks;
      }
      else if (kind == ObjectKind.TRIGGER) {        return myTriggers;
      }
      return null;
    }

    /**
     * Positioning family, so columns are kept with a position as well as a name, unlike the plain
     * naming families for keys or checks.
     */
    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert this.meta != null;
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

    /**
     * Identifying family. Its Index elements register their object ids in the enclosing database's
     * registry.
     */
    private static final class Indices extends BaseNamingIdentifyingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull Table owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert this.meta != null;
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
     * Family of keys, resolved against the KEY child of the table meta object.
     */
    private static final class Keys extends BaseNamingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull Table owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert this.meta != null;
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

    /**
     * Family of foreign keys. Targets are held as names on each ForeignKey, not as element
     * references.
     */
    private static final class ForeignKeys extends BaseNamingFamily<ForeignKey> {
      private final BasicMetaObject meta;

      private ForeignKeys(@NotNull Table owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert this.meta != null;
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

    /**
     * Family of checks, resolved against the CHECK child of the table meta object.
     */
    private static final class Checks extends BaseNamingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull Table owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert this.meta != null;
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

    /**
     * Family of triggers, resolved against the TRIGGER child of the table meta object.
     */
    private static final class Triggers extends BaseNamingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull Table owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert this.meta != null;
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

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Defaults to false; the setter calls modifying() only when the value flips.
     */
    private boolean mySystem = false;

    @Override public boolean isSystem() {
      return mySystem;
    }

    @Override public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    /**
     * Defaults to false and follows the same flip-only change check as the system flag.
     */
    private boolean myTemporary = false;

    @Override public boolean isTemporary() {
      return myTemporary;
    }

    @Override public void setTemporary(boolean temporary) {
      if (myTemporary == temporary) return;
      modifying();
      myTemporary = temporary;
    }
  }

  /**
   * Leaf column of a table. It holds a position, a comment, a data type, the not-null flag, a
   * sequence identity and a default expression.
   */
  static final class TableColumn extends BaseRegularNamedElement implements H2ModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the family owner to Table; view columns use a separate ViewColumn class, so this cast
     * only ever sees tables.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Stored as a short, so positions above 32767 cannot be represented. Only this field changes
     * in the setter.
     */
    private short myPosition = 0;

    @Override public short getPosition() {
      return myPosition;
    }

    @Override public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as NO_DATA_TYPE rather than null. The setter calls myDataType.equals, so it relies on
     * this field holding an object.
     */
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override public @NotNull DataType getDataType() {
      return myDataType;
    }

    /**
     * An equal type returns early with no modification notice; a different type calls modifying()
     * and then replaces the stored type.
     */
    @Override public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override public boolean isNotNull() {
      return myNotNull;
    }

    @Override public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    /**
     * Null means the column has no sequence identity. The value is compared with eq and stored as
     * given.
     */
    private SequenceIdentity mySequenceIdentity = null;

    @Override public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    /**
     * Stored through nullize, so empty text is kept as null, the same as no default.
     */
    private String myDefaultExpression = null;

    @Override public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * View node: holds a column family, a comment, the system flag, a source text length and an
   * object id that is tracked in the database registry.
   */
  static final class View extends BaseRegularNamedElement implements H2ModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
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
    public @NotNull BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Created during construction. Its Columns class looks up the COLUMN meta child under the view
     * meta object, separately from Table.Columns.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * Only COLUMN is handled; every other kind returns null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {        return myColumns;
      }
      return null;
    }

    /**
     * Positioning family holding ViewColumn elements, not TableColumn elements.
     */
    private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert this.meta != null;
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

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySystem = false;

    @Override public boolean isSystem() {
      return mySystem;
    }

    @Override public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    /**
     * Defaults to 0, and only a different int value triggers modifying().
     */
    private int mySourceTextLength = 0;

    @Override public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    /**
     * Long.MIN_VALUE means the view has no id, so a new view is absent from the database registry
     * until setObjectId gives it a real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Finds the enclosing Database and moves the registry entry: it deregisters the old id,
     * assigns the field, then registers the new id. Example: changing from 5 to 7 removes key 5
     * and maps key 7 to this view. Setting Long.MIN_VALUE only removes the old entry.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      // This must run before the field is overwritten; otherwise the old key would be lost and
      // would keep pointing at this view.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Leaf column of a view. Unlike TableColumn, it has no sequence identity and no default
   * expression.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements H2ModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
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
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Short position, default 0. The setter changes only this field and gives no notice when the
     * value is equal.
     */
    private short myPosition = 0;

    @Override public short getPosition() {
      return myPosition;
    }

    @Override public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as NO_DATA_TYPE so the equals check in the setter always has a receiver.
     */
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override public boolean isNotNull() {
      return myNotNull;
    }

    @Override public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }
  }

  /**
   * Index element under a table. It holds ordered column names, a set of reverse column names, the
   * unique flag and a registered object id.
   */
  static final class Index extends BaseRegularNamedElement implements H2ModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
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
    public @NotNull BaseNamingIdentifyingFamily<Index> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Index>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as a shared empty list. After any setter call that goes through, it holds an
     * immutable copy, so callers cannot change it through the getter.
     */
    private List<String> myColNames = Collections.emptyList();

    @Override public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Null becomes an empty list, and any other input is copied with ImmutableList.copyOf, which
     * throws on null elements. Only the empty-to-empty case returns early: setColNames(null) on an
     * empty index does nothing, but setting ["A"] twice calls modifying() both times.
     */
    @Override public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * A set, so it has no order and no duplicates; it is empty by default.
     */
    private Set<String> myReverseColNames = Collections.emptySet();

    @Override public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    /**
     * Null becomes an empty set, and any other input becomes an immutable copy. As with the column
     * names, only empty-to-empty skips modifying().
     */
    @Override public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.<String>emptySet();
      if (x.isEmpty() && myReverseColNames.isEmpty()) return;
      modifying();
      myReverseColNames = x;
    }

    /**
     * Defaults to false; the setter calls modifying() only on an actual change.
     */
    private boolean myUnique = false;

    @Override public boolean isUnique() {
      return myUnique;
    }

    @Override public void setUnique(boolean unique) {
      if (myUnique == unique) return;
      modifying();
      myUnique = unique;
    }

    /**
     * Long.MIN_VALUE marks an index that is not in the database registry.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Same registry move as View.setObjectId: it deregisters the old id, stores the new one, and
     * then registers it under the enclosing Database found with parent(Database.class).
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

  /**
   * Key element under a table. It holds column names, the primary flag and the name of an
   * underlying index.
   */
  static final class Key extends BaseRegularNamedElement implements H2ModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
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
    public @NotNull BaseNamingFamily<Key> getParentFamily() {
      return (BaseNamingFamily<Key>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private List<String> myColNames = Collections.emptyList();

    @Override public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Null becomes an empty list; non-empty input is frozen into an immutable copy, and only
     * empty-to-empty returns without modifying().
     */
    @Override public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * Defaults to false; the setter calls modifying() only when the value flips.
     */
    private boolean myPrimary = false;

    @Override public boolean isPrimary() {
      return myPrimary;
    }

    @Override public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }

    /**
     * Holds only an index name, nullized on set. Nothing here checks that an Index with this name
     * exists in the table.
     */
    private String myUnderlyingIndexName = null;

    @Override public @Nullable String getUnderlyingIndexName() {
      return myUnderlyingIndexName;
    }

    @Override public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(myUnderlyingIndexName, underlyingIndexName)) return;
      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }
  }

  /**
   * Foreign key element under a table. The referenced schema, table, key and columns are all held
   * as names, and the delete and update rules default to no_action.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements H2ModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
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
    public @NotNull BaseNamingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private List<String> myColNames = Collections.emptyList();

    @Override public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Null becomes an empty list, and other input becomes an immutable copy; equal non-empty lists
     * still call modifying().
     */
    @Override public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * The referenced schema name, nullized on set; null means no schema name is recorded.
     */
    private String myRefSchemaName = null;

    @Override public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    /**
     * The referenced table name, stored as nullized text with no link to a Table element.
     */
    private String myRefTableName = null;

    @Override public @Nullable String getRefTableName() {
      return myRefTableName;
    }

    @Override public void setRefTableName(@Nullable String refTableName) {
      if (eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    /**
     * The referenced key name, nullized on set, with no link to a Key element.
     */
    private String myRefKeyName = null;

    @Override public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }

    @Override public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    /**
     * Kept separately from myColNames. The setter does not compare the two lists, so nothing here
     * forces them to have the same length.
     */
    private List<String> myRefColNames = Collections.emptyList();

    @Override public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    @Override public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    /**
     * Defaults to no_action. The setter compares with equals on the stored rule, which is never
     * null at construction.
     */
    private CascadeRule myOnDelete = CascadeRule.no_action;

    @Override public @NotNull CascadeRule getOnDelete() {
      return myOnDelete;
    }

    @Override public void setOnDelete(@NotNull CascadeRule onDelete) {
      if (myOnDelete.equals(onDelete)) return;
      modifying();
      myOnDelete = onDelete;
    }

    /**
     * Defaults to no_action and uses the same equals-based change check as myOnDelete.
     */
    private CascadeRule myOnUpdate = CascadeRule.no_action;

    @Override public @NotNull CascadeRule getOnUpdate() {
      return myOnUpdate;
    }

    @Override public void setOnUpdate(@NotNull CascadeRule onUpdate) {
      if (myOnUpdate.equals(onUpdate)) return;
      modifying();
      myOnUpdate = onUpdate;
    }
  }

  /**
   * Check element under a table. It holds the constrained column names and a predicate text.
   */
  static final class Check extends BaseRegularNamedElement implements H2ModCheck {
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
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private List<String> myColNames = Collections.emptyList();

    @Override public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Null becomes an empty list, and other input is copied immutably; only empty-to-empty skips
     * the modification notice.
     */
    @Override public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * The predicate is kept as text, nullized on set, so an empty predicate is stored as null.
     */
    private String myPredicate = null;

    @Override public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }
  }

  /**
   * Routine element under a schema. It holds a positioned argument family, a comment, a source
   * text length and a routine kind.
   */
  static final class Routine extends BaseRegularNamedElement implements H2ModRoutine {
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
    public @NotNull BaseNamingFamily<Routine> getParentFamily() {
      return (BaseNamingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * Only ARGUMENT is handled; every other kind returns null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) {        return myArguments;
      }
      return null;
    }

    /**
     * Positioning family, so arguments keep a position as well as a name, like columns.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert this.meta != null;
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

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Defaults to 0, and only a different int value calls modifying().
     */
    private int mySourceTextLength = 0;

    @Override public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    /**
     * Starts as DasRoutine.Kind.NONE rather than null, so the equals call in the setter always has
     * a receiver.
     */
    private DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override public @NotNull DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }
  }

  /**
   * Argument element under a routine. It holds a position, a comment, a direction, a data type and
   * a default expression.
   */
  static final class Argument extends BaseRegularNamedElement implements H2ModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the family owner to Routine, which is the owner that Arguments is always constructed
     * with.
     */
    @Override
    public @NotNull Routine getParent() {
      return (Routine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Short position, default 0; only the field changes when it is set.
     */
    private short myPosition = 0;

    @Override public short getPosition() {
      return myPosition;
    }

    @Override public void setPosition(short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Defaults to IN; the setter compares with equals and returns early on the same direction.
     */
    private DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
    }

    /**
     * Starts as NO_DATA_TYPE, like the column data types, so the equals check always has a
     * receiver.
     */
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    /**
     * Stored through nullize, so an empty default expression is kept as null.
     */
    private String myDefaultExpression = null;

    @Override public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * Trigger element under a table. It holds a comment, a source text length, a turn and a set of
   * events.
   */
  static final class Trigger extends BaseRegularNamedElement implements H2ModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Trigger> getParentFamily() {
      return (BaseNamingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public H2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private String myComment = null;

    @Override public @Nullable String getComment() {
      return myComment;
    }

    @Override public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private int mySourceTextLength = 0;

    @Override public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    /**
     * Null means no turn is recorded; the setter compares with eq and stores the value as given.
     */
    private TrigTurn myTurn = null;

    @Override public @Nullable TrigTurn getTurn() {
      return myTurn;
    }

    @Override public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }

    /**
     * Empty by default; after a setter call that goes through, it holds an immutable copy of the
     * events.
     */
    private Set<TrigEvent> myEvents = Collections.emptySet();

    @Override public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    /**
     * Null becomes an empty set, and other input becomes an immutable copy. Only empty-to-empty
     * returns early, so setting the same non-empty events again still calls modifying().
     */
    @Override public void setEvents(@Nullable Set<TrigEvent> events) {
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.<TrigEvent>emptySet();
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }
  }
}
