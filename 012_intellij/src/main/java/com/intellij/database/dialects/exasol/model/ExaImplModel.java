/*
 * Holds an editable in-memory tree of database objects: a root with databases, users, roles and
 * connections; databases with schemas and virtual schemas; schemas with tables, views, routines
 * and scripts; and those with columns, keys, foreign keys and arguments. Each container element
 * creates one family object per child kind in its field initializers. Each family looks up its
 * meta-object child by ObjectKind and builds new children through instantiate(), and familyOf maps
 * an ObjectKind to the matching family or returns null. Most setters return early on an unchanged
 * value and otherwise call modifying() before storing the new value, with strings passed through
 * StringUtil.nullize. Elements kept in identifying families carry an object id, and every id
 * change is mirrored into the enclosing Database's id-to-element map.
 */
package com.intellij.database.dialects.exasol.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.ExaScriptType;
import com.intellij.openapi.util.text.StringUtil;

import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model root object: it owns exactly one Root, and every element below reaches the model by
 * walking getParent() up to that Root.
 */
public final class ExaImplModel extends BaseModel implements ExaModModel {
  /**
   * Reads a static field, so it gives the same meta model even before this instance has finished
   * construction, which the Root built in the field initializer below depends on.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return ExaMetaModel.MODEL;
  }

  /**
   * Created while ExaImplModel is still being constructed and passed the half-built this; Root's
   * constructor only asks it for getMetaModel(), which is static-backed, so the early call works.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull ExaRoot getRoot() {
    return myRoot;
  }

  /**
   * Top of the element tree and owner of the four top-level families; it is the only element whose
   * getModel() reads a stored model reference instead of asking a parent.
   */
  static final class Root extends BaseModel.BaseRoot implements ExaModRoot {
    /**
     * Not final and assigned only after super() and the family field initializers have run, so it
     * is null while the Databases, Users, Roles and Connections families are being built.
     */
    ExaImplModel myModel;

    /**
     * Java runs the family field initializers right after super(...) and before the assignment
     * below, so nothing reached from those initializers may depend on myModel.
     */
    private Root(@NotNull ExaImplModel model) {
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public ExaImplModel getModel() {
      return myModel;
    }

    /**
     * Returns the static root meta object instead of deriving it from myModel; the families built
     * during field initialization call this while myModel is still null.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return ExaMetaModel.MODEL.root;
    }

    /**
     * Each family field is built with this Root as owner, and the family's constructor immediately
     * reads getMetaObject() from it to find its own meta child.
     */
    private final Databases myDatabases = new Databases(this);

    @Override
    public @NotNull Databases getDatabases() {
      return myDatabases;
    }

    private final Users myUsers = new Users(this);

    @Override
    public @NotNull Users getUsers() {
      return myUsers;
    }

    private final Roles myRoles = new Roles(this);

    @Override
    public @NotNull Roles getRoles() {
      return myRoles;
    }

    private final Connections myConnections = new Connections(this);

    @Override
    public @NotNull Connections getConnections() {
      return myConnections;
    }

    /**
     * Dispatches on the exact ObjectKind and returns null for anything else; for example
     * ObjectKind.SCHEMA gives null here, because schemas sit one level down in a Database's
     * family.
     */
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATABASE) {
        return myDatabases;
      }
      if (kind == ObjectKind.USER) {
        return myUsers;
      }
      if (kind == ObjectKind.ROLE) {
        return myRoles;
      }
      if (kind == ObjectKind.CONNECTION) {
        return myConnections;
      }
      return null;
    }

    /**
     * Family of databases directly under the Root; its meta object is the DATABASE child of the
     * root meta object, found once in the constructor and then reused by getMetaObject().
     */
    private static final class Databases extends BaseModel.BaseNamingFamily<Database> {
      private Databases(@NotNull Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        // Guards the @NotNull field; the check only runs when assertions are enabled, and
        // otherwise a meta model without a DATABASE child leaves meta null.
        assert meta != null;
      }

