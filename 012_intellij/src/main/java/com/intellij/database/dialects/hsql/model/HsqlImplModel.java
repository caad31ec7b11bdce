/*
 * Holds an editable in-memory tree of HSQL database objects. A root owns databases, databases own
 * schemas, and schemas own sequences, tables, views, routines, synonyms and alias types; tables,
 * views and routines own further child families. Each child collection is a family object that
 * finds its metadata by object kind and creates its elements. An element reaches its parent by
 * casting the owner of the family that created it, and reaches the model by walking that chain up
 * to the root. Views, indexes and alias types also register their object ids in a lookup map kept
 * on their database.
 */
package com.intellij.database.dialects.hsql.model;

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
 * Model object that reports the shared HSQL meta model and owns exactly one root, created together
 * with the model and returned by getRoot for its whole lifetime.
 */
public final class HsqlImplModel extends BaseModel implements HsqlModModel {
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    // Returns a static instance, so every HsqlImplModel reports the same metadata tree, and the
    // call needs no instance state of this model.
    return HsqlMetaModel.MODEL;
  }

  /**
   * Built in a field initializer that passes this, so Root's constructor runs before the model has
   * finished constructing; that works because Root only calls getMetaModel(), which reads a
   * static.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull HsqlRoot getRoot() {
    return myRoot;
  }

  /**
   * Top of the element tree: holds the back reference to its model and one family of databases,
   * and is the owner that Database.getParent() casts to.
   */
  static final class Root extends BaseRoot implements HsqlModRoot {
    private Root(@NotNull HsqlImplModel model) {
      // The base root is given the dbms value read from the shared meta model, not anything stored
      // on this model instance.
      super(model.getMetaModel().dbms);
      // Field initializers such as myDatabases have already run by the time this assignment
      // happens; the Databases constructor only reads the static root metadata, so it does not
      // depend on myModel being set yet.
      myModel = model;
    }

    /**
     * Back reference returned by getModel(); every element's getModel() chain ends by reading this
     * field.
     */
    HsqlImplModel myModel;

    @Override
    public HsqlImplModel getModel() { return myModel; }

    /**
     * Returns the root entry of the static meta model, which the Databases constructor searches
     * for its DATABASE child.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() { return HsqlMetaModel.MODEL.root; }

    /**
     * One databases family per root, created with this root as owner and never replaced.
     */
    private final Databases myDatabases = new Databases(this);

    @Override
    public @NotNull Databases getDatabases() { return myDatabases; }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) {
      // Only DATABASE resolves to a family at this level; any other kind, including kinds that
      // live deeper in the tree such as TABLE, yields null and is not searched for below.
      if (kind == ObjectKind.DATABASE) return myDatabases;
      return null;
    }

    /**
     * Family of the databases under a root; its metadata is the DATABASE child of the root
     * metadata, looked up once when the family is built.
     */
    private static final class Databases extends BaseNamingFamily<Database> {
      private Databases(@NotNull Root owner) {
        super(owner);
        // findChild can return null; the assert below checks that only when assertions are
        // enabled, so with them off a missing child leaves meta null and getMetaObject() returns
        // null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert meta != null;
      }

      @Override
      protected Database instantiate() {
        return new Database(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }
  }

  /**
   * A database element: owns the schema family, carries a comment and the current and visible
   * flags, and keeps the id map that identifying elements anywhere below it register in.
   */
  static final class Database extends BaseRegularNamedElement implements HsqlModDatabase {
    /**
     * One constructor attaches the element to a family; the other builds it from a meta object
     * alone.
     */
    private Database(@NotNull BaseFamily<? extends Database> parentFamily) { super(parentFamily); }
    private Database(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Root getParent() { return ((Root)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Database> getParentFamily() { return (BaseNamingFamily<Database>)super.getParentFamily(); }

    /**
     * Delegates upward: database to root, then to the model stored in the root.
     */
    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    /**
     * One schema family per database, created during construction with this database as owner;
     * Schema.getParent() relies on that owner type.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() { return mySchemas; }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) {
      // SCHEMA is the only kind this level answers; tables, views and other schema children are
      // reached by asking a Schema, not the Database.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      // The early return keeps a repeated value from reaching modifying(); the value actually
      // stored goes through StringUtil.nullize, so an empty comment is kept as null.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() { return myCurrent; }

    @Override
    public void setCurrent(final boolean current) {
      // Same guard-then-modify order as the other setters: modifying() is called before the field
      // changes, and only when the flag actually flips.
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() { return myVisible; }

    @Override
    public void setVisible(final boolean visible) {
      // Visible starts false, like current, so a new database is neither current nor visible until
      // a setter says otherwise.
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }

    /**
     * Long.MIN_VALUE is the unset id every identifying element starts with, so it is never stored;
     * any other id replaces whatever element was mapped to it, since the map holds one element per
     * key. Example: a view registered as 42 and then an index registered as 42 leaves the index
     * under 42.
     */
    void registerIdentifiedElement(final long objectId, final @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.put(objectId, identifiedElement);
    }

    /**
     * Family of schemas under one database; its metadata is the SCHEMA child of the database's
     * meta object.
     */
    private static final class Schemas extends BaseNamingFamily<Schema> {
      private Schemas(@NotNull Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        // Creates a schema whose parent family is this one, so Schema.getParent() can cast the
        // owner back to Database.
        return new Schema(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Trove map keyed by primitive long, from object id to element, shared by every view, index
     * and alias type under this database; in this class it is changed only through
     * registerIdentifiedElement and deregisterIdentifiedElement.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    void deregisterIdentifiedElement(final long objectId) {
      // Removing by the sentinel is skipped, matching register; removing an id that is not in the
      // map leaves the map as it was.
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.remove(objectId);
    }

    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(final long objectId) { return myIdentifiedElements.get(objectId); }
  }

  /**
   * A schema element: owns six child families and carries a comment, an introspection timestamp,
   * and current and visible flags.
   */
  static final class Schema extends BaseRegularNamedElement implements HsqlModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) { super(parentFamily); }
    private Schema(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Database getParent() { return ((Database)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Schema> getParentFamily() { return (BaseNamingFamily<Schema>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    /**
     * Each family field below is created once with this schema as owner, which is what the
     * getParent() casts in Sequence, Table, View, Routine, Synonym and DefType rely on.
     */
    private final Sequences mySequences = new Sequences(this);

    @Override
    public @NotNull Sequences getSequences() { return mySequences; }

    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() { return myTables; }

    private final Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() { return myViews; }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() { return myRoutines; }

    private final Synonyms mySynonyms = new Synonyms(this);

    @Override
    public @NotNull Synonyms getSynonyms() { return mySynonyms; }

    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() { return myDefTypes; }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) {
      // Maps six object kinds to their families, with ALIAS_TYPE resolving to DefTypes; any other
      // kind, for example COLUMN, gives null because columns are owned by tables and views, not by
      // schemas.
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SYNONYM) return mySynonyms;
      if (kind == ObjectKind.ALIAS_TYPE) return myDefTypes;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Null until a timestamp is set; the setter stores the given Date reference as it is.
     */
    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() { return myIntrospectionTimestamp; }

    @Override
    public void setIntrospectionTimestamp(final @Nullable Date introspectionTimestamp) {
      // Unlike the string setters, the timestamp is not passed through nullize, so whatever was
      // compared is exactly what gets stored.
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() { return myCurrent; }

    @Override
    public void setCurrent(final boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() { return myVisible; }

    @Override
    public void setVisible(final boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }

    /**
     * Family of sequences under a schema, using the SEQUENCE child of the schema's metadata.
     */
    private static final class Sequences extends BaseNamingFamily<Sequence> {
      private Sequences(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
      }

      @Override
      protected Sequence instantiate() {
        return new Sequence(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Family of tables under a schema, using the TABLE child of the schema's metadata.
     */
    private static final class Tables extends BaseNamingFamily<Table> {
      private Tables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected Table instantiate() {
        return new Table(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Views use the identifying family base, as do DefTypes and a table's Indices; View, Index and
     * DefType are also the element types in this class that carry object ids.
     */
    private static final class Views extends BaseNamingIdentifyingFamily<View> {
      private Views(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected View instantiate() {
        return new View(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Family of routines under a schema, using the ROUTINE child of the schema's metadata.
     */
    private static final class Routines extends BaseNamingFamily<Routine> {
      private Routines(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected Routine instantiate() {
        return new Routine(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Family of synonyms under a schema, using the SYNONYM child of the schema's metadata.
     */
    private static final class Synonyms extends BaseNamingFamily<Synonym> {
      private Synonyms(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SYNONYM);
        assert meta != null;
      }

      @Override
      protected Synonym instantiate() {
        return new Synonym(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Family for ALIAS_TYPE metadata; the elements it creates are DefType instances with object
     * ids.
     */
    private static final class DefTypes extends BaseNamingIdentifyingFamily<DefType> {
      private DefTypes(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ALIAS_TYPE);
        assert meta != null;
      }

      @Override
      protected DefType instantiate() {
        return new DefType(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }
  }

  /**
   * Leaf element under a schema with a comment and an optional identity; it owns no families.
   */
  static final class Sequence extends BaseRegularNamedElement implements HsqlModSequence {
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) { super(parentFamily); }
    private Sequence(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Schema getParent() { return ((Schema)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Sequence> getParentFamily() { return (BaseNamingFamily<Sequence>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Null until set; setIdentity stores the given SequenceIdentity by reference after an eq
     * comparison.
     */
    private @Nullable SequenceIdentity myIdentity = null;

    @Override
    public @Nullable SequenceIdentity getIdentity() { return myIdentity; }

    @Override
    public void setIdentity(final @Nullable SequenceIdentity identity) {
      if (eq(myIdentity, identity)) return;
      modifying();
      myIdentity = identity;
    }
  }

  /**
   * Points at another object by target schema name, target object kind and target object name; the
   * three are set independently and are kept as plain values, not resolved to model elements.
   */
  static final class Synonym extends BaseRegularNamedElement implements HsqlModSynonym {
    private Synonym(@NotNull BaseFamily<? extends Synonym> parentFamily) { super(parentFamily); }
    private Synonym(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Schema getParent() { return ((Schema)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Synonym> getParentFamily() { return (BaseNamingFamily<Synonym>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable String myTargetSchemaName = null;

    @Override
    public @Nullable String getTargetSchemaName() { return myTargetSchemaName; }

    @Override
    public void setTargetSchemaName(@Nullable final String targetSchemaName) {
      if (eq(myTargetSchemaName, targetSchemaName)) return;
      modifying();
      // Stored through nullize, so an empty schema name becomes null, the same as no schema name.
      myTargetSchemaName = StringUtil.nullize(targetSchemaName);
    }

    /**
     * Starts as ObjectKind.NONE rather than null, so the getter has a non-null value before any
     * target is known.
     */
    private @NotNull ObjectKind myTargetObjectKind = ObjectKind.NONE;

    @Override
    public @NotNull ObjectKind getTargetObjectKind() { return myTargetObjectKind; }

    @Override
    public void setTargetObjectKind(@NotNull final ObjectKind targetObjectKind) {
      // Compared with equals on the stored kind instead of eq, because this field starts as a
      // non-null value.
      if (myTargetObjectKind.equals((targetObjectKind))) return;
      modifying();
      myTargetObjectKind = targetObjectKind;
    }

    private @Nullable String myTargetObjectName = null;

    @Override
    public @Nullable String getTargetObjectName() { return myTargetObjectName; }

    @Override
    public void setTargetObjectName(@Nullable final String targetObjectName) {
      if (eq(myTargetObjectName, targetObjectName)) return;
      modifying();
      myTargetObjectName = StringUtil.nullize(targetObjectName);
    }
  }

  /**
   * A table element: owns columns, indices, keys, foreign keys, checks and triggers, and carries a
   * comment and the system and temporary flags.
   */
  static final class Table extends BaseRegularNamedElement implements HsqlModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) { super(parentFamily); }
    private Table(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Schema getParent() { return ((Schema)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Table> getParentFamily() { return (BaseNamingFamily<Table>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    /**
     * Each table family below is created with this table as owner; the getParent() casts in
     * TableColumn, Index, Key, ForeignKey, Check and Trigger depend on it.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() { return myColumns; }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() { return myIndices; }

    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() { return myKeys; }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() { return myForeignKeys; }

    private final Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() { return myChecks; }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() { return myTriggers; }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) {
      // Answers six kinds with the matching family; any other kind yields null.
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() { return mySystem; }

    @Override
    public void setSystem(final boolean system) {
      // System and temporary both start false and are changed only through their guarded setters.
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    private boolean myTemporary = false;

    @Override
    public boolean isTemporary() { return myTemporary; }

    @Override
    public void setTemporary(final boolean temporary) {
      if (myTemporary == temporary) return;
      modifying();
      myTemporary = temporary;
    }

    /**
     * Positioning family: columns carry a short position, and this family uses the positioning
     * base class, as do view columns and routine arguments.
     */
    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      private Columns(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        return new TableColumn(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Identifying family for indexes, which carry object ids registered in the enclosing database.
     */
    private static final class Indices extends BaseNamingIdentifyingFamily<Index> {
      private Indices(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        return new Index(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Family of keys on a table, using the KEY child of the table's metadata.
     */
    private static final class Keys extends BaseNamingFamily<Key> {
      private Keys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Family of foreign keys on a table, using the FOREIGN_KEY child of the table's metadata.
     */
    private static final class ForeignKeys extends BaseNamingFamily<ForeignKey> {
      private ForeignKeys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert meta != null;
      }

      @Override
      protected ForeignKey instantiate() {
        return new ForeignKey(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Family of check constraints on a table, using the CHECK child of the table's metadata.
     */
    private static final class Checks extends BaseNamingFamily<Check> {
      private Checks(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert meta != null;
      }

      @Override
      protected Check instantiate() {
        return new Check(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Family of triggers on a table, using the TRIGGER child of the table's metadata.
     */
    private static final class Triggers extends BaseNamingFamily<Trigger> {
      private Triggers(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }
  }

  /**
   * Column of a table; getParent casts to Table, so this type must come from a table's Columns
   * family, while view columns use the separate ViewColumn type.
   */
  static final class TableColumn extends BaseRegularNamedElement implements HsqlModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) { super(parentFamily); }
    private TableColumn(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Table getParent() { return ((Table)getParentFamily().owner); }

    @Override
    public @NotNull
    BasePositioningNamingFamily<TableColumn> getParentFamily() { return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    /**
     * Starts at 0; the setter stores any short it is given, without range checks.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() { return myPosition; }

    @Override
    public void setPosition(final short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as ModelConsts.NO_DATA_TYPE so the getter is non-null before a real type is assigned.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() { return myDataType; }

    @Override
    public void setDataType(@NotNull final DataType dataType) {
      // Compared with equals on the current type; modifying() is reached only when the new type
      // differs.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() { return myNotNull; }

    @Override
    public void setNotNull(final boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    /**
     * Null until set; stored by reference like the sequence identity of a Sequence.
     */
    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() { return mySequenceIdentity; }

    @Override
    public void setSequenceIdentity(final @Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() { return myDefaultExpression; }

    @Override
    public void setDefaultExpression(@Nullable final String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // An empty default expression is stored as null through nullize, so the getter does not tell
      // empty and absent apart.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * A view element: owns its column family and carries a comment, a system flag, a source text
   * length and an object id registered in the enclosing database.
   */
  static final class View extends BaseRegularNamedElement implements HsqlModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) { super(parentFamily); }
    private View(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Schema getParent() { return ((Schema)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingIdentifyingFamily<View> getParentFamily() { return (BaseNamingIdentifyingFamily<View>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    /**
     * Created with this view as owner; ViewColumn.getParent() casts that owner to View.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() { return myColumns; }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() { return mySystem; }

    @Override
    public void setSystem(final boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    /**
     * Starts at 0; the setter stores any int unchanged.
     */
    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() { return mySourceTextLength; }

    @Override
    public void setSourceTextLength(final int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    /**
     * Separate nested class from Table's Columns despite the same name; this one produces
     * ViewColumn elements from the COLUMN child of the view's metadata.
     */
    private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
      private Columns(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ViewColumn instantiate() {
        return new ViewColumn(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Long.MIN_VALUE marks a view without an id; register and deregister both ignore it, so a
     * fresh view is not in the database map.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() { return myObjectId; }

    @Override
    public void setObjectId(final long objectId) {
      // Re-keys this view in its database's map. The old id is removed before the field is
      // overwritten, since afterwards the old key could not be found from this element. Example: a
      // fresh view set to 42 skips removing MIN_VALUE and maps 42; setting 7 removes 42 and maps
      // 7; setting MIN_VALUE removes 7 and stores nothing.
      if (myObjectId == objectId) return;
      modifying();
      // The database is found through the inherited parent(Database.class) lookup, because the id
      // map lives on the database and not on the schema.
      @NotNull final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Column of a view: position, comment, data type and not-null flag, without the default
   * expression and sequence identity a table column has.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements HsqlModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) { super(parentFamily); }
    private ViewColumn(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    View getParent() { return ((View)getParentFamily().owner); }

    @Override
    public @NotNull
    BasePositioningNamingFamily<ViewColumn> getParentFamily() { return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    /**
     * Starts at 0; stored as given by setPosition.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() { return myPosition; }

    @Override
    public void setPosition(final short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() { return myDataType; }

    @Override
    public void setDataType(@NotNull final DataType dataType) {
      // Compared with equals; NO_DATA_TYPE is the starting value, so assigning that same constant
      // first is a no-op.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() { return myNotNull; }

    @Override
    public void setNotNull(final boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }
  }

  /**
   * An index on a table with ordered column names, a set of reverse column names, a unique flag
   * and an object id registered in the enclosing database.
   */
  static final class Index extends BaseRegularNamedElement implements HsqlModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) { super(parentFamily); }
    private Index(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Table getParent() { return ((Table)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingIdentifyingFamily<Index> getParentFamily() { return (BaseNamingIdentifyingFamily<Index>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() { return myColNames; }

    @Override
    public void setColNames(@Nullable final List<String> colNames) {
      // The input is copied into a Guava ImmutableList, so later changes to the caller's list do
      // not reach the model, and a null element throws. A null argument counts as empty. Only when
      // old and new lists are both empty does the call return early; a non-empty list equal to the
      // current one is still stored and still reaches modifying().
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    private @NotNull Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() { return myReverseColNames; }

    @Override
    public void setReverseColNames(@Nullable final Set<String> reverseColNames) {
      // Copied into a Guava ImmutableSet, which drops duplicates and keeps first-seen order: [b,
      // a, b] becomes {b, a}. As with the column list, only the both-empty case skips modifying().
      final Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      if (x.isEmpty() && myReverseColNames.isEmpty()) return;
      modifying();
      myReverseColNames = x;
    }

    private boolean myUnique = false;

    @Override
    public boolean isUnique() { return myUnique; }

    @Override
    public void setUnique(final boolean unique) {
      // Unique starts false and flips only through this guarded setter.
      if (myUnique == unique) return;
      modifying();
      myUnique = unique;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() { return myObjectId; }

    @Override
    public void setObjectId(final long objectId) {
      // Follows the same order as View.setObjectId: drop the old id from the database map,
      // overwrite the field, then register the new id unless it is Long.MIN_VALUE.
      if (myObjectId == objectId) return;
      modifying();
      @NotNull final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Key of a table with ordered column names and a primary flag; it owns no families and has no
   * object id.
   */
  static final class Key extends BaseRegularNamedElement implements HsqlModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) { super(parentFamily); }
    private Key(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Table getParent() { return ((Table)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Key> getParentFamily() { return (BaseNamingFamily<Key>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() { return myColNames; }

    @Override
    public void setColNames(@Nullable final List<String> colNames) {
      // Same copy and both-empty guard as Index.setColNames; the list order is kept as given.
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() { return myPrimary; }

    @Override
    public void setPrimary(final boolean primary) {
      // Primary starts false, so a key is non-primary until setPrimary(true) is called.
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }
  }

  /**
   * Foreign key of a table: holds its own columns plus the referenced schema, table, key and
   * columns as plain names, along with delete and update rules.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements HsqlModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) { super(parentFamily); }
    private ForeignKey(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Table getParent() { return ((Table)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<ForeignKey> getParentFamily() { return (BaseNamingFamily<ForeignKey>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() { return myColNames; }

    @Override
    public void setColNames(@Nullable final List<String> colNames) {
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    private @Nullable String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() { return myRefSchemaName; }

    @Override
    public void setRefSchemaName(@Nullable final String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      // The three referenced names are each stored through nullize, so empty strings are kept as
      // null.
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    private @Nullable String myRefTableName = null;

    @Override
    public @Nullable String getRefTableName() { return myRefTableName; }

    @Override
    public void setRefTableName(@Nullable final String refTableName) {
      if (eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    private @Nullable String myRefKeyName = null;

    @Override
    public @Nullable String getRefKeyName() { return myRefKeyName; }

    @Override
    public void setRefKeyName(@Nullable final String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    /**
     * Referenced columns use the same immutable copy and both-empty guard as the local column
     * list; nothing in this class checks that the two lists have the same length.
     */
    private @NotNull List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() { return myRefColNames; }

    @Override
    public void setRefColNames(@Nullable final List<String> refColNames) {
      final List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    /**
     * Both cascade rules start as CascadeRule.no_action and are compared with equals before being
     * replaced.
     */
    private @NotNull CascadeRule myOnDelete = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnDelete() { return myOnDelete; }

    @Override
    public void setOnDelete(@NotNull final CascadeRule onDelete) {
      if (myOnDelete.equals(onDelete)) return;
      modifying();
      myOnDelete = onDelete;
    }

    private @NotNull CascadeRule myOnUpdate = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnUpdate() { return myOnUpdate; }

    @Override
    public void setOnUpdate(@NotNull final CascadeRule onUpdate) {
      if (myOnUpdate.equals(onUpdate)) return;
      modifying();
      myOnUpdate = onUpdate;
    }
  }

  /**
   * Check constraint of a table holding its column names and predicate text.
   */
  static final class Check extends BaseRegularNamedElement implements HsqlModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) { super(parentFamily); }
    private Check(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Table getParent() { return ((Table)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Check> getParentFamily() { return (BaseNamingFamily<Check>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() { return myColNames; }

    @Override
    public void setColNames(@Nullable final List<String> colNames) {
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() { return myPredicate; }

    @Override
    public void setPredicate(@Nullable final String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      // An empty predicate is stored as null through nullize.
      myPredicate = StringUtil.nullize(predicate);
    }
  }

  /**
   * A routine element: owns its argument family and carries a comment, a source text length, a
   * routine kind and a specific name.
   */
  static final class Routine extends BaseRegularNamedElement implements HsqlModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) { super(parentFamily); }
    private Routine(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Schema getParent() { return ((Schema)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Routine> getParentFamily() { return (BaseNamingFamily<Routine>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    /**
     * Created with this routine as owner; Argument.getParent() casts that owner to Routine.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() { return myArguments; }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) {
      // ARGUMENT is the only kind a routine answers; any other kind yields null.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() { return mySourceTextLength; }

    @Override
    public void setSourceTextLength(final int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    /**
     * Starts as DasRoutine.Kind.NONE so the getter is non-null before the kind is known.
     */
    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() { return myRoutineKind; }

    @Override
    public void setRoutineKind(@NotNull final DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    private @Nullable String mySpecificName = null;

    @Override
    public @Nullable String getSpecificName() { return mySpecificName; }

    @Override
    public void setSpecificName(@Nullable final String specificName) {
      if (eq(mySpecificName, specificName)) return;
      modifying();
      // An empty specific name is stored as null through nullize.
      mySpecificName = StringUtil.nullize(specificName);
    }

    /**
     * Positioning family of arguments, using the ARGUMENT child of the routine's metadata.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private Arguments(@NotNull Routine owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      private final BasicMetaObject meta;
      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }
  }

  /**
   * Argument of a routine with position, comment, direction, data type and default expression.
   */
  static final class Argument extends BaseRegularNamedElement implements HsqlModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) { super(parentFamily); }
    private Argument(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Routine getParent() { return ((Routine)getParentFamily().owner); }

    @Override
    public @NotNull
    BasePositioningNamingFamily<Argument> getParentFamily() { return (BasePositioningNamingFamily<Argument>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    /**
     * Starts at 0 like column positions; the setter stores any short unchanged.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() { return myPosition; }

    @Override
    public void setPosition(final short position) {
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as DasArgument.Direction.IN, so an argument whose direction is never set reads as an
     * input.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() { return myArgumentDirection; }

    @Override
    public void setArgumentDirection(@NotNull final DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() { return myDataType; }

    @Override
    public void setDataType(@NotNull final DataType dataType) {
      // Compared with equals; starts as NO_DATA_TYPE like the column types.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() { return myDefaultExpression; }

    @Override
    public void setDefaultExpression(@Nullable final String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * Trigger on a table with a comment, source text length, an optional turn and a set of events.
   */
  static final class Trigger extends BaseRegularNamedElement implements HsqlModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) { super(parentFamily); }
    private Trigger(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Table getParent() { return ((Table)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingFamily<Trigger> getParentFamily() { return (BaseNamingFamily<Trigger>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() { return mySourceTextLength; }

    @Override
    public void setSourceTextLength(final int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    /**
     * Null until set; compared with eq, so setting null on a fresh trigger is a no-op.
     */
    private @Nullable TrigTurn myTurn = null;

    @Override
    public @Nullable TrigTurn getTurn() { return myTurn; }

    @Override
    public void setTurn(@Nullable final TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }

    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() { return myEvents; }

    @Override
    public void setEvents(@Nullable final Set<TrigEvent> events) {
      // Copied into a Guava ImmutableSet, so duplicate events collapse, a null element throws, and
      // the caller's set can change afterwards without touching the model. Only the both-empty
      // case skips modifying().
      final Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }
  }

  /**
   * Alias type element under a schema with a comment and an object id registered in the enclosing
   * database.
   */
  static final class DefType extends BaseRegularNamedElement implements HsqlModDefType {
    private DefType(@NotNull BaseFamily<? extends DefType> parentFamily) { super(parentFamily); }
    private DefType(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    public @NotNull
    Schema getParent() { return ((Schema)getParentFamily().owner); }

    @Override
    public @NotNull
    BaseNamingIdentifyingFamily<DefType> getParentFamily() { return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily(); }

    @Override
    public HsqlImplModel getModel() { return getParent().getModel(); }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull final ObjectKind kind) { return null; }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable final String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() { return myObjectId; }

    @Override
    public void setObjectId(final long objectId) {
      // Same re-keying order as View.setObjectId; the map is found on the database above this
      // type's schema, so ids are looked up per database, not per schema.
      if (myObjectId == objectId) return;
      modifying();
      @NotNull final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
