/*
 * Builds the in-memory Vertica database model as a tree: VertImplModel owns one Root, Root owns a
 * family of databases, and each element owns one family per child kind, down to columns and
 * routine arguments. Each family is a typed container that creates its children through
 * instantiate() and takes its meta object from the owner's meta object by ObjectKind, while
 * familyOf lets generic code reach a family by kind. Property setters share one protocol: return
 * early when the value is unchanged, call modifying(), then store, with strings passed through
 * StringUtil.nullize. Elements that carry object ids register them in a map held by their
 * Database, which answers id lookups; columns and arguments carry positions instead.
 */
package com.intellij.database.dialects.vertica.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.VerticaRoutineType;
import com.intellij.openapi.util.text.StringUtil;

import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top of the element tree, holding the single Root; the PointlessBooleanExpression suppression
 * matches constant initializers such as the one on Schema.mySystem.
 */
@SuppressWarnings({"PointlessBooleanExpression", "ConstantConditions"})
public final class VertImplModel extends BaseModel implements VertModModel {
  /*
     The model
   */

  @Override
  @NotNull
  public BasicMetaModel getMetaModel() {
    // Returns a static constant, so it gives a valid answer even while this model is still being
    // constructed, which the Root constructor depends on.
    return VertMetaModel.MODEL;
  }

  // Created by a field initializer that passes a partly built this; that works only because the
  // Root constructor reads nothing from the model except getMetaModel(), which returns a static.
  private final Root myRoot = new Root(this);

  @Override
  @NotNull
  public VertRoot getRoot() {
    return myRoot;
  }

  /*
     Root
  */

  static final class Root extends BaseRoot implements VertModRoot {
    /**
     * The one stored upward link to the model; every other element's getModel() climbs its parents
     * until it reaches this field. It is not final and is assigned only after the Databases family
     * has been built.
     */
    VertImplModel myModel;

    private Root(@NotNull VertImplModel model) {
      // Reads the dbms from the static meta model rather than from any per-instance state of the
      // model being built.
      super(model.getMetaModel().dbms);
      // Java runs this class's field initializers, including myDatabases, after super(...) and
      // before this assignment, so the Databases family is constructed while myModel is still null
      // and must not call getModel() on its owner.
      myModel = model;
    }

    @Override
    public VertImplModel getModel() {
      return myModel;
    }

    @Override
    @NotNull
    public BasicMetaObject getMetaObject() {
      // Comes from the static meta model and does not touch myModel, which is why the Databases
      // constructor can call owner.getMetaObject() before myModel has been assigned.
      return VertMetaModel.MODEL.root;
    }

    private final Databases myDatabases = new Databases(this);

    @Override
    @NotNull
    public Databases getDatabases() {
      return myDatabases;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only DATABASE is served at this level; any other kind, SCHEMA included, returns null here
      // and must be looked up through a Database.
      if (kind == ObjectKind.DATABASE) return myDatabases;
      return null;
    }

    /**
     * Container for the Database children of Root; new databases are created through instantiate()
     * and described by the DATABASE meta child found under the root meta object.
     */
    private static final class Databases extends BaseNamingIdentifyingFamily<Database> {
      private final BasicMetaObject meta;

      private Databases(@NotNull Root owner) {
        super(owner);
        // Finds the DATABASE child of the root's meta object. The assert only runs with assertions
        // enabled; without them a meta model lacking that child leaves meta null, and
        // getMetaObject() then returns null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert meta != null;
      }

