/*
 * Builds an in-memory, mutable metadata tree for one database dialect: the model owns a single
 * Root, the root holds databases, databases hold schemas, and schemas hold tables, views,
 * functions, procedure groups and alias types, with columns, indices, keys, foreign keys, checks,
 * triggers, procedures and arguments further down. Each container keeps its children in small
 * family classes that create elements through instantiate() and look up their own meta object by
 * ObjectKind under the owner's meta object. familyOf() maps a kind to the matching family, or
 * null. Each setter returns early when it detects no change and otherwise calls modifying() before
 * it writes the field. Elements that carry an object id register it with their enclosing Database,
 * which keeps the id-to-element map behind findIdentifiedElement().
 */
package com.intellij.database.dialects.sybase.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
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
 * Model object for this dialect: it creates exactly one Root together with itself, and every
 * element below reaches the model by walking parents up to that root.
 */
public final class AseImplModel extends BaseModel implements AseModModel {
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    // Returns a shared static meta model rather than per-instance state, so it gives a usable
    // answer even while this model is still being constructed, which the Root constructor depends
    // on.
    return AseMetaModel.MODEL;
  }

  /**
   * Initialised while this model is still being constructed, with this passed to Root; Root's
   * constructor only calls getMetaModel(), which reads a static constant, so no unset field of
   * this model is touched.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull AseRoot getRoot() {
    return myRoot;
  }

  /**
   * Top node of the tree; its only child family holds databases, and it keeps a back reference to
   * the owning model so that getModel() calls from lower elements end here.
   */
  static final class Root extends BaseModel.BaseRoot implements AseModRoot {
    /**
     * Assigned in the constructor body, which Java runs after the field initialisers, so while
     * myDatabases is being built this field is still null.
     */
    AseImplModel myModel;

    private Root(@NotNull AseImplModel model) {
      // Hands the dbms value of the static meta model to the base root before any of this class's
      // own fields are initialised.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public AseImplModel getModel() {
      return myModel;
    }

    /**
     * Answers from the static meta model, not from a parent family; the Databases constructor
     * calls this while myModel is still null, and it works only because nothing here reads
     * myModel.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      //noinspection ConstantConditions
      return AseMetaModel.MODEL.root;
    }


    /**
     * Built by a field initialiser that runs before myModel is assigned, so the Databases
     * constructor must not depend on getModel().
     */
    private final Databases myDatabases = new Databases(this);

    @Override
    public @NotNull Databases getDatabases() {
      return myDatabases;
    }

    /**
     * Root exposes only the DATABASE kind; every other kind, including SCHEMA, yields null because
     * schemas live one level down inside each database.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATABASE) {
        return myDatabases;
      }
      return null;
    }

    /**
     * Family of databases under the root; it owns the DATABASE meta object found beneath the
     * root's meta object and creates each new Database bound to itself.
     */
    private static final class Databases extends BaseNamingIdentifyingFamily<Database> {
      private final BasicMetaObject meta;

      private Databases(@NotNull Root owner) {
        super(owner);
        // Finds the meta object of kind DATABASE among the children of the root's meta object; the
        // assert below is enforced only with assertions enabled, and without them a missing child
        // leaves meta null, which getMetaObject() then returns.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        //noinspection ConstantConditions
        assert meta != null;
      }

      @Override
      protected Database instantiate() {
        // The new Database receives this family as its parent family, which is what
        // Database.getParent() later casts to Root.
        return new Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * A database node: it owns the schema family and the object-id registry that every identified
   * element beneath it, and the database itself, writes into.
   */
  static final class Database extends BaseModel.BaseRegularNamedElement implements AseModDatabase {
    /**
     * Used by Databases.instantiate(); the element is attached to the given family from the start.
     */
    private Database(@NotNull BaseFamily<? extends Database> parentFamily) {super(parentFamily);}

    /**
     * Takes a meta object instead of a parent family; getParent() and getParentFamily() below read
     * and cast the parent family, so they rely on one being present.
     */
    private Database(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Root getParent() {
      // Databases only accepts a Root owner in its constructor, so for databases created through
      // it this cast holds.
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Database> getParentFamily() {
      // Narrows the base return type to the concrete family; the cast is unchecked and relies on
      // the element having been created by a Databases family.
      return (BaseNamingIdentifyingFamily<Database>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      // The model is not stored here but fetched through Root on each call, so it always matches
      // whatever root this database belongs to.
      return getParent().getModel();
    }


    /**
     * Built by a field initialiser after the base constructor has returned; the Schemas
     * constructor calls getMetaObject() on this still-unfinished Database, so that call must work
     * once the base constructor is done.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Database.Schemas getSchemas() {
      return mySchemas;
    }

    /**
     * Only SCHEMA maps to a family here; tables and the other schema contents are reachable only
     * through a Schema.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) {
        return mySchemas;
      }
      return null;
    }


    /**
     * Holds either null or a non-empty string, because the setter passes every value through
     * StringUtil.nullize.
     */
    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The equality check sees the raw argument, before nullize normalises it; an empty string is
      // compared as given and then stored as null.
      if (eq(myComment, comment)) {
        return;
      }
      // modifying() runs before the write, so whatever it does still sees the old value in place.
      modifying();
      // StringUtil.nullize turns an empty string into null, so the empty and absent cases share
      // one stored form.
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts false; like the other flags it changes only through the setter, which calls
     * modifying() first.
     */
    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      // The early return keeps a redundant call from reaching modifying(); only a real change of
      // the flag is reported.
      if (myCurrent == current) {
        return;
      }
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
      // Same change-only pattern as setCurrent: equal input returns at once, a different value
      // calls modifying() and then stores it.
      if (myVisible == visible) {
        return;
      }
      modifying();
      myVisible = visible;
    }

    /**
     * Family of schemas under a database; it looks up the SCHEMA meta object beneath the
     * database's meta object and binds each new Schema to itself.
     */
    private static final class Schemas extends BaseNamingIdentifyingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Database owner) {
        super(owner);
        // Runs while the owning Database is still in its field initialisers, so it relies only on
        // the owner's getMetaObject().
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        //noinspection ConstantConditions
        assert meta != null;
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
     * Id-to-element registry for this database; Trove's primitive long keys avoid boxing, and
     * entries come from the setObjectId methods of the database and of the schemas, tables, views,
     * keys, foreign keys, checks, functions, procedure groups and triggers in this file.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<BasicIdentifiedElement>();

    /**
     * Long.MIN_VALUE marks an unset id and is never stored; any other id is put into the map,
     * replacing whatever element was registered under the same id before.
     */
    void registerIdentifiedElement(long id, @NotNull BasicIdentifiedElement identifiedElement) {
      if (id != Long.MIN_VALUE) myIdentifiedElements.put(id, identifiedElement);
    }

    /**
     * The sentinel is skipped here too, so clearing an id back to Long.MIN_VALUE only removes the
     * old entry and stores nothing.
     */
    void deregisterIdentifiedElement(long id) {
      if (id != Long.MIN_VALUE) myIdentifiedElements.remove(id);
    }

    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long id) {
      // Returns null for any id not in the map, which always includes Long.MIN_VALUE since
      // registration never stores it.
      return myIdentifiedElements.get(id);
    }

    /**
     * Long.MIN_VALUE stands for no id, the same sentinel that registerIdentifiedElement and
     * deregisterIdentifiedElement skip.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * A database registers itself in its own map rather than in a parent, since it is the owner of
     * the registry.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      // Order matters: the old id is removed before the field changes and the new one added after.
      // For 5 to 9, key 5 is removed, the field becomes 9 and 9 maps to this; from Long.MIN_VALUE
      // to 9 only the registration happens, and from 9 to Long.MIN_VALUE only the removal.
      deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A schema node: it holds five child families and registers its object id with the enclosing
   * Database rather than keeping a registry of its own.
   */
  static final class Schema extends BaseModel.BaseRegularNamedElement implements AseModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {super(parentFamily);}

    private Schema(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Database getParent() {
      // Schemas takes a Database owner in its constructor, so for schemas created through it the
      // owner is a Database.
      return (Database)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      // Resolves the model by delegating to the parent database, which in turn asks the Root.
      return getParent().getModel();
    }


    /**
     * Like every family field here, created during this schema's field initialisation; each family
     * constructor asks this schema for its meta object at that point.
     */
    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Schema.Tables getTables() {
      return myTables;
    }

    private final Views myViews = new Views(this);

    @Override
    public @NotNull Schema.Views getViews() {
      return myViews;
    }

    private final Functions myFunctions = new Functions(this);

    @Override
    public @NotNull Schema.Functions getFunctions() {
      return myFunctions;
    }

    private final ProcedureGroups myProcedureGroups = new ProcedureGroups(this);

    @Override
    public @NotNull Schema.ProcedureGroups getProcedureGroups() {
      return myProcedureGroups;
    }

    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull Schema.DefTypes getDefTypes() {
      return myDefTypes;
    }

    /**
     * Routines directly under a schema are functions; procedures are reached through PACKAGE,
     * which maps to procedure groups, and ALIAS_TYPE maps to DefTypes. Any other kind gives null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) {
        return myTables;
      }
      if (kind == ObjectKind.VIEW) {
        return myViews;
      }
      if (kind == ObjectKind.ROUTINE) {
        return myFunctions;
      }
      if (kind == ObjectKind.PACKAGE) {
        return myProcedureGroups;
      }
      if (kind == ObjectKind.ALIAS_TYPE) {
        return myDefTypes;
      }
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts null; the Date passed to the setter is stored by reference, so a caller that later
     * changes that Date object changes the stored value without going through modifying().
     */
    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      // Uses eq so that null against null counts as unchanged and returns without calling
      // modifying().
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) {
        return;
      }
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }


    /**
     * Starts false and changes only through setCurrent, which reports the change first.
     */
    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) {
        return;
      }
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    /**
     * Change-only flag setter; a repeated value leaves the model untouched.
     */
    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) {
        return;
      }
      modifying();
      myVisible = visible;
    }

    /**
     * Family of tables in a schema; it finds the TABLE meta object under the schema's and creates
     * each Table bound to itself.
     */
    private static final class Tables extends BaseNamingIdentifyingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        //noinspection ConstantConditions
        assert meta != null;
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
     * Family of views in a schema, resolved under the VIEW kind; each instantiated View takes this
     * family as parent.
     */
    private static final class Views extends BaseNamingIdentifyingFamily<View> {
      private final BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        //noinspection ConstantConditions
        assert meta != null;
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
     * Family of functions, registered under the ROUTINE kind of the schema's meta object.
     */
    private static final class Functions extends BaseNamingIdentifyingFamily<Function> {
      private final BasicMetaObject meta;

      private Functions(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        //noinspection ConstantConditions
        assert meta != null;
      }

      @Override
      protected Function instantiate() {
        return new Function(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of procedure groups, looked up under the PACKAGE kind; each group in turn owns its
     * own procedures family.
     */
    private static final class ProcedureGroups extends BaseNamingIdentifyingFamily<ProcedureGroup> {
      private final BasicMetaObject meta;

      private ProcedureGroups(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.PACKAGE);
        //noinspection ConstantConditions
        assert meta != null;
      }

      @Override
      protected ProcedureGroup instantiate() {
        return new ProcedureGroup(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Unlike the other schema families this one extends BaseNamingFamily, not the
     * naming-identifying one, and DefType has no object id.
     */
    private static final class DefTypes extends BaseNamingFamily<DefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ALIAS_TYPE);
        //noinspection ConstantConditions
        assert meta != null;
      }

      @Override
      protected DefType instantiate() {
        return new DefType(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Long.MIN_VALUE is the unset sentinel, so a fresh schema is not in any registry until it gets
     * a real id.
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
      // Registration goes to the Database returned by parent(Database.class), not to the schema
      // itself; the old id is dropped from that database's map before the new one is recorded.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A table node: it owns six child families and registers its object id with the enclosing
   * Database.
   */
  static final class Table extends BaseModel.BaseRegularNamedElement implements AseModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {super(parentFamily);}

    private Table(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Schema getParent() {
      // Tables takes a Schema owner in its constructor, so for tables created through it the cast
      // to Schema holds.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Table> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Table>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Table.Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Table.Indices getIndices() {
      return myIndices;
    }

    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Table.Keys getKeys() {
      return myKeys;
    }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull Table.ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private final Checks myChecks = new Checks(this);

    @Override
    public @NotNull Table.Checks getChecks() {
      return myChecks;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Table.Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Maps each of the six table-level kinds to its family; routines, schemas and other kinds give
     * null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      if (kind == ObjectKind.INDEX) {
        return myIndices;
      }
      if (kind == ObjectKind.KEY) {
        return myKeys;
      }
      if (kind == ObjectKind.FOREIGN_KEY) {
        return myForeignKeys;
      }
      if (kind == ObjectKind.CHECK) {
        return myChecks;
      }
      if (kind == ObjectKind.TRIGGER) {
        return myTriggers;
      }
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // As with every comment setter, the raw argument is compared first and the normalised form
      // is stored.
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at -1, a value the setter can overwrite with any int; equal values return without
     * calling modifying().
     */
    private int myStateNumber = -1;

    @Override
    public int getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(int stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * Starts false and is changed only through setSystem.
     */
    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) {
        return;
      }
      modifying();
      mySystem = system;
    }

    /**
     * Columns use a positioning family, unlike keys or checks, and each TableColumn also keeps its
     * own short position field.
     */
    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        //noinspection ConstantConditions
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

    /**
     * Indices also use a positioning family, matching the position field each Index carries and
     * the underlying index position kept on Key.
     */
    private static final class Indices extends BasePositioningNamingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        //noinspection ConstantConditions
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
     * Family of keys on a table, resolved under the KEY kind; keys are identified elements and
     * register their ids with the database.
     */
    private static final class Keys extends BaseNamingIdentifyingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        //noinspection ConstantConditions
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

    /**
     * Family of foreign keys on a table, resolved under FOREIGN_KEY; foreign keys store their
     * referenced schema, table, key and columns by name.
     */
    private static final class ForeignKeys extends BaseNamingIdentifyingFamily<ForeignKey> {
      private final BasicMetaObject meta;

      private ForeignKeys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        //noinspection ConstantConditions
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

    /**
     * Family of check constraints, resolved under the CHECK kind.
     */
    private static final class Checks extends BaseNamingIdentifyingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        //noinspection ConstantConditions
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

    /**
     * Trigger family for tables; View has its own Triggers family that creates the same Trigger
     * class, which is why Trigger.getParent() returns AseModLikeTable.
     */
    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        //noinspection ConstantConditions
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
     * Same sentinel scheme as the other identified elements: Long.MIN_VALUE is skipped by the
     * database registry.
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
      // Looks up the enclosing Database with parent(Database.class), then swaps the registry
      // entry: old id out, field updated, new id in.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A table column leaf: it has no child families and no object id, only scalar attributes kept in
   * change-only setters.
   */
  static final class TableColumn extends BaseModel.BaseRegularNamedElement implements AseModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {super(parentFamily);}

    private TableColumn(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      // Columns is a BasePositioningNamingFamily, so this cast narrows to that type rather than
      // the naming-identifying one.
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    /**
     * Leaf element: every kind gives null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    /**
     * Stored as a short, so positions are limited to -32768 through 32767; a fresh column starts
     * at 0.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) {
        return;
      }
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
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at the NO_DATA_TYPE placeholder so the getter never has to return null before the
     * first setDataType call.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Compared with equals on the current value, which starts non-null; equal types return
      // without calling modifying().
      if (myDataType.equals(dataType)) {
        return;
      }
      modifying();
      myDataType = dataType;
    }

    /**
     * Starts false; set through setComputed with the usual change check.
     */
    private boolean myComputed = false;

    @Override
    public boolean isComputed() {
      return myComputed;
    }

    @Override
    public void setComputed(boolean computed) {
      if (myComputed == computed) {
        return;
      }
      modifying();
      myComputed = computed;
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
     * Null means no identity information has been set; eq treats null and null as unchanged.
     */
    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) {
        return;
      }
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    /**
     * Default expression text; stored through nullize, so an empty string is kept as null.
     */
    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      // The check uses the raw argument, and the stored value is the nullized form, the same order
      // as the comment setter.
      if (eq(myDefaultExpression, defaultExpression)) {
        return;
      }
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * A view node: it owns column and trigger families, registers its object id with the database,
   * and also records a source text length.
   */
  static final class View extends BaseModel.BaseRegularNamedElement implements AseModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {super(parentFamily);}

    private View(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    /**
     * View columns use their own ViewColumn class in a positioning family, separate from table
     * columns.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull View.Columns getColumns() {
      return myColumns;
    }

    /**
     * This Triggers family is distinct from Table's but instantiates the same Trigger class,
     * giving it a View owner.
     */
    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull View.Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Views expose only COLUMN and TRIGGER; index, key and check kinds give null here.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      if (kind == ObjectKind.TRIGGER) {
        return myTriggers;
      }
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at -1 like the other state numbers; the setter stores any int that differs from the
     * current one.
     */
    private int myStateNumber = -1;

    @Override
    public int getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(int stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) {
        return;
      }
      modifying();
      mySystem = system;
    }

    private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        //noinspection ConstantConditions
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

    /**
     * Resolves TRIGGER under the view's meta object, so the trigger meta object a view uses can
     * differ from the one a table uses.
     */
    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        //noinspection ConstantConditions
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
      // Same re-registration sequence as the other identified elements, going to the enclosing
      // Database.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Starts at 0; the setter accepts any int without range checks.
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

  /**
   * A view column leaf: like TableColumn but without sequence identity or default expression, and
   * without an object id.
   */
  static final class ViewColumn extends BaseModel.BaseRegularNamedElement implements AseModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {super(parentFamily);}

    private ViewColumn(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull View getParent() {
      // View.Columns takes a View owner, so for columns created through it the cast holds.
      return (View)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    /**
     * Leaf element: no kind maps to a family.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    /**
     * Short position starting at 0, kept alongside the ordering that the positioning family
     * maintains.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) {
        return;
      }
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
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at the NO_DATA_TYPE placeholder so the getter stays non-null.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // equals on the current non-null value decides whether anything changed.
      if (myDataType.equals(dataType)) {
        return;
      }
      modifying();
      myDataType = dataType;
    }

    private boolean myComputed = false;

    @Override
    public boolean isComputed() {
      return myComputed;
    }

    @Override
    public void setComputed(boolean computed) {
      if (myComputed == computed) {
        return;
      }
      modifying();
      myComputed = computed;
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
  }

  /**
   * An index leaf under a table: a positioned element with column lists and flags, and no object
   * id.
   */
  static final class Index extends BaseModel.BaseRegularNamedElement implements AseModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {super(parentFamily);}

    private Index(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Table getParent() {
      // Indices takes a Table owner, so indices created through it have a Table parent.
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Index> getParentFamily() {
      return (BasePositioningNamingFamily<Index>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    /**
     * Short position, 0 until set.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) {
        return;
      }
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
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as the shared empty list; the setter always replaces it with an immutable list or the
     * empty list, so the getter never returns a list that can be changed through it.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // ImmutableList.copyOf detaches the stored list from the caller's list and throws
      // NullPointerException for a null element; a null argument counts as an empty list.
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      // Only an empty-to-empty call is skipped; setting ["a"] when ["a"] is already stored still
      // calls modifying() and replaces the list.
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    /**
     * Starts as the shared empty set; like the column list it is always replaced wholesale, never
     * changed in place.
     */
    private @NotNull Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // ImmutableSet.copyOf drops duplicates and keeps first-seen order, so ["b","a","b"] is
      // stored as {b, a}; null input becomes the empty set.
      final Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.<String>emptySet();
      // As with the column list, the only skipped case is empty to empty; any non-empty set, even
      // an equal one, calls modifying().
      if (x.isEmpty() && myReverseColNames.isEmpty()) {
        return;
      }
      modifying();
      myReverseColNames = x;
    }

    /**
     * Starts false; changed through setClustering with the usual change check.
     */
    private boolean myClustering = false;

    @Override
    public boolean isClustering() {
      return myClustering;
    }

    @Override
    public void setClustering(boolean clustering) {
      if (myClustering == clustering) {
        return;
      }
      modifying();
      myClustering = clustering;
    }

    /**
     * Starts false; changed through setUnique with the usual change check.
     */
    private boolean myUnique = false;

    @Override
    public boolean isUnique() {
      return myUnique;
    }

    @Override
    public void setUnique(boolean unique) {
      if (myUnique == unique) {
        return;
      }
      modifying();
      myUnique = unique;
    }
  }

  /**
   * A key constraint under a table; it keeps its column names, deferral flags, a primary flag and
   * the name and position of an underlying index, and registers its object id with the database.
   */
  static final class Key extends BaseModel.BaseRegularNamedElement implements AseModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {super(parentFamily);}

    private Key(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Table getParent() {
      // Keys takes a Table owner in its constructor, so the cast holds for keys it creates.
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Key> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Key>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Same immutable replace-on-set list as Index, starting empty.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Copies into an immutable list; a null argument and an empty list are treated the same.
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      // Skips only the empty-to-empty case; an equal non-empty list still triggers modifying().
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    /**
     * Starts false; the deferral flags are two independent fields, and the setters do not check
     * them against each other.
     */
    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) {
        return;
      }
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
      if (myInitiallyDeferred == initiallyDeferred) {
        return;
      }
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    /**
     * Starts false; set through setPrimary with the change check.
     */
    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) {
        return;
      }
      modifying();
      myPrimary = primary;
    }

    /**
     * Short value, 0 until set; it and the name below are separate fields, and neither setter
     * checks one against the other.
     */
    private short myUnderlyingIndexPosition = 0;

    @Override
    public short getUnderlyingIndexPosition() {
      return myUnderlyingIndexPosition;
    }

    @Override
    public void setUnderlyingIndexPosition(short underlyingIndexPosition) {
      if (myUnderlyingIndexPosition == underlyingIndexPosition) {
        return;
      }
      modifying();
      myUnderlyingIndexPosition = underlyingIndexPosition;
    }

    /**
     * Stored through nullize, so an empty index name is kept as null.
     */
    private @Nullable String myUnderlyingIndexName = null;

    @Override
    public @Nullable String getUnderlyingIndexName() {
      return myUnderlyingIndexName;
    }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(myUnderlyingIndexName, underlyingIndexName)) {
        return;
      }
      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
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
      // Swaps the registry entry in the enclosing Database: the old id is removed, the field is
      // updated, and then the new id is added.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A foreign key under a table; it records its own columns and the referenced schema, table, key
   * and columns by name, plus a delete rule, and registers its object id with the database.
   */
  static final class ForeignKey extends BaseModel.BaseRegularNamedElement implements AseModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {super(parentFamily);}

    private ForeignKey(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Table getParent() {
      // ForeignKeys takes a Table owner, so for foreign keys created through it the cast holds.
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Local column names, replaced whole by the setter with an immutable copy.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // null and empty input both become the empty list; the copy rejects null elements.
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) {
        return;
      }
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
      if (myInitiallyDeferred == initiallyDeferred) {
        return;
      }
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    /**
     * Referenced names are plain strings, each normalised by nullize; none of these setters checks
     * that the named object exists in the model.
     */
    private @Nullable String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) {
        return;
      }
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    /**
     * Referenced table name; an empty string is stored as null.
     */
    private @Nullable String myRefTableName = null;

    @Override
    public @Nullable String getRefTableName() {
      return myRefTableName;
    }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (eq(myRefTableName, refTableName)) {
        return;
      }
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    /**
     * Referenced key name; an empty string is stored as null.
     */
    private @Nullable String myRefKeyName = null;

    @Override
    public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) {
        return;
      }
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    /**
     * Referenced column names, independent of myColNames; the setters do not compare the two
     * lists' lengths.
     */
    private @NotNull List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      // Copied into an immutable list; like the other list setters only empty-to-empty is skipped.
      final List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) {
        return;
      }
      modifying();
      myRefColNames = x;
    }

    /**
     * Starts as no_action; the setter compares with equals on the current non-null value.
     */
    private @NotNull CascadeRule myOnDelete = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnDelete() {
      return myOnDelete;
    }

    @Override
    public void setOnDelete(@NotNull CascadeRule onDelete) {
      if (myOnDelete.equals(onDelete)) {
        return;
      }
      modifying();
      myOnDelete = onDelete;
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
      // Registers the new id with the enclosing Database after removing the old one.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A check constraint under a table; it keeps column names, deferral flags and a predicate
   * string, and registers its object id with the database.
   */
  static final class Check extends BaseModel.BaseRegularNamedElement implements AseModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {super(parentFamily);}

    private Check(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Table getParent() {
      // Checks takes a Table owner, so the cast holds for checks it creates.
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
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
      // Immutable copy; null input is stored as the empty list.
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      // Only empty to empty is a no-op; any non-empty list is stored again and reported through
      // modifying().
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) {
        return;
      }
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
      if (myInitiallyDeferred == initiallyDeferred) {
        return;
      }
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    /**
     * Predicate text as a plain string, normalised by nullize; it is not parsed here.
     */
    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) {
        return;
      }
      modifying();
      myPredicate = StringUtil.nullize(predicate);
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
      // Uses the same old-out, new-in order against the enclosing Database's registry.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A function under a schema; it owns a positioned argument family and registers its object id
   * with the database.
   */
  static final class Function extends BaseModel.BaseRegularNamedElement implements AseModFunction {
    private Function(@NotNull BaseFamily<? extends Function> parentFamily) {super(parentFamily);}

    private Function(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Schema getParent() {
      // Functions takes a Schema owner, so functions created through it have a Schema parent.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Function> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Function>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    /**
     * Function-level Arguments family; Procedure has its own Arguments class, and both create the
     * same Argument type.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Function.Arguments getArguments() {
      return myArguments;
    }

    /**
     * Only ARGUMENT maps to a family for a function.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
      }
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at 0; stored as given once it differs.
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

    /**
     * Starts at -1; the setter stores any differing int.
     */
    private int myStateNumber = -1;

    @Override
    public int getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(int stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * Resolves ARGUMENT under the function's meta object and keeps arguments in a positioning
     * family.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Function owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        //noinspection ConstantConditions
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
      // Same registry swap as the other identified elements, against the enclosing Database.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A procedure group under a schema, found through the PACKAGE kind; it owns a positioned
   * procedure family and registers its object id with the database.
   */
  static final class ProcedureGroup extends BaseModel.BaseRegularNamedElement implements AseModProcedureGroup {
    private ProcedureGroup(@NotNull BaseFamily<? extends ProcedureGroup> parentFamily) {super(parentFamily);}

    private ProcedureGroup(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Schema getParent() {
      // ProcedureGroups takes a Schema owner, so the cast holds for groups created through it.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ProcedureGroup> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ProcedureGroup>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    private final Procedures myProcedures = new Procedures(this);

    @Override
    public @NotNull ProcedureGroup.Procedures getProcedures() {
      return myProcedures;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Inside a group, ROUTINE maps to the procedure family, while the same kind at schema level
      // maps to functions.
      if (kind == ObjectKind.ROUTINE) {
        return myProcedures;
      }
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private int myStateNumber = -1;

    @Override
    public int getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(int stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * Procedures sit in a positioning family resolved under ROUTINE beneath the group's meta
     * object.
     */
    private static final class Procedures extends BasePositioningNamingFamily<Procedure> {
      private final BasicMetaObject meta;

      private Procedures(@NotNull ProcedureGroup owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        //noinspection ConstantConditions
        assert meta != null;
      }

      @Override
      protected Procedure instantiate() {
        return new Procedure(this);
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
      // Registers the group's id with the enclosing Database after removing the old one.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A procedure inside a group: a positioned element with its own argument family; unlike Function
   * it has no object id and so never enters the database registry.
   */
  static final class Procedure extends BaseModel.BaseRegularNamedElement implements AseModProcedure {
    private Procedure(@NotNull BaseFamily<? extends Procedure> parentFamily) {super(parentFamily);}

    private Procedure(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull ProcedureGroup getParent() {
      // Procedures takes a ProcedureGroup owner, so the cast holds for procedures created through
      // it.
      return (ProcedureGroup)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Procedure> getParentFamily() {
      return (BasePositioningNamingFamily<Procedure>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Procedure.Arguments getArguments() {
      return myArguments;
    }

    /**
     * Only ARGUMENT maps to a family for a procedure.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
      }
      return null;
    }


    /**
     * Short position, 0 until set.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) {
        return;
      }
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
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at 0; stored as given once it differs.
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

    /**
     * Procedure-level counterpart of Function.Arguments, resolving ARGUMENT under the procedure's
     * meta object.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Procedure owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        //noinspection ConstantConditions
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
  }

  /**
   * An argument leaf shared by functions and procedures; it keeps position, direction, data type
   * and default expression, and has no object id.
   */
  static final class Argument extends BaseModel.BaseRegularNamedElement implements AseModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {super(parentFamily);}

    private Argument(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull AseModRoutine getParent() {
      // The owner may be a Function or a Procedure, so it is cast only to the common AseModRoutine
      // interface.
      return (AseModRoutine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      // AseModRoutine is an interface, so the owner is cast to BasicModElement to call getModel()
      // and the result is cast to this model class.
      return (AseImplModel)((BasicModElement)getParent()).getModel();
    }


    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    /**
     * Short position, 0 until set.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position) {
        return;
      }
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
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as IN; the setter compares with equals on the current non-null value.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) {
        return;
      }
      modifying();
      myArgumentDirection = argumentDirection;
    }

    /**
     * Starts at the NO_DATA_TYPE placeholder so the getter stays non-null.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) {
        return;
      }
      modifying();
      myDataType = dataType;
    }

    /**
     * Default expression; an empty string is stored as null.
     */
    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) {
        return;
      }
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * A trigger under a table or a view; it keeps state number, source text length, turn and event
   * set, and registers its object id with the database.
   */
  static final class Trigger extends BaseModel.BaseRegularNamedElement implements AseModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {super(parentFamily);}

    private Trigger(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull AseModLikeTable getParent() {
      // Owners come from either Table.Triggers or View.Triggers, so the cast is to the shared
      // AseModLikeTable interface.
      return (AseModLikeTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Trigger> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      // Casts the interface-typed parent to BasicModElement to reach getModel(), then casts the
      // result to this model class.
      return (AseImplModel)((BasicModElement)getParent()).getModel();
    }


    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at -1; any differing int is stored.
     */
    private int myStateNumber = -1;

    @Override
    public int getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(int stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * Starts at 0; stored as given once it differs.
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

    /**
     * Null until set; eq treats null against null as unchanged.
     */
    private @Nullable TrigTurn myTurn = null;

    @Override
    public @Nullable TrigTurn getTurn() {
      return myTurn;
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) {
        return;
      }
      modifying();
      myTurn = turn;
    }

    /**
     * Starts as the shared empty set and is always replaced by an immutable set or the empty set.
     */
    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // ImmutableSet.copyOf removes duplicate events and detaches the stored set from the
      // caller's; null input becomes empty.
      final Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.<TrigEvent>emptySet();
      // Only an empty-to-empty call is skipped; re-setting the same non-empty events still calls
      // modifying().
      if (x.isEmpty() && myEvents.isEmpty()) {
        return;
      }
      modifying();
      myEvents = x;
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
      // Same registry swap against the enclosing Database: old id removed, field updated, new id
      // added.
      final Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * An alias type under a schema; it carries only a comment, has no object id, and sits in a plain
   * naming family.
   */
  static final class DefType extends BaseModel.BaseRegularNamedElement implements AseModDefType {
    private DefType(@NotNull BaseFamily<? extends DefType> parentFamily) {super(parentFamily);}

    private DefType(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<DefType> getParentFamily() {
      // DefTypes extends BaseNamingFamily, so this cast narrows to that type and not to the
      // naming-identifying one.
      return (BaseNamingFamily<DefType>)super.getParentFamily();
    }

    @Override
    public AseImplModel getModel() {
      return getParent().getModel();
    }


    /**
     * Leaf element: no kind maps to a family.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }


    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Compared in raw form and stored through nullize, the same as every other comment setter in
      // this file.
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }
  }
}
