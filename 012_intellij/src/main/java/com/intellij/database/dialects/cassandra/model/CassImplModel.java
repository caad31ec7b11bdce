/*
 * Holds an editable in-memory tree of database objects: one root owning schemas and roles, schemas
 * owning tables, materialized views, functions, aggregates and defined types, and those owning
 * keys, columns, indices, triggers, arguments and attributes. Each container exposes its children
 * through small family classes whose instantiate() builds the child element and whose constructor
 * looks up the child's meta description by ObjectKind. familyOf() on every element maps an
 * ObjectKind to the matching family, or null. Property setters share one shape: return on an equal
 * value, else call modifying() and store, turning empty strings into null. Views, functions,
 * aggregates and defined types also carry a long object id that the root indexes for
 * findIdentifiedElement().
 */
package com.intellij.database.dialects.cassandra.model;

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
import com.intellij.database.model.properties.CassIndexColumn;
import com.intellij.database.model.properties.CassKeyColumn;
import com.intellij.openapi.util.text.StringUtil;

import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Concrete model whose whole element hierarchy is declared as nested classes below; the meta model
 * is a shared static constant, and the single root is built while this object is being
 * constructed.
 */
@SuppressWarnings({"MapReplaceableByEnumMap", "EqualsReplaceableByObjectsCall"})
public final class CassImplModel
  extends BaseModel
  implements CassModModel {

  // Returns the same static CassMetaModel.MODEL for every model instance, which is why Root's
  // constructor can read it before this model has finished initializing.
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return CassMetaModel.MODEL;
  }

  // Built during field initialization, so `this` is passed before the model constructor finishes;
  // Root only stores the reference and reads getMetaModel(), which depends on static state alone.
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull CassRoot getRoot() {
    return myRoot;
  }

  // Top of the tree, owning the schema and role families and the id-to-element index shared by
  // every identified element below it.
  @SuppressWarnings("RedundantIfStatement")
  static final class Root
    extends BaseRoot
    implements CassModRoot {
    
    /**
     * Assigned in the constructor body, which runs after the field initializers below; the family
     * constructors triggered by those initializers therefore must not call getModel(), which would
     * still return null at that point.
     */
    CassImplModel myModel;

    /**
     * Passes the meta model's dbms to the base root, then records the owning model that child
     * getModel() chains end at.
     */
    private Root(@NotNull CassImplModel model) {
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public CassImplModel getModel() {
      return myModel;
    }

    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      // Returns the static root meta object directly, so family constructors running during field
      // initialization get a valid value even though myModel is not yet set.
      return CassMetaModel.MODEL.root;
    }

    /**
     * Created during Root's field initialization; its constructor asks this root for its meta
     * object, which is safe here because getMetaObject() only reads a static constant.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    /**
     * Family of schemas under the root; instantiate() is the only place in this file that builds a
     * Schema, so every Schema's family owner is a Root.
     */
    private static final class Schemas
      extends BaseNamingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);
        // Resolves the SCHEMA child of the root meta object once and caches it; the assert only
        // fires with assertions enabled, otherwise a missing entry leaves meta null.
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

    private final Roles myRoles = new Roles(this);

    @Override
    public @NotNull Roles getRoles() {
      return myRoles;
    }

    /**
     * Family of roles under the root, the only place a Role is constructed in this file, which is
     * what makes Role.getParent's cast to Root hold.
     */
    private static final class Roles
      extends BaseNamingFamily<Role> {
      private final BasicMetaObject meta;

      private Roles(@NotNull Root owner) {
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
     * Dispatches on ObjectKind by identity; only SCHEMA and ROLE have families at this level,
     * every other kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.ROLE) return myRoles;
      return null;
    }

    /**
     * Primitive-keyed map from object id to element, filled only through
     * registerIdentifiedElement, so it holds exactly the ids that setObjectId has assigned and not
     * yet replaced.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements =
      new TLongObjectHashMap<BasicIdentifiedElement>();

    /**
     * Skips the initial object id that identified elements start with, so elements whose id was
     * never set are never indexed; any other id overwrites a previous mapping for the same key.
     */
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != -0x8000000000000000L) myIdentifiedElements.put(objectId, identifiedElement);
    }

    /**
     * Removes by key alone, without checking which element the key maps to; the initial id is
     * ignored just as in registerIdentifiedElement.
     */
    void deregisterIdentifiedElement(long objectId) {
      if (objectId != -0x8000000000000000L) myIdentifiedElements.remove(objectId);
    }

    /**
     * Looks the id up in the index; returns null for unknown ids, and for the initial id because
     * that value is never stored.
     */
    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      return myIdentifiedElements.get(objectId);
    }

  }

  // Login or group role at root level; it has no child families and stores comment, superuser and
  // login flags.
  static final class Role
    extends BaseRegularNamedElement
    implements CassModRole {

    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The cast holds because Roles, whose owner is always a Root, is the only family in this file
     * that instantiates Role.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Role> getParentFamily() {
      return (BaseNamingFamily<Role>)super.getParentFamily();
    }

    /**
     * Reaches the model through the parent root rather than a stored field, so it depends on the
     * root's myModel being set.
     */
    @Override
    public CassImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Leaf element: no child kinds, so every lookup returns null.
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

    /**
     * Returns before modifying() when eq() reports the value unchanged; otherwise modifying() runs
     * first and the value is stored with empty strings turned into null by StringUtil.nullize, so
     * "" and null both read back as null.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySuperRole = false;

    @Override
    public boolean isSuperRole() {
      return mySuperRole;
    }

    /**
     * Booleans compare with ==, so repeating the current value never reaches modifying().
     */
    @Override
    public void setSuperRole(boolean superRole) {
      if (mySuperRole == superRole) return;
      modifying();
      mySuperRole = superRole;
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

  }

  // Schema element owning five child families and schema-level options; getParent casts to Root
  // because Schemas is the only family creating it.
  static final class Schema
    extends BaseRegularNamedElement
    implements CassModSchema {

    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Tables use a plain naming family, while views, functions, aggregates and defined types below
     * use the identifying variant and carry object ids.
     */
    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    private static final class Tables
      extends BaseNamingFamily<Table> {
      private final BasicMetaObject meta;

      /**
       * Looks up the TABLE meta object under this schema's meta object during Schema field
       * initialization, so the schema's meta object must already be available from its base class
       * at that point.
       */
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

    private final MatViews myMatViews = new MatViews(this);

    @Override
    public @NotNull MatViews getMatViews() {
      return myMatViews;
    }

    /**
     * Identifying family for materialized views; its elements register their object id with the
     * root when setObjectId is called.
     */
    private static final class MatViews
      extends BaseNamingIdentifyingFamily<MatView> {
      private final BasicMetaObject meta;

      private MatViews(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.MAT_VIEW);
        assert meta != null;
      }

      @Override
      protected MatView instantiate() {
        return new MatView(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final Functions myFunctions = new Functions(this);

    @Override
    public @NotNull Functions getFunctions() {
      return myFunctions;
    }

    /**
     * Family of Function elements, keyed in familyOf under ObjectKind.ROUTINE rather than a
     * function-specific kind.
     */
    private static final class Functions
      extends BaseNamingIdentifyingFamily<Function> {
      private final BasicMetaObject meta;

      private Functions(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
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

    private final Aggregates myAggregates = new Aggregates(this);

    @Override
    public @NotNull Aggregates getAggregates() {
      return myAggregates;
    }

    /**
     * Identifying family for aggregates; Aggregate elements own their own argument family.
     */
    private static final class Aggregates
      extends BaseNamingIdentifyingFamily<Aggregate> {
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

    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    /**
     * Family of DefType elements, looked up under ObjectKind.OBJECT_TYPE and returned by familyOf
     * for that kind.
     */
    private static final class DefTypes
      extends BaseNamingIdentifyingFamily<DefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Schema owner) {
        super(owner);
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

    /**
     * Maps five kinds to families; for example ObjectKind.ROUTINE returns myFunctions and
     * OBJECT_TYPE returns myDefTypes, while KEY or COLUMN return null because those live under
     * tables and views.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      if (kind == ObjectKind.ROUTINE) return myFunctions;
      if (kind == ObjectKind.AGGREGATE) return myAggregates;
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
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
     * Replication settings kept as one free-form string; nothing here parses or checks it.
     */
    private @Nullable String myReplication = null;

    @Override
    public @Nullable String getReplication() {
      return myReplication;
    }

    @Override
    public void setReplication(@Nullable String replication) {
      if (eq(myReplication, replication)) return;
      modifying();
      myReplication = StringUtil.nullize(replication);
    }

    /**
     * The only Schema flag that starts as true; the setter still skips modifying() when called
     * with true on a fresh schema.
     */
    private boolean myDurableWrites = true;

    @Override
    public boolean isDurableWrites() {
      return myDurableWrites;
    }

    @Override
    public void setDurableWrites(boolean durableWrites) {
      if (myDurableWrites == durableWrites) return;
      modifying();
      myDurableWrites = durableWrites;
    }

    /**
     * Stored and returned as the same Date object; changing that object afterwards alters the
     * value without going through modifying().
     */
    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    /**
     * eq() decides equality, so passing an equal but distinct Date instance leaves the stored
     * object and the model untouched.
     */
    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    /**
     * Starts false, like myVisible below; the setter is the only way either changes.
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

  }

  // Key of a table or materialized view, holding its column list as CassKeyColumn values; both
  // Table.Keys and MatView.Keys instantiate it.
  static final class Key
    extends BaseRegularNamedElement
    implements CassModKey {

    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Typed as CassModLikeTable because the owning family may belong to either a Table or a
     * MatView.
     */
    @Override
    public @NotNull CassModLikeTable getParent() {
      return (CassModLikeTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Key> getParentFamily() {
      return (BaseNamingFamily<Key>)super.getParentFamily();
    }

    /**
     * Casts the parent to BasicModElement to reach getModel(), then to CassImplModel; both casts
     * hold for Table and MatView, the only owners built in this file.
     */
    @Override
    public CassImplModel getModel() {
      return (CassImplModel)((BasicModElement)getParent()).getModel();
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Never null: starts as the shared empty list and later holds either an immutable copy or the
     * empty list again, so callers can read it without null checks and cannot modify it.
     */
    private @NotNull List<CassKeyColumn> myColumns = Collections.emptyList();

    @Override
    public @NotNull List<CassKeyColumn> getColumns() {
      return myColumns;
    }

    /**
     * Null is accepted and treated as an empty list; any non-null list is copied, so later changes
     * to the caller's list do not reach the model.
     */
    @Override
    public void setColumns(@Nullable List<CassKeyColumn> columns) {
      // ImmutableList.copyOf throws NullPointerException on a null element, so every stored entry
      // is non-null.
      List<CassKeyColumn> newColumns = columns != null ? ImmutableList.copyOf(columns) : Collections.<CassKeyColumn>emptyList();
      // Only the both-empty case counts as unchanged; for example setting [a, b] twice calls
      // modifying() both times because list contents are not compared.
      if (newColumns.isEmpty() && myColumns.isEmpty()) return;
      modifying();
      myColumns = newColumns;
    }

  }

  // Table element owning keys, positioned columns, indices and triggers, plus storage options that
  // start from fixed defaults.
  static final class Table
    extends BaseRegularNamedElement
    implements CassModTable {

    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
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
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Table's own Keys class; MatView declares a separate one of the same shape, and both produce
     * Key elements.
     */
    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private static final class Keys
      extends BaseNamingFamily<Key> {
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

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * Positioning family, matching TableColumn's stored short position.
     */
    private static final class Columns
      extends BasePositioningNamingFamily<TableColumn> {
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

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    /**
     * Family of indices; Index elements reference columns through CassIndexColumn values instead
     * of being children of a column family.
     */
    private static final class Indices
      extends BaseNamingFamily<Index> {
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

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    private static final class Triggers
      extends BaseNamingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull Table owner) {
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

    /**
     * Four kinds map to families here; a ROUTINE or TABLE request returns null because those
     * belong to the schema.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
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
     * Defaults such as 0.01 here, 1.0, -1.0 and the interval values below are the starting values
     * of a fresh table; setters compare against whatever is currently stored, not against these
     * defaults.
     */
    private double myBloomFilterFpChance = 0.01;

    @Override
    public double getBloomFilterFpChance() {
      return myBloomFilterFpChance;
    }

    /**
     * Doubles compare with ==, so 0.0 and -0.0 count as equal and do not trigger modifying(),
     * while NaN never equals itself and triggers it on every call.
     */
    @Override
    public void setBloomFilterFpChance(double bloomFilterFpChance) {
      if (myBloomFilterFpChance == bloomFilterFpChance) return;
      modifying();
      myBloomFilterFpChance = bloomFilterFpChance;
    }

    private @Nullable String myCaching = null;

    @Override
    public @Nullable String getCaching() {
      return myCaching;
    }

    @Override
    public void setCaching(@Nullable String caching) {
      if (eq(myCaching, caching)) return;
      modifying();
      myCaching = StringUtil.nullize(caching);
    }

    private boolean myCdc = false;

    @Override
    public boolean isCdc() {
      return myCdc;
    }

    @Override
    public void setCdc(boolean cdc) {
      if (myCdc == cdc) return;
      modifying();
      myCdc = cdc;
    }

    private @Nullable String myCompaction = null;

    @Override
    public @Nullable String getCompaction() {
      return myCompaction;
    }

    @Override
    public void setCompaction(@Nullable String compaction) {
      if (eq(myCompaction, compaction)) return;
      modifying();
      myCompaction = StringUtil.nullize(compaction);
    }

    private @Nullable String myCompression = null;

    @Override
    public @Nullable String getCompression() {
      return myCompression;
    }

    @Override
    public void setCompression(@Nullable String compression) {
      if (eq(myCompression, compression)) return;
      modifying();
      myCompression = StringUtil.nullize(compression);
    }

    private double myCrcCheckChance = 1.0;

    @Override
    public double getCrcCheckChance() {
      return myCrcCheckChance;
    }

    @Override
    public void setCrcCheckChance(double crcCheckChance) {
      if (myCrcCheckChance == crcCheckChance) return;
      modifying();
      myCrcCheckChance = crcCheckChance;
    }

    /**
     * Starts at -1.0, the only negative default among the table options; nothing here checks the
     * range of any chance value.
     */
    private double myDclocalReadRepairChance = -1.0;

    @Override
    public double getDclocalReadRepairChance() {
      return myDclocalReadRepairChance;
    }

    @Override
    public void setDclocalReadRepairChance(double dclocalReadRepairChance) {
      if (myDclocalReadRepairChance == dclocalReadRepairChance) return;
      modifying();
      myDclocalReadRepairChance = dclocalReadRepairChance;
    }

    /**
     * Integer options are stored as given with no range check, so negative times or intervals are
     * accepted.
     */
    private int myDefaultTimeToLive = 0;

    @Override
    public int getDefaultTimeToLive() {
      return myDefaultTimeToLive;
    }

    @Override
    public void setDefaultTimeToLive(int defaultTimeToLive) {
      if (myDefaultTimeToLive == defaultTimeToLive) return;
      modifying();
      myDefaultTimeToLive = defaultTimeToLive;
    }

    private int myGcGraceSeconds = 864000;

    @Override
    public int getGcGraceSeconds() {
      return myGcGraceSeconds;
    }

    @Override
    public void setGcGraceSeconds(int gcGraceSeconds) {
      if (myGcGraceSeconds == gcGraceSeconds) return;
      modifying();
      myGcGraceSeconds = gcGraceSeconds;
    }

    /**
     * Min and max index intervals (128 and 2048 by default) are set independently; nothing here
     * keeps min not above max.
     */
    private int myMaxIndexInterval = 2048;

    @Override
    public int getMaxIndexInterval() {
      return myMaxIndexInterval;
    }

    @Override
    public void setMaxIndexInterval(int maxIndexInterval) {
      if (myMaxIndexInterval == maxIndexInterval) return;
      modifying();
      myMaxIndexInterval = maxIndexInterval;
    }

    private int myMemtableFlushPeriodInMs = 0;

    @Override
    public int getMemtableFlushPeriodInMs() {
      return myMemtableFlushPeriodInMs;
    }

    @Override
    public void setMemtableFlushPeriodInMs(int memtableFlushPeriodInMs) {
      if (myMemtableFlushPeriodInMs == memtableFlushPeriodInMs) return;
      modifying();
      myMemtableFlushPeriodInMs = memtableFlushPeriodInMs;
    }

    private int myMinIndexInterval = 128;

    @Override
    public int getMinIndexInterval() {
      return myMinIndexInterval;
    }

    @Override
    public void setMinIndexInterval(int minIndexInterval) {
      if (myMinIndexInterval == minIndexInterval) return;
      modifying();
      myMinIndexInterval = minIndexInterval;
    }

    private double myReadRepairChance = 0.0;

    @Override
    public double getReadRepairChance() {
      return myReadRepairChance;
    }

    @Override
    public void setReadRepairChance(double readRepairChance) {
      if (myReadRepairChance == readRepairChance) return;
      modifying();
      myReadRepairChance = readRepairChance;
    }

  }

  // Column of a table, with position, data type, optional sequence identity and a static flag;
  // Table.Columns is its only creator here.
  @SuppressWarnings("RedundantIfStatement")
  static final class TableColumn
    extends BaseRegularNamedElement
    implements CassModTableColumn {

    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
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
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Short position, so values above 32767 cannot be stored; the setter does not check for
     * duplicate positions among siblings.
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    /**
     * Compares with DataType.equals on the stored value, which is never null because it starts as
     * ModelConsts.NO_DATA_TYPE.
     */
    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    /**
     * eq() handles null on either side, so clearing an unset identity returns early.
     */
    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    private boolean myStaticColumn = false;

    @Override
    public boolean isStaticColumn() {
      return myStaticColumn;
    }

    @Override
    public void setStaticColumn(boolean staticColumn) {
      if (myStaticColumn == staticColumn) return;
      modifying();
      myStaticColumn = staticColumn;
    }

  }

  // Materialized view: same storage options as Table plus a where clause, base table name and
  // object id, and only key and column families.
  static final class MatView
    extends BaseRegularNamedElement
    implements CassModMatView {

    private MatView(@NotNull BaseFamily<? extends MatView> parentFamily) {
      super(parentFamily);
    }

    private MatView(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<MatView> getParentFamily() {
      return (BaseNamingIdentifyingFamily<MatView>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
      return getParent().getModel();
    }

    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    /**
     * Separate Keys class owned by MatView; it looks up the KEY meta object under the view's meta
     * object, not the table's.
     */
    private static final class Keys
      extends BaseNamingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull MatView owner) {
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

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * Builds MatViewColumn rather than TableColumn, so view columns carry no sequence identity or
     * static flag.
     */
    private static final class Columns
      extends BasePositioningNamingFamily<MatViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull MatView owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected MatViewColumn instantiate() {
        return new MatViewColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Only KEY and COLUMN resolve; INDEX and TRIGGER return null because views hold no such
     * families.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.KEY) return myKeys;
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * This option block repeats the Table defaults and setter logic field for field; a change to
     * one type's options is not reflected in the other.
     */
    private double myBloomFilterFpChance = 0.01;

    @Override
    public double getBloomFilterFpChance() {
      return myBloomFilterFpChance;
    }

    @Override
    public void setBloomFilterFpChance(double bloomFilterFpChance) {
      if (myBloomFilterFpChance == bloomFilterFpChance) return;
      modifying();
      myBloomFilterFpChance = bloomFilterFpChance;
    }

    private @Nullable String myCaching = null;

    @Override
    public @Nullable String getCaching() {
      return myCaching;
    }

    @Override
    public void setCaching(@Nullable String caching) {
      if (eq(myCaching, caching)) return;
      modifying();
      myCaching = StringUtil.nullize(caching);
    }

    private boolean myCdc = false;

    @Override
    public boolean isCdc() {
      return myCdc;
    }

    @Override
    public void setCdc(boolean cdc) {
      if (myCdc == cdc) return;
      modifying();
      myCdc = cdc;
    }

    private @Nullable String myCompaction = null;

    @Override
    public @Nullable String getCompaction() {
      return myCompaction;
    }

    @Override
    public void setCompaction(@Nullable String compaction) {
      if (eq(myCompaction, compaction)) return;
      modifying();
      myCompaction = StringUtil.nullize(compaction);
    }

    private @Nullable String myCompression = null;

    @Override
    public @Nullable String getCompression() {
      return myCompression;
    }

    @Override
    public void setCompression(@Nullable String compression) {
      if (eq(myCompression, compression)) return;
      modifying();
      myCompression = StringUtil.nullize(compression);
    }

    private double myCrcCheckChance = 1.0;

    @Override
    public double getCrcCheckChance() {
      return myCrcCheckChance;
    }

    @Override
    public void setCrcCheckChance(double crcCheckChance) {
      if (myCrcCheckChance == crcCheckChance) return;
      modifying();
      myCrcCheckChance = crcCheckChance;
    }

    private double myDclocalReadRepairChance = -1.0;

    @Override
    public double getDclocalReadRepairChance() {
      return myDclocalReadRepairChance;
    }

    @Override
    public void setDclocalReadRepairChance(double dclocalReadRepairChance) {
      if (myDclocalReadRepairChance == dclocalReadRepairChance) return;
      modifying();
      myDclocalReadRepairChance = dclocalReadRepairChance;
    }

    private int myDefaultTimeToLive = 0;

    @Override
    public int getDefaultTimeToLive() {
      return myDefaultTimeToLive;
    }

    @Override
    public void setDefaultTimeToLive(int defaultTimeToLive) {
      if (myDefaultTimeToLive == defaultTimeToLive) return;
      modifying();
      myDefaultTimeToLive = defaultTimeToLive;
    }

    private int myGcGraceSeconds = 864000;

    @Override
    public int getGcGraceSeconds() {
      return myGcGraceSeconds;
    }

    @Override
    public void setGcGraceSeconds(int gcGraceSeconds) {
      if (myGcGraceSeconds == gcGraceSeconds) return;
      modifying();
      myGcGraceSeconds = gcGraceSeconds;
    }

    private int myMaxIndexInterval = 2048;

    @Override
    public int getMaxIndexInterval() {
      return myMaxIndexInterval;
    }

    @Override
    public void setMaxIndexInterval(int maxIndexInterval) {
      if (myMaxIndexInterval == maxIndexInterval) return;
      modifying();
      myMaxIndexInterval = maxIndexInterval;
    }

    private int myMemtableFlushPeriodInMs = 0;

    @Override
    public int getMemtableFlushPeriodInMs() {
      return myMemtableFlushPeriodInMs;
    }

    @Override
    public void setMemtableFlushPeriodInMs(int memtableFlushPeriodInMs) {
      if (myMemtableFlushPeriodInMs == memtableFlushPeriodInMs) return;
      modifying();
      myMemtableFlushPeriodInMs = memtableFlushPeriodInMs;
    }

    private int myMinIndexInterval = 128;

    @Override
    public int getMinIndexInterval() {
      return myMinIndexInterval;
    }

    @Override
    public void setMinIndexInterval(int minIndexInterval) {
      if (myMinIndexInterval == minIndexInterval) return;
      modifying();
      myMinIndexInterval = minIndexInterval;
    }

    private double myReadRepairChance = 0.0;

    @Override
    public double getReadRepairChance() {
      return myReadRepairChance;
    }

    @Override
    public void setReadRepairChance(double readRepairChance) {
      if (myReadRepairChance == readRepairChance) return;
      modifying();
      myReadRepairChance = readRepairChance;
    }

    /**
     * Filter text kept as a string, with empty text stored as null.
     */
    private @Nullable String myWhereClause = null;

    @Override
    public @Nullable String getWhereClause() {
      return myWhereClause;
    }

    @Override
    public void setWhereClause(@Nullable String whereClause) {
      if (eq(myWhereClause, whereClause)) return;
      modifying();
      myWhereClause = StringUtil.nullize(whereClause);
    }

    /**
     * Base table is recorded by name only, so renaming or removing that table does not update this
     * value.
     */
    private @Nullable String myBaseTableName = null;

    @Override
    public @Nullable String getBaseTableName() {
      return myBaseTableName;
    }

    @Override
    public void setBaseTableName(@Nullable String baseTableName) {
      if (eq(myBaseTableName, baseTableName)) return;
      modifying();
      myBaseTableName = StringUtil.nullize(baseTableName);
    }

    /**
     * Starts at the value the root's register and deregister methods skip, so a new view is absent
     * from the id index until setObjectId assigns another id.
     */
    private long myObjectId = -0x8000000000000000L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Keeps the root index in step with the id: the old key is removed before the field changes
     * and the new one added after, so the element is reachable under its current id only.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Finds the Root ancestor through parent(); the view must already sit inside a root or this
      // lookup cannot succeed.
      Root database = parent(Root.class);
      // Must run before myObjectId is overwritten, since afterwards the old key would be unknown
      // and would keep pointing at this element.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      // For example changing from the initial id to 42: deregister ignores the initial id, then 42
      // maps to this view.
      database.registerIdentifiedElement(myObjectId, this);
    }

  }

  // Column of a materialized view, holding only position, comment and data type; MatView.Columns
  // is its only creator.
  static final class MatViewColumn
    extends BaseRegularNamedElement
    implements CassModMatViewColumn {

    private MatViewColumn(@NotNull BaseFamily<? extends MatViewColumn> parentFamily) {
      super(parentFamily);
    }

    private MatViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull MatView getParent() {
      return (MatView)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<MatViewColumn>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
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

  // Secondary index on a table; columns are held as an immutable list of CassIndexColumn values,
  // plus class name, custom flag and options string.
  static final class Index
    extends BaseRegularNamedElement
    implements CassModIndex {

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
    public @NotNull BaseNamingFamily<Index> getParentFamily() {
      return (BaseNamingFamily<Index>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Same rules as Key's column list: never null, immutable, empty by default.
     */
    private @NotNull List<CassIndexColumn> myColumns = Collections.emptyList();

    @Override
    public @NotNull List<CassIndexColumn> getColumns() {
      return myColumns;
    }

    /**
     * Null becomes an empty list and a non-null list is copied; only a both-empty comparison
     * returns early, so equal non-empty lists still call modifying().
     */
    @Override
    public void setColumns(@Nullable List<CassIndexColumn> columns) {
      List<CassIndexColumn> newColumns = columns != null ? ImmutableList.copyOf(columns) : Collections.<CassIndexColumn>emptyList();
      if (newColumns.isEmpty() && myColumns.isEmpty()) return;
      modifying();
      myColumns = newColumns;
    }

    private @Nullable String myClassName = null;

    @Override
    public @Nullable String getClassName() {
      return myClassName;
    }

    @Override
    public void setClassName(@Nullable String className) {
      if (eq(myClassName, className)) return;
      modifying();
      myClassName = StringUtil.nullize(className);
    }

    /**
     * Stored independently of myClassName; nothing here keeps the flag and a class name
     * consistent.
     */
    private boolean myCustom = false;

    @Override
    public boolean isCustom() {
      return myCustom;
    }

    @Override
    public void setCustom(boolean custom) {
      if (myCustom == custom) return;
      modifying();
      myCustom = custom;
    }

    /**
     * Options kept as one opaque string, with empty text stored as null.
     */
    private @Nullable String myOptions = null;

    @Override
    public @Nullable String getOptions() {
      return myOptions;
    }

    @Override
    public void setOptions(@Nullable String options) {
      if (eq(myOptions, options)) return;
      modifying();
      myOptions = StringUtil.nullize(options);
    }

  }

  // Trigger on a table, storing only a comment and a class name.
  @SuppressWarnings("RedundantIfStatement")
  static final class Trigger
    extends BaseRegularNamedElement
    implements CassModTrigger {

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
    public CassImplModel getModel() {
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable String myClassName = null;

    @Override
    public @Nullable String getClassName() {
      return myClassName;
    }

    @Override
    public void setClassName(@Nullable String className) {
      if (eq(myClassName, className)) return;
      modifying();
      myClassName = StringUtil.nullize(className);
    }

  }

  // Argument of a Function or Aggregate, with position, data type and direction; both routines'
  // Arguments families create it.
  @SuppressWarnings("RedundantIfStatement")
  static final class Argument
    extends BaseRegularNamedElement
    implements CassModArgument {

    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Typed as CassModRoutine because the owning family may belong to either a Function or an
     * Aggregate.
     */
    @Override
    public @NotNull CassModRoutine getParent() {
      return (CassModRoutine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    /**
     * Goes through BasicModElement to reach getModel(), since the routine interface type is what
     * getParent() returns.
     */
    @Override
    public CassImplModel getModel() {
      return (CassImplModel)((BasicModElement)getParent()).getModel();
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

    /**
     * Starts as IN; the setter compares with equals on the stored non-null value.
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

  }

  // Function element with arguments, language, source text length, null-input flag and an object
  // id indexed by the root.
  static final class Function
    extends BaseRegularNamedElement
    implements CassModFunction {

    private Function(@NotNull BaseFamily<? extends Function> parentFamily) {
      super(parentFamily);
    }

    private Function(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Function> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Function>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Positioning family of arguments, so argument order follows each Argument's stored position.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    private static final class Arguments
      extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Function owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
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

    /**
     * ARGUMENT is the only kind with a family here; every other kind returns null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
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
     * Stores only a length, set separately from any text; nothing here derives it.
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
     * Starts false; setting false on a fresh function returns before modifying().
     */
    private boolean myCalledOnNullInput = false;

    @Override
    public boolean isCalledOnNullInput() {
      return myCalledOnNullInput;
    }

    @Override
    public void setCalledOnNullInput(boolean calledOnNullInput) {
      if (myCalledOnNullInput == calledOnNullInput) return;
      modifying();
      myCalledOnNullInput = calledOnNullInput;
    }

    private @Nullable String myLanguage = null;

    @Override
    public @Nullable String getLanguage() {
      return myLanguage;
    }

    @Override
    public void setLanguage(@Nullable String language) {
      if (eq(myLanguage, language)) return;
      modifying();
      myLanguage = StringUtil.nullize(language);
    }

    private long myObjectId = -0x8000000000000000L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Same deregister, assign, register order as the view's setObjectId; the root is found through
     * parent(Root.class), so the function must be attached to a tree with a Root.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }

  // Aggregate element with arguments, state and final function names, state type, initial
  // condition and an object id.
  static final class Aggregate
    extends BaseRegularNamedElement
    implements CassModAggregate {

    private Aggregate(@NotNull BaseFamily<? extends Aggregate> parentFamily) {
      super(parentFamily);
    }

    private Aggregate(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Aggregate> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Aggregate>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
      return getParent().getModel();
    }

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * Aggregate's own Arguments class, same shape as Function's, looking up ARGUMENT under the
     * aggregate's meta object.
     */
    private static final class Arguments
      extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Aggregate owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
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

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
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
     * Final and state functions are stored as names, not links to Function elements, so they are
     * not checked against the schema's functions.
     */
    private @Nullable String myFinalFunc = null;

    @Override
    public @Nullable String getFinalFunc() {
      return myFinalFunc;
    }

    @Override
    public void setFinalFunc(@Nullable String finalFunc) {
      if (eq(myFinalFunc, finalFunc)) return;
      modifying();
      myFinalFunc = StringUtil.nullize(finalFunc);
    }

    private @Nullable String myStateFunc = null;

    @Override
    public @Nullable String getStateFunc() {
      return myStateFunc;
    }

    @Override
    public void setStateFunc(@Nullable String stateFunc) {
      if (eq(myStateFunc, stateFunc)) return;
      modifying();
      myStateFunc = StringUtil.nullize(stateFunc);
    }

    /**
     * Never null: starts at ModelConsts.NO_DATA_TYPE and the setter compares with equals before
     * replacing it.
     */
    private @NotNull DataType myStateType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getStateType() {
      return myStateType;
    }

    @Override
    public void setStateType(@NotNull DataType stateType) {
      if (myStateType.equals(stateType)) return;
      modifying();
      myStateType = stateType;
    }

    /**
     * Initial condition kept as raw text with empty text stored as null.
     */
    private @Nullable String myInitCond = null;

    @Override
    public @Nullable String getInitCond() {
      return myInitCond;
    }

    @Override
    public void setInitCond(@Nullable String initCond) {
      if (eq(myInitCond, initCond)) return;
      modifying();
      myInitCond = StringUtil.nullize(initCond);
    }

    private long myObjectId = -0x8000000000000000L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Keeps the root index in step with the aggregate's id using the same order as the other
     * identified elements: remove old key, store, add new key.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }

  // Defined type owning positioned attributes and carrying an object id indexed by the root.
  static final class DefType
    extends BaseRegularNamedElement
    implements CassModDefType {

    private DefType(@NotNull BaseFamily<? extends DefType> parentFamily) {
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
    public @NotNull BaseNamingIdentifyingFamily<DefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
      return getParent().getModel();
    }

    private final Attributes myAttributes = new Attributes(this);

    @Override
    public @NotNull Attributes getAttributes() {
      return myAttributes;
    }

    /**
     * Positioning family looked up under OBJECT_ATTRIBUTE, producing DefTypeAttribute elements in
     * position order.
     */
    private static final class Attributes
      extends BasePositioningNamingFamily<DefTypeAttribute> {
      private final BasicMetaObject meta;

      private Attributes(@NotNull DefType owner) {
        super(owner);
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

    /**
     * OBJECT_ATTRIBUTE is the only kind resolved; every other kind returns null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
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

    private long myObjectId = -0x8000000000000000L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Re-registers the type under its new id in the root index; setting the current id again
     * returns before modifying() and leaves the index untouched.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }

  // Attribute of a defined type with position, comment and data type; DefType.Attributes is its
  // only creator here.
  static final class DefTypeAttribute
    extends BaseRegularNamedElement
    implements CassModDefTypeAttribute {

    private DefTypeAttribute(@NotNull BaseFamily<? extends DefTypeAttribute> parentFamily) {
      super(parentFamily);
    }

    private DefTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The cast holds because Attributes is owned only by DefType.
     */
    @Override
    public @NotNull DefType getParent() {
      return (DefType)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<DefTypeAttribute> getParentFamily() {
      return (BasePositioningNamingFamily<DefTypeAttribute>)super.getParentFamily();
    }

    @Override
    public CassImplModel getModel() {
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

    /**
     * Positions are shorts compared with ==; nothing here checks that sibling attributes use
     * distinct positions.
     */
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

    /**
     * The stored type is never null, and an equal type returns before modifying().
     */
    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

  }

}
