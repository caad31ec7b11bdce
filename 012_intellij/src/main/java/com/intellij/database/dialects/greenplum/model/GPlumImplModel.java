/*
 * Builds an editable in-memory catalog tree. One Root sits under the model, with databases and
 * roles under Root, schemas and extensions under each database, and tables, views, routines, types
 * and their parts further down. Containers hand out children through private family classes:
 * instantiate() creates the child, the family's meta object is found by ObjectKind under the
 * owner's meta object, and familyOf maps a kind to its family. Setters share one pattern: return
 * when nothing changes, otherwise call modifying() before storing. Each Database maps object ids
 * to elements, and the elements below it that carry an id re-register there whenever the id
 * changes.
 */
package com.intellij.database.dialects.greenplum.model;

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
import com.intellij.database.model.properties.GPlumExternalTableFormat;
import com.intellij.database.model.properties.GPlumExternalTableRejectLimitType;
import com.intellij.database.model.properties.GPlumPartitionKind;
import com.intellij.database.model.properties.GPlumPartitionTree;
import com.intellij.database.model.properties.PgAggregateKind;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PgRelation;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.SourceError;
import com.intellij.openapi.util.text.StringUtil;
import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model object is the top of the tree. It owns exactly one Root, created in a field
 * initializer. Each element's getModel() walks parent links upward until Root returns its myModel,
 * which is this instance, so every element reports the model that built its Root.
 */