      /**
       * Called by the base family when it needs a new member; the new Database takes this family
       * as its parent family, which is what its getParent() later casts back to Root.
       */
      @Override
      protected Database instantiate() {
        return new Database(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of users under the Root, built like Databases but keyed to the USER child of the root
     * meta object.
     */
    private static final class Users extends BaseModel.BaseNamingFamily<User> {
      private Users(@NotNull Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.USER);
        assert meta != null;
      }

      /**
       * Each User made here is bound to this family, so its getParent() resolves to the owning
       * Root.
       */
      @Override
      protected User instantiate() {
        return new User(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of roles under the Root, keyed to the ROLE child of the root meta object.
     */
    private static final class Roles extends BaseModel.BaseNamingFamily<Role> {
      private Roles(@NotNull Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROLE);
        assert meta != null;
      }

      @Override
      protected Role instantiate() {
        return new Role(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of stored connections under the Root, keyed to the CONNECTION child of the root meta
     * object.
     */
    private static final class Connections extends BaseModel.BaseNamingFamily<Connection> {
      private Connections(@NotNull Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CONNECTION);
        assert meta != null;
      }

      @Override
      protected Connection instantiate() {
        return new Connection(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Leaf element for a role: it has no child families and only holds a comment and a system flag.
   */
  static final class Role extends BaseModel.BaseRegularNamedElement implements ExaModRole {
    /**
     * Attaches the role to the family that creates it; getParent() later depends on that family's
     * owner being the Root.
     */
    private Role(@NotNull BaseModel.BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    /**
     * Alternative construction from a meta object with no parent family.
     */
    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The cast holds only while this role lives in a family owned by a Root, which is how
     * Roles.instantiate builds it.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    /**
     * Narrows the base return type to the naming family that Roles extends, so callers need no
     * cast of their own.
     */
    @Override
    public @NotNull BaseModel.BaseNamingFamily<Role> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Role>)super.getParentFamily();
    }

    /**
     * Model lookup walks up: role to Root, and Root returns the ExaImplModel it was created with.
     */
    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Roles own no child families, so every ObjectKind, including COLUMN or ARGUMENT, yields null.
     */
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * Returns early when eq reports the stored and given values equal; otherwise modifying() is
     * called first and the value is stored through nullize, so an empty string is kept as null.
     * The comparison uses the raw argument before it is nullized.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    /**
     * Same change guard for a primitive flag: setting false on a fresh role, whose default is
     * false, does not call modifying().
     */
    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }
  }

  /**
   * Leaf element for a user, holding a comment, a system flag and a password string; it has no
   * child families.
   */
  static final class User extends BaseModel.BaseRegularNamedElement implements ExaModUser {
    private User(@NotNull BaseModel.BaseFamily<? extends User> parentFamily) {
      super(parentFamily);
    }

    private User(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Users are created only by the Root's Users family, so the owner cast to Root holds for them.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<User> getParentFamily() {
      return (BaseModel.BaseNamingFamily<User>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
     * Stored as plain text in the model and, like the other strings, kept as null rather than
     * empty.
     */
    private @Nullable String myPassword = null;

    @Override
    public @Nullable String getPassword() {
      return myPassword;
    }

    /**
     * Follows the string setter rule: an unchanged value skips modifying(), and an empty value is
     * stored as null.
     */
    @Override
    public void setPassword(@Nullable String password) {
      if (eq(myPassword, password)) return;
      modifying();
      myPassword = StringUtil.nullize(password);
    }
  }

  /**
   * Leaf element for a stored connection definition: a comment, a connection string, a user name
   * and a password, all nullable strings.
   */
  static final class Connection extends BaseModel.BaseRegularNamedElement implements ExaModConnection {
    private Connection(@NotNull BaseModel.BaseFamily<? extends Connection> parentFamily) {
      super(parentFamily);
    }

    private Connection(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<Connection> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Connection>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
     * Held as an opaque string; nothing in this class parses or checks its contents.
     */
    private @Nullable String myConnectionString = null;

    @Override
    public @Nullable String getConnectionString() {
      return myConnectionString;
    }

    @Override
    public void setConnectionString(@Nullable String connectionString) {
      if (eq(myConnectionString, connectionString)) return;
      modifying();
      myConnectionString = StringUtil.nullize(connectionString);
    }

    /**
     * A user name as text, not a reference to a User element, so renaming a User element does not
     * update it.
     */
    private @Nullable String myUser = null;

    @Override
    public @Nullable String getUser() {
      return myUser;
    }

    @Override
    public void setUser(@Nullable String user) {
      if (eq(myUser, user)) return;
      modifying();
      myUser = StringUtil.nullize(user);
    }

    /**
     * Kept apart from User.myPassword; the two are unrelated fields on different element types.
     */
    private @Nullable String myPassword = null;

    @Override
    public @Nullable String getPassword() {
      return myPassword;
    }

    @Override
    public void setPassword(@Nullable String password) {
      if (eq(myPassword, password)) return;
      modifying();
      myPassword = StringUtil.nullize(password);
    }
  }

  /**
   * Database element: owns the schema and virtual-schema families and the id-to-element map that
   * every identified descendant registers itself in.
   */
  static final class Database extends BaseModel.BaseRegularNamedElement implements ExaModDatabase {
    private Database(@NotNull BaseModel.BaseFamily<? extends Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Databases come only from the Root's Databases family, so the owner is always a Root.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<Database> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Database>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Field initializers run right after the super constructor, so both schema families exist
     * before any other constructor code would run.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    private final VirtualSchemas myVirtualSchemas = new VirtualSchemas(this);

    @Override
    public @NotNull VirtualSchemas getVirtualSchemas() {
      return myVirtualSchemas;
    }

    /**
     * Only SCHEMA and EXTERNAL_SCHEMA resolve here; for example ObjectKind.TABLE returns null,
     * since tables belong to a Schema or, as foreign tables, to a VirtualSchema.
     */
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) {
        return mySchemas;
      }
      if (kind == ObjectKind.EXTERNAL_SCHEMA) {
        return myVirtualSchemas;
      }
      return null;
    }

    /**
     * Identifying naming family of schemas; its meta object is the SCHEMA child of this database's
     * meta object.
     */
    private static final class Schemas extends BaseModel.BaseNamingIdentifyingFamily<Schema> {
      private Schemas(@NotNull Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        return new Schema(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of virtual schemas, mapped to ObjectKind.EXTERNAL_SCHEMA in the meta model and in
     * familyOf.
     */
    private static final class VirtualSchemas extends BaseModel.BaseNamingIdentifyingFamily<VirtualSchema> {
      private VirtualSchemas(@NotNull Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXTERNAL_SCHEMA);
        assert meta != null;
      }

      @Override
      protected VirtualSchema instantiate() {
        return new VirtualSchema(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Maps object id to element for every Schema, VirtualSchema, Table, ForeignTable, View,
     * Routine and Script below this database; it is filled only through the setObjectId methods of
     * those elements.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<BasicIdentifiedElement>();

    /**
     * Long.MIN_VALUE is the "no id" value that every identified element starts with, so it is
     * never stored. A second element registering the same id replaces the first in the map.
     */
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }

    /**
     * Ignores Long.MIN_VALUE to match registration. When two elements shared an id, removing it
     * here drops the single entry, whichever element held it.
     */
    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.remove(objectId);
      }
    }

    /**
     * Trove's get returns null for an id that is absent, including Long.MIN_VALUE, which is never
     * registered.
     */
    @Override
    public BasicIdentifiedElement findIdentifiedElement(long objectId) {
      return myIdentifiedElements.get(objectId);
    }

    /**
     * Database-level comment, kept as null when set to an empty string.
     */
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
     * Plain flag, false by default; the setter skips modifying() when the value is unchanged.
     */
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
     * Separate from Schema's own current flag; the two are stored independently and nothing here
     * keeps them consistent.
     */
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
  }

  /**
   * Schema element inside a Database: owns table, view, routine and script families and registers
   * its own object id with the enclosing Database.
   */
  static final class Schema extends BaseModel.BaseRegularNamedElement implements ExaModSchema {
    private Schema(@NotNull BaseModel.BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Schemas are built only by a Database's Schemas family, so the owner cast to Database holds.
     */
    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Each Schema has its own four child families, each created with this schema as owner in field
     * initialization.
     */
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

    private final Scripts myScripts = new Scripts(this);

    @Override
    public @NotNull Scripts getScripts() {
      return myScripts;
    }

    /**
     * Four kinds are served here; others, such as COLUMN, give null because columns hang off
     * tables and views.
     */
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) {
        return myTables;
      }
      if (kind == ObjectKind.VIEW) {
        return myViews;
      }
      if (kind == ObjectKind.ROUTINE) {
        return myRoutines;
      }
      if (kind == ObjectKind.SCRIPT) {
        return myScripts;
      }
      return null;
    }

    /**
     * Schema-level family of ordinary tables, distinct from VirtualSchema.Tables, which holds
     * ForeignTable elements under the same class name.
     */
    private static final class Tables extends BaseModel.BaseNamingIdentifyingFamily<Table> {
      private Tables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected Table instantiate() {
        return new Table(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of views under this schema, keyed to the VIEW child of the schema's meta object.
     */
    private static final class Views extends BaseModel.BaseNamingIdentifyingFamily<View> {
      private Views(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected View instantiate() {
        return new View(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of routines under this schema, keyed to the ROUTINE meta child.
     */
    private static final class Routines extends BaseModel.BaseNamingIdentifyingFamily<Routine> {
      private Routines(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected Routine instantiate() {
        return new Routine(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of scripts, kept apart from routines and mapped to ObjectKind.SCRIPT.
     */
    private static final class Scripts extends BaseModel.BaseNamingIdentifyingFamily<Script> {
      private Scripts(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCRIPT);
        assert meta != null;
      }

      @Override
      protected Script instantiate() {
        return new Script(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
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
     * A Date, so it is stored as given without nullize; null means no timestamp is set.
     */
    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    /**
     * The guard compares with eq, so passing an equal Date leaves the field alone and does not
     * call modifying().
     */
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
     * Owner name as text, with an empty string stored as null.
     */
    private @Nullable String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    /**
     * Long.MIN_VALUE marks "no id yet"; the Database map ignores that value on both register and
     * deregister.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Keeps the Database map in step with the id. For example, from MIN_VALUE to 42 the deregister
     * is skipped and 42 is registered; from 42 to 57 key 42 is removed and 57 is put; from 57 back
     * to MIN_VALUE key 57 is removed and nothing is added.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The Database used for the map is the one returned by parent(Database.class).
      Database database = parent(Database.class);
      // Must run before the assignment below, because it needs the old id; swapping the order
      // would leave the old key mapped to this schema.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Virtual schema inside a Database: holds foreign tables and adapter settings, and registers its
   * object id with the Database like a Schema does.
   */
  static final class VirtualSchema extends BaseModel.BaseRegularNamedElement implements ExaModVirtualSchema {
    private VirtualSchema(@NotNull BaseModel.BaseFamily<? extends VirtualSchema> parentFamily) {
      super(parentFamily);
    }

    private VirtualSchema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<VirtualSchema> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<VirtualSchema>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Type Tables here is VirtualSchema's own nested family of ForeignTable, not the Schema one.
     */
    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    /**
     * Only FOREIGN_TABLE resolves; asking for ObjectKind.TABLE on a virtual schema returns null.
     */
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.FOREIGN_TABLE) {
        return myTables;
      }
      return null;
    }

    /**
     * Identifying family of foreign tables keyed to the FOREIGN_TABLE meta child; its members
     * register their ids with the Database two levels up.
     */
    private static final class Tables extends BaseModel.BaseNamingIdentifyingFamily<ForeignTable> {
      private Tables(@NotNull VirtualSchema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_TABLE);
        assert meta != null;
      }

      @Override
      protected ForeignTable instantiate() {
        return new ForeignTable(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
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

    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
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

    private @Nullable String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    /**
     * Starts as the shared empty list and is replaced only by immutable lists from setProperties,
     * so callers cannot modify the stored list through the getter.
     */
    private @NotNull List<NameValue> myProperties = Collections.emptyList();

    @Override
    public @NotNull List<NameValue> getProperties() {
      return myProperties;
    }

    /**
     * Copies the argument, so later changes to the caller's list do not reach the model. The early
     * return fires only when both old and new lists are empty; for example, setting [a] while [a]
     * is stored still calls modifying().
     */
    @Override
    public void setProperties(@Nullable List<NameValue> properties) {
      // Guava's copyOf rejects null elements with a NullPointerException, so a list containing
      // null fails here before modifying() is called; a null list becomes the empty list.
      List<NameValue> x = properties != null ? ImmutableList.copyOf(properties) : Collections.<NameValue>emptyList();
      if (x.isEmpty() && myProperties.isEmpty()) return;
      modifying();
      myProperties = x;
    }

    /**
     * Adapter schema name as text, stored as null when empty.
     */
    private @Nullable String myAdapterSchema = null;

    @Override
    public @Nullable String getAdapterSchema() {
      return myAdapterSchema;
    }

    @Override
    public void setAdapterSchema(@Nullable String adapterSchema) {
      if (eq(myAdapterSchema, adapterSchema)) return;
      modifying();
      myAdapterSchema = StringUtil.nullize(adapterSchema);
    }

    /**
     * Adapter name as text; together with myAdapterSchema it names the adapter, though nothing
     * here resolves it to a Script.
     */
    private @Nullable String myAdapterName = null;

    @Override
    public @Nullable String getAdapterName() {
      return myAdapterName;
    }

    @Override
    public void setAdapterName(@Nullable String adapterName) {
      if (eq(myAdapterName, adapterName)) return;
      modifying();
      myAdapterName = StringUtil.nullize(adapterName);
    }

    /**
     * Date of the last refresh, stored as given and compared with eq.
     */
    private @Nullable Date myLastRefresh = null;

    @Override
    public @Nullable Date getLastRefresh() {
      return myLastRefresh;
    }

    @Override
    public void setLastRefresh(@Nullable Date lastRefresh) {
      if (eq(myLastRefresh, lastRefresh)) return;
      modifying();
      myLastRefresh = lastRefresh;
    }

    /**
     * Who performed the last refresh, as text, with empty stored as null.
     */
    private @Nullable String myLastRefreshBy = null;

    @Override
    public @Nullable String getLastRefreshBy() {
      return myLastRefreshBy;
    }

    @Override
    public void setLastRefreshBy(@Nullable String lastRefreshBy) {
      if (eq(myLastRefreshBy, lastRefreshBy)) return;
      modifying();
      myLastRefreshBy = StringUtil.nullize(lastRefreshBy);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Same deregister-then-register order as Schema.setObjectId; the Database found here is the
     * one that owns this virtual schema's family.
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
   * Foreign table inside a VirtualSchema: holds a positioned column family and an object id
   * registered with the Database above the virtual schema.
   */
  static final class ForeignTable extends BaseModel.BaseRegularNamedElement implements ExaModForeignTable {
    private ForeignTable(@NotNull BaseModel.BaseFamily<? extends ForeignTable> parentFamily) {
      super(parentFamily);
    }

    private ForeignTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Foreign tables come only from VirtualSchema.Tables, so the owner is a VirtualSchema, not a
     * Schema.
     */
    @Override
    public @NotNull VirtualSchema getParent() {
      return (VirtualSchema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<ForeignTable> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<ForeignTable>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Columns here is ForeignTable's own nested family of ForeignTableColumn.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      return null;
    }

    /**
     * Positioning naming family of foreign table columns, keyed to the COLUMN child of this
     * foreign table's meta object.
     */
    private static final class Columns extends BaseModel.BasePositioningNamingFamily<ForeignTableColumn> {
      private Columns(@NotNull ForeignTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ForeignTableColumn instantiate() {
        return new ForeignTableColumn(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Registers in the Database two levels up (foreign table, virtual schema, database); the old
     * id is removed first, as in the other identified elements.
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
   * Ordinary table inside a Schema: owns column, key and foreign-key families and carries an
   * object id.
   */
  static final class Table extends BaseModel.BaseRegularNamedElement implements ExaModTable {
    private Table(@NotNull BaseModel.BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Table> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<Table>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Column family for TableColumn, the richest column type here, with sequence identity,
     * default, not-null and distribution-key properties.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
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

    /**
     * Serves COLUMN, KEY and FOREIGN_KEY; any other kind returns null.
     */
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      if (kind == ObjectKind.KEY) {
        return myKeys;
      }
      if (kind == ObjectKind.FOREIGN_KEY) {
        return myForeignKeys;
      }
      return null;
    }

    /**
     * Positioning family of table columns; each column also stores its own short position field.
     */
    private static final class Columns extends BaseModel.BasePositioningNamingFamily<TableColumn> {
      private Columns(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        return new TableColumn(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Keys sit in a plain naming family, not an identifying one, so they carry no object id and
     * are never entered in the Database map.
     */
    private static final class Keys extends BaseModel.BaseNamingFamily<Key> {
      private Keys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Foreign keys also use a plain naming family and carry no object id.
     */
    private static final class ForeignKeys extends BaseModel.BaseNamingFamily<ForeignKey> {
      private ForeignKeys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert meta != null;
      }

      @Override
      protected ForeignKey instantiate() {
        return new ForeignKey(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Keeps the Database map current for this table; setting the id to its current value returns
     * before modifying() or any map change.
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
   * Column of an ordinary Table; a leaf with no child families.
   */
  static final class TableColumn extends BaseModel.BaseRegularNamedElement implements ExaModTableColumn {
    private TableColumn(@NotNull BaseModel.BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Column position as a short, 0 by default; the setter accepts any value from -32768 to 32767
     * without checking it against sibling positions.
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as ModelConsts.NO_DATA_TYPE rather than null, so getDataType() always returns a value
     * on a fresh column.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    /**
     * Compares with equals on the stored type, so an equal DataType instance does not call
     * modifying().
     */
    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    /**
     * Nullable; null means no sequence identity is recorded. Stored as given, without a copy.
     */
    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    /**
     * Default expression text, stored as null when empty.
     */
    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    /**
     * Defaults to false, meaning nullable, until introspection sets it.
     */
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
     * Distribution-key flag, false by default, with the usual unchanged-value guard.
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

  /**
   * Column of a ForeignTable; it keeps only position, comment and data type, without the not-null,
   * default or identity fields of TableColumn.
   */
  static final class ForeignTableColumn extends BaseModel.BaseRegularNamedElement implements ExaModForeignTableColumn {
    private ForeignTableColumn(@NotNull BaseModel.BaseFamily<? extends ForeignTableColumn> parentFamily) {
      super(parentFamily);
    }

    private ForeignTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Owner is the ForeignTable whose Columns family created this column.
     */
    @Override
    public @NotNull ForeignTable getParent() {
      return (ForeignTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<ForeignTableColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ForeignTableColumn>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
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
     * Same NO_DATA_TYPE starting value as TableColumn, so the getter does not return null on a
     * fresh column.
     */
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
  }

  /**
   * View inside a Schema: owns a positioned column family, records source text length and
   * registers its object id.
   */
  static final class View extends BaseModel.BaseRegularNamedElement implements ExaModView {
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
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Columns is View's nested family of ViewColumn elements.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * Only COLUMN resolves; views have no key families.
     */
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      return null;
    }

    private static final class Columns extends BaseModel.BasePositioningNamingFamily<ViewColumn> {
      private Columns(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ViewColumn instantiate() {
        return new ViewColumn(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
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
     * Length of the source text as an int, 0 by default; only the length is kept, not the text
     * itself.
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Identical id bookkeeping to Table, using the Database above the owning Schema.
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
   * Column of a View: position, comment and data type only.
   */
  static final class ViewColumn extends BaseModel.BaseRegularNamedElement implements ExaModViewColumn {
    private ViewColumn(@NotNull BaseModel.BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Owner is the View whose Columns family instantiated this column.
     */
    @Override
    public @NotNull View getParent() {
      return (View)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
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
  }

  /**
   * Key of a Table, held as column names plus a primary flag; it stores names, not references to
   * TableColumn elements.
   */
  static final class Key extends BaseModel.BaseRegularNamedElement implements ExaModKey {
    private Key(@NotNull BaseModel.BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Keys come only from Table.Keys, so the owner cast to Table holds.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingFamily<Key> getParentFamily() {
      return (BaseModel.BaseNamingFamily<Key>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
     * Column names in key order, stored as an immutable list; renaming a column does not update
     * it.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Copies into an immutable list and treats null as empty. Only the case where old and new are
     * both empty skips modifying(), so re-setting an equal non-empty list still counts as a
     * change.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * Primary-key flag, false by default.
     */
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
  }

  /**
   * Foreign key of a Table: local column names and the referenced schema, table, key and column
   * names, all kept as text.
   */
  static final class ForeignKey extends BaseModel.BaseRegularNamedElement implements ExaModForeignKey {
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
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
     * Local column names, matched by position with myRefColNames; nothing here checks that both
     * lists have equal length.
     */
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
     * Referenced schema name; with myRefTableName and myRefKeyName it locates the target only by
     * name.
     */
    private @Nullable String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    /**
     * Referenced table name, stored as null when empty.
     */
    private @Nullable String myRefTableName = null;

    @Override
    public @Nullable String getRefTableName() {
      return myRefTableName;
    }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    /**
     * Name of the referenced key, stored as null when empty.
     */
    private @Nullable String myRefKeyName = null;

    @Override
    public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    /**
     * Referenced column names, immutable and empty by default.
     */
    private @NotNull List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    /**
     * Same copy and empty-check rule as setColNames; a null list is stored as the empty list.
     */
    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }
  }

  /**
   * Script inside a Schema: owns a positioned argument family, records source length, routine kind
   * and script type, and registers its object id.
   */
  static final class Script extends BaseModel.BaseRegularNamedElement implements ExaModScript {
    private Script(@NotNull BaseModel.BaseFamily<? extends Script> parentFamily) {
      super(parentFamily);
    }

    private Script(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Script> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<Script>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Arguments is Script's own nested family of ScriptArgument, separate from Routine.Arguments.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * Only ARGUMENT resolves; any other kind returns null.
     */
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
      }
      return null;
    }

    /**
     * Positioning family of script arguments, keyed to the ARGUMENT child of this script's meta
     * object.
     */
    private static final class Arguments extends BaseModel.BasePositioningNamingFamily<ScriptArgument> {
      private Arguments(@NotNull Script owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected ScriptArgument instantiate() {
        return new ScriptArgument(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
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
     * Source text length only, defaulting to 0.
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

    /**
     * Starts at DasRoutine.Kind.NONE rather than null, so the getter never returns null while the
     * non-null annotation is respected.
     */
    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    /**
     * Nullable; null means no script type is recorded. Compared with eq in the setter.
     */
    private @Nullable ExaScriptType myScriptType = null;

    @Override
    public @Nullable ExaScriptType getScriptType() {
      return myScriptType;
    }

    @Override
    public void setScriptType(@Nullable ExaScriptType scriptType) {
      if (eq(myScriptType, scriptType)) return;
      modifying();
      myScriptType = scriptType;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Registers this script in the Database above its Schema after removing the old id.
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
   * Argument of a Script: position, comment, direction, data type and default expression.
   */
  static final class ScriptArgument extends BaseModel.BaseRegularNamedElement implements ExaModScriptArgument {
    private ScriptArgument(@NotNull BaseModel.BaseFamily<? extends ScriptArgument> parentFamily) {
      super(parentFamily);
    }

    private ScriptArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Owner is the Script whose Arguments family created this argument.
     */
    @Override
    public @NotNull Script getParent() {
      return (Script)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<ScriptArgument> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ScriptArgument>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Short argument position, 0 by default; nothing here keeps positions unique among siblings.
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Defaults to DasArgument.Direction.IN, so an argument with no recorded direction reads as an
     * input.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    /**
     * Uses equals on the stored enum value; an unchanged direction does not call modifying().
     */
    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
    }

    /**
     * Starts as NO_DATA_TYPE, matching the column classes.
     */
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

    /**
     * Default expression text, empty stored as null.
     */
    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * Routine inside a Schema: owns a positioned argument family, records source length and
   * registers its object id; unlike Script it has no routine kind or script type field.
   */
  static final class Routine extends BaseModel.BaseRegularNamedElement implements ExaModRoutine {
    private Routine(@NotNull BaseModel.BaseFamily<? extends Routine> parentFamily) {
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
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Arguments is Routine's nested family of RoutineArgument.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
      }
      return null;
    }

    /**
     * Positioning family of routine arguments, keyed to the ARGUMENT meta child of the routine's
     * meta object.
     */
    private static final class Arguments extends BaseModel.BasePositioningNamingFamily<RoutineArgument> {
      private Arguments(@NotNull Routine owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected RoutineArgument instantiate() {
        return new RoutineArgument(this);
      }

      private final @NotNull BasicMetaObject meta;

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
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
     * Source text length, 0 until set.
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Same old-id-out, new-id-in sequence as the other identified elements, against the Database
     * above the owning Schema.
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
   * Argument of a Routine, with the same fields as ScriptArgument but owned by a Routine.
   */
  static final class RoutineArgument extends BaseModel.BaseRegularNamedElement implements ExaModRoutineArgument {
    private RoutineArgument(@NotNull BaseModel.BaseFamily<? extends RoutineArgument> parentFamily) {
      super(parentFamily);
    }

    private RoutineArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Owner is the Routine whose Arguments family instantiated this argument.
     */
    @Override
    public @NotNull Routine getParent() {
      return (Routine)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<RoutineArgument>)super.getParentFamily();
    }

    @Override
    public ExaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Position within the routine's argument list as a short, 0 by default.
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * IN by default, as for script arguments.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
    }

    /**
     * NO_DATA_TYPE until a real type is set.
     */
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

    /**
     * Default value expression as text, stored as null when empty.
     */
    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }
}
