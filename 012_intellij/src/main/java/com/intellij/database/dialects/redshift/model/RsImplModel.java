/*
 * Holds an editable in-memory tree of Redshift database objects. One Root owns databases and
 * users; databases own schemas and external schemas; schemas own types, tables, views, routines,
 * aggregates and operators, and these own columns, attributes, keys and arguments. Each container
 * keeps its children in family objects, which look up their meta description by ObjectKind and
 * create new children through instantiate(). Setters return early on an unchanged value (for
 * lists, only when old and new are both empty) and otherwise call modifying() before writing.
 * Elements with an object id, except users, register it in the enclosing Database's id map, which
 * findIdentifiedElement reads.
 */
package com.intellij.database.dialects.redshift.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.RsExternalTableStorageType;
import com.intellij.database.model.properties.RsTableBackupMode;
import com.intellij.database.model.properties.RsTableDistStyle;
import com.intellij.database.model.properties.SourceError;
import com.intellij.openapi.util.text.StringUtil;
import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the single Root and reports the static RsMetaModel.MODEL as its meta model. Elements never
 * hold the model directly: each getModel() calls its parent's getModel() until Root returns
 * myModel, so a column reaches the model through its table, schema, database and Root.
 */
public final class RsImplModel extends BaseModel implements RsModModel {
  /**
   * Top of the element tree. Its children live in two families, and familyOf dispatches to them by
   * ObjectKind.
   */
  static final class Root extends BaseRoot implements RsModRoot {
    /**
     * Java runs these initializers before the constructor body, so both families are built while
     * myModel is still null. This works because their constructors only call getMetaObject(),
     * which reads the static meta model. A family constructor that called getModel() here would
     * get null.
     */
    private final RsImplModel.Root.Databases myDatabases = new RsImplModel.Root.Databases(this);
    private final RsImplModel.Root.Users myUsers = new RsImplModel.Root.Users(this);
    /**
     * Assigned once in the constructor and returned by getModel(); every element's model lookup
     * ends at this field.
     */
    RsImplModel myModel;

    private Root(@NotNull RsImplModel model) {
      // getMetaModel() returns a static object, so it can be called here even though this Root is
      // built from a field initializer of a model that is still being constructed.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public RsImplModel getModel() {
      return myModel;
    }

    @Override
    @NotNull
    public BasicMetaObject getMetaObject() {
      // Returns the shared root description from the static meta model, not per-instance state;
      // the families resolve their child descriptions from it by ObjectKind.
      return RsMetaModel.MODEL.root;
    }

    @Override
    @NotNull
    public RsImplModel.Root.Databases getDatabases() {
      return myDatabases;
    }

    @Override
    @NotNull
    public RsImplModel.Root.Users getUsers() {
      return myUsers;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only DATABASE and USER have families at this level. Any other kind returns null, SCHEMA
      // included, because schemas are reached through a database rather than through the root.
      if (kind == ObjectKind.DATABASE) return myDatabases;
      if (kind == ObjectKind.USER) return myUsers;
      return null;
    }

    /**
     * Family of all databases under Root. The DATABASE meta description is looked up once in the
     * constructor and cached in meta, and new databases come from instantiate().
     */
    private static final class Databases extends BaseNamingIdentifyingFamily<RsImplModel.Database> {
      private final BasicMetaObject meta;

      private Databases(@NotNull RsImplModel.Root owner) {
        super(owner);
        // findChild picks the child description of the given kind from Root's meta object. The
        // assert only runs when assertions are enabled; without them a missing description leaves
        // meta null, and getMetaObject() then returns null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert meta != null;
      }