public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  @NotNull
  @Override
  public BasicMetaModel getMetaModel() {
    // Returns the static GPlumMetaModel.MODEL rather than per-instance state. This gives a usable
    // value even while this model is still being constructed, and Root's constructor depends on
    // that when it reads dbms from the result.
    return GPlumMetaModel.MODEL;
  }

  /**
   * Created while this model's own fields are still being initialized, with a reference to the
   * partly built model. Root's constructor only reads getMetaModel() from it and keeps the
   * reference for later getModel() calls.
   */
  private final Root myRoot = new Root(this);

  @NotNull
  @Override
  public GPlumRoot getRoot() {
    return myRoot;
  }

  /**
   * Roles hang directly off Root, not off a database. They therefore have no database id registry
   * above them and no child families of their own, and each flag and setting below is stored
   * independently of the others.
   */
  static final class Role extends BaseRegularNamedElement implements GPlumModRole {
    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      // Binds the role to the family that created it, which is how getParent() later finds Root;
      // Roles.instantiate() uses this constructor.
      super(parentFamily);
    }

    /**
     * Builds a role from a bare meta object with no family. getParent() and getModel() cast
     * through the parent family, so they need a family-bound role.
     */
    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Root getParent() {
      // The roles family is owned by Root, and Roles.instantiate() is what builds roles with a
      // family, which is why this cast to Root holds.
      return (Root) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Role> getParentFamily() {
      // Narrows the inherited family type for callers. The cast holds because Roles extends
      // BaseNamingIdentifyingFamily<Role>.
      return (BaseNamingIdentifyingFamily<Role>) super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      // Delegates upward. Root.getModel() returns the model that created the Root, so each role
      // reports that same model without storing its own reference.
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Roles have no child collections, so every kind yields null, ROLE included.
      return null;
    }

    @Nullable
    private String myComment = null;

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // An unchanged value returns before modifying(). A real change calls modifying() first and
      // stores afterwards, so the old comment is still in the field while modifying() runs. The
      // new text goes through StringUtil.nullize before it is stored.
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySuperRole = false;

    @Override
    public boolean isSuperRole() {
      return mySuperRole;
    }

    @Override
    public void setSuperRole(boolean superRole) {
      // Boolean setters compare with ==. Only an actual flip, such as false to true, calls
      // modifying(); setting the current value again is a no-op and leaves modifying() uncalled.
      if (mySuperRole == superRole) return;
      modifying();
      mySuperRole = superRole;
    }

    private boolean myInherit = false;

    @Override
    public boolean isInherit() {
      return myInherit;
    }

    @Override
    public void setInherit(boolean inherit) {
      // The inherit flag and the create-role, create-db and login flags below all start false.
      // Each is changed on its own and read by nothing else in this class.
      if (myInherit == inherit) return;
      modifying();
      myInherit = inherit;
    }

    private boolean myCreateRole = false;

    @Override
    public boolean isCreateRole() {
      return myCreateRole;
    }

    @Override
    public void setCreateRole(boolean createRole) {
      if (myCreateRole == createRole) return;
      modifying();
      myCreateRole = createRole;
    }

    private boolean myCreateDb = false;

    @Override
    public boolean isCreateDb() {
      return myCreateDb;
    }

    @Override
    public void setCreateDb(boolean createDb) {
      if (myCreateDb == createDb) return;
      modifying();
      myCreateDb = createDb;
    }

    private boolean myCanLogin = false;

    @Override
    public boolean isCanLogin() {
      return myCanLogin;
    }

    @Override
    public void setCanLogin(boolean canLogin) {
      if (myCanLogin == canLogin) return;
      modifying();
      myCanLogin = canLogin;
    }

    /**
     * Starts at 0L. Any different long, including a negative one, counts as a change, because no
     * range check is made here.
     */
    private long myConnectionLimit = 0L;

    @Override
    public long getConnectionLimit() {
      return myConnectionLimit;
    }

    @Override
    public void setConnectionLimit(long connectionLimit) {
      if (myConnectionLimit == connectionLimit) return;
      modifying();
      myConnectionLimit = connectionLimit;
    }

    /**
     * Kept as text rather than as a Date, unlike Schema's introspection timestamp. It starts as
     * null and is normalized through StringUtil.nullize on each change.
     */
    @Nullable
    private String myValidUntil = null;

    @Nullable
    @Override
    public String getValidUntil() {
      return myValidUntil;
    }

    @Override
    public void setValidUntil(@Nullable String validUntil) {
      if (GPlumImplModel.eq(myValidUntil, validUntil)) return;
      modifying();
      myValidUntil = StringUtil.nullize(validUntil);
    }

    /**
     * Starts as the shared empty list. After a non-empty set it holds an ImmutableList, and
     * getConfig() hands back that stored instance, so callers cannot change the role's config in
     * place.
     */
    @NotNull
    private List<String> myConfig = Collections.emptyList();

    @NotNull
    @Override
    public List<String> getConfig() {
      return myConfig;
    }

    @Override
    public void setConfig(@Nullable List<String> config) {
      // A null argument is treated like an empty list. ImmutableList.copyOf throws
      // NullPointerException for a null element, and this happens before modifying() is called, so
      // a failing call leaves the role unchanged.
      List<String> x = config != null ? ImmutableList.copyOf(config) : Collections.emptyList();
      // The only no-op is an empty list replacing an empty list. Any non-empty argument counts as
      // a change, even one equal to the stored list. Example: with [a] stored, setConfig([a])
      // still calls modifying(), while setConfig(null) on an empty config returns at once.
      if (x.isEmpty() && myConfig.isEmpty()) return;
      modifying();
      myConfig = x;
    }

    /**
     * Long.MIN_VALUE is the unset id, the same sentinel that Database's registry ignores. A role's
     * id never reaches that registry anyway.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // Only the field changes here. No registry is updated, because a role sits under Root rather
      // than under a Database.
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }
  }

  /**
   * Besides its own settings, a database owns the id registry used by every identified element
   * beneath it. It is the one element type that registers itself directly instead of looking
   * itself up through parent(Database.class).
   */
  static final class Database extends BaseRegularNamedElement implements GPlumModDatabase {
    private Database(@NotNull BaseFamily<? extends Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Root getParent() {
      // The databases family is owned by Root, since Root's Databases family is what instantiates
      // Database, so this cast holds.
      return (Root) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Database> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Database>) super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      // Delegates to Root, the only level that stores a model reference.
      return getParent().getModel();
    }

    /**
     * Field initializers run after the super constructor, in declaration order. Both family
     * constructors call owner.getMetaObject(), so that call must already work at this point, and
     * the meta object must list SCHEMA and EXTENSION.
     */
    private final Schemas mySchemas = new Schemas(this);

    @NotNull
    @Override
    public Schemas getSchemas() {
      return mySchemas;
    }

    private final Extensions myExtensions = new Extensions(this);

    @NotNull
    @Override
    public Extensions getExtensions() {
      return myExtensions;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only SCHEMA and EXTENSION have families here. Any other kind, DATABASE included, returns
      // null, and callers must handle that.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.EXTENSION) return myExtensions;
      return null;
    }

    /**
     * Keyed by the primitive long object id, so lookups need no boxing. get returns null for an id
     * that was never registered or has already been removed.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    // Long.MIN_VALUE marks an unset object id and is never registered
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) {
        // put replaces whatever element was already stored under this id. If two elements carry
        // the same id, the most recent registration wins and the earlier one can no longer be
        // reached by id.
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }

    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) {
        // Removes the entry under this id, whichever element put it there. Callers pass their own
        // previous id just before they take a new one.
        myIdentifiedElements.remove(objectId);
      }
    }

    @Nullable
    @Override
    public BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Plain lookup in this database only, with no fallback to other databases. An element still
      // at the unset id is never found, because it was never put into the map.
      return myIdentifiedElements.get(objectId);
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
      // Order matters: the old id is removed before the field changes and the new id is added
      // after, so this database is never mapped under both ids at once. Example: ids go MIN_VALUE,
      // then 100, then 200. The first call skips removal and puts 100; the second removes 100 and
      // puts 200, after which findIdentifiedElement(100) returns null.
      deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      registerIdentifiedElement(myObjectId, this);
    }

    @Nullable
    private String myComment = null;

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * A plain counter with no ordering checks. Any different value is stored, a lower one
     * included.
     */
    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @Nullable
    private String myOwner = null;

    @Nullable
    @Override
    public String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (GPlumImplModel.eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }

    /**
     * Kept apart from myStateNumber. The two counters are set by separate setters, and neither
     * changes the other.
     */
    private long myIntrospectionStateNumber = 0L;

    @Override
    public long getIntrospectionStateNumber() {
      return myIntrospectionStateNumber;
    }

    @Override
    public void setIntrospectionStateNumber(long introspectionStateNumber) {
      if (myIntrospectionStateNumber == introspectionStateNumber) return;
      modifying();
      myIntrospectionStateNumber = introspectionStateNumber;
    }

    /**
     * Stored as given. Nothing here clears the flag on other databases when one database is marked
     * current.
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
     * Starts as the shared empty set and is replaced as a whole on each change. getRelations()
     * returns the stored instance itself.
     */
    @NotNull
    private Set<PgRelation> myRelations = Collections.emptySet();

    @NotNull
    @Override
    public Set<PgRelation> getRelations() {
      return myRelations;
    }

    @Override
    public void setRelations(@Nullable Set<PgRelation> relations) {
      // ImmutableSet.copyOf drops duplicate entries and keeps first-seen order, and a null
      // argument becomes the shared empty set. As with the list properties, only empty replacing
      // empty is a no-op.
      Set<PgRelation> x = relations != null ? ImmutableSet.copyOf(relations) : Collections.emptySet();
      if (x.isEmpty() && myRelations.isEmpty()) return;
      modifying();
      myRelations = x;
    }

    /**
     * Creates schemas for this database. Its meta object is resolved once in the constructor and
     * reused by every getMetaObject() call.
     */
    private static final class Schemas extends BaseNamingIdentifyingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Database owner) {
        super(owner);
        // findChild searches the owning database's meta object for the SCHEMA kind. The assert
        // only runs when assertions are enabled; with them off, a missing kind is not reported
        // here and getMetaObject() returns null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        // Each call creates a new Schema bound to this family. The schema later finds its Database
        // through this family's owner.
        return new Schema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Built the same way as Schemas, but for the EXTENSION kind. Extensions sit beside schemas
     * under the database, not inside a schema.
     */
    private static final class Extensions extends BaseNamingIdentifyingFamily<Extension> {
      private final BasicMetaObject meta;

      private Extensions(@NotNull Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXTENSION);
        assert meta != null;
      }

      @Override
      protected Extension instantiate() {
        // Each new Extension is owned by this family, whose owner is the Database, matching the
        // cast in Extension.getParent().
        return new Extension(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Top container under the model. It holds the databases and roles families and answers
   * getModel() for every element beneath it through myModel.
   */
  static final class Root extends BaseModel.BaseRoot implements GPlumModRoot {
    /**
     * Assigned in the constructor body, which runs after the field initializers below, so it is
     * still null while Databases and Roles are being built.
     */
    GPlumImplModel myModel;

    private Root(@NotNull GPlumImplModel model) {
      // dbms comes from the static meta model, so this works even though the model passed in is
      // still being constructed.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public GPlumImplModel getModel() {
      return myModel;
    }

    @NotNull
    @Override
    public BasicMetaObject getMetaObject() {
      // Fixed to the static root meta object. This lets the Databases and Roles families find
      // their kinds while this Root is still inside its constructor.
      return GPlumMetaModel.MODEL.root;
    }

    /**
     * Initialized before the constructor body sets myModel. Databases' constructor only needs
     * getMetaObject(), which here returns a static value, so the null myModel is never touched at
     * this point.
     */
    private final Databases myDatabases = new Databases(this);

    @NotNull
    @Override
    public Databases getDatabases() {
      return myDatabases;
    }

    private final Roles myRoles = new Roles(this);

    @NotNull
    @Override
    public Roles getRoles() {
      return myRoles;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Root answers only for DATABASE and ROLE. Schema-level kinds are answered by the Database
      // and Schema elements further down.
      if (kind == ObjectKind.DATABASE) return myDatabases;
      if (kind == ObjectKind.ROLE) return myRoles;
      return null;
    }

    private static final class Databases extends BaseNamingIdentifyingFamily<Database> {
      private final BasicMetaObject meta;

      private Databases(@NotNull Root owner) {
        super(owner);
        // Looks up the DATABASE kind under the root meta object; Roles below does the same for
        // ROLE.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert meta != null;
      }

      @Override
      protected Database instantiate() {
        // A new database starts with empty schema and extension families and an empty id registry.
        return new Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Roles extends BaseNamingIdentifyingFamily<Role> {
      private final BasicMetaObject meta;

      private Roles(@NotNull Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROLE);
        assert meta != null;
      }

      @Override
      protected Role instantiate() {
        // Each call creates a Role owned by this family, whose owner is the Root that
        // Role.getParent() casts to.
        return new Role(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Eight child families hang off a schema, one for each kind that familyOf accepts. The schema's
   * own object id goes into the enclosing database's registry, not into a registry of its own.
   */
  static final class Schema extends BaseModel.BaseRegularNamedElement implements GPlumModSchema {
    @Nullable
    private String myComment = null;
    private long myStateNumber = 0L;
    @Nullable
    private String myOwner = null;
    private boolean myFaceless = false;
    @Nullable
    private Date myIntrospectionTimestamp = null;
    private long myIntrospectionStateNumber = 0L;
    private boolean myCurrent = false;
    private boolean myVisible = false;
    /**
     * All eight families are initialized in this order after the super constructor, each asking
     * getMetaObject() for its kind. The schema's meta object must therefore list every one of
     * these kinds, or the matching assert fails.
     */
    private final Sequences mySequences = new Sequences(this);
    private final DefTypes myDefTypes = new DefTypes(this);
    private final Tables myTables = new Tables(this);
    private final ExternalTables myExternalTables = new ExternalTables(this);
    private final Views myViews = new Views(this);
    private final Routines myRoutines = new Routines(this);
    private final Aggregates myAggregates = new Aggregates(this);
    private final Operators myOperators = new Operators(this);
    /**
     * Starts at the Long.MIN_VALUE sentinel like every identified element, so a new schema stays
     * invisible to findIdentifiedElement until setObjectId gives it a real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    private Schema(@NotNull BaseModel.BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Database getParent() {
      // The schemas family is owned by the Database that created it, which is why this cast holds.
      return (Database)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      // Each getModel() call walks from Schema to Database to Root; no model reference is cached
      // on the element.
      return getParent().getModel();
    }

    @Override
    @NotNull
    public Sequences getSequences() {
      return mySequences;
    }

    @Override
    @NotNull
    public DefTypes getDefTypes() {
      return myDefTypes;
    }

    @Override
    @NotNull
    public Tables getTables() {
      return myTables;
    }

    @Override
    @NotNull
    public ExternalTables getExternalTables() {
      return myExternalTables;
    }

    @Override
    @NotNull
    public Views getViews() {
      return myViews;
    }

    @Override
    @NotNull
    public Routines getRoutines() {
      return myRoutines;
    }

    @Override
    @NotNull
    public Aggregates getAggregates() {
      return myAggregates;
    }

    @Override
    @NotNull
    public Operators getOperators() {
      return myOperators;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Kind names do not all match family names: OBJECT_TYPE maps to DefTypes and FOREIGN_TABLE
      // to ExternalTables. Adding a child kind needs both a family field and a line here, or
      // familyOf returns null for it.
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.FOREIGN_TABLE) return myExternalTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.AGGREGATE) return myAggregates;
      if (kind == ObjectKind.OPERATOR) return myOperators;
      return null;
    }

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Same early-return and modifying() order as the other text setters. The value passes
      // through StringUtil.nullize before it is stored.
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @Nullable
    @Override
    public String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (GPlumImplModel.eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }

    @Nullable
    @Override
    public Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      // The Date goes into the field as passed, without the StringUtil.nullize step that the text
      // setters use.
      if (GPlumImplModel.eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    @Override
    public long getIntrospectionStateNumber() {
      return myIntrospectionStateNumber;
    }

    @Override
    public void setIntrospectionStateNumber(long introspectionStateNumber) {
      // Separate from myStateNumber and from the timestamp above; the three introspection-related
      // values are each set on their own.
      if (myIntrospectionStateNumber == introspectionStateNumber) return;
      modifying();
      myIntrospectionStateNumber = introspectionStateNumber;
    }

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

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The Database is looked up once and used for both the removal of the old id and the
      // registration of the new one, so both steps hit the same registry.
      Database d = parent(Database.class);
      d.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      d.registerIdentifiedElement(myObjectId, this);
    }

    private static final class Sequences extends BaseModel.BaseNamingIdentifyingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
        // The SEQUENCE kind is looked up under the schema's meta object. Every other schema family
        // below follows the same lookup-and-assert pattern with its own kind.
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

    private static final class DefTypes extends BaseModel.BaseNamingIdentifyingFamily<DefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Schema owner) {
        super(owner);
        // DefTypes is bound to OBJECT_TYPE, the kind that familyOf maps to it.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_TYPE);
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

    private static final class Tables extends BaseModel.BaseNamingIdentifyingFamily<LocalTable> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        // TABLE is served by LocalTable elements. External tables use the separate FOREIGN_TABLE
        // family below.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected LocalTable instantiate() {
        return new LocalTable(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ExternalTables extends BaseModel.BaseNamingIdentifyingFamily<ExternalTable> {
      private final BasicMetaObject meta;

      private ExternalTables(@NotNull Schema owner) {
        super(owner);
        // FOREIGN_TABLE is the kind for ExternalTable elements, as the familyOf mapping above
        // shows.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_TABLE);
        assert meta != null;
      }

      @Override
      protected ExternalTable instantiate() {
        return new ExternalTable(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Views extends BaseModel.BaseNamingIdentifyingFamily<View> {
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

    private static final class Routines extends BaseModel.BaseNamingIdentifyingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);
        // ROUTINE elements get their own positioned Arguments family when created.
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

    private static final class Aggregates extends BaseModel.BaseNamingIdentifyingFamily<Aggregate> {
      private final BasicMetaObject meta;

      private Aggregates(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.AGGREGATE);
        assert meta != null;
      }

      @Override
      protected Aggregate instantiate() {
        return new Aggregate(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Operators extends BaseModel.BaseNamingIdentifyingFamily<Operator> {
      private final BasicMetaObject meta;

      private Operators(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OPERATOR);
        assert meta != null;
      }

      @Override
      protected Operator instantiate() {
        return new Operator(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Sequence settings are plain independent fields. Nothing ties identity, cycling, cache size or
   * data type together, so callers set each one on its own.
   */
  static final class Sequence extends BaseRegularNamedElement implements GPlumModSequence {
    private Sequence(@NotNull BaseFamily<? extends @NotNull Sequence> parentFamily) {
      super(parentFamily);
    }
  
    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }
  
    @Override
    public @NotNull Schema getParent() {
      // Sequences are created only by the schema's Sequences family, so the owner is a Schema.
      return (Schema)getParentFamily().owner;
    }
  
    @Override
    public @NotNull BaseNamingIdentifyingFamily<@NotNull Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily<@NotNull Sequence>)super.getParentFamily();
    }
  
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }
  
    @Override
    public @Nullable ModFamily<? extends @NotNull BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Sequences have no child families, so every kind returns null.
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
  
    private long myStateNumber = 0;
  
    @Override
    public long getStateNumber() {
      return myStateNumber;
    }
  
    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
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
  
    private boolean myFaceless = false;
  
    @Override
    public boolean isFaceless() {
      return myFaceless;
    }
  
    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }
  
    /**
     * Null until set, and a null argument clears it. Unlike the text properties, the value is
     * stored without normalization.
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
     * Starts at 0 and accepts any long; no range check is made.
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
     * The type is kept as a plain string here, while columns and arguments hold a DataType object.
     * The string is normalized through StringUtil.nullize.
     */
    private @Nullable String myDataType = null;
  
    @Override
    public @Nullable String getDataType() {
      return myDataType;
    }
  
    @Override
    public void setDataType(@Nullable String dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = StringUtil.nullize(dataType);
    }
  
    /**
     * Nothing in this class links the flag to a particular column. LocalTableColumn keeps its own
     * sequence name, and this code does not keep the two in step.
     */
    private boolean myOwnedByColumn = false;
  
    @Override
    public boolean isOwnedByColumn() {
      return myOwnedByColumn;
    }
  
    @Override
    public void setOwnedByColumn(boolean ownedByColumn) {
      if (myOwnedByColumn == ownedByColumn) return;
      modifying();
      myOwnedByColumn = ownedByColumn;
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
      // Example: a sequence moved from id 7 to id 9 leaves the registry with 9 mapped to it and
      // nothing under 7.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
  
  /**
   * A user-defined type with two child families, ordered attributes and named checks, plus
   * sub-kind, definition, labels, default and not-null settings. Its object id goes into the
   * database registry.
   */
  static final class DefType extends BaseRegularNamedElement implements GPlumModDefType {
    private DefType(@NotNull BaseFamily<? extends @NotNull DefType> parentFamily) {
      super(parentFamily);
    }
  
    private DefType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }
  
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }
  
    @Override
    public @NotNull BaseNamingIdentifyingFamily<@NotNull DefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<@NotNull DefType>)super.getParentFamily();
    }
  
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }
  
    /**
     * Attributes live in a positioning family because each attribute has a position; the checks
     * below use a naming family instead.
     */
    private final Attributes myAttributes = new Attributes(this);
  
    @Override
    public @NotNull Attributes getAttributes() {
      return myAttributes;
    }
  
    private final Checks myChecks = new Checks(this);
  
    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }
  
    @Override
    public @Nullable ModFamily<? extends @NotNull BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only OBJECT_ATTRIBUTE and CHECK have families. Every other kind returns null.
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) {
        return myAttributes;
      }
      else if (kind == ObjectKind.CHECK) {
        return myChecks;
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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
  
    private boolean myFaceless = false;
  
    @Override
    public boolean isFaceless() {
      return myFaceless;
    }
  
    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }
  
    private long myStateNumber = 0;
  
    @Override
    public long getStateNumber() {
      return myStateNumber;
    }
  
    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }
  
    /**
     * Starts at PgDataTypeSubKind.NONE rather than null. The setter calls equals on the stored
     * value, which relies on this field being non-null.
     */
    private @NotNull PgDataTypeSubKind mySubKind = PgDataTypeSubKind.NONE;
    @Override
    public @NotNull PgDataTypeSubKind getSubKind() {
      return mySubKind;
    }
  
    @Override
    public void setSubKind(@NotNull PgDataTypeSubKind subKind) {
      if (mySubKind.equals(subKind)) return;
      modifying();
      mySubKind = subKind;
    }
  
    private @Nullable String myDefinition = null;
  
    @Override
    public @Nullable String getDefinition() {
      return myDefinition;
    }
  
    @Override
    public void setDefinition(@Nullable String definition) {
      if (eq(myDefinition, definition)) return;
      modifying();
      myDefinition = StringUtil.nullize(definition);
    }
  
    /**
     * An ordered list that keeps duplicates. setLabels replaces it as a whole, so adding one label
     * means passing the full new list.
     */
    private @NotNull List<@NotNull String> myLabels = Collections.emptyList();
  
    @Override
    public @NotNull List<@NotNull String> getLabels() {
      return myLabels;
    }
  
    @Override
    public void setLabels(@Nullable List<@NotNull String> labels) {
      List<@NotNull String> x = labels != null ? ImmutableList.copyOf(labels) : Collections.emptyList();
      if (x.isEmpty() && myLabels.isEmpty()) return;
      modifying();
      myLabels = x;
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
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  
    /**
     * Independent of myDefaultExpression. The two are stored separately, and neither setter
     * touches the other.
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
     * Positioning family for the type's attributes. The constructor checks the meta lookup through
     * a local before writing the final field.
     */
    private static final class Attributes extends BasePositioningNamingFamily<@NotNull DefTypeAttribute> {
      private final @NotNull BasicMetaObject meta;
  
      private Attributes(@NotNull DefType owner) {
        super(owner);
        // The result is held in a local and asserted before the final field is written. With
        // assertions on, a missing OBJECT_ATTRIBUTE kind fails before meta is set.
        BasicMetaObject m = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_ATTRIBUTE);
        assert m != null;
        meta = m;
      }
  
      @Override
      protected @NotNull DefTypeAttribute instantiate() {
        return new DefTypeAttribute(this);
      }
  
      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  
    private static final class Checks extends BaseNamingIdentifyingFamily<@NotNull DefTypeCheck> {
      private final @NotNull BasicMetaObject meta;
  
      private Checks(@NotNull DefType owner) {
        super(owner);
        BasicMetaObject m = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert m != null;
        meta = m;
      }
  
      @Override
      protected @NotNull DefTypeCheck instantiate() {
        // Creates checks owned by this family, whose owner is the DefType, matching the cast in
        // DefTypeCheck.getParent().
        return new DefTypeCheck(this);
      }
  
      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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
      // DefType ids share the database registry with tables, routines and the rest. An id here
      // must not match another element's id in the same database, or one of them stops being
      // findable.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
  
  /**
   * Attributes carry no object id, so they never enter the database registry. They are identified
   * by name and myPosition inside their DefType.
   */
  static final class DefTypeAttribute extends BaseRegularNamedElement implements GPlumModDefTypeAttribute {
    private DefTypeAttribute(@NotNull BaseFamily<? extends @NotNull DefTypeAttribute> parentFamily) {
      super(parentFamily);
    }
  
    private DefTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }
  
    @Override
    public @NotNull DefType getParent() {
      return (DefType)getParentFamily().owner;
    }
  
    @Override
    public @NotNull BasePositioningNamingFamily<@NotNull DefTypeAttribute> getParentFamily() {
      return (BasePositioningNamingFamily<@NotNull DefTypeAttribute>)super.getParentFamily();
    }
  
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }
  
    @Override
    public @Nullable ModFamily<? extends @NotNull BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }
  
    /**
     * A short, so positions top out at 32767. It starts at 0 until set, and nothing here checks it
     * against the attribute's place in the family.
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
     * Starts as ModelConsts.NO_DATA_TYPE rather than null, so getDataType() returns a value even
     * for an attribute that was never typed.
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
   * A named check on a user-defined type, holding only a comment, a state number and a predicate.
   * Its object id is kept in the enclosing database's registry.
   */
  final static class DefTypeCheck extends BaseModel.BaseRegularNamedElement implements GPlumModDefTypeCheck {
    private DefTypeCheck(@NotNull BaseModel.BaseFamily<? extends DefTypeCheck> parentFamily) {
      super(parentFamily);
    }

    private DefTypeCheck(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public DefType getParent() {
      // Created only by DefType's Checks family, so the family owner is the DefType.
      return (DefType)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<DefTypeCheck> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefTypeCheck>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Checks have no child families; every kind returns null.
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
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    @Nullable private String myPredicate = null;

    @Override
    @Nullable
    public String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) {
        return;
      }
      modifying();
      // The predicate is kept as nullized text; nothing here parses or validates it.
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
      // the owning database indexes elements by object id, so re-register under the new id
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * The largest container: eight families for columns, indices, keys, foreign keys, checks, rules,
   * triggers and partitions, plus distribution, inheritance and partition-tree settings.
   */
  static final class LocalTable extends BaseRegularNamedElement implements GPlumModLocalTable {
    private LocalTable(@NotNull BaseFamily<? extends LocalTable> parentFamily) {
      super(parentFamily);
    }

    private LocalTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      // Local tables are created only by the schema's Tables family, so the owner is a Schema.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<LocalTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<LocalTable>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    private static final class Columns extends BasePositioningNamingFamily<LocalTableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull LocalTable owner) {
        super(owner);
        // Columns come from the COLUMN kind under the table's meta object and live in a
        // positioning family, which is why LocalTableColumn carries a position field.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected LocalTableColumn instantiate() {
        return new LocalTableColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family fields are declared between the nested classes but still initialize in textual order
     * after the super constructor: columns, indices, keys, foreign keys, checks, rules, triggers,
     * partitions.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private static final class Indices extends BaseNamingIdentifyingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        // Indexes made here get this LocalTable as their family owner. Index.getParent() reads it
        // back through the GPlumModLikeStoredTable interface.
        return new Index(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private static final class Keys extends BaseNamingIdentifyingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull LocalTable owner) {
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

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private static final class ForeignKeys extends BaseNamingIdentifyingFamily<ForeignKey> {
      private final BasicMetaObject meta;

      private ForeignKeys(@NotNull LocalTable owner) {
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

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private static final class Checks extends BaseNamingIdentifyingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull LocalTable owner) {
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

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;

      private Rules(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        assert meta != null;
      }

      @Override
      protected Rule instantiate() {
        // This Rules class belongs to the table. ExternalTable and View define their own Rules
        // classes, which also create Rule elements.
        return new Rule(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Rules myRules = new Rules(this);

    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull LocalTable owner) {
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

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    private static final class Partitions extends BaseNamingIdentifyingFamily<Partition> {
      private final BasicMetaObject meta;

      private Partitions(@NotNull LocalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.PARTITION);
        assert meta != null;
      }

      @Override
      protected Partition instantiate() {
        // Each Partition created here is owned by this table's family, which Partition.getParent()
        // casts back to LocalTable.
        return new Partition(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Partitions myPartitions = new Partitions(this);

    @Override
    public @NotNull Partitions getPartitions() {
      return myPartitions;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // The eight kinds here match the eight family fields one to one; any other kind returns
      // null.
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      if (kind == ObjectKind.PARTITION) return myPartitions;
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Kept as given, in order and with duplicates, as an immutable list. Nothing here checks the
     * numbers against the columns family.
     */
    @NotNull
    private List<Integer> myDistributionKeys = Collections.emptyList();

    @Override
    public @NotNull List<Integer> getDistributionKeys() {
      return myDistributionKeys;
    }

    @Override
    public void setDistributionKeys(@Nullable List<Integer> distributionKeys) {
      List<Integer> x = distributionKeys != null ? ImmutableList.copyOf(distributionKeys) : Collections.emptyList();
      if (x.isEmpty() && myDistributionKeys.isEmpty()) return;
      modifying();
      myDistributionKeys = x;
    }

    /**
     * Stored apart from myDistributionKeys. Setting one does not clear the other, so callers keep
     * the two consistent.
     */
    private boolean myDistributedRandomly = false;

    @Override
    public boolean isDistributedRandomly() {
      return myDistributedRandomly;
    }

    @Override
    public void setDistributedRandomly(boolean distributedRandomly) {
      if (myDistributedRandomly == distributedRandomly) return;
      modifying();
      myDistributedRandomly = distributedRandomly;
    }

    /**
     * Ancestors are a List, keeping order and duplicates, while successors below are a Set.
     * setSuccessorIds([5, 5, 7]) stores {5, 7}, but setAncestorIds([5, 5, 7]) keeps all three
     * entries.
     */
    @NotNull
    private List<Long> myAncestorIds = Collections.emptyList();

    @Override
    public @NotNull List<Long> getAncestorIds() {
      return myAncestorIds;
    }

    @Override
    public void setAncestorIds(@Nullable List<Long> ancestorIds) {
      List<Long> x = ancestorIds != null ? ImmutableList.copyOf(ancestorIds) : Collections.emptyList();
      if (x.isEmpty() && myAncestorIds.isEmpty()) return;
      modifying();
      myAncestorIds = x;
    }

    @NotNull
    private Set<Long> mySuccessorIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getSuccessorIds() {
      return mySuccessorIds;
    }

    @Override
    public void setSuccessorIds(@Nullable Set<Long> successorIds) {
      // A null argument becomes the shared empty set. A copy of an equal non-empty set still
      // counts as a change.
      Set<Long> x = successorIds != null ? ImmutableSet.copyOf(successorIds) : Collections.emptySet();
      if (x.isEmpty() && mySuccessorIds.isEmpty()) return;
      modifying();
      mySuccessorIds = x;
    }

    @Nullable
    private String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (GPlumImplModel.eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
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

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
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

    private boolean myWithOids = false;

    @Override
    public boolean isWithOids() {
      return myWithOids;
    }

    @Override
    public void setWithOids(boolean withOids) {
      if (myWithOids == withOids) return;
      modifying();
      myWithOids = withOids;
    }

    /**
     * Null until set. The tree object is stored as passed, after the early-return check and the
     * modifying() call.
     */
    @Nullable
    private GPlumPartitionTree myPartitionsTree = null;

    @Override
    public @Nullable GPlumPartitionTree getPartitionsTree() {
      return myPartitionsTree;
    }

    @Override
    public void setPartitionsTree(@Nullable GPlumPartitionTree partitionsTree) {
      if (GPlumImplModel.eq(myPartitionsTree, partitionsTree)) return;
      modifying();
      myPartitionsTree = partitionsTree;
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
      // re-register this element in the database under its new id
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * External tables carry columns, rules and triggers, plus location, command, format, encoding
   * and reject-limit settings. familyOf reaches the families through their getters, which return
   * the same final fields.
   */
  static final class ExternalTable extends BaseRegularNamedElement implements GPlumModExternalTable {
    private ExternalTable(@NotNull BaseFamily<? extends ExternalTable> parentFamily) {
      super(parentFamily);
    }

    private ExternalTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ExternalTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ExternalTable>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return getColumns();
      }
      if (kind == ObjectKind.RULE) {
        return getRules();
      }
      if (kind == ObjectKind.TRIGGER) {
        return getTriggers();
      }
      return null;
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * The fully qualified type names this class's own nested Columns, a class distinct from
     * LocalTable.Columns and View.Columns that share the simple name.
     */
    private final com.intellij.database.dialects.greenplum.model.GPlumImplModel.ExternalTable.Columns myColumns = new Columns(this);
    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private static final class Columns extends BasePositioningNamingFamily<ExternalTableColumn> {
      private final BasicMetaObject meta;
      private Columns(@NotNull ExternalTable owner) {
        super(owner);
        // The local shadows the field and is assigned to it before the assert. meta is therefore
        // already written, possibly as null with assertions off, when the check runs.
        var meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        this.meta = meta;
        assert meta != null;
      }
      @Override
      protected ExternalTableColumn instantiate() {
        return new ExternalTableColumn(this);
      }
      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final com.intellij.database.dialects.greenplum.model.GPlumImplModel.ExternalTable.Rules myRules = new Rules(this);
    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;
      private Rules(@NotNull ExternalTable owner) {
        super(owner);
        var meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        this.meta = meta;
        assert meta != null;
      }
      @Override
      protected Rule instantiate() {
        return new Rule(this);
      }
      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final com.intellij.database.dialects.greenplum.model.GPlumImplModel.ExternalTable.Triggers myTriggers = new Triggers(this);
    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;
      private Triggers(@NotNull ExternalTable owner) {
        super(owner);
        var meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        this.meta = meta;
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

    private String myComment = null;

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

    private String myOwner = null;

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

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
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

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    private List<Integer> myDistributionKeys = Collections.emptyList();

    @Override
    public @NotNull List<Integer> getDistributionKeys() {
      return myDistributionKeys;
    }

    @Override
    public void setDistributionKeys(@Nullable List<Integer> distributionKeys) {
      // Same list handling as LocalTable: null becomes the empty list, and only empty replacing
      // empty is skipped.
      List<Integer> x = distributionKeys != null ? ImmutableList.copyOf(distributionKeys) : Collections.<Integer>emptyList();
      if (x.isEmpty() && myDistributionKeys.isEmpty()) return;
      modifying();
      myDistributionKeys = x;
    }

    private boolean myDistributedRandomly = false;

    @Override
    public boolean isDistributedRandomly() {
      return myDistributedRandomly;
    }

    @Override
    public void setDistributedRandomly(boolean distributedRandomly) {
      if (myDistributedRandomly == distributedRandomly) return;
      modifying();
      myDistributedRandomly = distributedRandomly;
    }

    /**
     * A boxed Boolean that starts at false. The setter uses equals, so a different Boolean
     * instance holding the same value is not treated as a change.
     */
    private Boolean myWritable = false;

    @Override
    public @NotNull Boolean getWritable() {
      return myWritable;
    }

    @Override
    public void setWritable(@NotNull Boolean writable) {
      // equals is called on the stored value. The parameter is declared @NotNull, so a null
      // argument is outside the contract here.
      if (myWritable.equals(writable)) return;
      modifying();
      myWritable = writable;
    }

    /**
     * Kept in the given order as an immutable list, and replaced as a whole on each change.
     */
    private List<String> myLocations = Collections.emptyList();

    @Override
    public @NotNull List<String> getLocations() {
      return myLocations;
    }

    @Override
    public void setLocations(@Nullable List<String> locations) {
      List<String> x = locations != null ? ImmutableList.copyOf(locations) : Collections.<String>emptyList();
      if (x.isEmpty() && myLocations.isEmpty()) return;
      modifying();
      myLocations = x;
    }

    private String myCommand = null;

    @Override
    public @Nullable String getCommand() {
      return myCommand;
    }

    @Override
    public void setCommand(@Nullable String command) {
      if (eq(myCommand, command)) return;
      modifying();
      myCommand = StringUtil.nullize(command);
    }

    private String myExecLocation = null;

    @Override
    public @Nullable String getExecLocation() {
      return myExecLocation;
    }

    @Override
    public void setExecLocation(@Nullable String execLocation) {
      if (eq(myExecLocation, execLocation)) return;
      modifying();
      myExecLocation = StringUtil.nullize(execLocation);
    }

    /**
     * Defaults to TEXT. Formatting options are kept separately, as free text in myFormatOptions.
     */
    private GPlumExternalTableFormat myFormat = GPlumExternalTableFormat.TEXT;

    @Override
    public @NotNull GPlumExternalTableFormat getFormat() {
      return myFormat;
    }

    @Override
    public void setFormat(@NotNull GPlumExternalTableFormat format) {
      if (myFormat.equals(format)) return;
      modifying();
      myFormat = format;
    }

    private String myFormatOptions = null;

    @Override
    public @Nullable String getFormatOptions() {
      return myFormatOptions;
    }

    @Override
    public void setFormatOptions(@Nullable String formatOptions) {
      if (eq(myFormatOptions, formatOptions)) return;
      modifying();
      myFormatOptions = StringUtil.nullize(formatOptions);
    }

    private String myEncoding = null;

    @Override
    public @Nullable String getEncoding() {
      return myEncoding;
    }

    @Override
    public void setEncoding(@Nullable String encoding) {
      if (eq(myEncoding, encoding)) return;
      modifying();
      myEncoding = StringUtil.nullize(encoding);
    }

    /**
     * The count starts at 0 and its unit, myRejectLimitType, at ROWS. The two are stored and set
     * independently.
     */
    private int myRejectLimit = 0;

    @Override
    public int getRejectLimit() {
      return myRejectLimit;
    }

    @Override
    public void setRejectLimit(int rejectLimit) {
      if (myRejectLimit == rejectLimit) return;
      modifying();
      myRejectLimit = rejectLimit;
    }

    private GPlumExternalTableRejectLimitType myRejectLimitType = GPlumExternalTableRejectLimitType.ROWS;

    @Override
    public @NotNull GPlumExternalTableRejectLimitType getRejectLimitType() {
      return myRejectLimitType;
    }

    @Override
    public void setRejectLimitType(@NotNull GPlumExternalTableRejectLimitType rejectLimitType) {
      if (myRejectLimitType.equals(rejectLimitType)) return;
      modifying();
      myRejectLimitType = rejectLimitType;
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
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A table column with position, data type, not-null, default, inherited flag, type id and the
   * name of an owning sequence. It has no object id, so it stays out of the database registry.
   */
  static final class LocalTableColumn extends BaseRegularNamedElement implements GPlumModLocalTableColumn {
    private LocalTableColumn(@NotNull BaseFamily<? extends LocalTableColumn> parentFamily) {
      super(parentFamily);
    }

    private LocalTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull LocalTable getParent() {
      // Created only by LocalTable's Columns family, so the owner is a LocalTable.
      return (LocalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<LocalTableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<LocalTableColumn>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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

    private String myComment = null;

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
     * Starts as ModelConsts.NO_DATA_TYPE, so a column read before its type is set still returns a
     * non-null DataType.
     */
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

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

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    private boolean myInherited = false;

    @Override
    public boolean isInherited() {
      return myInherited;
    }

    @Override
    public void setInherited(boolean inherited) {
      if (myInherited == inherited) return;
      modifying();
      myInherited = inherited;
    }

    private String myDefaultExpression = null;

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
     * Defaults to 0 and is stored apart from myDataType; nothing here keeps the id and the
     * DataType in agreement.
     */
    private long myTypeId = 0;

    @Override
    public long getTypeId() {
      return myTypeId;
    }

    @Override
    public void setTypeId(long typeId) {
      if (myTypeId == typeId) return;
      modifying();
      myTypeId = typeId;
    }

    /**
     * A name rather than a link to a Sequence element, so renaming the sequence does not change it
     * here.
     */
    private String myBelongingSequenceName = null;

    @Override
    public @Nullable String getBelongingSequenceName() {
      return myBelongingSequenceName;
    }

    @Override
    public void setBelongingSequenceName(@Nullable String belongingSequenceName) {
      if (eq(myBelongingSequenceName, belongingSequenceName)) return;
      modifying();
      myBelongingSequenceName = StringUtil.nullize(belongingSequenceName);
    }
  }

  /**
   * A slimmer column than LocalTableColumn: position, comment, data type, not-null and state
   * number, with no default, type id or inherited flag.
   */
  static final class ExternalTableColumn extends BaseModel.BaseRegularNamedElement implements GPlumModExternalTableColumn {
    private ExternalTableColumn(BaseModel.@NotNull BaseFamily<? extends ExternalTableColumn> parentFamily) {
      super(parentFamily);
    }

    private ExternalTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull ExternalTable getParent() {
      // Created only by ExternalTable's own Columns family, so the owner is an ExternalTable.
      return (ExternalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<ExternalTableColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ExternalTableColumn>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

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

    @Nullable
    private String myComment = null;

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

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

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

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }
  }

  /**
   * A view with columns, rules and triggers, plus source length, errors and an invalid flag. Its
   * object id goes into the database registry.
   */
  static final class View extends BaseModel.BaseRegularNamedElement implements GPlumModView {
    private View(BaseModel.@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      // Views are created only by the schema's Views family, so this cast to Schema holds.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Rules myRules = new Rules(this);

    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      if (kind == ObjectKind.RULE) {
        return myRules;
      }
      if (kind == ObjectKind.TRIGGER) {
        return myTriggers;
      }
      return null;
    }

    @Nullable
    private String myComment = null;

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

    @Nullable
    private String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(myOwner, owner)) {
        return;
      }
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) {
        return;
      }
      modifying();
      myFaceless = faceless;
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

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * Starts at 0; only the length is stored here, not the source text itself.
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
     * Replaced as a whole on each change; getErrors() returns the stored immutable list.
     */
    @NotNull
    private List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      // ImmutableList.copyOf fails on a null entry before modifying() runs, which leaves the
      // previous errors in place.
      List<SourceError> x = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (x.isEmpty() && myErrors.isEmpty()) {
        return;
      }
      modifying();
      myErrors = x;
    }

    /**
     * Not derived from myErrors. A view can hold errors while isInvalid() is false, or the
     * reverse, unless callers set both.
     */
    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) {
        return;
      }
      modifying();
      myInvalid = invalid;
    }

    /**
     * The view's own Columns class, distinct from the same-named classes in LocalTable and
     * ExternalTable, creating ViewColumn elements by position.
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

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;

      private Rules(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        assert meta != null;
      }

      @Override
      protected Rule instantiate() {
        return new Rule(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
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
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A view column with position, data type, not-null and state number. Like the other columns it
   * has no object id and is not registered.
   */
  static final class ViewColumn extends BaseModel.BaseRegularNamedElement implements GPlumModViewColumn {
    private ViewColumn(BaseModel.@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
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
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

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

    @Nullable
    private String myComment = null;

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

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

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

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }
  }

  /**
   * Only LocalTable's Indices family creates indexes here, yet the parent is typed through the
   * GPlumModLikeStoredTable interface, so getParent() and getModel() work through that type rather
   * than through LocalTable.
   */
  static final class Index extends BaseModel.BaseRegularNamedElement implements GPlumModIndex {
      private Index(@NotNull BaseModel.BaseFamily<? extends Index> parentFamily) {
          super(parentFamily);
      }

      private Index(@NotNull BasicMetaObject meta) {
          super(meta);
      }

      @Override
      @NotNull
      public GPlumModLikeStoredTable getParent() {
          return (GPlumModLikeStoredTable) getParentFamily().owner;
      }

      @Override
      @NotNull
      @SuppressWarnings("unchecked")
      public BaseModel.BaseNamingIdentifyingFamily<Index> getParentFamily() {
          return (BaseModel.BaseNamingIdentifyingFamily<Index>) super.getParentFamily();
      }

      @Override
      public GPlumImplModel getModel() {
          // The parent is cast to BasicModElement to reach getModel(), and the result is cast to
          // GPlumImplModel. Both casts hold for the LocalTable owners that create indexes in this
          // model.
          return (GPlumImplModel) ((BasicModElement) getParent()).getModel();
      }

      @Override
      public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
          return null;
      }

      @Nullable private String myComment = null;
      @Override
      @Nullable
      public String getComment() { return myComment; }
      @Override
      public void setComment(@Nullable String comment) {
          if (eq(myComment, comment)) return;
          modifying();
          myComment = StringUtil.nullize(comment);
      }

      private long myStateNumber =  0L;
      @Override
      public long getStateNumber() { return myStateNumber; }
      @Override
      public void setStateNumber(long stateNumber) {
          if (myStateNumber == stateNumber) return;
          modifying();
          myStateNumber = stateNumber;
      }

      /**
       * Column order matters here, so the names are a List that keeps order and duplicates.
       */
      @NotNull private List<String> myColNames = Collections.emptyList();
      @Override
      @NotNull
      public List<String> getColNames() { return myColNames; }
      @Override
      public void setColNames(@Nullable List<String> colNames) {
          List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
          if (x.isEmpty() && myColNames.isEmpty()) return;
          modifying();
          myColNames = x;
      }

      /**
       * A Set of names, so duplicates collapse. It is stored separately from myColNames and is not
       * checked against it.
       */
      @NotNull private Set<String> myReverseColNames = Collections.emptySet();
      @Override
      @NotNull
      public Set<String> getReverseColNames() { return myReverseColNames; }
      @Override
      public void setReverseColNames(@Nullable Set<String> reverseColNames) {
          Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
          if (x.isEmpty() && myReverseColNames.isEmpty()) return;
          modifying();
          myReverseColNames = x;
      }

      /**
       * Free-text condition, nullized like the other text fields; it starts as null.
       */
      @Nullable private String myCondition = null;
      @Override
      @Nullable
      public String getCondition() { return myCondition; }
      @Override
      public void setCondition(@Nullable String condition) {
          if (eq(myCondition, condition)) return;
          modifying();
          myCondition = StringUtil.nullize(condition);
      }

      private boolean myUnique =  false;
      @Override
      public boolean isUnique() { return myUnique; }
      @Override
      public void setUnique(boolean unique) {
          if (myUnique == unique) return;
          modifying();
          myUnique = unique;
      }

      /**
       * Stored separately from myUnique; setting the primary flag does not set the unique flag
       * here.
       */
      private boolean myPrimary =  false;
      @Override
      public boolean isPrimary() { return myPrimary; }
      @Override
      public void setPrimary(boolean primary) {
          if (myPrimary == primary) return;
          modifying();
          myPrimary = primary;
      }

      private boolean myFunctionBased =  false;
      @Override
      public boolean isFunctionBased() { return myFunctionBased; }
      @Override
      public void setFunctionBased(boolean functionBased) {
          if (myFunctionBased == functionBased) return;
          modifying();
          myFunctionBased = functionBased;
      }

      private long myObjectId =  Long.MIN_VALUE;
      @Override
      public long getObjectId() { return myObjectId; }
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
   * A key on a local table, with column names, deferral flags, a primary flag and the name of its
   * underlying index.
   */
  static final class Key extends BaseModel.BaseRegularNamedElement implements GPlumModKey {
      private Key(@NotNull BaseModel.BaseFamily<? extends Key> parentFamily) {
          super(parentFamily);
      }

      private Key(@NotNull BasicMetaObject meta) {
          super(meta);
      }

      @Override
      @NotNull
      public LocalTable getParent() {
          // Created only by LocalTable's Keys family, so the owner is a LocalTable.
          return (LocalTable) getParentFamily().owner;
      }

      @Override
      @NotNull
      @SuppressWarnings("unchecked")
      public BaseModel.BaseNamingIdentifyingFamily<Key> getParentFamily() {
          return (BaseModel.BaseNamingIdentifyingFamily<Key>) super.getParentFamily();
      }

      @Override
      public GPlumImplModel getModel() {
          return getParent().getModel();
      }

      @Override
      public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
          return null;
      }

      @Nullable private String myComment = null;
      @Override
      @Nullable
      public String getComment() { return myComment; }
      @Override
      public void setComment(@Nullable String comment) {
          if (eq(myComment, comment)) return;
          modifying();
          myComment = StringUtil.nullize(comment);
      }

      private boolean myDeferrable =  false;
      @Override
      public boolean isDeferrable() { return myDeferrable; }
      @Override
      public void setDeferrable(boolean deferrable) {
          if (myDeferrable == deferrable) return;
          modifying();
          myDeferrable = deferrable;
      }

      /**
       * Stored separately from myDeferrable; this class sets each flag on its own.
       */
      private boolean myInitiallyDeferred =  false;
      @Override
      public boolean isInitiallyDeferred() { return myInitiallyDeferred; }
      @Override
      public void setInitiallyDeferred(boolean initiallyDeferred) {
          if (myInitiallyDeferred == initiallyDeferred) return;
          modifying();
          myInitiallyDeferred = initiallyDeferred;
      }

      private long myStateNumber =  0L;
      @Override
      public long getStateNumber() { return myStateNumber; }
      @Override
      public void setStateNumber(long stateNumber) {
          if (myStateNumber == stateNumber) return;
          modifying();
          myStateNumber = stateNumber;
      }

      @NotNull private List<String> myColNames = Collections.emptyList();
      @Override
      @NotNull
      public List<String> getColNames() { return myColNames; }
      @Override
      public void setColNames(@Nullable List<String> colNames) {
          List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
          if (x.isEmpty() && myColNames.isEmpty()) return;
          modifying();
          myColNames = x;
      }

      /**
       * A name, not a reference to an Index element, so renaming the index does not update this
       * field.
       */
      @Nullable private String myUnderlyingIndexName = null;
      @Override
      @Nullable
      public String getUnderlyingIndexName() { return myUnderlyingIndexName; }
      @Override
      public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
          if (eq(myUnderlyingIndexName, underlyingIndexName)) return;
          modifying();
          myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
      }

      private boolean myPrimary =  false;
      @Override
      public boolean isPrimary() { return myPrimary; }
      @Override
      public void setPrimary(boolean primary) {
          if (myPrimary == primary) return;
          modifying();
          myPrimary = primary;
      }

      private long myObjectId =  Long.MIN_VALUE;
      @Override
      public long getObjectId() { return myObjectId; }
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
   * A foreign key describes its target through several independent fields: a table id, schema,
   * table and key names, column names and column positions. This class stores each as given and
   * does not cross-check them.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements GPlumModForeignKey {

    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull LocalTable getParent() {
      // Created only by LocalTable's ForeignKeys family, so the owner is a LocalTable.
      return (LocalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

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

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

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
     * Defaults to 0, which is distinct from the Long.MIN_VALUE sentinel used for unset object ids.
     */
    private long myRefTableId = 0L;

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

    /**
     * Shorts, the same type as column positions, kept as a list of their own apart from
     * myRefColNames.
     */
    @NotNull
    private List<Short> myRefColPositions = Collections.emptyList();

    @Override
    public @NotNull List<Short> getRefColPositions() {
      return myRefColPositions;
    }

    @Override
    public void setRefColPositions(@Nullable List<Short> refColPositions) {
      List<Short> x = refColPositions != null ? ImmutableList.copyOf(refColPositions) : Collections.<Short>emptyList();
      if (x.isEmpty() && myRefColPositions.isEmpty()) return;
      modifying();
      myRefColPositions = x;
    }

    @Nullable
    private String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (GPlumImplModel.eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    @Nullable
    private String myRefTableName = null;

    @Override
    public @Nullable String getRefTableName() {
      return myRefTableName;
    }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (GPlumImplModel.eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    @Nullable
    private String myRefKeyName = null;

    @Override
    public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (GPlumImplModel.eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    @NotNull
    private List<String> myRefColNames = Collections.emptyList();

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
     * Both cascade rules start at CascadeRule.no_action and are compared with equals on the stored
     * value.
     */
    @NotNull
    private CascadeRule myOnDelete = CascadeRule.no_action;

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

    @NotNull
    private CascadeRule myOnUpdate = CascadeRule.no_action;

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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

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
   * A table check with column names, deferral flags and a predicate. Unlike DefTypeCheck it
   * belongs to a LocalTable and carries column names.
   */
  static final class Check extends BaseRegularNamedElement implements GPlumModCheck {

    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull LocalTable getParent() {
      // Created only by LocalTable's Checks family, so the owner is a LocalTable.
      return (LocalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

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

    @Nullable
    private String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (GPlumImplModel.eq(myPredicate, predicate)) return;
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
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A routine with positioned arguments, source-length and error tracking, and settings that
   * describe how it runs. The one-line setters below follow the same early-return pattern as
   * elsewhere.
   */
  static final class Routine extends BaseRegularNamedElement implements GPlumModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Arguments use a positioning family, matching the position field that each RoutineArgument
     * carries.
     */
    private final Arguments myArguments = new Arguments(this);

    @NotNull
    @Override
    public Arguments getArguments() {
      return myArguments;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
      }
      return null;
    }

    @Nullable private String myComment = null;
    @Nullable @Override public String getComment() { return myComment; }
    @Override public void setComment(@Nullable String comment) { if (eq(myComment, comment)) return; modifying(); myComment = StringUtil.nullize(comment); }

    @Nullable private String myOwner = null;
    @Nullable @Override public String getOwner() { return myOwner; }
    @Override public void setOwner(@Nullable String owner) { if (eq(myOwner, owner)) return; modifying(); myOwner = StringUtil.nullize(owner); }

    private boolean myFaceless = false;
    @Override public boolean isFaceless() { return myFaceless; }
    @Override public void setFaceless(boolean faceless) { if (myFaceless == faceless) return; modifying(); myFaceless = faceless; }

    private int mySourceTextLength = 0;
    @Override public int getSourceTextLength() { return mySourceTextLength; }
    @Override public void setSourceTextLength(int sourceTextLength) { if (mySourceTextLength == sourceTextLength) return; modifying(); mySourceTextLength = sourceTextLength; }

    @NotNull private List<SourceError> myErrors = Collections.emptyList();
    @NotNull @Override public List<SourceError> getErrors() { return myErrors; }
    /**
     * A null list becomes the shared empty list. A null entry makes ImmutableList.copyOf throw
     * before modifying() is called.
     */
    @Override public void setErrors(@Nullable List<SourceError> errors) { List<SourceError> x = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList(); if (x.isEmpty() && myErrors.isEmpty()) return; modifying(); myErrors = x; }

    private boolean myInvalid = false;
    @Override public boolean isInvalid() { return myInvalid; }
    @Override public void setInvalid(boolean invalid) { if (myInvalid == invalid) return; modifying(); myInvalid = invalid; }

    private long myStateNumber = 0;
    @Override public long getStateNumber() { return myStateNumber; }
    @Override public void setStateNumber(long stateNumber) { if (myStateNumber == stateNumber) return; modifying(); myStateNumber = stateNumber; }

    @Nullable private PgVolatilityKind myVolatilityKind = null;
    @Nullable @Override public PgVolatilityKind getVolatilityKind() { return myVolatilityKind; }
    @Override public void setVolatilityKind(@Nullable PgVolatilityKind volatilityKind) { if (eq(myVolatilityKind, volatilityKind)) return; modifying(); myVolatilityKind = volatilityKind; }

    @Nullable private String myArgumentsDefinition = null;
    @Nullable @Override public String getArgumentsDefinition() { return myArgumentsDefinition; }
    /**
     * Argument and result definitions are kept as text, separate from the Arguments family;
     * nothing here keeps the two in step.
     */
    @Override public void setArgumentsDefinition(@Nullable String argumentsDefinition) { if (eq(myArgumentsDefinition, argumentsDefinition)) return; modifying(); myArgumentsDefinition = StringUtil.nullize(argumentsDefinition); }

    @Nullable private String myResultsDefinition = null;
    @Nullable @Override public String getResultsDefinition() { return myResultsDefinition; }
    @Override public void setResultsDefinition(@Nullable String resultsDefinition) { if (eq(myResultsDefinition, resultsDefinition)) return; modifying(); myResultsDefinition = StringUtil.nullize(resultsDefinition); }

    @Nullable private String myLanguageName = null;
    @Nullable @Override public String getLanguageName() { return myLanguageName; }
    @Override public void setLanguageName(@Nullable String languageName) { if (eq(myLanguageName, languageName)) return; modifying(); myLanguageName = StringUtil.nullize(languageName); }

    @NotNull private List<String> myConfigurationParameters = Collections.emptyList();
    @NotNull @Override public List<String> getConfigurationParameters() { return myConfigurationParameters; }
    /**
     * Same list handling as setErrors: empty replacing empty is the only no-op.
     */
    @Override public void setConfigurationParameters(@Nullable List<String> configurationParameters) { List<String> x = configurationParameters != null ? ImmutableList.copyOf(configurationParameters) : Collections.emptyList(); if (x.isEmpty() && myConfigurationParameters.isEmpty()) return; modifying(); myConfigurationParameters = x; }

    /**
     * Starts at DasRoutine.Kind.NONE; the setter calls equals on the stored value.
     */
    @NotNull private DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;
    @NotNull @Override public DasRoutine.Kind getRoutineKind() { return myRoutineKind; }
    @Override public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) { if (myRoutineKind.equals(routineKind)) return; modifying(); myRoutineKind = routineKind; }

    private boolean myReturnsSet = false;
    @Override public boolean isReturnsSet() { return myReturnsSet; }
    @Override public void setReturnsSet(boolean returnsSet) { if (myReturnsSet == returnsSet) return; modifying(); myReturnsSet = returnsSet; }

    private boolean myStrict = false;
    @Override public boolean isStrict() { return myStrict; }
    @Override public void setStrict(boolean strict) { if (myStrict == strict) return; modifying(); myStrict = strict; }

    private boolean mySecurityDefiner = false;
    @Override public boolean isSecurityDefiner() { return mySecurityDefiner; }
    @Override public void setSecurityDefiner(boolean securityDefiner) { if (mySecurityDefiner == securityDefiner) return; modifying(); mySecurityDefiner = securityDefiner; }

    private boolean myLeakproof = false;
    @Override public boolean isLeakproof() { return myLeakproof; }
    @Override public void setLeakproof(boolean leakproof) { if (myLeakproof == leakproof) return; modifying(); myLeakproof = leakproof; }

    private float myCost = 0f;
    @Override public float getCost() { return myCost; }
    /**
     * Compared with ==, so 0f and -0f count as equal and setting one over the other is a no-op. A
     * NaN cost never equals the stored value, so each setCost(NaN) calls modifying().
     */
    @Override public void setCost(float cost) { if (myCost == cost) return; modifying(); myCost = cost; }

    private static final class Arguments extends BasePositioningNamingFamily<RoutineArgument> {
      private final BasicMetaObject meta;
      /**
       * The constructor looks up ARGUMENT under the routine's meta object; Aggregate's Arguments
       * does the same for its own argument type.
       */
      private Arguments(@NotNull Routine owner) { super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }
      @Override protected RoutineArgument instantiate() { return new RoutineArgument(this); }
      @Override public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private long myObjectId = Long.MIN_VALUE;
    @Override public long getObjectId() { return myObjectId; }
    @Override public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // keep the database's id registry in sync with the new id
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * An aggregate with positioned arguments, plus transition, final, sort-operator, initial-value,
   * kind and direct-argument settings. Its object id goes into the database registry.
   */
  static final class Aggregate extends BaseRegularNamedElement implements GPlumModAggregate {

    private Aggregate(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }


    private Aggregate(@NotNull BaseFamily<? extends Aggregate> parentFamily) {
      super(parentFamily);
    }

    @Override
    public @NotNull Schema getParent() {
      // The owner is a Schema because only the schema's Aggregates family creates aggregates; the
      // local variable only carries the annotations.
      @SuppressWarnings("ConstantConditions") @NotNull Schema schema = (Schema)getParentFamily().owner;
      return schema;
    }

    /**
     * Narrows the family type; the cast holds because Aggregates extends
     * BaseNamingIdentifyingFamily<Aggregate>.
     */
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Aggregate> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<Aggregate>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only ARGUMENT has a family; every other kind returns null.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    /**
     * Declared after familyOf in the source, but it is still a field initializer, run during
     * construction before the constructor returns.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    private static final class Arguments extends BasePositioningNamingFamily<AggregateArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Aggregate owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected AggregateArgument instantiate() {
        return new AggregateArgument(this);
      }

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
      if (GPlumImplModel.eq(myComment, comment))
        return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (GPlumImplModel.eq(myOwner, owner))
        return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless)
        return;
      modifying();
      myFaceless = faceless;
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber)
        return;
      modifying();
      myStateNumber = stateNumber;
    }

    private @Nullable String myTransition = null;

    @Override
    public @Nullable String getTransition() {
      return myTransition;
    }

    @Override
    public void setTransition(@Nullable String transition) {
      if (GPlumImplModel.eq(myTransition, transition))
        return;
      modifying();
      myTransition = StringUtil.nullize(transition);
    }

    /**
     * Transition and final are each held twice, as a name and as an id. The two forms are set
     * independently and are not checked against each other.
     */
    private long myTransitionId = 0;

    @Override
    public long getTransitionId() {
      return myTransitionId;
    }

    @Override
    public void setTransitionId(long transitionId) {
      if (myTransitionId == transitionId)
        return;
      modifying();
      myTransitionId = transitionId;
    }

    private @Nullable String myFinal = null;

    @Override
    public @Nullable String getFinal() {
      return myFinal;
    }

    /**
     * The parameter cannot be named final, because that is a Java keyword.
     */
    @Override
    public void setFinal(@Nullable String finnal) {
      if (GPlumImplModel.eq(myFinal, finnal))
        return;
      modifying();
      myFinal = StringUtil.nullize(finnal);
    }

    private long myFinalId = 0;

    @Override
    public long getFinalId() {
      return myFinalId;
    }

    @Override
    public void setFinalId(long finalId) {
      if (myFinalId == finalId)
        return;
      modifying();
      myFinalId = finalId;
    }

    /**
     * Starts as ModelConsts.NO_DATA_TYPE rather than null and, like the other DataType properties,
     * is compared with equals on the stored value.
     */
    private @NotNull DataType myTransitionDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getTransitionDataType() {
      return myTransitionDataType;
    }

    @Override
    public void setTransitionDataType(@NotNull DataType transitionDataType) {
      if (myTransitionDataType.equals(transitionDataType))
        return;
      modifying();
      myTransitionDataType = transitionDataType;
    }

    private @Nullable String myInitialValue = null;

    @Override
    public @Nullable String getInitialValue() {
      return myInitialValue;
    }

    @Override
    public void setInitialValue(@Nullable String initialValue) {
      if (GPlumImplModel.eq(myInitialValue, initialValue))
        return;
      modifying();
      myInitialValue = StringUtil.nullize(initialValue);
    }

    /**
     * The sort operator is also held twice, as this id and as the name below.
     */
    private long mySortOperatorId = 0;

    @Override
    public long getSortOperatorId() {
      return mySortOperatorId;
    }

    @Override
    public void setSortOperatorId(long sortOperatorId) {
      if (mySortOperatorId == sortOperatorId)
        return;
      modifying();
      mySortOperatorId = sortOperatorId;
    }

    private @Nullable String mySortOperator = null;

    @Override
    public @Nullable String getSortOperator() {
      return mySortOperator;
    }

    @Override
    public void setSortOperator(@Nullable String sortOperator) {
      if (GPlumImplModel.eq(mySortOperator, sortOperator))
        return;
      modifying();
      mySortOperator = StringUtil.nullize(sortOperator);
    }

    /**
     * Defaults to NORMAL; myDirectArgs below is an independent int that starts at 0.
     */
    private @NotNull PgAggregateKind myAggregateKind = PgAggregateKind.NORMAL;

    @Override
    public @NotNull PgAggregateKind getAggregateKind() {
      return myAggregateKind;
    }

    @Override
    public void setAggregateKind(@NotNull PgAggregateKind aggregateKind) {
      if (myAggregateKind.equals(aggregateKind))
        return;
      modifying();
      myAggregateKind = aggregateKind;
    }

    private int myDirectArgs = 0;

    @Override
    public int getDirectArgs() {
      return myDirectArgs;
    }

    @Override
    public void setDirectArgs(int directArgs) {
      if (myDirectArgs == directArgs)
        return;
      modifying();
      myDirectArgs = directArgs;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId)
        return;
      modifying();
      // re-key this element in the database's registry of identified elements
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * An aggregate argument with position, direction and data type. It has no object id and stays
   * out of the database registry.
   */
  static final class AggregateArgument extends BaseRegularNamedElement implements GPlumModAggregateArgument {

    private AggregateArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }


    private AggregateArgument(@NotNull BaseFamily<? extends AggregateArgument> parentFamily) {
      super(parentFamily);
    }

    @Override
    public @NotNull Aggregate getParent() {
      // Only Aggregate's Arguments family creates these, so the owner is an Aggregate.
      @SuppressWarnings("ConstantConditions") @NotNull Aggregate aggregate = (Aggregate)getParentFamily().owner;
      return aggregate;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<AggregateArgument> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<AggregateArgument>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position)
        return;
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
      if (GPlumImplModel.eq(myComment, comment))
        return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at IN, so an argument never given a direction reports IN.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection))
        return;
      modifying();
      myArgumentDirection = argumentDirection;
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType))
        return;
      modifying();
      myDataType = dataType;
    }
  }

  /**
   * A routine argument: like AggregateArgument, with an added default expression. It has no object
   * id, so it is not registered.
   */
  static final class RoutineArgument extends BaseRegularNamedElement implements GPlumModRoutineArgument {

    private RoutineArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }


    private RoutineArgument(@NotNull BaseFamily<? extends RoutineArgument> parentFamily) {
      super(parentFamily);
    }

    @Override
    public @NotNull Routine getParent() {
      // Only Routine's Arguments family creates these, so the owner is a Routine.
      @SuppressWarnings("ConstantConditions") @NotNull Routine routine = (Routine)getParentFamily().owner;
      return routine;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<RoutineArgument>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position)
        return;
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
      if (GPlumImplModel.eq(myComment, comment))
        return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection))
        return;
      modifying();
      myArgumentDirection = argumentDirection;
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType))
        return;
      modifying();
      myDataType = dataType;
    }

    /**
     * Nullized text; an argument with no default keeps null here.
     */
    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (GPlumImplModel.eq(myDefaultExpression, defaultExpression))
        return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * A rule element shared by three containers: LocalTable, ExternalTable and View each have a
   * Rules family that creates Rule. The parent is therefore typed by the GPlumModLikeStoredTable
   * interface rather than by a class.
   */
  static final class Rule extends BaseRegularNamedElement implements GPlumModRule {
    private Rule(@NotNull BaseFamily<? extends Rule> parentFamily) {
      super(parentFamily);
    }

    private Rule(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    //
    // parent
    //

    @NotNull
    @Override
    public GPlumModLikeStoredTable getParent() {return (GPlumModLikeStoredTable)getParentFamily().owner;}

    /**
     * Narrows the family type. Each of the three Rules families extends
     * BaseNamingIdentifyingFamily<Rule>, so the cast holds whichever container owns this rule.
     */
    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Rule> getParentFamily() {return (BaseNamingIdentifyingFamily<Rule>)super.getParentFamily();}

    //
    // model
    //

    @Override
    public GPlumImplModel getModel() {
      // The parent may be any of the three containers, so it is cast to BasicModElement to reach
      // getModel(), and the result is cast back to GPlumImplModel.
      return (GPlumImplModel)((BasicModElement)getParent()).getModel();
    }

    //
    // children
    //

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {return myComment;}

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {return myStateNumber;}

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * Null until set. Like myFireMode it is nullable, so the setter uses the same check as the
     * text fields instead of calling equals on the stored value.
     */
    @Nullable
    private TrigTurn myTurn = null;

    @Override
    @Nullable
    public TrigTurn getTurn() {return myTurn;}

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }

    @NotNull
    private Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    @NotNull
    public Set<TrigEvent> getEvents() {return myEvents;}

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // ImmutableSet.copyOf collapses repeated events; a null argument becomes the shared empty
      // set.
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }

    @Nullable
    private PgFireMode myFireMode = null;

    @Override
    @Nullable
    public PgFireMode getFireMode() {return myFireMode;}

    @Override
    public void setFireMode(@Nullable PgFireMode fireMode) {
      if (eq(myFireMode, fireMode)) return;
      modifying();
      myFireMode = fireMode;
    }

    /**
     * Starts at 0; only the length of the source is stored, not the source itself.
     */
    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {return mySourceTextLength;}

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    @NotNull
    private List<SourceError> myErrors = Collections.emptyList();

    @Override
    @NotNull
    public List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> x = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (x.isEmpty() && myErrors.isEmpty()) return;
      modifying();
      myErrors = x;
    }

    /**
     * Stored apart from myErrors; callers set both.
     */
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // keep the database's id registry in sync with the new id
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A trigger element shared by the same three containers as Rule, with turn, events, fire mode
   * and the id of the routine it calls.
   */
  static final class Trigger extends BaseRegularNamedElement implements GPlumModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    //
    // parent
    //

    @NotNull
    @Override
    public GPlumModLikeStoredTable getParent() {return (GPlumModLikeStoredTable)getParentFamily().owner;}

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Trigger> getParentFamily() {return (BaseNamingIdentifyingFamily<Trigger>)super.getParentFamily();}

    //
    // model
    //

    @Override
    public GPlumImplModel getModel() {
      // Same double cast as Rule.getModel(), for the same reason: the parent is known only through
      // an interface.
      return (GPlumImplModel)((BasicModElement)getParent()).getModel();
    }

    //
    // children
    //

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {return myComment;}

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {return myStateNumber;}

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @Nullable
    private TrigTurn myTurn = null;

    @Override
    @Nullable
    public TrigTurn getTurn() {return myTurn;}

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }

    @NotNull
    private Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    @NotNull
    public Set<TrigEvent> getEvents() {return myEvents;}

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // The branches are written in the opposite order to Rule.setEvents, with the same result:
      // null gives the empty set, anything else an immutable copy.
      Set<TrigEvent> x = events == null ? Collections.emptySet() : ImmutableSet.copyOf(events);
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }

    @Nullable
    private PgFireMode myFireMode = null;

    @Override
    @Nullable
    public PgFireMode getFireMode() {return myFireMode;}

    @Override
    public void setFireMode(@Nullable PgFireMode fireMode) {
      if (eq(myFireMode, fireMode)) return;
      modifying();
      myFireMode = fireMode;
    }

    /**
     * A plain id. If it matches an element's object id in the same database, findIdentifiedElement
     * returns that element; nothing here checks that it does.
     */
    private long myCallRoutineId = 0;

    @Override
    public long getCallRoutineId() {return myCallRoutineId;}

    @Override
    public void setCallRoutineId(long callRoutineId) {
      if (myCallRoutineId == callRoutineId) return;
      modifying();
      myCallRoutineId = callRoutineId;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // keep the database's id registry in sync with the new id
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * An operator with a kind, the name of the routine it calls, and left, right and result types.
   * Its object id goes into the database registry.
   */
  static final class Operator extends BaseRegularNamedElement implements GPlumModOperator {
    private Operator(@NotNull BaseFamily<? extends Operator> parentFamily) {
      super(parentFamily);
    }

    private Operator(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    //
    // parent
    //

    @NotNull
    @Override
    public Schema getParent() {return (Schema)getParentFamily().owner;}

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Operator> getParentFamily() {return (BaseNamingIdentifyingFamily<Operator>)super.getParentFamily();}

    //
    // model
    //

    @Override
    public GPlumImplModel getModel() {
      // Goes through Schema, Database and Root in turn, as the other schema-level elements do.
      return getParent().getModel();
    }

    //
    // children
    //

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {return myComment;}

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private String myOwner = null;

    @Override
    @Nullable
    public String getOwner() {return myOwner;}

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {return myFaceless;}

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {return myStateNumber;}

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * Starts at PgOperatorKind.UNKNOWN rather than null; the setter calls equals on the stored
     * value.
     */
    @NotNull
    private PgOperatorKind myOperatorKind = PgOperatorKind.UNKNOWN;

    @Override
    @NotNull
    public PgOperatorKind getOperatorKind() {return myOperatorKind;}

    @Override
    public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
      if (myOperatorKind.equals(operatorKind)) return;
      modifying();
      myOperatorKind = operatorKind;
    }

    @Nullable
    private String myCallRoutineName = null;

    @Override
    @Nullable
    public String getCallRoutineName() {return myCallRoutineName;}

    @Override
    public void setCallRoutineName(@Nullable String callRoutineName) {
      if (eq(myCallRoutineName, callRoutineName)) return;
      modifying();
      myCallRoutineName = StringUtil.nullize(callRoutineName);
    }

    /**
     * All three types start as ModelConsts.NO_DATA_TYPE, so the getters return a non-null DataType
     * even for a side that was never set.
     */
    @NotNull
    private DataType myLeftType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getLeftType() {return myLeftType;}

    @Override
    public void setLeftType(@NotNull DataType leftType) {
      if (myLeftType.equals(leftType)) return;
      modifying();
      myLeftType = leftType;
    }

    @NotNull
    private DataType myRightType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getRightType() {return myRightType;}

    @Override
    public void setRightType(@NotNull DataType rightType) {
      if (myRightType.equals(rightType)) return;
      modifying();
      myRightType = rightType;
    }

    @NotNull
    private DataType myResultType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getResultType() {return myResultType;}

    @Override
    public void setResultType(@NotNull DataType resultType) {
      if (myResultType.equals(resultType)) return;
      modifying();
      myResultType = resultType;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // keep the database's id registry in sync with the new id
      Database parent = parent(Database.class);
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * An extension under a database, beside its schemas, with version, schema name and id, and
   * available updates. Its not-null contracts are backed by explicit null checks that throw
   * through $$$reportNull$$$0.
   */
  static final class Extension extends BaseRegularNamedElement implements GPlumModExtension {

    private Extension(@NotNull BaseFamily<? extends Extension> parentFamily) {
      super(parentFamily);
    }

    private Extension(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Database getParent() {
      // If the family owner were null, $$$reportNull$$$0(2) would throw IllegalStateException
      // naming getParent, so null is never returned.
      Database owner = (Database)getParentFamily().owner;
      if (owner == null) {
        $$$reportNull$$$0(2);
      }
      return owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Extension> getParentFamily() {
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily)super.getParentFamily();
      // Code 3 reports getParentFamily. The raw types here are cast back to the declared generic
      // type on return.
      if (parentFamily == null) {
        $$$reportNull$$$0(3);
      }
      return parentFamily;
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // A null kind throws IllegalArgumentException through code 4 before anything else. Any
      // non-null kind returns null, since extensions have no children.
      if (kind == null) {
        $$$reportNull$$$0(4);
      }
      return null;
    }

    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    private String myVersion = null;

    @Override
    @Nullable
    public String getVersion() {
      return myVersion;
    }

    @Override
    public void setVersion(@Nullable String version) {
      if (GPlumImplModel.eq(myVersion, version)) {
        return;
      }
      modifying();
      myVersion = StringUtil.nullize(version);
    }

    private String mySchemaName = null;

    @Override
    @Nullable
    public String getSchemaName() {
      return mySchemaName;
    }

    @Override
    public void setSchemaName(@Nullable String schemaName) {
      if (GPlumImplModel.eq(mySchemaName, schemaName)) {
        return;
      }
      modifying();
      mySchemaName = StringUtil.nullize(schemaName);
    }

    /**
     * A boxed Long, unlike the primitive ids elsewhere, so it can hold null as well as any long
     * value; it starts at null.
     */
    private Long mySchemaId = null;

    @Override
    @Nullable
    public Long getSchemaId() {
      return mySchemaId;
    }

    @Override
    public void setSchemaId(@Nullable Long schemaId) {
      if (GPlumImplModel.eq(mySchemaId, schemaId)) {
        return;
      }
      modifying();
      mySchemaId = schemaId;
    }

    @NotNull
    private List<String> myAvailableUpdates = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getAvailableUpdates() {
      // Reads the field into a local, checks it for null through code 5, and returns that same
      // instance.
      List myAvailableUpdates = this.myAvailableUpdates;
      if (myAvailableUpdates == null) {
        $$$reportNull$$$0(5);
      }
      return myAvailableUpdates;
    }

    @Override
    public void setAvailableUpdates(@Nullable List<String> availableUpdates) {
      List<String> x = availableUpdates != null ? ImmutableList.copyOf(availableUpdates) : Collections.emptyList();
      // As with the other list setters, only empty replacing empty is a no-op.
      if (x.isEmpty() && myAvailableUpdates.isEmpty()) {
        return;
      }
      modifying();
      myAvailableUpdates = x;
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
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Builds a message and throws; it never returns. Codes 2, 3 and 5 describe a null return and
     * give IllegalStateException with two format arguments, class and method. Other codes describe
     * a null argument and give IllegalArgumentException with three: parameter, class and method.
     * Example: code 4 fills kind, this class's path and familyOf.
     */
    private static void $$$reportNull$$$0(int i) {
      String s;
      switch (i) {
        case 2:
        case 3:
        case 5:
          s = "@NotNull method %s.%s must not return null";
          break;
        default:
          s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
      }
      int i1;
      switch (i) {
        case 2:
        case 3:
        case 5:
          i1 = 2;
          break;
        default:
          i1 = 3;
          break;
      }
      // Sized 2 for return failures and 3 for argument failures, matching the number of %s
      // placeholders in the chosen template.
      Object[] os = new Object[i1];
      switch (i) {
        case 1:
          os[0] = "metaObject";
          break;
        case 2:
        case 3:
        case 5:
          os[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Extension";
          break;
        case 4:
          os[0] = "kind";
          break;
        default:
          os[0] = "parentFamily";
          break;
      }
      switch (i) {
        case 2:
          os[1] = "getParent";
          break;
        case 3:
          os[1] = "getParentFamily";
          break;
        case 5:
          os[1] = "getAvailableUpdates";
          break;
        default:
          os[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Extension";
          break;
      }
      // Return failures have no third slot, so this switch fills os[2] only for argument failures:
      // familyOf for code 4 and <init> for the rest.
      switch (i) {
        case 2:
        case 3:
        case 5:
          break;
        case 4:
          os[2] = "familyOf";
          break;
        default:
          os[2] = "<init>";
          break;
      }
      String s1 = String.format(s, os);
      RuntimeException e;
      switch (i) {
        case 2:
        case 3:
        case 5:
          e = new IllegalStateException(s1);
          break;
        default:
          e = new IllegalArgumentException(s1);
          break;
      }
      throw e;
    }
  }

  /**
   * A partition of a local table with kind, column numbers, value bounds, inclusivity, a default
   * flag, order and level. Like Extension, its not-null contracts use explicit checks that throw
   * through $$$reportNull$$$0.
   */
  static final class Partition extends BaseRegularNamedElement implements GPlumModPartition {

    private Partition(@NotNull BaseFamily<? extends Partition> parentFamily) {
      super(parentFamily);
    }

    private Partition(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public LocalTable getParent() {
      // Created only by LocalTable's Partitions family, so the owner is a LocalTable; a null owner
      // throws IllegalStateException through code 2.
      LocalTable owner = (LocalTable)getParentFamily().owner;
      if (owner == null) {
        $$$reportNull$$$0(2);
      }
      return owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Partition> getParentFamily() {
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily)super.getParentFamily();
      if (parentFamily == null) {
        $$$reportNull$$$0(3);
      }
      return parentFamily;
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(4);
      }
      return null;
    }

    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * An int, narrower than the long ids used elsewhere, starting at 0.
     */
    private int myTableId = 0;

    @Override
    public int getTableId() {
      return myTableId;
    }

    @Override
    public void setTableId(int tableId) {
      if (myTableId == tableId) {
        return;
      }
      modifying();
      myTableId = tableId;
    }

    /**
     * Starts at GPlumPartitionKind.LIST, so a fresh partition reports LIST until setPartitionKind
     * changes it.
     */
    @NotNull
    private GPlumPartitionKind myPartitionKind = GPlumPartitionKind.LIST;

    @Override
    @NotNull
    public GPlumPartitionKind getPartitionKind() {
      GPlumPartitionKind myPartitionKind = this.myPartitionKind;
      if (myPartitionKind == null) {
        $$$reportNull$$$0(5);
      }
      return myPartitionKind;
    }

    @Override
    public void setPartitionKind(@NotNull GPlumPartitionKind partitionKind) {
      // The null check comes before equals, so a null argument fails with IllegalArgumentException
      // through code 6 instead of being stored, and the field stays non-null.
      if (partitionKind == null) {
        $$$reportNull$$$0(6);
      }
      if (myPartitionKind.equals(partitionKind)) {
        return;
      }
      modifying();
      myPartitionKind = partitionKind;
    }

    /**
     * Integers kept in the given order, duplicates included; getColumns() checks the field through
     * code 7 before returning it.
     */
    @NotNull
    private List<Integer> myColumns = Collections.emptyList();

    @Override
    @NotNull
    public List<Integer> getColumns() {
      List myColumns = this.myColumns;
      if (myColumns == null) {
        $$$reportNull$$$0(7);
      }
      return myColumns;
    }

    @Override
    public void setColumns(@Nullable List<Integer> columns) {
      List<Integer> x = columns != null ? ImmutableList.copyOf(columns) : Collections.emptyList();
      if (x.isEmpty() && myColumns.isEmpty()) {
        return;
      }
      modifying();
      myColumns = x;
    }

    /**
     * Values, start, end and every bounds are all nullized free text; nothing here ties which of
     * them apply to myPartitionKind.
     */
    private String myValues = null;

    @Override
    @Nullable
    public String getValues() {
      return myValues;
    }

    @Override
    public void setValues(@Nullable String values) {
      if (GPlumImplModel.eq(myValues, values)) {
        return;
      }
      modifying();
      myValues = StringUtil.nullize(values);
    }

    private String myStartValue = null;

    @Override
    @Nullable
    public String getStartValue() {
      return myStartValue;
    }

    @Override
    public void setStartValue(@Nullable String startValue) {
      if (GPlumImplModel.eq(myStartValue, startValue)) {
        return;
      }
      modifying();
      myStartValue = StringUtil.nullize(startValue);
    }

    private String myEndValue = null;

    @Override
    @Nullable
    public String getEndValue() {
      return myEndValue;
    }

    @Override
    public void setEndValue(@Nullable String endValue) {
      if (GPlumImplModel.eq(myEndValue, endValue)) {
        return;
      }
      modifying();
      myEndValue = StringUtil.nullize(endValue);
    }

    private String myEveryValue = null;

    @Override
    @Nullable
    public String getEveryValue() {
      return myEveryValue;
    }

    @Override
    public void setEveryValue(@Nullable String everyValue) {
      if (GPlumImplModel.eq(myEveryValue, everyValue)) {
        return;
      }
      modifying();
      myEveryValue = StringUtil.nullize(everyValue);
    }

    /**
     * Both inclusivity flags start false and are set independently of the bound values.
     */
    private boolean myStartInclusive = false;

    @Override
    public boolean isStartInclusive() {
      return myStartInclusive;
    }

    @Override
    public void setStartInclusive(boolean startInclusive) {
      if (myStartInclusive == startInclusive) {
        return;
      }
      modifying();
      myStartInclusive = startInclusive;
    }

    private boolean myEndInclusive = false;

    @Override
    public boolean isEndInclusive() {
      return myEndInclusive;
    }

    @Override
    public void setEndInclusive(boolean endInclusive) {
      if (myEndInclusive == endInclusive) {
        return;
      }
      modifying();
      myEndInclusive = endInclusive;
    }

    private boolean myDefaultPartition = false;

    @Override
    public boolean isDefaultPartition() {
      return myDefaultPartition;
    }

    @Override
    public void setDefaultPartition(boolean defaultPartition) {
      if (myDefaultPartition == defaultPartition) {
        return;
      }
      modifying();
      myDefaultPartition = defaultPartition;
    }

    /**
     * Order and level are plain ints starting at 0, with no range checks.
     */
    private int myOrder = 0;

    @Override
    public int getOrder() {
      return myOrder;
    }

    @Override
    public void setOrder(int order) {
      if (myOrder == order) {
        return;
      }
      modifying();
      myOrder = order;
    }

    private int myLevel = 0;

    @Override
    public int getLevel() {
      return myLevel;
    }

    @Override
    public void setLevel(int level) {
      if (myLevel == level) {
        return;
      }
      modifying();
      myLevel = level;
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
      // Partitions share the database registry with the table that holds them, so a partition's id
      // must differ from its table's id for both to stay findable.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Same scheme as Extension's version, widened. Codes 2, 3, 5 and 7 are null returns and give
     * IllegalStateException; codes 4 and 6 are null arguments and give IllegalArgumentException.
     * Example: code 6 fills partitionKind, this class's path and setPartitionKind.
     */
    private static void $$$reportNull$$$0(int i) {
      String s;
      switch (i) {
        case 2:
        case 3:
        case 5:
        case 7:
          s = "@NotNull method %s.%s must not return null";
          break;
        default:
          s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
      }
      int i1;
      switch (i) {
        case 2:
        case 3:
        case 5:
        case 7:
          i1 = 2;
          break;
        default:
          i1 = 3;
          break;
      }
      Object[] os = new Object[i1];
      // Code 1 names metaObject and the default names parentFamily; together with <init> below,
      // these slots describe constructor parameters.
      switch (i) {
        case 1:
          os[0] = "metaObject";
          break;
        case 2:
        case 3:
        case 5:
        case 7:
          os[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Partition";
          break;
        case 4:
          os[0] = "kind";
          break;
        case 6:
          os[0] = "partitionKind";
          break;
        default:
          os[0] = "parentFamily";
          break;
      }
      switch (i) {
        case 2:
          os[1] = "getParent";
          break;
        case 3:
          os[1] = "getParentFamily";
          break;
        case 5:
          os[1] = "getPartitionKind";
          break;
        case 7:
          os[1] = "getColumns";
          break;
        default:
          os[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Partition";
          break;
      }
      switch (i) {
        case 2:
        case 3:
        case 5:
        case 7:
          break;
        case 4:
          os[2] = "familyOf";
          break;
        case 6:
          os[2] = "setPartitionKind";
          break;
        default:
          os[2] = "<init>";
          break;
      }
      String s1 = String.format(s, os);
      RuntimeException e;
      switch (i) {
        case 2:
        case 3:
        case 5:
        case 7:
          e = new IllegalStateException(s1);
          break;
        default:
          e = new IllegalArgumentException(s1);
          break;
      }
      throw e;
    }
  }
}