      @Override
      protected Database instantiate() {
        // Attaches every database this family creates to the family through the family-based
        // constructor, which is what lets getParent() reach Root through the family owner.
        return new Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /*
     Database
   */

  static final class Database extends BaseRegularNamedElement implements VertModDatabase {
    private Database(@NotNull BaseFamily<? extends Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Root getParent() {
      // The owner of the Databases family is the Root passed to its constructor, so this cast
      // holds for databases created through instantiate().
      return (Root) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Database> getParentFamily() {
      // Raw cast back to the concrete family type; the family-based constructor receives the
      // family that created it, a BaseNamingIdentifyingFamily of Database when created by
      // Databases.
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      // Delegates to Root, which holds the only stored model reference; every element below a
      // database reaches the model through this chain.
      return getParent().getModel();
    }

    /**
     * The four child families are built by field initializers in declaration order (schemas,
     * external schemas, users, roles), each of them looking up its own meta child of this
     * database's meta object.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    @NotNull
    public Schemas getSchemas() {
      return mySchemas;
    }

    private final HSchemas myHSchemas = new HSchemas(this);

    @Override
    @NotNull
    public HSchemas getHSchemas() {
      return myHSchemas;
    }

    private final Users myUsers = new Users(this);

    @Override
    @NotNull
    public Users getUsers() {
      return myUsers;
    }

    private final Roles myRoles = new Roles(this);

    @Override
    @NotNull
    public Roles getRoles() {
      return myRoles;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      // EXTERNAL_SCHEMA kinds are served by the HSchemas family, so external schemas sit beside
      // ordinary schemas rather than inside them.
      if (kind == ObjectKind.EXTERNAL_SCHEMA) return myHSchemas;
      if (kind == ObjectKind.USER) return myUsers;
      if (kind == ObjectKind.ROLE) return myRoles;
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // An unchanged value returns before modifying(), so repeated sets of the same comment cause
      // no modification; a real change calls modifying() before the field is written.
      if (eq(myComment, comment)) return;
      modifying();
      // StringUtil.nullize stores an empty argument as null, so a database comment is either null
      // or non-empty text.
      myComment = StringUtil.nullize(comment);
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    @Override
    public void setVisible(boolean visible) {
      // Same no-change shortcut as the other setters: modifying() is called only when the flag
      // actually flips.
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    /**
     * Container for Schema children; its meta object is the SCHEMA child of the owning database's
     * meta object.
     */
    private static final class Schemas extends BaseNamingIdentifyingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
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
     * Container for external schemas; it takes the EXTERNAL_SCHEMA meta child, so each HSchema it
     * creates is described by different metadata from an ordinary Schema.
     */
    private static final class HSchemas extends BaseNamingIdentifyingFamily<HSchema> {
      private final BasicMetaObject meta;

      private HSchemas(@NotNull Database owner) {
        super(owner);
        // Looks up EXTERNAL_SCHEMA rather than SCHEMA; a meta model without this child trips the
        // assert when assertions are enabled.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXTERNAL_SCHEMA);
        assert meta != null;
      }

      @Override
      protected HSchema instantiate() {
        return new HSchema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Container for database users, described by the USER meta child.
     */
    private static final class Users extends BaseNamingIdentifyingFamily<User> {
      private final BasicMetaObject meta;

      private Users(@NotNull Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.USER);
        assert meta != null;
      }

      @Override
      protected User instantiate() {
        return new User(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Container for database roles, described by the ROLE meta child.
     */
    private static final class Roles extends BaseNamingIdentifyingFamily<Role> {
      private final BasicMetaObject meta;

      private Roles(@NotNull Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROLE);
        assert meta != null;
      }

      @Override
      protected Role instantiate() {
        return new Role(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Maps object ids to the elements of this database that registered them, the database itself
     * included; the key is a primitive long, so lookups do not box. Entries are added only through
     * registerIdentifiedElement, and each setObjectId in this tree keeps it in step.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      // Long.MIN_VALUE marks an unset id and is not stored; a put for an id that is already
      // present replaces the earlier element under that key.
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.put(objectId, identifiedElement);
    }

    void deregisterIdentifiedElement(long objectId) {
      // Removes whatever element is stored under the id; the unset marker is skipped, so an
      // element that never had an id causes no lookup here.
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.remove(objectId);
    }

    @Override
    @Nullable
    public BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Returns null for ids that were never registered; Long.MIN_VALUE in particular always
      // yields null, because registration skips it.
      return myIdentifiedElements.get(objectId);
    }

    /**
     * Long.MIN_VALUE serves as the unset id, so a freshly created database is not present in its
     * own id map.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * A database registers itself in its own map, so it can be found by id like any of its
     * descendants.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = this;
      // The old id must be removed before the field is overwritten. Moving from id 10 to 20
      // removes key 10, stores 20, then puts 20 to this; reversing the steps would remove key 20
      // and leave a stale entry under 10.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }

  /*
     Role
   */
  static final class Role extends BaseRegularNamedElement implements VertModRole {
    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Database getParent() {
      // A role's family is the Roles family, whose owner is the Database it was created with, so
      // this cast holds for roles created through instantiate().
      return (Database) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Role> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Roles have no children, so every kind returns null.
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      // Empty comments are stored as null, the same rule every string setter in this model
      // applies.
      myComment = StringUtil.nullize(comment);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Reaches the enclosing database through parent(Database.class); for a role that is its
      // direct parent, and the same call is used at deeper levels where getParent() would return a
      // schema or table.
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      // Deregister, assign, register in that order keeps the database map free of the id the role
      // just left.
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     User
   */
  static final class User extends BaseRegularNamedElement implements VertModUser {
    private User(@NotNull BaseFamily<? extends User> parentFamily) {
      super(parentFamily);
    }

    private User(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Database getParent() {
      return (Database) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<User> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable private String myProfile = null;

    @Override
    @Nullable
    public String getProfile() {
      return myProfile;
    }

    @Override
    public void setProfile(@Nullable String profile) {
      if (eq(myProfile, profile)) return;
      modifying();
      // The profile, like the other string settings of a user, is stored as null when empty.
      myProfile = StringUtil.nullize(profile);
    }

    private boolean myLocked = false;

    @Override
    public boolean isLocked() {
      return myLocked;
    }

    @Override
    public void setLocked(boolean locked) {
      // Only an actual change of the locked flag reaches modifying().
      if (myLocked == locked) return;
      modifying();
      myLocked = locked;
    }

    @Nullable private String myResourcePool = null;

    @Override
    @Nullable
    public String getResourcePool() {
      return myResourcePool;
    }

    @Override
    public void setResourcePool(@Nullable String resourcePool) {
      if (eq(myResourcePool, resourcePool)) return;
      modifying();
      myResourcePool = StringUtil.nullize(resourcePool);
    }

    /**
     * Resource limits are kept as strings exactly as passed in; this class does not convert them
     * to numbers or units.
     */
    @Nullable private String myMemoryCap = null;

    @Override
    @Nullable
    public String getMemoryCap() {
      return myMemoryCap;
    }

    @Override
    public void setMemoryCap(@Nullable String memoryCap) {
      if (eq(myMemoryCap, memoryCap)) return;
      modifying();
      myMemoryCap = StringUtil.nullize(memoryCap);
    }

    @Nullable private String myTempSpaceCap = null;

    @Override
    @Nullable
    public String getTempSpaceCap() {
      return myTempSpaceCap;
    }

    @Override
    public void setTempSpaceCap(@Nullable String tempSpaceCap) {
      if (eq(myTempSpaceCap, tempSpaceCap)) return;
      modifying();
      myTempSpaceCap = StringUtil.nullize(tempSpaceCap);
    }

    @Nullable private String myRuntimeCap = null;

    @Override
    @Nullable
    public String getRuntimeCap() {
      return myRuntimeCap;
    }

    @Override
    public void setRuntimeCap(@Nullable String runtimeCap) {
      if (eq(myRuntimeCap, runtimeCap)) return;
      modifying();
      myRuntimeCap = StringUtil.nullize(runtimeCap);
    }

    /**
     * Default roles are one string rather than a list, so whatever separator the text uses is left
     * to the code that reads it.
     */
    @Nullable private String myDefaultRoles = null;

    @Override
    @Nullable
    public String getDefaultRoles() {
      return myDefaultRoles;
    }

    @Override
    public void setDefaultRoles(@Nullable String defaultRoles) {
      if (eq(myDefaultRoles, defaultRoles)) return;
      modifying();
      myDefaultRoles = StringUtil.nullize(defaultRoles);
    }

    /**
     * The search path is also a single string, stored as null when empty.
     */
    @Nullable private String mySearchPath = null;

    @Override
    @Nullable
    public String getSearchPath() {
      return mySearchPath;
    }

    @Override
    public void setSearchPath(@Nullable String searchPath) {
      if (eq(mySearchPath, searchPath)) return;
      modifying();
      mySearchPath = StringUtil.nullize(searchPath);
    }

    /**
     * Unset until setObjectId is called, and so absent from the database id map until then.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Schema
   */

  static final class Schema extends BaseRegularNamedElement implements VertModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Database getParent() {
      // The owner of the Schemas family is a Database, so a schema created through instantiate()
      // can cast its family owner to Database.
      return (Database) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * The four child families are built in declaration order once the superclass constructor has
     * finished, so each can query this schema's meta object for its child kind.
     */
    private final Tables myTables = new Tables(this);

    @Override
    @NotNull
    public Tables getTables() {
      return myTables;
    }

    private final Views myViews = new Views(this);

    @Override
    @NotNull
    public Views getViews() {
      return myViews;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    @NotNull
    public Routines getRoutines() {
      return myRoutines;
    }

    private final Sequences mySequences = new Sequences(this);

    @Override
    @NotNull
    public Sequences getSequences() {
      return mySequences;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Maps TABLE, VIEW, ROUTINE and SEQUENCE to their families; columns, keys and other
      // table-level kinds return null here and are found through a Table.
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Stored as the very Date object passed in, without nullize; equality is checked with eq
     * before modifying() is called.
     */
    @Nullable private Date myIntrospectionTimestamp = null;

    @Override
    @Nullable
    public Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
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
     * The constant expression evaluates to false, so every schema starts as non-system until
     * setSystem(true) is called.
     */
    private boolean mySystem = true && false;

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

    @Nullable private String myOwner = null;

    @Override
    @Nullable
    public String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(myOwner, owner)) return;
      modifying();
      // Owner is a name string, not a link to a User element, and is stored as null when empty.
      myOwner = StringUtil.nullize(owner);
    }

    /**
     * Starts false; like the other flags it changes only through the setter, which skips
     * modifying() when the value is the same.
     */
    private boolean myInheritPrivileges = false;

    @Override
    public boolean isInheritPrivileges() {
      return myInheritPrivileges;
    }

    @Override
    public void setInheritPrivileges(boolean inheritPrivileges) {
      if (myInheritPrivileges == inheritPrivileges) return;
      modifying();
      myInheritPrivileges = inheritPrivileges;
    }

    /**
     * Container for Table children of a schema, described by the TABLE meta child.
     */
    private static final class Tables extends BaseNamingIdentifyingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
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
     * Container for View children, described by the VIEW meta child.
     */
    private static final class Views extends BaseNamingIdentifyingFamily<View> {
      private final BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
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
     * Container for Routine children, described by the ROUTINE meta child.
     */
    private static final class Routines extends BaseNamingIdentifyingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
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

    /**
     * Container for Sequence children, described by the SEQUENCE meta child.
     */
    private static final class Sequences extends BaseNamingIdentifyingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The schema's direct parent is the Database, so the id lands in that database's shared map.
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Foreign Schema
   */

  static final class HSchema extends BaseRegularNamedElement implements VertModHSchema {
    private HSchema(@NotNull BaseFamily<? extends HSchema> parentFamily) {
      super(parentFamily);
    }

    private HSchema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Database getParent() {
      return (Database) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<HSchema> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * This Tables is a separate nested class from the one inside Schema; it holds ForeignTable
     * children rather than Table children.
     */
    private final Tables myTables = new Tables(this);

    @Override
    @NotNull
    public Tables getTables() {
      return myTables;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only FOREIGN_TABLE is served, so asking an external schema for TABLE returns null.
      if (kind == ObjectKind.FOREIGN_TABLE) return myTables;
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable private Date myIntrospectionTimestamp = null;

    @Override
    @Nullable
    public Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      // The timestamp is stored as passed, without copying or normalizing.
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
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
     * Container for ForeignTable children, described by the FOREIGN_TABLE meta child of the
     * external schema's meta object.
     */
    private static final class Tables extends BaseNamingIdentifyingFamily<ForeignTable> {
      private final BasicMetaObject meta;

      private Tables(@NotNull HSchema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_TABLE);
        assert meta != null;
      }

      @Override
      protected ForeignTable instantiate() {
        return new ForeignTable(this);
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
      if (myObjectId == objectId) return;
      modifying();
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Foreign Table
   */

  static final class ForeignTable extends BaseRegularNamedElement implements VertModForeignTable {
    private ForeignTable(@NotNull BaseFamily<? extends ForeignTable> parentFamily) {
      super(parentFamily);
    }

    private ForeignTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public HSchema getParent() {
      // The parent is an HSchema, not a Schema, because foreign tables are created only by the
      // HSchema's Tables family.
      return (HSchema) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<ForeignTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    private final Columns myColumns = new Columns(this);

    @Override
    @NotNull
    public Columns getColumns() {
      return myColumns;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // COLUMN is the only child kind; keys, indices and other table-level kinds return null for
      // foreign tables.
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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
     * Columns live in a positioning family, and ForeignTableColumn keeps a position rather than an
     * object id.
     */
    private static final class Columns extends BasePositioningNamingFamily<ForeignTableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull ForeignTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ForeignTableColumn instantiate() {
        return new ForeignTableColumn(this);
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
      if (myObjectId == objectId) return;
      modifying();
      // parent(Database.class) skips the HSchema level, so ids of foreign tables share one map
      // with every other identified element in the same database.
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Sequence
   */

  static final class Sequence extends BaseRegularNamedElement implements VertModSequence {
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) {
      super(parentFamily);
    }

    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      return (Schema) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable private SequenceIdentity mySequenceIdentity = null;

    @Override
    @Nullable
    public SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      // The identity object is stored as passed and compared with eq; no copy is taken.
      mySequenceIdentity = sequenceIdentity;
    }

    private boolean myCycled = false;

    @Override
    public boolean isCycled() {
      return myCycled;
    }

    @Override
    public void setCycled(boolean cycled) {
      if (myCycled == cycled) return;
      modifying();
      myCycled = cycled;
    }

    /**
     * Starts at 0 and takes any long value; no range is enforced here.
     */
    private long myCacheSize = 0;

    @Override
    public long getCacheSize() {
      return myCacheSize;
    }

    @Override
    public void setCacheSize(long cacheSize) {
      if (myCacheSize == cacheSize) return;
      modifying();
      myCacheSize = cacheSize;
    }

    /**
     * Holds a numeric table id that starts at 0, not at the Long.MIN_VALUE unset marker, and it is
     * not registered in or looked up through the id map.
     */
    private long myOwnerTableId = 0;

    @Override
    public long getOwnerTableId() {
      return myOwnerTableId;
    }

    @Override
    public void setOwnerTableId(long ownerTableId) {
      if (myOwnerTableId == ownerTableId) return;
      modifying();
      myOwnerTableId = ownerTableId;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The sequence sits two levels below the database, so the id map is reached through
      // parent(Database.class) rather than getParent().
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Table
   */

  static final class Table extends BaseRegularNamedElement implements VertModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      return (Schema) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Table> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Families are created in declaration order after the superclass constructor; the column
     * family comes first, but nothing here orders columns ahead of keys.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    @NotNull
    public Columns getColumns() {
      return myColumns;
    }

    private final Keys myKeys = new Keys(this);

    @Override
    @NotNull
    public Keys getKeys() {
      return myKeys;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    @NotNull
    public Indices getIndices() {
      return myIndices;
    }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    @NotNull
    public ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private final Checks myChecks = new Checks(this);

    @Override
    @NotNull
    public Checks getChecks() {
      return myChecks;
    }

    private final Projections myProjections = new Projections(this);

    @Override
    @NotNull
    public Projections getProjections() {
      return myProjections;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      // Each supported kind maps to exactly one family; all other kinds return null.
      if (kind == ObjectKind.PROJECTION) return myProjections;
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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
     * Starts false and changes only through setFlex, which calls modifying() only when the value
     * actually flips.
     */
    private boolean myFlex = false;

    @Override
    public boolean isFlex() {
      return myFlex;
    }

    @Override
    public void setFlex(boolean flex) {
      if (myFlex == flex) return;
      modifying();
      myFlex = flex;
    }

    /**
     * Table columns go in a positioning family, matching the short position each TableColumn
     * carries.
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

    /**
     * Container for Key children, described by the KEY meta child of the table's meta object.
     */
    private static final class Keys extends BaseNamingIdentifyingFamily<Key> {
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

    /**
     * Container for Index children, described by the INDEX meta child.
     */
    private static final class Indices extends BaseNamingIdentifyingFamily<Index> {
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

    /**
     * Container for ForeignKey children, described by the FOREIGN_KEY meta child.
     */
    private static final class ForeignKeys extends BaseNamingIdentifyingFamily<ForeignKey> {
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

    /**
     * Container for Check children, described by the CHECK meta child.
     */
    private static final class Checks extends BaseNamingIdentifyingFamily<Check> {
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

    /**
     * Container for Projection children, described by the PROJECTION meta child.
     */
    private static final class Projections extends BaseNamingIdentifyingFamily<Projection> {
      private final BasicMetaObject meta;

      private Projections(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.PROJECTION);
        assert meta != null;
      }

      @Override
      protected Projection instantiate() {
        return new Projection(this);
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
      if (myObjectId == objectId) return;
      modifying();
      // A table is two levels below the database, so its id reaches the same map that schemas and
      // sequences use.
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Table Column
   */

  static final class TableColumn extends BaseRegularNamedElement implements VertModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BasePositioningNamingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Held as a short, so positions run from -32768 to 32767; callers with an int must narrow it
     * before calling setPosition.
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

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at the NO_DATA_TYPE constant rather than null, so getDataType has a value even before
     * a type is set.
     */
    @NotNull private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Compares with equals on the current value, which starts non-null, and skips modifying()
      // when the types are equal.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myAutoInc = false;

    @Override
    public boolean isAutoInc() {
      return myAutoInc;
    }

    @Override
    public void setAutoInc(boolean autoInc) {
      if (myAutoInc == autoInc) return;
      modifying();
      myAutoInc = autoInc;
    }

    @Nullable private String myDefaultExpression = null;

    @Override
    @Nullable
    public String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // An empty default expression is stored as null, the same as no default at all.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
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
     * Starts false; the setter flips it only when the value differs.
     */
    private boolean myDistKey = false;

    @Override
    public boolean isDistKey() {
      return myDistKey;
    }

    @Override
    public void setDistKey(boolean distKey) {
      if (myDistKey == distKey) return;
      modifying();
      myDistKey = distKey;
    }
  }

  /*
     Foreing Table Column
   */

  static final class ForeignTableColumn extends BaseRegularNamedElement implements VertModForeignTableColumn {
    private ForeignTableColumn(@NotNull BaseFamily<? extends ForeignTableColumn> parentFamily) {
      super(parentFamily);
    }

    private ForeignTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public ForeignTable getParent() {
      // The owner of its family is a ForeignTable, so the cast holds for columns created by the
      // foreign table's Columns family.
      return (ForeignTable) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BasePositioningNamingFamily<ForeignTableColumn> getParentFamily() {
      return (BasePositioningNamingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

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

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull private DataType myDataType = ModelConsts.NO_DATA_TYPE;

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
  }

  /*
     View
   */

  static final class View extends BaseRegularNamedElement implements VertModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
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
    public BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    private final Columns myColumns = new Columns(this);

    @Override
    @NotNull
    public Columns getColumns() {
      return myColumns;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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
     * An int starting at 0; the setter stores any value and calls modifying() only when it
     * changes.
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

    private boolean myInheritPrivileges = false;

    @Override
    public boolean isInheritPrivileges() {
      return myInheritPrivileges;
    }

    @Override
    public void setInheritPrivileges(boolean inheritPrivileges) {
      if (myInheritPrivileges == inheritPrivileges) return;
      modifying();
      myInheritPrivileges = inheritPrivileges;
    }

    /**
     * View columns are kept in a positioning family, the same as table columns.
     */
    private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The enclosing database is one level above the schema that holds this view.
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     View Column
   */

  static final class ViewColumn extends BaseRegularNamedElement implements VertModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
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
    public BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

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

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull private DataType myDataType = ModelConsts.NO_DATA_TYPE;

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
  }

  /*
     Index
   */

  static final class Index extends BaseRegularNamedElement implements VertModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Index> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as the shared immutable empty list, so getColNames returns a non-null list before any
     * set.
     */
    @NotNull private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // A null argument becomes an empty list; otherwise ImmutableList.copyOf snapshots the
      // caller's list, so later changes to that list do not reach the model, and a null element
      // makes copyOf throw NullPointerException.
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      // Only the case where both lists are empty is treated as no change; setting ["a"] over ["a"]
      // still calls modifying() and stores the new copy.
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    @Nullable private String myTokenizer = null;

    @Override
    @Nullable
    public String getTokenizer() {
      return myTokenizer;
    }

    @Override
    public void setTokenizer(@Nullable String tokenizer) {
      if (eq(myTokenizer, tokenizer)) return;
      modifying();
      // Tokenizer and stemmer are names stored as strings, null when empty.
      myTokenizer = StringUtil.nullize(tokenizer);
    }

    @Nullable private String myStemmer = null;

    @Override
    @Nullable
    public String getStemmer() {
      return myStemmer;
    }

    @Override
    public void setStemmer(@Nullable String stemmer) {
      if (eq(myStemmer, stemmer)) return;
      modifying();
      myStemmer = StringUtil.nullize(stemmer);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Index ids go into the same database-wide map as table ids, three levels up through
      // parent(Database.class).
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Key
   */

  static final class Key extends BaseRegularNamedElement implements VertModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Key> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // The same null-to-empty and immutable-copy handling as the index column list.
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    @Override
    public void setPrimary(boolean primary) {
      // Starts false; only a real change of the primary flag calls modifying().
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Check
   */

  static final class Check extends BaseRegularNamedElement implements VertModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Check> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    @Nullable private String myPredicate = null;

    @Override
    @Nullable
    public String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      // The predicate is stored as text, null when empty; it is not parsed here.
      myPredicate = StringUtil.nullize(predicate);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Projection
   */

  static final class Projection extends BaseRegularNamedElement implements VertModProjection {
    private Projection(@NotNull BaseFamily<? extends Projection> parentFamily) {
      super(parentFamily);
    }

    private Projection(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Projection> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A projection keeps its own columns, separate from those of the table it belongs to.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    @NotNull
    public Columns getColumns() {
      return myColumns;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // COLUMN is the only kind served; anything else returns null.
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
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

    private boolean mySuperProjection = false;

    @Override
    public boolean isSuperProjection() {
      return mySuperProjection;
    }

    @Override
    public void setSuperProjection(boolean superProjection) {
      if (mySuperProjection == superProjection) return;
      modifying();
      mySuperProjection = superProjection;
    }

    /**
     * Projection columns are kept in a positioning family, holding ProjectionColumn elements.
     */
    private static final class Columns extends BasePositioningNamingFamily<ProjectionColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Projection owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ProjectionColumn instantiate() {
        return new ProjectionColumn(this);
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
      if (myObjectId == objectId) return;
      modifying();
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Projection Column
   */

  static final class ProjectionColumn extends BaseRegularNamedElement implements VertModProjectionColumn {
    private ProjectionColumn(@NotNull BaseFamily<? extends ProjectionColumn> parentFamily) {
      super(parentFamily);
    }

    private ProjectionColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Projection getParent() {
      // The owner of its family is the Projection, not the table, so getParent returns the
      // projection.
      return (Projection) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BasePositioningNamingFamily<ProjectionColumn> getParentFamily() {
      return (BasePositioningNamingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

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

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull private DataType myDataType = ModelConsts.NO_DATA_TYPE;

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
  }

  /*
     Foreign Key
   */

  static final class ForeignKey extends BaseRegularNamedElement implements VertModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * The referenced schema is stored as a name and not resolved to a Schema element here.
     */
    @Nullable private String myRefSchemaName = null;

    @Override
    @Nullable
    public String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    @Nullable private String myRefTableName = null;

    @Override
    @Nullable
    public String getRefTableName() {
      return myRefTableName;
    }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    /**
     * Starts at 0 rather than at the Long.MIN_VALUE unset marker; it is a plain number and is not
     * registered in or resolved through the database id map.
     */
    private long myRefTableId = 0;

    @Override
    public long getRefTableId() {
      return myRefTableId;
    }

    @Override
    public void setRefTableId(long refTableId) {
      if (myRefTableId == refTableId) return;
      modifying();
      myRefTableId = refTableId;
    }

    @Nullable private String myRefKeyName = null;

    @Override
    @Nullable
    public String getRefKeyName() {
      return myRefKeyName;
    }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    @NotNull private List<String> myRefColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getRefColNames() {
      return myRefColNames;
    }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      // Referenced columns follow the same rule as local columns: null becomes empty, otherwise an
      // immutable copy, with only the both-empty case skipped.
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Routine
   */

  static final class Routine extends BaseRegularNamedElement implements VertModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      return (Schema) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Arguments go in a positioning family, so each RoutineArgument keeps a short position.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    @NotNull
    public Arguments getArguments() {
      return myArguments;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // ARGUMENT is the only kind served; any other returns null.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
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
     * An enum value stored as passed, compared with eq; unlike the string fields it is not
     * nullized.
     */
    @Nullable private VerticaRoutineType myRoutineType = null;

    @Override
    @Nullable
    public VerticaRoutineType getRoutineType() {
      return myRoutineType;
    }

    @Override
    public void setRoutineType(@Nullable VerticaRoutineType routineType) {
      if (eq(myRoutineType, routineType)) return;
      modifying();
      myRoutineType = routineType;
    }

    @Nullable private String myLibraryName = null;

    @Override
    @Nullable
    public String getLibraryName() {
      return myLibraryName;
    }

    @Override
    public void setLibraryName(@Nullable String libraryName) {
      if (eq(myLibraryName, libraryName)) return;
      modifying();
      // Library, class and language names all keep the empty-to-null rule of the other string
      // setters.
      myLibraryName = StringUtil.nullize(libraryName);
    }

    @Nullable private String myClassName = null;

    @Override
    @Nullable
    public String getClassName() {
      return myClassName;
    }

    @Override
    public void setClassName(@Nullable String className) {
      if (eq(myClassName, className)) return;
      modifying();
      myClassName = StringUtil.nullize(className);
    }

    @Nullable private String myLanguage = null;

    @Override
    @Nullable
    public String getLanguage() {
      return myLanguage;
    }

    @Override
    public void setLanguage(@Nullable String language) {
      if (eq(myLanguage, language)) return;
      modifying();
      myLanguage = StringUtil.nullize(language);
    }

    /**
     * Container for RoutineArgument children, described by the ARGUMENT meta child of the
     * routine's meta object.
     */
    private static final class Arguments extends BasePositioningNamingFamily<RoutineArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected RoutineArgument instantiate() {
        return new RoutineArgument(this);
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
      if (myObjectId == objectId) return;
      modifying();
      // The routine's database is one level above its schema; parent(Database.class) finds it the
      // same way at every depth.
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /*
     Routine Argument
   */

  static final class RoutineArgument extends BaseRegularNamedElement implements VertModRoutineArgument {
    private RoutineArgument(@NotNull BaseFamily<? extends RoutineArgument> parentFamily) {
      super(parentFamily);
    }

    private RoutineArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Routine getParent() {
      return (Routine) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
      return (BasePositioningNamingFamily) super.getParentFamily();
    }

    @Override
    public VertImplModel getModel() {
      return getParent().getModel();
    }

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

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Direction starts as IN, so an argument whose direction is never set reads as an input
     * argument.
     */
    @NotNull private DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    @NotNull
    public DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      // Compared with equals on the current value, which starts as IN, so setting IN on a new
      // argument causes no modification.
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
    }

    @NotNull private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Starts at NO_DATA_TYPE like the column data types, so the getter returns a value before
      // any type is assigned.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    @Nullable private String myDefaultExpression = null;

    @Override
    @Nullable
    public String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // An empty default expression is stored as null, so a missing default and an empty one read
      // the same.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }
}