      @Override
      protected RsImplModel.Database instantiate() {
        // The new database is bound to this family, which is how its getParent() later reaches
        // Root through the family's owner.
        return new RsImplModel.Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of users under Root, built the same way as Databases but keyed on ObjectKind.USER.
     */
    private static final class Users extends BaseNamingIdentifyingFamily<RsImplModel.User> {
      private final BasicMetaObject meta;

      private Users(@NotNull RsImplModel.Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.USER);
        assert meta != null;
      }

      @Override
      protected RsImplModel.User instantiate() {
        // Returns an empty user attached to this family; its properties keep their field defaults
        // until they are set.
        return new RsImplModel.User(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * A login user under Root. It stores flags, a connection limit, a validity text, config entries
   * and an object id, but it owns no child families and does not register in any id map.
   */
  static final class User extends BaseRegularNamedElement implements RsModUser {
    private User(@NotNull BaseFamily<? extends RsImplModel.User> parentFamily) {
      // Used by Users.instantiate(); the new user starts with every property at its field default.
      super(parentFamily);
    }

    private User(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public RsImplModel.Root getParent() {
      // The cast holds because Users, the family that creates users, is owned by Root.
      return ((RsImplModel.Root)getParentFamily().owner);
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<RsImplModel.User> getParentFamily() {
      return ((BaseNamingIdentifyingFamily<RsImplModel.User>)super.getParentFamily());
    }

    @Override
    public RsImplModel getModel() {
      // Delegates to Root, which holds the model reference.
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Users have no children, so every kind yields null.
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
      // The equality check sees the raw argument, while the stored value has gone through
      // StringUtil.nullize, which turns an empty string into null. Clearing a comment with either
      // null or an empty string therefore leaves null stored.
      if (RsImplModel.eq(myComment, comment)) {
        return;
      }
      // modifying() runs only after a real change is detected and before the field is written, so
      // setting the current value again does not call it.
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySuperUser = false;

    @Override
    public boolean isSuperUser() {
      return mySuperUser;
    }

    @Override
    public void setSuperUser(boolean superUser) {
      if (mySuperUser == superUser) {
        return;
      }
      modifying();
      mySuperUser = superUser;
    }

    private boolean myCreateDb = false;

    @Override
    public boolean isCreateDb() {
      return myCreateDb;
    }

    @Override
    public void setCreateDb(boolean createDb) {
      if (myCreateDb == createDb) {
        return;
      }
      modifying();
      myCreateDb = createDb;
    }

    /**
     * Starts at 0. The setter stores any long, negative values included, without a range check.
     */
    private long myConnectionLimit = 0L;

    @Override
    public long getConnectionLimit() {
      return myConnectionLimit;
    }

    @Override
    public void setConnectionLimit(long connectionLimit) {
      if (myConnectionLimit == connectionLimit) {
        return;
      }
      modifying();
      myConnectionLimit = connectionLimit;
    }

    /**
     * Validity is kept as text rather than parsed into a date; empty input is stored as null.
     */
    @Nullable
    private String myValidUntil = null;

    @Override
    @Nullable
    public String getValidUntil() {
      return myValidUntil;
    }

    @Override
    public void setValidUntil(@Nullable String validUntil) {
      if (RsImplModel.eq(myValidUntil, validUntil)) {
        return;
      }
      modifying();
      myValidUntil = StringUtil.nullize(validUntil);
    }

    /**
     * Starts as the shared immutable empty list, so getConfig() returns a non-null list even
     * before anything is set.
     */
    @NotNull
    private List<String> myConfig = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getConfig() {
      return myConfig;
    }

    @Override
    public void setConfig(@Nullable List<String> config) {
      // ImmutableList.copyOf copies the caller's list, so later edits to that list do not reach
      // the model, and it throws NullPointerException on a null element. A null argument becomes
      // the empty list.
      List<String> x = config != null ? ImmutableList.copyOf(config) : Collections.emptyList();
      // Only the both-empty case counts as unchanged. Example: storing [a] while [a] is already
      // held still calls modifying() and replaces the list, because non-empty lists are not
      // compared.
      if (x.isEmpty() && myConfig.isEmpty()) {
        return;
      }
      modifying();
      myConfig = x;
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
      // Unlike the database-level elements, a user only stores its id. No map is updated, so no
      // Database lookup by id can return a user.
      modifying();
      myObjectId = objectId;
    }
  }

  /**
   * A database under Root. Besides its own properties it owns the schema and external-schema
   * families. It also owns the id-to-element map, into which the database itself and the
   * id-carrying elements under its schemas and external schemas register.
   */
  static final class Database extends BaseRegularNamedElement implements RsModDatabase {
    private Database(@NotNull BaseFamily<? extends RsImplModel.Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public RsImplModel.Root getParent() {
      // Databases are created only by Root's Databases family, so the family's owner is Root.
      return ((RsImplModel.Root)getParentFamily().owner);
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<RsImplModel.Database> getParentFamily() {
      return ((BaseNamingIdentifyingFamily<RsImplModel.Database>)super.getParentFamily());
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * These two fields are initialized before myIdentifiedElements further down, because
     * initializers run in textual order. The family constructors only read meta objects, so no id
     * is registered while the map is still null. A registration made from a family constructor
     * would hit that null map.
     */
    private final RsImplModel.Database.Schemas mySchemas = new RsImplModel.Database.Schemas(this);
    private final RsImplModel.Database.ExternalSchemas myExternalSchemas = new RsImplModel.Database.ExternalSchemas(this);

    @Override
    @NotNull
    public RsImplModel.Database.Schemas getSchemas() {
      return mySchemas;
    }

    @Override
    @NotNull
    public RsImplModel.Database.ExternalSchemas getExternalSchemas() {
      return myExternalSchemas;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // SCHEMA and EXTERNAL_SCHEMA are the only kinds this level owns. Deeper kinds such as TABLE
      // return null here and are reached through the schemas.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.EXTERNAL_SCHEMA) return myExternalSchemas;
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
      if (RsImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * The owner is held as a nullable name string, not as a reference to a User element; empty
     * input is stored as null.
     */
    @Nullable
    private String myOwner = null;

    @Override
    @Nullable
    public String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (RsImplModel.eq(myOwner, owner)) {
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

    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) {
        return;
      }
      modifying();
      myVisible = visible;
    }

    // Long.MIN_VALUE stands for an unassigned object id and is never registered
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      // TLongObjectHashMap.put replaces whatever is already stored under the key. When two
      // elements register the same id, the later one wins and the earlier one can no longer be
      // found by id.
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.put(objectId, identifiedElement);
    }

    void deregisterIdentifiedElement(long objectId) {
      // Removal goes by key alone, without checking which element is stored. Example: if A
      // registered 7 and then B registered 7, deregistering 7 on A's behalf also removes B's
      // entry.
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.remove(objectId);
    }

    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // No sentinel check is needed: Long.MIN_VALUE is never put into the map, so get returns null
      // for it, just as for any id that nobody registered.
      return myIdentifiedElements.get(objectId);
    }

    /**
     * Stays Long.MIN_VALUE until setObjectId runs; in that state the database is absent from its
     * own map.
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
      // Deregistration must run before the field is overwritten, because the old key is read from
      // myObjectId. Example: moving from 42 to 57 removes 42, stores 57 and maps 57 to this
      // database. Moving from Long.MIN_VALUE to 5 skips the removal and only registers 5.
      deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      // The database maps its own id to itself, so findIdentifiedElement called with the
      // database's id returns the database.
      registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Index from object id to element for this database and the elements beneath it. Entries
     * change only through registerIdentifiedElement and deregisterIdentifiedElement, which every
     * setObjectId in this tree except User's calls.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements =
      new TLongObjectHashMap<BasicIdentifiedElement>();

    /**
     * Family of the regular schemas of this database; its meta description is resolved under
     * ObjectKind.SCHEMA.
     */
    private static final class Schemas extends BaseNamingIdentifyingFamily<RsImplModel.Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull RsImplModel.Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected RsImplModel.Schema instantiate() {
        return new RsImplModel.Schema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Family of external schemas. It is kept separate from Schemas and keyed on
     * ObjectKind.EXTERNAL_SCHEMA.
     */
    private static final class ExternalSchemas extends BaseNamingIdentifyingFamily<RsImplModel.ExternalSchema> {
      private final BasicMetaObject meta;

      private ExternalSchemas(@NotNull RsImplModel.Database owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXTERNAL_SCHEMA);
        assert meta != null;
      }

      @Override
      protected RsImplModel.ExternalSchema instantiate() {
        return new RsImplModel.ExternalSchema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Every instance reports the same static meta model. That is what lets Root's constructor call
   * this method while the model is still being built.
   */
  @Override
  @NotNull
  public BasicMetaModel getMetaModel() {
    return RsMetaModel.MODEL;
  }

  /**
   * Created once per model and never replaced. getRoot() exposes it as RsRoot, and elements reach
   * it by following their parent chain.
   */
  private final RsImplModel.Root myRoot = new RsImplModel.Root(this);

  @Override
  @NotNull
  public RsRoot getRoot() {
    return myRoot;
  }

  /**
   * A regular schema in a database. It owns six families (object types, tables, views, routines,
   * aggregates and operators) and registers its id with its Database. Its introspection timestamp
   * and state numbers are stored exactly as given.
   */
  static final class Schema extends BaseRegularNamedElement implements RsModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Database getParent() {
      // Schemas are created by a database's Schemas family, so the owner cast here is to Database.
      return (Database)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }


    /**
     * Holds user-defined types. Its meta description is the OBJECT_TYPE child, which is also the
     * kind that familyOf maps to this family.
     */
    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    private static final class DefTypes extends BaseNamingIdentifyingFamily<DefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Schema owner) {
        super(owner);

        // DefType children are described under ObjectKind.OBJECT_TYPE. familyOf must use the same
        // kind, or lookups for types will not reach this family.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_TYPE);
        assert meta != null;
      }

      @Override
      protected DefType instantiate() { return new DefType(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }


    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    /**
     * Family of tables; each table in turn carries its own columns, keys and foreign-keys
     * families.
     */
    private static final class Tables extends BaseNamingIdentifyingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected Table instantiate() { return new Table(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }






    private final Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() {
      return myViews;
    }

    /**
     * Family of views; each view holds its own family of positioned columns.
     */
    private static final class Views extends BaseNamingIdentifyingFamily<View> {
      private final BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected View instantiate() { return new View(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    /**
     * Family of routines; the arguments of each Routine form a positioning family inside that
     * routine.
     */
    private static final class Routines extends BaseNamingIdentifyingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected Routine instantiate() { return new Routine(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    private final Aggregates myAggregates = new Aggregates(this);

    @Override
    public @NotNull Aggregates getAggregates() {
      return myAggregates;
    }

    /**
     * Family of aggregates. Like routines they own an ARGUMENT family, but one made of
     * AggregateArgument elements.
     */
    private static final class Aggregates extends BaseNamingIdentifyingFamily<Aggregate> {
      private final BasicMetaObject meta;

      private Aggregates(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.AGGREGATE);
        assert meta != null;
      }

      @Override
      protected Aggregate instantiate() { return new Aggregate(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    private final Operators myOperators = new Operators(this);

    @Override
    public @NotNull Operators getOperators() {
      return myOperators;
    }

    /**
     * Family of operators. Operators are leaves with no child families.
     */
    private static final class Operators extends BaseNamingIdentifyingFamily<Operator> {
      private final BasicMetaObject meta;

      private Operators(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OPERATOR);
        assert meta != null;
      }

      @Override
      protected Operator instantiate() { return new Operator(this); }

      @Override
      public BasicMetaObject getMetaObject() { return meta; }
    }

    /**
     * Only these six kinds are answered. COLUMN, KEY and ARGUMENT return null at this level
     * because they belong to tables, views, routines and aggregates.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.AGGREGATE) return myAggregates;
      if (kind == ObjectKind.OPERATOR) return myOperators;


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
      // Follows the same string pattern as elsewhere: compare the raw input, call modifying() on a
      // change, and store empty input as null.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }
    /**
     * Starts at 0 and is overwritten with whatever value is given; nothing here keeps it
     * increasing.
     */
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


    @Nullable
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


    /**
     * Stored as the given Date object, not a copy, and getIntrospectionTimestamp() returns that
     * same object. Changing it in place therefore alters the model without going through the
     * setter or modifying().
     */
    @Nullable
    private Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      // Dates get no nullize step; null simply means no timestamp.
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    /**
     * A counter separate from myStateNumber, defaulting to 0. The two are stored independently,
     * and neither setter touches the other.
     */
    private long myIntrospectionStateNumber = 0;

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
     * Long.MIN_VALUE while unassigned; in that state the schema is not in its database's id map.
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

      // keep the database's id index in sync with the new id
      Database db = parent(Database.class);
      // myObjectId still holds the old id here, so the stale entry is removed before the new id is
      // written. Setting Long.MIN_VALUE removes the old entry and registers nothing, after which
      // the schema cannot be found by id.
      db.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      db.registerIdentifiedElement(myObjectId, this);
    }

  }

  /**
   * A schema in a database whose single child family holds external tables under
   * ObjectKind.FOREIGN_TABLE. It registers its id in the Database, as a regular schema does.
   */
  static final class ExternalSchema extends BaseModel.BaseRegularNamedElement implements RsModExternalSchema {
    private ExternalSchema(@NotNull BaseModel.BaseFamily<? extends ExternalSchema> parentFamily) {
      super(parentFamily);
    }

    private ExternalSchema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * External tables are filed under FOREIGN_TABLE. familyOf uses the same kind, so the two
     * places must change together.
     */
    private static final class ExternalTables extends BaseNamingIdentifyingFamily<ExternalTable> {
      private final BasicMetaObject meta;

      private ExternalTables(@NotNull ExternalSchema owner) {
        super(owner);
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

    /**
     * Only the database's ExternalSchemas family creates these, so the owner cast here is to
     * Database.
     */
    @Override
    @NotNull
    public Database getParent() {
      //noinspection ConstantConditions
      return (Database)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<ExternalSchema> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<ExternalSchema>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    private final ExternalTables myExternalTables = new ExternalTables(this);

    @Override
    @NotNull
    public ExternalTables getExternalTables() {
      return myExternalTables;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // FOREIGN_TABLE is the only kind answered; a TABLE lookup returns null here.
      if (kind == ObjectKind.FOREIGN_TABLE) return myExternalTables;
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
      if (eq(myComment, comment)) return;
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

    @Nullable
    private String myOwner = null;

    @Override
    @Nullable
    public String getOwner() {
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
     * As in Schema, the Date is kept by reference and returned unchanged.
     */
    @Nullable
    private Date myIntrospectionTimestamp = null;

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

    @Nullable
    private String myDatabaseName = null;

    @Override
    @Nullable
    public String getDatabaseName() {
      return myDatabaseName;
    }

    @Override
    public void setDatabaseName(@Nullable String databaseName) {
      if (eq(myDatabaseName, databaseName)) return;
      modifying();
      myDatabaseName = StringUtil.nullize(databaseName);
    }

    /**
     * The database name, IAM role, URI, port and region setters all follow the string pattern: an
     * eq check on the raw argument, modifying() on a change, and empty input stored as null.
     */
    @Nullable
    private String myIamRole = null;

    @Override
    @Nullable
    public String getIamRole() {
      return myIamRole;
    }

    @Override
    public void setIamRole(@Nullable String iamRole) {
      if (eq(myIamRole, iamRole)) return;
      modifying();
      myIamRole = StringUtil.nullize(iamRole);
    }

    @Nullable
    private String myUri = null;

    @Override
    @Nullable
    public String getUri() {
      return myUri;
    }

    @Override
    public void setUri(@Nullable String uri) {
      if (eq(myUri, uri)) return;
      modifying();
      myUri = StringUtil.nullize(uri);
    }

    /**
     * The port is stored as text and not parsed. No numeric check happens, and an empty string is
     * kept as null.
     */
    @Nullable
    private String myPort = null;

    @Override
    @Nullable
    public String getPort() {
      return myPort;
    }

    @Override
    public void setPort(@Nullable String port) {
      if (eq(myPort, port)) return;
      modifying();
      myPort = StringUtil.nullize(port);
    }

    @Nullable
    private String myRegion = null;

    @Override
    @Nullable
    public String getRegion() {
      return myRegion;
    }

    @Override
    public void setRegion(@Nullable String region) {
      if (eq(myRegion, region)) return;
      modifying();
      myRegion = StringUtil.nullize(region);
    }

    /**
     * A plain int defaulting to 0. The setter stores any value without checking it against a set
     * of known kinds.
     */
    private int mySchemaKind = 0;

    @Override
    public int getSchemaKind() {
      return mySchemaKind;
    }

    @Override
    public void setSchemaKind(int schemaKind) {
      if (mySchemaKind == schemaKind) return;
      modifying();
      mySchemaKind = schemaKind;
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
      // The external schema has no id map of its own. Its id goes into the map of the Database
      // returned by parent(Database.class), after the old id has been removed.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A user-defined type inside a schema. Its attributes form a positioning family under
   * OBJECT_ATTRIBUTE. The type registers its own id with the enclosing Database; the attributes
   * carry no ids.
   */
  static final class DefType extends BaseModel.BaseRegularNamedElement implements RsModDefType {
    private DefType(@NotNull BaseModel.BaseFamily<? extends DefType> parentFamily) {
      super(parentFamily);
    }

    private DefType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Attributes are kept in a positioning family, as are all the children in this model that
     * carry a short position field, such as columns and arguments.
     */
    private static final class Attributes extends BasePositioningNamingFamily<DefTypeAttribute> {
      private final BasicMetaObject meta;

      private Attributes(@NotNull DefType owner) {
        super(owner);
        // The OBJECT_ATTRIBUTE description is looked up under the type's own meta object, not
        // under the schema's.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_ATTRIBUTE);
        assert meta != null;
      }

      @Override
      protected DefTypeAttribute instantiate() {
        return new DefTypeAttribute(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    @Override
    @NotNull
    public Schema getParent() {
      //noinspection ConstantConditions
      return (Schema)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<DefType> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    private final Attributes myAttributes = new Attributes(this);

    @Override
    @NotNull
    public Attributes getAttributes() {
      return myAttributes;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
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
      if (eq(myComment, comment)) return;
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

    /**
     * A non-null enum starting at NONE. Unlike the string fields it has no nullize step, and it is
     * compared with equals.
     */
    @NotNull
    private PgDataTypeSubKind mySubKind = PgDataTypeSubKind.NONE;

    @Override
    @NotNull
    public PgDataTypeSubKind getSubKind() {
      return mySubKind;
    }

    @Override
    public void setSubKind(@NotNull PgDataTypeSubKind subKind) {
      if (mySubKind.equals(subKind)) return;
      modifying();
      mySubKind = subKind;
    }

    /**
     * The definition text and the default expression both go through nullize, so an empty string
     * and null are stored the same way.
     */
    @Nullable
    private String myDefinition = null;

    @Override
    @Nullable
    public String getDefinition() {
      return myDefinition;
    }

    @Override
    public void setDefinition(@Nullable String definition) {
      if (eq(myDefinition, definition)) return;
      modifying();
      myDefinition = StringUtil.nullize(definition);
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
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    /**
     * Starts false and is set independently of the default expression; no rule links the two.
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Type ids share one map with the tables, views and other schema elements of the same
      // database. A type's id must therefore not collide with theirs, or the later registration
      // replaces the earlier one.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * An attribute of a DefType, placed by position and typed by a DataType. It has no object id and
   * never touches the id map.
   */
  static final class DefTypeAttribute extends BaseModel.BaseRegularNamedElement implements RsModDefTypeAttribute {
    private DefTypeAttribute(@NotNull BaseModel.BaseFamily<? extends DefTypeAttribute> parentFamily) {
      super(parentFamily);
    }

    private DefTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public DefType getParent() {
      //noinspection ConstantConditions
      return (DefType)getParentFamily().owner;
    }

    /**
     * Attributes live in a positioning family, so this cast targets BasePositioningNamingFamily
     * rather than the identifying family that holds DefType itself.
     */
    @Override
    @NotNull
    public BasePositioningNamingFamily<DefTypeAttribute> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<DefTypeAttribute>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * A short, so positions go up to 32767. It defaults to 0, and the setter stores any short,
     * negative values included.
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

    @Nullable
    private String myComment = null;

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
     * Starts as ModelConsts.NO_DATA_TYPE instead of null, so callers can read a type before one is
     * set; the setter compares with equals.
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
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }
  }

  /**
   * A table in an external schema. Its columns form a positioning family under COLUMN, its serde
   * and table properties are immutable string lists, and its id is registered with the Database
   * above the external schema.
   */
  static final class ExternalTable extends BaseRegularNamedElement implements RsModExternalTable {
    @Override
    public @NotNull ExternalSchema getParent() {
      return (ExternalSchema)getParentFamily().owner;
    }

    private ExternalTable(@NotNull BaseFamily<? extends ExternalTable> parentFamily) {
      super(parentFamily);
    }

    private ExternalTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ExternalTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ExternalTable>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Created together with the table; familyOf maps only COLUMN to it.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    private static final class Columns extends BasePositioningNamingFamily<ExternalTableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull ExternalTable owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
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

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String v) {
      if (eq(myComment, v)) return;
      modifying();
      myComment = StringUtil.nullize(v);
    }

    /**
     * The serialization library, input and output formats and location are plain strings; empty
     * input is stored as null.
     */
    private @Nullable String mySerializationLib = null;

    @Override
    public @Nullable String getSerializationLib() {
      return mySerializationLib;
    }

    @Override
    public void setSerializationLib(@Nullable String v) {
      if (eq(mySerializationLib, v)) return;
      modifying();
      mySerializationLib = StringUtil.nullize(v);
    }

    private @Nullable String myInputFormat = null;

    @Override
    public @Nullable String getInputFormat() {
      return myInputFormat;
    }

    @Override
    public void setInputFormat(@Nullable String v) {
      if (eq(myInputFormat, v)) return;
      modifying();
      myInputFormat = StringUtil.nullize(v);
    }

    private @Nullable String myOutputFormat = null;

    @Override
    public @Nullable String getOutputFormat() {
      return myOutputFormat;
    }

    @Override
    public void setOutputFormat(@Nullable String v) {
      if (eq(myOutputFormat, v)) return;
      modifying();
      myOutputFormat = StringUtil.nullize(v);
    }

    private @Nullable String myLocation = null;

    @Override
    public @Nullable String getLocation() {
      return myLocation;
    }

    @Override
    public void setLocation(@Nullable String v) {
      if (eq(myLocation, v)) return;
      modifying();
      myLocation = StringUtil.nullize(v);
    }

    /**
     * Defaults to UNKNOWN until a storage type is set.
     */
    private @NotNull RsExternalTableStorageType myStorageType = RsExternalTableStorageType.UNKNOWN;

    @Override
    public @NotNull RsExternalTableStorageType getStorageType() {
      return myStorageType;
    }

    @Override
    public void setStorageType(@NotNull RsExternalTableStorageType v) {
      if (myStorageType.equals(v)) return;
      modifying();
      myStorageType = v;
    }

    /**
     * Non-null and immutable once set; passing null to the setter resets it to the empty list.
     */
    private @NotNull List<String> mySerdeProperties = Collections.emptyList();

    @Override
    public @NotNull List<String> getSerdeProperties() {
      return mySerdeProperties;
    }

    @Override
    public void setSerdeProperties(@Nullable List<String> v) {
      // Copied through ImmutableList.copyOf, so a null element throws and later changes on the
      // caller's side are not seen. Example: replacing [x] with [] stores the empty list and calls
      // modifying(); replacing [] with null returns early.
      List<String> x = v != null? ImmutableList.copyOf(v) : Collections.emptyList();
      if (x.isEmpty() && mySerdeProperties.isEmpty()) return;
      modifying();
      mySerdeProperties = x;
    }

    private @NotNull List<String> myProps = Collections.emptyList();

    @Override
    public @NotNull List<String> getProps() {
      return myProps;
    }

    @Override
    public void setProps(@Nullable List<String> v) {
      // Same rule as for the serde properties: only empty-to-empty is skipped, and any non-empty
      // list is stored even when it is equal.
      List<String> x = v != null? ImmutableList.copyOf(v) : Collections.emptyList();
      if (x.isEmpty() && myProps.isEmpty()) return;
      modifying();
      myProps = x;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long v) {
      if (myObjectId == v) return;
      modifying();
      // The id goes into the map of the Database from parent(Database.class), since external
      // schemas keep no map. Removal of the old id runs first, while myObjectId still holds it.
      Database p = parent(Database.class);
      p.deregisterIdentifiedElement(myObjectId);
      myObjectId = v;
      p.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A regular table in a schema. It owns positioned columns plus key and foreign-key families,
   * carries a distribution style and a backup mode with non-null defaults, and registers its id
   * with the enclosing Database.
   */
  static final class Table extends BaseRegularNamedElement implements RsModTable {
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Table> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Table>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * The three families are created with the table; familyOf returns them for COLUMN, KEY and
     * FOREIGN_KEY.
     */
    private final Columns myColumns = new Columns(this);
    private final Keys myKeys = new Keys(this);
    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      return null;
    }

    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      /**
       * Table columns are placed by their short position within this positioning family.
       */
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
     * Keys form an identifying family, not a positioning one: a key has a name and an id but no
     * position.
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
     * Foreign keys also form an identifying family; each one refers to another table only by id
     * and by names.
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

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String v) {
      if (eq(myComment, v)) return;
      modifying();
      myComment = StringUtil.nullize(v);
    }

    private @Nullable String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String v) {
      if (eq(myOwner, v)) return;
      modifying();
      myOwner = StringUtil.nullize(v);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean v) {
      if (myFaceless == v) return;
      modifying();
      myFaceless = v;
    }

    /**
     * Starts false and is independent of the faceless and temporary flags, each of which has its
     * own setter.
     */
    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean v) {
      if (mySystem == v) return;
      modifying();
      mySystem = v;
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long v) {
      if (myStateNumber == v) return;
      modifying();
      myStateNumber = v;
    }

    /**
     * Defaults to EVEN until set. It is compared with equals, so setting the same style again
     * changes nothing.
     */
    private @NotNull RsTableDistStyle myDistStyle = RsTableDistStyle.EVEN;

    @Override
    public @NotNull RsTableDistStyle getDistStyle() {
      return myDistStyle;
    }

    @Override
    public void setDistStyle(@NotNull RsTableDistStyle v) {
      if (myDistStyle.equals(v)) return;
      modifying();
      myDistStyle = v;
    }

    /**
     * Defaults to ON until a backup mode is set.
     */
    private @NotNull RsTableBackupMode myBackupMode = RsTableBackupMode.ON;

    @Override
    public @NotNull RsTableBackupMode getBackupMode() {
      return myBackupMode;
    }

    @Override
    public void setBackupMode(@NotNull RsTableBackupMode v) {
      if (myBackupMode.equals(v)) return;
      modifying();
      myBackupMode = v;
    }

    /**
     * Starts false; setting it changes no other property.
     */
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long v) {
      if (myObjectId == v) return;
      modifying();
      // Table ids share the database-wide map with every other registered element. The old key is
      // removed before the new one is stored.
      Database p = parent(Database.class);
      p.deregisterIdentifiedElement(myObjectId);
      myObjectId = v;
      p.registerIdentifiedElement(myObjectId, this);
    }
  }

/**
 * A positioned column of a Table. Besides its name, type and nullability it keeps an encoding, a
 * distribution-key flag and a sort-key order. It has no object id, so it is never in the id map.
 */
static final class TableColumn extends BaseRegularNamedElement implements RsModTableColumn {
  private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
    super(parentFamily);
  }

  private TableColumn(@NotNull BasicMetaObject metaObject) {
    super(metaObject);
  }

  @Override
  public @NotNull Table getParent() {
    // Columns are created by Table's Columns family, so the owner cast here is to Table.
    return (@NotNull Table)getParentFamily().owner;
  }

  @Override
  public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
    return (@NotNull BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
  }

  @Override
  public RsImplModel getModel() {
    return getParent().getModel();
  }

  @Override
  public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) { return null; }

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
   * Non-null from the start through ModelConsts.NO_DATA_TYPE; setDataType returns early when
   * equals reports the same type.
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

  private long myStateNumber = 0;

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
   * The default expression as text; empty input is stored as null.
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

  /**
   * The encoding name as text. Empty input is stored as null, and it is not checked against any
   * list of known encodings.
   */
  private @Nullable String myEncoding = null;

  @Override
  public @Nullable String getEncoding() {
    return myEncoding;
  }

  @Override
  public void setEncoding(@Nullable String encoding) {
    if (eq(myEncoding, encoding)) {
      return;
    }

    modifying();
    myEncoding = StringUtil.nullize(encoding);
  }

  /**
   * Starts false; nothing here stops several columns of one table from having it set.
   */
  private boolean myDistKey = false;

  @Override
  public boolean isDistKey() {
    return myDistKey;
  }

  @Override
  public void setDistKey(boolean distKey) {
    if (myDistKey == distKey) {
      return;
    }

    modifying();
    myDistKey = distKey;
  }

  /**
   * Starts at 0. The setter accepts any int, and nothing here checks for gaps or duplicates across
   * the table's columns.
   */
  private int mySortKeyOrder = 0;

  @Override
  public int getSortKeyOrder() {
    return mySortKeyOrder;
  }

  @Override
  public void setSortKeyOrder(int sortKeyOrder) {
    if (mySortKeyOrder == sortKeyOrder) {
      return;
    }

    modifying();
    mySortKeyOrder = sortKeyOrder;
  }
}

/**
 * A positioned column of an ExternalTable with a data type and a partition-key order. It has no
 * nullability flag, default expression or object id.
 */
static final class ExternalTableColumn extends BaseRegularNamedElement implements RsModExternalTableColumn {
  private ExternalTableColumn(@NotNull BaseFamily<? extends ExternalTableColumn> parentFamily) {
    super(parentFamily);
  }

  private ExternalTableColumn(@NotNull BasicMetaObject metaObject) {
    super(metaObject);
  }

  @Override
  public @NotNull ExternalTable getParent() {
    return (@NotNull ExternalTable)getParentFamily().owner;
  }

  @Override
  public @NotNull BasePositioningNamingFamily<ExternalTableColumn> getParentFamily() {
    return (@NotNull BasePositioningNamingFamily<ExternalTableColumn>)super.getParentFamily();
  }

  @Override
  public RsImplModel getModel() {
    return getParent().getModel();
  }

  @Override
  public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) { return null; }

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
   * Starts at 0; any int is stored, with no check against the other columns of the external table.
   */
  private int myPartitionKeyOrder = 0;

  @Override
  public int getPartitionKeyOrder() {
    return myPartitionKeyOrder;
  }

  @Override
  public void setPartitionKeyOrder(int partitionKeyOrder) {
    if (myPartitionKeyOrder == partitionKeyOrder) {
      return;
    }

    modifying();
    myPartitionKeyOrder = partitionKeyOrder;
  }
}

/**
 * A view in a schema. It owns positioned columns, stores a source-text length, a list of source
 * errors and an invalid flag, and registers its id with the enclosing Database.
 */
static final class View extends BaseRegularNamedElement implements RsModView {
  private View(@NotNull BaseFamily<? extends View> parentFamily) {
    super(parentFamily);
  }

  private View(@NotNull BasicMetaObject metaObject) {
    super(metaObject);
  }

  @Override
  public @NotNull Schema getParent() {
    return (@NotNull Schema)getParentFamily().owner;
  }

  @Override
  public @NotNull BaseNamingIdentifyingFamily<View> getParentFamily() {
    return (@NotNull BaseNamingIdentifyingFamily<View>)super.getParentFamily();
  }

  @Override
  public RsImplModel getModel() {
    return getParent().getModel();
  }

  private final Columns myColumns = new Columns(this);

  @Override
  public @NotNull Columns getColumns() {
    return myColumns;
  }

  private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
    private final BasicMetaObject meta;

    private Columns(@NotNull View owner) {
      super(owner);
      // Column descriptions come from the view's own meta object under COLUMN.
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

  @Override
  public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
    if (eq(myComment, comment)) {
      return;
    }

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

  private long myStateNumber = 0;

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
   * Only a length is kept here; the source text itself is not stored in this class.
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
   * An immutable list of SourceError, empty by default.
   */
  private @NotNull List<SourceError> myErrors = Collections.emptyList();

  @Override
  public @NotNull List<SourceError> getErrors() {
    return myErrors;
  }

  @Override
  public void setErrors(@Nullable List<SourceError> errors) {
    // A null argument becomes the empty list, and a non-null one is copied into an ImmutableList.
    // Example: clearing with null while no errors are stored returns early; clearing while two
    // errors are stored stores the empty list and calls modifying().
    final List<SourceError> x = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
    if (x.isEmpty() && myErrors.isEmpty()) {
      return;
    }

    modifying();
    myErrors = x;
  }

  /**
   * Set independently of the errors list; nothing here derives one from the other.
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
    // Same id-index update as the other schema elements: remove the old key, store the new id,
    // then register under it.
    Database database = parent(Database.class);
    database.deregisterIdentifiedElement(myObjectId);
    myObjectId = objectId;
    database.registerIdentifiedElement(myObjectId, this);
  }

  /**
   * Starts false, with the same unchanged-value check as the other boolean setters.
   */
  private boolean myBoundless = false;

  @Override
  public boolean isBoundless() {
    return myBoundless;
  }

  @Override
  public void setBoundless(boolean boundless) {
    if (myBoundless == boundless) {
      return;
    }

    modifying();
    myBoundless = boundless;
  }
}

  /**
   * A positioned column of a View with a name, type, nullability and state number. It has no
   * object id and no children.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements RsModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) { super(parentFamily); }

    private ViewColumn(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    @NotNull
    public View getParent() { return (View)getParentFamily().owner; }

    @Override
    @NotNull
    public BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() { return getParent().getModel(); }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) { return null; }

    /**
     * The position as a short, defaulting to 0.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() { return myPosition; }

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
    public String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getDataType() { return myDataType; }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myNotNull = false;

    @Override
    public boolean isNotNull() { return myNotNull; }

    @Override
    public void setNotNull(boolean notNull) {
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }

    /**
     * A per-column state number, stored independently of the view's own state number.
     */
    private long myStateNumber = 0;

    @Override
    public long getStateNumber() { return myStateNumber; }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }
  }

  /**
   * A key of a Table, given by a list of column names, an optional underlying index name and a
   * primary flag. It registers its id with the enclosing Database.
   */
  static final class Key extends BaseRegularNamedElement implements RsModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) { super(parentFamily); }

    private Key(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    @NotNull
    public Table getParent() { return (Table)getParentFamily().owner; }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Key> getParentFamily() { return (BaseNamingIdentifyingFamily<Key>)super.getParentFamily(); }

    @Override
    public RsImplModel getModel() { return getParent().getModel(); }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) { return null; }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() { return myStateNumber; }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * Column names are plain strings, not links to TableColumn elements; nothing in this class
     * keeps them in step with the table's columns.
     */
    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() { return myColNames; }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Null becomes the empty list. Otherwise the names are copied into an ImmutableList, which
      // throws on a null name.
      List<String> x = colNames != null? ImmutableList.copyOf(colNames): Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    @Nullable
    private String myUnderlyingIndexName = null;

    @Override
    @Nullable
    public String getUnderlyingIndexName() { return myUnderlyingIndexName; }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(myUnderlyingIndexName, underlyingIndexName)) return;
      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }

    /**
     * Starts false; nothing here prevents two keys of one table from both being primary.
     */
    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() { return myPrimary; }

    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() { return myObjectId; }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Keys are registered in the same database-wide map as tables, so key ids and table ids
      // share one id space there.
      Database db = parent(Database.class);
      db.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      db.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A foreign key of a Table. The referenced side is described by an id, schema, table and key
   * names, column names and column positions, all stored independently with no cross-checks
   * between them.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements RsModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) { super(parentFamily); }

    private ForeignKey(@NotNull BasicMetaObject metaObject) { super(metaObject); }

    @Override
    @NotNull
    public Table getParent() { return (Table)getParentFamily().owner; }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() { return getParent().getModel(); }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) { return null; }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() { return myComment; }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() { return myStateNumber; }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() { return myColNames; }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null? ImmutableList.copyOf(colNames): Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * Defaults to 0, not to the Long.MIN_VALUE used for objectId. Setting it neither reads nor
     * updates the id map.
     */
    private long myRefTableId = 0;

    @Override
    public long getRefTableId() { return myRefTableId; }

    @Override
    public void setRefTableId(long refTableId) {
      if (myRefTableId == refTableId) return;
      modifying();
      myRefTableId = refTableId;
    }

    /**
     * Referenced column positions as boxed Shorts. The list is immutable, empty by default, and
     * not checked against myRefColNames.
     */
    @NotNull
    private List<Short> myRefColPositions = Collections.emptyList();

    @Override
    @NotNull
    public List<Short> getRefColPositions() { return myRefColPositions; }

    @Override
    public void setRefColPositions(@Nullable List<Short> refColPositions) {
      // ImmutableList.copyOf rejects null elements, so a list that contains a null position throws
      // here.
      List<Short> x = refColPositions != null? ImmutableList.copyOf(refColPositions): Collections.<Short>emptyList();
      if (x.isEmpty() && myRefColPositions.isEmpty()) return;
      modifying();
      myRefColPositions = x;
    }

    @Nullable
    private String myRefSchemaName = null;

    @Override
    @Nullable
    public String getRefSchemaName() { return myRefSchemaName; }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    @Nullable
    private String myRefTableName = null;

    @Override
    @Nullable
    public String getRefTableName() { return myRefTableName; }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    @Nullable
    private String myRefKeyName = null;

    @Override
    @Nullable
    public String getRefKeyName() { return myRefKeyName; }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    @NotNull
    private List<String> myRefColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getRefColNames() { return myRefColNames; }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null? ImmutableList.copyOf(refColNames): Collections.<String>emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() { return myObjectId; }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // What is registered is the foreign key's own id, not myRefTableId.
      Database db = parent(Database.class);
      db.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      db.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A routine in a schema with a positioning family of arguments. It keeps its source metadata and
   * signature texts as stored values and registers its id with the enclosing Database.
   */
  static final class Routine extends BaseRegularNamedElement implements RsModRoutine {
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Created together with the routine; familyOf maps only ARGUMENT to it.
     */
    private final Arguments myArguments = new Arguments(this);
    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    private static final class Arguments extends BasePositioningNamingFamily<RoutineArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
        super(owner);
        // Argument descriptions are resolved under the routine's own meta object.
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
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

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // re-register this element in the database under its new id
      Database __owner = parent(Database.class);
      __owner.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      // Example: after a change from 100 to 101, findIdentifiedElement(100) on the enclosing
      // Database returns null and findIdentifiedElement(101) returns this routine.
      __owner.registerIdentifiedElement(myObjectId, this);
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

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() { return myErrors; }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      // Same list rule as elsewhere: null becomes empty, a non-null list is copied, and only
      // empty-to-empty is skipped.
      final List<SourceError> _v = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (_v.isEmpty() && myErrors.isEmpty()) return;
      modifying();
      myErrors = _v;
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
     * A nullable enum with no default. The setter uses eq rather than equals because the current
     * value may be null.
     */
    private @Nullable PgVolatilityKind myVolatilityKind = null;

    @Override
    public @Nullable PgVolatilityKind getVolatilityKind() {
      return myVolatilityKind;
    }

    @Override
    public void setVolatilityKind(@Nullable PgVolatilityKind volatilityKind) {
      if (eq(myVolatilityKind, volatilityKind)) return;
      modifying();
      myVolatilityKind = volatilityKind;
    }

    /**
     * The argument definition is text kept apart from the Arguments family; nothing here derives
     * one from the other.
     */
    private @Nullable String myArgumentsDefinition = null;

    @Override
    public @Nullable String getArgumentsDefinition() {
      return myArgumentsDefinition;
    }

    @Override
    public void setArgumentsDefinition(@Nullable String argumentsDefinition) {
      if (eq(myArgumentsDefinition, argumentsDefinition)) return;
      modifying();
      myArgumentsDefinition = StringUtil.nullize(argumentsDefinition);
    }

    private @Nullable String myResultsDefinition = null;

    @Override
    public @Nullable String getResultsDefinition() {
      return myResultsDefinition;
    }

    @Override
    public void setResultsDefinition(@Nullable String resultsDefinition) {
      if (eq(myResultsDefinition, resultsDefinition)) return;
      modifying();
      myResultsDefinition = StringUtil.nullize(resultsDefinition);
    }

    private @Nullable String myLanguageName = null;

    @Override
    public @Nullable String getLanguageName() {
      return myLanguageName;
    }

    @Override
    public void setLanguageName(@Nullable String languageName) {
      if (eq(myLanguageName, languageName)) return;
      modifying();
      myLanguageName = StringUtil.nullize(languageName);
    }

    /**
     * Starts as DasRoutine.Kind.NONE rather than null and is compared with equals.
     */
    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() { return myRoutineKind; }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    /**
     * Starts false; it is independent of the result definition text.
     */
    private boolean myReturnsSet = false;

    @Override
    public boolean isReturnsSet() {
      return myReturnsSet;
    }

    @Override
    public void setReturnsSet(boolean returnsSet) {
      if (myReturnsSet == returnsSet) return;
      modifying();
      myReturnsSet = returnsSet;
    }
  }

  /**
   * An aggregate in a schema with its own positioning family of AggregateArgument elements. The
   * transition and final steps are kept both as names and as numeric ids, and the aggregate's own
   * id goes into the Database map.
   */
  static final class Aggregate extends BaseRegularNamedElement implements RsModAggregate {
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Aggregate> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Aggregate>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    private Aggregate(@NotNull BaseFamily<? extends Aggregate> parentFamily) {
      super(parentFamily);
    }

    private Aggregate(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Created together with the aggregate; familyOf maps only ARGUMENT to it.
     */
    private final Arguments myArguments = new Arguments(this);
    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    private static final class Arguments extends BasePositioningNamingFamily<AggregateArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Aggregate owner) {
        super(owner);
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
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
      if (eq(myComment, comment)) return;
      modifying();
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
      // re-register this element in the database under its new id
      Database __owner = parent(Database.class);
      // Aggregates share the Database map with routines, so a routine and an aggregate registered
      // under the same id would overwrite each other there.
      __owner.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      __owner.registerIdentifiedElement(myObjectId, this);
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
     * The name of the transition step as text. The numeric myTransitionId is stored separately and
     * not derived from it.
     */
    private @Nullable String myTransition = null;

    @Override
    public @Nullable String getTransition() {
      return myTransition;
    }

    @Override
    public void setTransition(@Nullable String transition) {
      if (eq(myTransition, transition)) return;
      modifying();
      myTransition = StringUtil.nullize(transition);
    }

    /**
     * Defaults to 0; setting it does not change myTransition, and setting myTransition does not
     * change it.
     */
    private long myTransitionId = 0;

    @Override
    public long getTransitionId() {
      return myTransitionId;
    }

    @Override
    public void setTransitionId(long transitionId) {
      if (myTransitionId == transitionId) return;
      modifying();
      myTransitionId = transitionId;
    }

    /**
     * The final step's name; as with the transition name, empty input is stored as null.
     */
    private @Nullable String myFinal = null;

    @Override
    public @Nullable String getFinal() {
      return myFinal;
    }

    @Override
    public void setFinal(@Nullable String finnal) {
      if (eq(myFinal, finnal)) return;
      modifying();
      myFinal = StringUtil.nullize(finnal);
    }

    /**
     * Defaults to 0 and is stored independently of myFinal.
     */
    private long myFinalId = 0;

    @Override
    public long getFinalId() {
      return myFinalId;
    }

    @Override
    public void setFinalId(long finalId) {
      if (myFinalId == finalId) return;
      modifying();
      myFinalId = finalId;
    }

    /**
     * The type of the transition state; non-null from the start through NO_DATA_TYPE.
     */
    private @NotNull DataType myTransitionDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getTransitionDataType() { return myTransitionDataType; }

    @Override
    public void setTransitionDataType(@NotNull DataType transitionDataType) {
      if (myTransitionDataType.equals(transitionDataType)) return;
      modifying();
      myTransitionDataType = transitionDataType;
    }

    /**
     * The initial value as text. Empty input is stored as null, so null means no value was given.
     */
    private @Nullable String myInitialValue = null;

    @Override
    public @Nullable String getInitialValue() {
      return myInitialValue;
    }

    @Override
    public void setInitialValue(@Nullable String initialValue) {
      if (eq(myInitialValue, initialValue)) return;
      modifying();
      myInitialValue = StringUtil.nullize(initialValue);
    }
  }

  /**
   * An operator in a schema with an operator kind, the name of the routine it calls, and left,
   * right and result types. It has no child families and registers its id with the Database.
   */
  final static class Operator extends BaseRegularNamedElement implements RsModOperator {
    private Operator(@NotNull BaseFamily<? extends Operator> parentFamily) {
      super(parentFamily);
    }

    private Operator(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Operator> getParentFamily() {
      return (BaseNamingIdentifyingFamily)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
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

    /**
     * Starts as UNKNOWN until an operator kind is set.
     */
    @NotNull
    private PgOperatorKind myOperatorKind = PgOperatorKind.UNKNOWN;
    @NotNull
    @Override
    public PgOperatorKind getOperatorKind() {
      return myOperatorKind;
    }

    @Override
    public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
      if (myOperatorKind.equals(operatorKind)) return;
      modifying();
      myOperatorKind = operatorKind;
    }

    /**
     * The called routine is referred to by name only, not by id or element; nothing here checks
     * that the routine exists.
     */
    @Nullable
    private String myCallRoutineName = null;
    @Nullable
    @Override
    public String getCallRoutineName() {
      return myCallRoutineName;
    }

    @Override
    public void setCallRoutineName(@Nullable String callRoutineName) {
      if (eq(myCallRoutineName, callRoutineName)) return;
      modifying();
      myCallRoutineName = StringUtil.nullize(callRoutineName);
    }

    /**
     * The left and right operand types both start as NO_DATA_TYPE, so a type that has not been set
     * reads as that value rather than null.
     */
    @NotNull
    private DataType myLeftType = ModelConsts.NO_DATA_TYPE;
    @NotNull
    @Override
    public DataType getLeftType() {
      return myLeftType;
    }

    @Override
    public void setLeftType(@NotNull DataType leftType) {
      if (myLeftType.equals(leftType)) return;
      modifying();
      myLeftType = leftType;
    }

    @NotNull
    private DataType myRightType = ModelConsts.NO_DATA_TYPE;
    @NotNull
    @Override
    public DataType getRightType() {
      return myRightType;
    }

    @Override
    public void setRightType(@NotNull DataType rightType) {
      if (myRightType.equals(rightType)) return;
      modifying();
      myRightType = rightType;
    }

    /**
     * The result type, which is likewise non-null from the start.
     */
    @NotNull
    private DataType myResultType = ModelConsts.NO_DATA_TYPE;
    @NotNull
    @Override
    public DataType getResultType() {
      return myResultType;
    }

    @Override
    public void setResultType(@NotNull DataType resultType) {
      if (myResultType.equals(resultType)) return;
      modifying();
      myResultType = resultType;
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
      // keep the database's id index in sync with the new id
      Database database = parent(Database.class);
      // The old id leaves the map before the field changes. An operator whose id was never set
      // skips that removal, because Long.MIN_VALUE is never stored.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Operators are leaves, so every kind yields null.
     */
    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }
  }

  /**
   * An argument of a Routine, placed by position, with a data type and a direction that defaults
   * to IN. It has no object id.
   */
  final static class RoutineArgument extends BaseRegularNamedElement implements RsModRoutineArgument {
    private RoutineArgument(@NotNull BaseFamily<? extends RoutineArgument> parentFamily) {
      super(parentFamily);
    }

    private RoutineArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Routine getParent() {
      return (Routine)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
      // Arguments come from the routine's Arguments family, a positioning family, which is the
      // type this cast targets.
      return (BasePositioningNamingFamily)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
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

    @Nullable
    private String myComment = null;
    @Nullable
    @Override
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
     * Defaults to IN; the setter compares with equals.
     */
    @NotNull
    private DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;
    @NotNull
    @Override
    public DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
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
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }
  }

  /**
   * An argument of an Aggregate, shaped like RoutineArgument: a position, comment, direction
   * defaulting to IN and a data type, with no object id.
   */
  final static class AggregateArgument extends BaseRegularNamedElement implements RsModAggregateArgument {
    private AggregateArgument(@NotNull BaseFamily<? extends AggregateArgument> parentFamily) {
      super(parentFamily);
    }

    private AggregateArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Aggregate getParent() {
      // Arguments are created by an aggregate's Arguments family, so the owner cast here is to
      // Aggregate.
      return (Aggregate)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<AggregateArgument> getParentFamily() {
      return (BasePositioningNamingFamily)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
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

    @Nullable
    private String myComment = null;
    @Nullable
    @Override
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
     * Defaults to IN, as for routine arguments.
     */
    @NotNull
    private DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;
    @NotNull
    @Override
    public DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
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
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }
  }
}
