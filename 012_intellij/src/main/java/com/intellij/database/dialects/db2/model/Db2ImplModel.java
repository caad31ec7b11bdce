/*
 * Builds an editable in-memory object tree for one database model. Db2ImplModel owns a single
 * Root. The Root owns the schema and role families, and each element class owns families of its
 * child elements, all created eagerly in field initializers. Every family resolves its own meta
 * object from its owner's meta object by ObjectKind, and familyOf lets generic code reach a child
 * family by kind. Property setters share one order: return when the value is unchanged, call
 * modifying(), then store, with strings passed through StringUtil.nullize. Elements that carry an
 * object id keep the Root's id index in step through setObjectId.
 */
package com.intellij.database.dialects.db2.model;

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
import com.intellij.database.model.properties.Db2DataTypeSubKind;
import com.intellij.database.model.properties.Db2NullInputAction;
import com.intellij.database.model.properties.Db2ParameterStyle;
import com.intellij.database.model.properties.Db2RoutineSqlAccess;
import com.intellij.openapi.util.text.StringUtil;
import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model whose state is the one Root created below. Both getMetaModel and the Root's meta object
 * come from the static Db2MetaModel.MODEL. The same meta description object is therefore returned
 * for every instance of this class and is never built per instance.
 */
public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  @Override
  @NotNull
  public BasicMetaModel getMetaModel() {
    // Returning a static constant matters during construction. The Root field initializer calls
    // this method on a model that is still being constructed, so a meta model kept in an instance
    // field and assigned later would still be null at that point.
    return Db2MetaModel.MODEL;
  }

  /**
   * Built in a field initializer that passes this. The Root constructor only reads
   * getMetaModel().dbms from it, which works because that call reads a static. Any new work added
   * to the Root constructor must not rely on model state that is set up after this line.
   */
  private final Root myRoot = new Root(this);

  @Override
  @NotNull
  public Db2Root getRoot() {
    return myRoot;
  }

  /**
   * Top of the element tree. It owns the schema and role families plus an index from object id to
   * element. Every id-carrying element below it, at any depth, updates that index through
   * registerIdentifiedElement and deregisterIdentifiedElement when its id changes.
   */
  static final class Root extends BaseRoot implements Db2ModRoot {
    /**
     * Assigned in the constructor body, which Java runs only after all field initializers. While
     * mySchemas and myRoles are being built, this field is still null, so code that runs in their
     * constructors must not reach the model through getModel().
     */
    Db2ImplModel myModel;

    private Root(@NotNull Db2ImplModel model) {
      // The dbms value handed to the base constructor comes from the static meta model. It is read
      // through the model argument, not through myModel, because myModel has not been assigned yet
      // when super runs.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public Db2ImplModel getModel() {
      return myModel;
    }

    @Override
    @NotNull
    public BasicMetaObject getMetaObject() {
      // Static meta object shared by all roots. The Schemas and Roles constructors call this
      // method while the Root is only partly built, and look up their own child meta objects under
      // it by kind.
      return Db2MetaModel.MODEL.root;
    }

    /**
     * Field initializers run in textual order after super(). The schema family is therefore
     * created first, then myRoles, then the id index declared further down, and only after all
     * three does the constructor body assign myModel.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    @NotNull
    public Schemas getSchemas() {
      return mySchemas;
    }

    private final Roles myRoles = new Roles(this);

    @Override
    @NotNull
    public Roles getRoles() {
      return myRoles;
    }

    /**
     * Only SCHEMA and ROLE resolve at this level. Every other kind, such as TABLE or ROUTINE,
     * gives null here even though such objects exist deeper in the tree, because their families
     * belong to Schema and the other elements. Callers must ask the right owner.
     */
    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) {
        return mySchemas;
      }
      if (kind == ObjectKind.ROLE) {
        return myRoles;
      }
      return null;
    }

    /**
     * Long.MIN_VALUE is the 'no id' value that every id-carrying element starts with, so an
     * element that never received an id is never indexed. For any other id, put replaces an
     * existing entry: if two elements both set id 7, the index points at whichever registered
     * last.
     */
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }

    /**
     * Family of schemas keyed by name only. Unlike Roles it is not an identifying family, and
     * Schema has no object id, so schemas never appear in the Root's id index and
     * findIdentifiedElement cannot return one.
     */
    private static final class Schemas extends BaseNamingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);
        // The child meta object is looked up by kind under the Root's meta object. The assert only
        // runs when assertions are enabled; otherwise a missing SCHEMA entry leaves meta null, and
        // getMetaObject then returns null to callers.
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
     * Identifying family. Its Role elements carry an object id and put themselves into the Root's
     * index through Role.setObjectId, so a role can be found both by name and by id.
     */
    private static final class Roles extends BaseNamingIdentifyingFamily<Role> {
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
     * Id index for the whole tree, keyed by primitive long. It starts empty and is filled only by
     * setObjectId calls on elements. It is declared after the families, so it is initialized after
     * them but still before the constructor body runs.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    /**
     * Mirror of registerIdentifiedElement. The sentinel is skipped, and removing an id that is not
     * present leaves the map unchanged. It removes whatever element is stored under that id, which
     * is not necessarily the element that called it.
     */
    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.remove(objectId);
      }
    }

    @Override
    @Nullable
    public BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Returns null when nothing is stored under the id. Because the sentinel is never put, a
      // lookup with Long.MIN_VALUE also gives null. Example: after a Routine calls
      // setObjectId(42), this returns that Routine for 42 until its id changes again.
      return myIdentifiedElements.get(objectId);
    }
  }

  /**
   * Role directly under the Root. It has no child families, only a comment and an object id, and
   * that id is kept in the Root's index.
   */
  static final class Role extends BaseRegularNamedElement implements Db2ModRole {

    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Root getParent() {
      // The owner of the parent family is the Root that created the Roles family. The cast
      // therefore holds for any Role made through Roles.instantiate.
      return (Root)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Role> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Role>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Roles have no child families, so every kind resolves to null.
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
      // An unchanged value returns before modifying(), so a no-op set never calls it. On a real
      // change, modifying() runs before the field is written. The stored value goes through
      // StringUtil.nullize, so an empty string is stored as null.
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Long.MIN_VALUE marks 'no object id yet'. Root ignores it in both register and deregister, so
     * a freshly created Role is not in the id index.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Moves the Role within the Root's index. Trace: going from MIN_VALUE to 5 skips deregister,
     * then put(5). Going from 5 to 9 does remove(5), then put(9). Going from 9 back to MIN_VALUE
     * does remove(9) and registers nothing. Deregistering must happen before the field is
     * overwritten, because the old id is read from it.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The Root is reached through parent(Root.class), not getParent(). Every id-carrying element
      // uses this same call, including those whose Root sits several owners above them.
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Schema under the Root. It owns nine families of top-level objects, plus the flags and
   * timestamp below. The Table, View and MatView families are name-only. The Module, Synonym,
   * DefType, Variable, Routine and Sequence families are identifying, and their elements keep
   * object ids.
   */
  static final class Schema extends BaseRegularNamedElement implements Db2ModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {super(parentFamily);}

    private Schema(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Each child family is created together with the schema, before the Schema constructor body
     * runs. Each family constructor resolves its meta object from this Schema's meta object, so
     * every schema starts with all nine family objects present.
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

    private final MatViews myMatViews = new MatViews(this);

    @Override
    public @NotNull MatViews getMatViews() {
      return myMatViews;
    }

    private final Modules myModules = new Modules(this);

    @Override
    public @NotNull Modules getModules() {
      return myModules;
    }

    private final Synonyms mySynonyms = new Synonyms(this);

    @Override
    public @NotNull Synonyms getSynonyms() {
      return mySynonyms;
    }

    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    private final Variables myVariables = new Variables(this);

    @Override
    public @NotNull Variables getVariables() {
      return myVariables;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private final Sequences mySequences = new Sequences(this);

    @Override
    public @NotNull Sequences getSequences() {
      return mySequences;
    }

    // Maps an object kind to the child family holding objects of that kind.
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      // The PACKAGE kind is served by the Modules family and OBJECT_TYPE by DefTypes. Kinds such
      // as COLUMN, TRIGGER or ARGUMENT fall through to null here, because their families belong to
      // tables, views and routines.
      if (kind == ObjectKind.PACKAGE) return myModules;
      if (kind == ObjectKind.SYNONYM) return mySynonyms;
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.VARIABLE) return myVariables;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {return myComment;}

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * The Date is kept as the same object the caller passed, without a copy. Mutating that Date
     * afterwards changes the stored value without the equality check or modifying() running.
     */
    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {return myIntrospectionTimestamp;}

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    /**
     * Both this flag and myVisible default to false and change only through their setters. Those
     * setters follow the same order: return if unchanged, call modifying(), then store.
     */
    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {return myCurrent;}

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {return myVisible;}

    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }

    /**
     * Name-only family. Table has no object id, so tables never enter the Root's index. Its meta
     * object is the TABLE child of the schema's meta object.
     */
    private static final class Tables extends BaseNamingFamily<Table> {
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
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class Views extends BaseNamingFamily<View> {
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
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class MatViews extends BaseNamingFamily<MatView> {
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
      public BasicMetaObject getMetaObject() {return meta;}
    }

    /**
     * Modules are looked up under the PACKAGE kind, the same kind that familyOf maps to this
     * family. The meta object and the familyOf key therefore agree.
     */
    private static final class Modules extends BaseNamingIdentifyingFamily<Module> {
      private final BasicMetaObject meta;

      private Modules(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.PACKAGE);
        assert meta != null;
      }

      @Override
      protected Module instantiate() {
        return new Module(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class Synonyms extends BaseNamingIdentifyingFamily<Synonym> {
      private final BasicMetaObject meta;

      private Synonyms(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SYNONYM);
        assert meta != null;
      }

      @Override
      protected Synonym instantiate() {
        return new Synonym(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class DefTypes extends BaseNamingIdentifyingFamily<DefType> {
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
      public BasicMetaObject getMetaObject() {return meta;}
    }

    private static final class Variables extends BaseNamingIdentifyingFamily<Variable> {
      private final BasicMetaObject meta;

      private Variables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VARIABLE);
        assert meta != null;
      }

      @Override
      protected Variable instantiate() {
        return new Variable(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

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
      public BasicMetaObject getMetaObject() {return meta;}
    }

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
      public BasicMetaObject getMetaObject() {return meta;}
    }
  }

  /**
   * Table under a Schema with six child families: triggers, columns, indices, keys, foreign keys
   * and checks. It carries a comment and system and temporary flags, but no object id.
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
      return getParent().getModel();
    }

    private final Triggers myTriggers = new Triggers(this);

    @NotNull
    @Override
    public Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Table's own Triggers family; View declares a separate one. Both instantiate the same Trigger
     * class, which is why Trigger.getParent returns Db2ModTriggerTarget instead of a concrete
     * class.
     */
    private static final class Triggers extends BaseNamingFamily<Trigger> {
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
     * Unlike the other table families, this is a positioning family, so columns keep an order.
     * Each TableColumn stores its place in that order in its short position field.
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
     * Declared after the nested class, but still a field initializer. Like the others it runs
     * during Table construction, after myTriggers and before myIndices, which follow in textual
     * order.
     */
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
     * Six kinds map to families here. ROUTINE or SEQUENCE, for example, return null because those
     * families are held by Schema.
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
      if (eq(myComment, v)) return;
      modifying();
      myComment = StringUtil.nullize(v);
    }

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
   * Column of a Table, held in the table's positioning Columns family. It carries a position,
   * comment, data type, not-null flag, sequence identity and default expression.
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

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Stored as a short, so positions range from -32768 to 32767. It starts at 0 until setPosition
     * is called, and the setter accepts any short.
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
     * Starts as ModelConsts.NO_DATA_TYPE instead of null. This lets setDataType call equals on the
     * stored value without first checking it for null.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @NotNull
    @Override
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType v) {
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

    /**
     * Stored as given, with no copy and no nullize. eq alone decides whether a new identity counts
     * as a change.
     */
    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Nullable
    @Override
    public SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity v) {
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
      // Default expressions pass through nullize, so an empty expression is kept as null rather
      // than as an empty string.
      myDefaultExpression = StringUtil.nullize(v);
    }
  }

  /**
   * View under a Schema with triggers and columns. It records a comment, a system flag and a
   * source text length, but no object id.
   */
  static final class View extends BaseRegularNamedElement implements Db2ModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    public @NotNull BaseNamingFamily<View> getParentFamily() {
      return ((BaseNamingFamily<View>)super.getParentFamily());
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
    public void setComment(@Nullable String comment){
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system){
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    /**
     * Defaults to 0. The setter stores any int, including a negative one, because it only compares
     * the new value with the old one.
     */
    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength){
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    private static final class Triggers extends BaseNamingFamily<Trigger> {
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

    /**
     * Positioning column family for views, building ViewColumn elements. It resolves the COLUMN
     * meta object under the View's meta object, not the Table's.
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
  }

  /**
   * View column with a position, comment, data type and not-null flag. It lacks the sequence
   * identity and default expression that TableColumn has.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements Db2ModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull View getParent() {
      return ((View)getParentFamily().owner);
    }

    @Override
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return ((BasePositioningNamingFamily<ViewColumn>)super.getParentFamily());
    }

    @Override
    public Db2ImplModel getModel() {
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
    public void setPosition(short position){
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
    public void setComment(@Nullable String comment){
      if (Db2ImplModel.eq(myComment, comment)) return;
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
    public void setDataType(@NotNull DataType dataType){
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
    public void setNotNull(boolean notNull){
      if (myNotNull == notNull) return;
      modifying();
      myNotNull = notNull;
    }
  }

  /**
   * MatView under a Schema. Unlike View it owns only a column family, so familyOf answers COLUMN
   * and nothing else, TRIGGER included.
   */
  static final class MatView extends BaseRegularNamedElement implements Db2ModMatView {
    private MatView(@NotNull BaseFamily<? extends MatView> parentFamily) {
      super(parentFamily);
    }

    private MatView(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    public @NotNull BaseNamingFamily<MatView> getParentFamily() {
      return ((BaseNamingFamily<MatView>)super.getParentFamily());
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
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
    public void setComment(@Nullable String comment){
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system){
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength){
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    /**
     * Builds MatViewColumn elements, which belong to a separate class from ViewColumn with the
     * same four properties.
     */
    private static final class Columns extends BasePositioningNamingFamily<MatViewColumn> {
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
  }

  /**
   * Index of a Table. Its fields are declared together at the top. The list and set properties
   * start as empty immutable collections, so their getters never return null.
   */
  static final class Index extends BaseRegularNamedElement implements Db2ModIndex {
    @Nullable private String myComment = null;
    @NotNull private List<String> myColNames = Collections.emptyList();
    @NotNull private Set<String> myReverseColNames = Collections.emptySet();
    private boolean myUnique = false;
    /**
     * Schema name stored on the index itself and nullized on set. It is a separate field from the
     * Schema that owns the table, and nothing here compares the two.
     */
    @Nullable private String mySchemaName = null;

    private Index(@NotNull BaseModel.BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingFamily<Index> getParentFamily() {
      return (BaseNamingFamily<Index>) super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    @Override
    public List<String> getColNames() {
      return myColNames;
    }

    /**
     * Null becomes an empty list; anything else is copied with ImmutableList.copyOf, so later
     * edits to the caller's list do not reach the model, and a null element makes the copy throw.
     * Only the empty-to-empty case is skipped. Setting ["A","B"] over an equal stored list still
     * calls modifying() and replaces the stored list.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    @NotNull
    @Override
    public Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    /**
     * Same rules as setColNames, applied to a set. ImmutableSet.copyOf keeps the iteration order
     * of the given set, so a LinkedHashSet of [B, A] reads back as [B, A]. Null or empty input
     * stored over an empty set is a no-op.
     */
    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.<String>emptySet();
      if (x.isEmpty() && myReverseColNames.isEmpty()) return;
      modifying();
      myReverseColNames = x;
    }

    @Override
    public boolean isUnique() {
      return myUnique;
    }

    @Override
    public void setUnique(boolean unique) {
      if (myUnique == unique) return;
      modifying();
      myUnique = unique;
    }

    @Nullable
    @Override
    public String getSchemaName() {
      return mySchemaName;
    }

    @Override
    public void setSchemaName(@Nullable String schemaName) {
      if (Db2ImplModel.eq(mySchemaName, schemaName)) return;
      modifying();
      mySchemaName = StringUtil.nullize(schemaName);
    }
  }

  /**
   * Key of a Table, with a comment, ordered column names and a primary flag, but no object id.
   */
  static final class Key extends BaseRegularNamedElement implements Db2ModKey {
    @Nullable private String myComment = null;
    @NotNull private List<String> myColNames = Collections.emptyList();
    private boolean myPrimary = false;

    private Key(@NotNull BaseModel.BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingFamily<Key> getParentFamily() {
      return (BaseNamingFamily<Key>) super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    @Override
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    /**
     * The primary flag defaults to false. setPrimary(true) on one key does not change any other
     * key of the same table.
     */
    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }
  }

  /**
   * Column of a MatView. Unlike most element classes here, all its fields are declared before the
   * constructors.
   */
  static final class MatViewColumn extends BaseRegularNamedElement implements Db2ModMatViewColumn {
    private short myPosition = 0;
    @Nullable private String myComment = null;
    @NotNull private DataType myDataType = ModelConsts.NO_DATA_TYPE;
    private boolean myNotNull = false;

    private MatViewColumn(@NotNull BaseModel.BaseFamily<? extends MatViewColumn> parentFamily) {
      super(parentFamily);
    }

    private MatViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public MatView getParent() {
      return (MatView) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<MatViewColumn>) super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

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
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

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
   * Foreign key of a Table. It holds its own column list, the referenced schema, table and key
   * names, the referenced column list, and the delete and update cascade rules. The references are
   * stored as plain strings, not as links to other elements.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements Db2ModForeignKey {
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
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Same copy rules as Index.setColNames. This list and refColNames are set by separate calls
      // and stored in separate fields.
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    @Nullable
    private String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      // Each of the three reference names is nullized on store, so an empty schema, table or key
      // name reads back as null.
      if (Db2ImplModel.eq(myRefSchemaName, refSchemaName)) {
        return;
      }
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
      if (Db2ImplModel.eq(myRefTableName, refTableName)) {
        return;
      }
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
      if (Db2ImplModel.eq(myRefKeyName, refKeyName)) {
        return;
      }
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
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) {
        return;
      }
      modifying();
      myRefColNames = x;
    }

    /**
     * Both cascade rules start at CascadeRule.no_action and are never null by default, so their
     * setters can call equals on the stored value.
     */
    @NotNull
    private CascadeRule myOnDelete = CascadeRule.no_action;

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

    @NotNull
    private CascadeRule myOnUpdate = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnUpdate() {
      return myOnUpdate;
    }

    @Override
    public void setOnUpdate(@NotNull CascadeRule onUpdate) {
      if (myOnUpdate.equals(onUpdate)) {
        return;
      }
      modifying();
      myOnUpdate = onUpdate;
    }
  }

  /**
   * Check of a Table, holding a comment, column names and a predicate string. The predicate is
   * stored nullized.
   */
  static final class Check extends BaseRegularNamedElement implements Db2ModCheck {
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
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    @Nullable
    private String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (Db2ImplModel.eq(myPredicate, predicate)) {
        return;
      }
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }
  }

  /**
   * Routine under a Schema. It owns the Arguments family and carries a comment, routine kind,
   * specific name, auto-created flag, source text length, and an object id kept in the Root's
   * index.
   */
  static final class Routine extends BaseRegularNamedElement implements Db2ModRoutine {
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
    public @NotNull BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Reads myArguments, which is declared further down. This is safe because familyOf is only
      // called on a fully built object, after all field initializers have run.
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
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
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts at DasRoutine.Kind.NONE, never null, until setRoutineKind is called.
     */
    @NotNull
    private DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) {
        return;
      }
      modifying();
      myRoutineKind = routineKind;
    }

    /**
     * Specific name, nullized on store, so an empty string reads back as null.
     */
    @Nullable
    private String mySpecificName = null;

    @Override
    public @Nullable String getSpecificName() {
      return mySpecificName;
    }

    @Override
    public void setSpecificName(@Nullable String specificName) {
      if (Db2ImplModel.eq(mySpecificName, specificName)) {
        return;
      }
      modifying();
      mySpecificName = StringUtil.nullize(specificName);
    }

    private boolean myAutoCreated = false;

    @Override
    public boolean isAutoCreated() {
      return myAutoCreated;
    }

    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (myAutoCreated == autoCreated) {
        return;
      }
      modifying();
      myAutoCreated = autoCreated;
    }

    /**
     * Positioning family of Argument elements. The same Argument class also serves ModuleRoutine
     * and Method, each through its own Arguments class.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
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
     * Initialized while the Routine is still under construction. The Arguments constructor asks
     * this Routine for its meta object at that moment.
     */
    @NotNull
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns here, before modifying() is called and before the index is
      // touched.
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      // the root keeps an id index, so move this element from the old id to the new one
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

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
   * Routine declared inside a Module. It mirrors Routine's properties and adds a published flag,
   * and its parent is the Module rather than a Schema.
   */
  static final class ModuleRoutine extends BaseRegularNamedElement implements Db2ModModuleRoutine {
    private ModuleRoutine(@NotNull BaseFamily<? extends ModuleRoutine> parentFamily) {super(parentFamily);}
    private ModuleRoutine(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    // family: PARENT

    @Override
    public @NotNull Module getParent() {return (Module)getParentFamily().owner;}
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ModuleRoutine> getParentFamily() {return (BaseNamingIdentifyingFamily<ModuleRoutine>)super.getParentFamily();}
    @Override
    public Db2ImplModel getModel() {return getParent().getModel();}

    // family: ARGUMENTS

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {return myArguments;}

    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull ModuleRoutine owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    // family: GENERIC

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    // property: COMMENT

    private String myComment = null;

    @Override
    public @Nullable String getComment() {return myComment;}
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    // property: SOURCE_TEXT_LENGTH

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {return mySourceTextLength;}
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    // property: ROUTINE_KIND

    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {return myRoutineKind;}
    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    // property: SPECIFIC_NAME

    private String mySpecificName = null;

    @Override
    public @Nullable String getSpecificName() {return mySpecificName;}
    @Override
    public void setSpecificName(@Nullable String specificName) {
      if (eq(mySpecificName, specificName)) return;
      modifying();
      mySpecificName = StringUtil.nullize(specificName);
    }

    // property: AUTO_CREATED

    private boolean myAutoCreated = false;

    @Override
    public boolean isAutoCreated() {return myAutoCreated;}
    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (myAutoCreated == autoCreated) return;
      modifying();
      myAutoCreated = autoCreated;
    }

    // property: PUBLISHED

    private boolean myPublished = false;

    @Override
    public boolean isPublished() {return myPublished;}
    @Override
    public void setPublished(boolean published) {
      if (myPublished == published) return;
      modifying();
      myPublished = published;
    }

    // object-id property

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}
    /**
     * Same index update as Routine.setObjectId. For a ModuleRoutine, the Root is three owners up:
     * Module, then Schema, then Root.
     */
    @SuppressWarnings("DataFlowIssue")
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

  /**
   * Method of a DefType, held in the DefType's identifying Methods family. Besides the
   * routine-like properties it carries many flags and enum settings, each stored in the same
   * order: return if unchanged, call modifying(), then store.
   */
  static final class Method extends BaseRegularNamedElement implements Db2ModMethod {
    private Method(@NotNull BaseFamily<? extends Method> parentFamily) {super(parentFamily);}
    private Method(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    // family: PARENT

    @Override
    public @NotNull DefType getParent() {return (DefType)getParentFamily().owner;}
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Method> getParentFamily() {return (BaseNamingIdentifyingFamily<Method>)super.getParentFamily();}
    @Override
    public Db2ImplModel getModel() {return getParent().getModel();}

    // family: ARGUMENTS

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {return myArguments;}

    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Method owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    // family: GENERIC

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    // property: COMMENT

    private String myComment = null;

    @Override
    public @Nullable String getComment() {return myComment;}
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    // property: SOURCE_TEXT_LENGTH

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {return mySourceTextLength;}
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    // property: ROUTINE_KIND

    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {return myRoutineKind;}
    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    // property: SPECIFIC_NAME

    private String mySpecificName = null;

    @Override
    public @Nullable String getSpecificName() {return mySpecificName;}
    @Override
    public void setSpecificName(@Nullable String specificName) {
      if (eq(mySpecificName, specificName)) return;
      modifying();
      mySpecificName = StringUtil.nullize(specificName);
    }

    // property: AUTO_CREATED

    private boolean myAutoCreated = false;

    @Override
    public boolean isAutoCreated() {return myAutoCreated;}
    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (myAutoCreated == autoCreated) return;
      modifying();
      myAutoCreated = autoCreated;
    }

    // property: OVERRIDING

    private boolean myOverriding = false;

    @Override
    public boolean isOverriding() {return myOverriding;}
    @Override
    public void setOverriding(boolean overriding) {
      if (myOverriding == overriding) return;
      modifying();
      myOverriding = overriding;
    }

    // property: SELF_AS_RESULT

    private boolean mySelfAsResult = false;

    @Override
    public boolean isSelfAsResult() {return mySelfAsResult;}
    @Override
    public void setSelfAsResult(boolean selfAsResult) {
      if (mySelfAsResult == selfAsResult) return;
      modifying();
      mySelfAsResult = selfAsResult;
    }

    // property: LANGUAGE

    private String myLanguage = null;

    @Override
    public @Nullable String getLanguage() {return myLanguage;}
    @Override
    public void setLanguage(@Nullable String language) {
      if (eq(myLanguage, language)) return;
      modifying();
      myLanguage = StringUtil.nullize(language);
    }

    // property: DETERMINISTIC

    private boolean myDeterministic = false;

    @Override
    public boolean isDeterministic() {return myDeterministic;}
    @Override
    public void setDeterministic(boolean deterministic) {
      if (myDeterministic == deterministic) return;
      modifying();
      myDeterministic = deterministic;
    }

    // property: EXTERNAL_ACTION

    private boolean myExternalAction = false;

    @Override
    public boolean isExternalAction() {return myExternalAction;}
    @Override
    public void setExternalAction(boolean externalAction) {
      if (myExternalAction == externalAction) return;
      modifying();
      myExternalAction = externalAction;
    }

    // property: SQL_ACCESS

    private @Nullable Db2RoutineSqlAccess mySqlAccess = null;

    /**
     * Unlike routine kind, these enum-typed settings may be null and start as null. eq compares
     * them, so setting null over null is a no-op.
     */
    @Override
    public @Nullable Db2RoutineSqlAccess getSqlAccess() {return mySqlAccess;}
    @Override
    public void setSqlAccess(@Nullable Db2RoutineSqlAccess sqlAccess) {
      if (eq(mySqlAccess, sqlAccess)) return;
      modifying();
      mySqlAccess = sqlAccess;
    }

    // property: PARAMETER_STYLE

    private @Nullable Db2ParameterStyle myParameterStyle = null;

    @Override
    public @Nullable Db2ParameterStyle getParameterStyle() {return myParameterStyle;}
    @Override
    public void setParameterStyle(@Nullable Db2ParameterStyle parameterStyle) {
      if (eq(myParameterStyle, parameterStyle)) return;
      modifying();
      myParameterStyle = parameterStyle;
    }

    // property: FENCED

    private boolean myFenced = false;

    @Override
    public boolean isFenced() {return myFenced;}
    @Override
    public void setFenced(boolean fenced) {
      if (myFenced == fenced) return;
      modifying();
      myFenced = fenced;
    }

    // property: THREAD_SAFE

    private boolean myThreadSafe = false;

    @Override
    public boolean isThreadSafe() {return myThreadSafe;}
    @Override
    public void setThreadSafe(boolean threadSafe) {
      if (myThreadSafe == threadSafe) return;
      modifying();
      myThreadSafe = threadSafe;
    }

    // property: NULL_INPUT_ACTION

    private @Nullable Db2NullInputAction myNullInputAction = null;

    @Override
    public @Nullable Db2NullInputAction getNullInputAction() {return myNullInputAction;}
    @Override
    public void setNullInputAction(@Nullable Db2NullInputAction nullInputAction) {
      if (eq(myNullInputAction, nullInputAction)) return;
      modifying();
      myNullInputAction = nullInputAction;
    }

    // property: SCRATCHPAD_SIZE

    private int myScratchpadSize = 0;

    /**
     * Any int is accepted and compared by value; 0 is the starting value.
     */
    @Override
    public int getScratchpadSize() {return myScratchpadSize;}
    @Override
    public void setScratchpadSize(int scratchpadSize) {
      if (myScratchpadSize == scratchpadSize) return;
      modifying();
      myScratchpadSize = scratchpadSize;
    }

    // property: FINAL_CALL

    private boolean myFinalCall = false;

    @Override
    public boolean isFinalCall() {return myFinalCall;}
    @Override
    public void setFinalCall(boolean finalCall) {
      if (myFinalCall == finalCall) return;
      modifying();
      myFinalCall = finalCall;
    }

    // property: ALLOW_PARALLEL

    private boolean myAllowParallel = false;

    @Override
    public boolean isAllowParallel() {return myAllowParallel;}
    @Override
    public void setAllowParallel(boolean allowParallel) {
      if (myAllowParallel == allowParallel) return;
      modifying();
      myAllowParallel = allowParallel;
    }

    // property: WITH_DB_INFO

    private boolean myWithDbInfo = false;

    @Override
    public boolean isWithDbInfo() {return myWithDbInfo;}
    @Override
    public void setWithDbInfo(boolean withDbInfo) {
      if (myWithDbInfo == withDbInfo) return;
      modifying();
      myWithDbInfo = withDbInfo;
    }

    // object-id property

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}
    @SuppressWarnings("DataFlowIssue")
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

  /**
   * Argument with three possible owners: Routine, ModuleRoutine and Method each build it through
   * their own positioning Arguments family.
   */
  static final class Argument extends BaseRegularNamedElement implements Db2ModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The owner is cast to the shared Db2ModLikeRoutine interface rather than to a concrete class,
     * because it may be a Routine, a ModuleRoutine or a Method.
     */
    @Override
    public @NotNull Db2ModLikeRoutine getParent() {
      //noinspection ConstantConditions
      return (Db2ModLikeRoutine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      // Casts the parent back to BasicModElement to reach getModel, then narrows the result. The
      // model is still found by walking up the owner chain, as for every other element.
      return (Db2ImplModel)((BasicModElement)getParent()).getModel();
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
    /**
     * Defaults to Direction.IN and is never null by default, so the setter compares with equals.
     */
    private DasArgument.@NotNull Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public DasArgument.@NotNull Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(DasArgument.@NotNull Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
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
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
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
  }

  /**
   * Trigger owned by a Table or a View through their separate Triggers families. It carries a
   * comment, source text length, turn, events and a schema name.
   */
  static final class Trigger extends BaseRegularNamedElement implements Db2ModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Db2ModTriggerTarget getParent() {
      //noinspection ConstantConditions
      return (Db2ModTriggerTarget)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Trigger> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return (Db2ImplModel)((BasicModElement)getParent()).getModel();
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
    private @Nullable TrigTurn myTurn = null;

    @Override
    public @Nullable TrigTurn getTurn() {
      return myTurn;
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }
    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    /**
     * Null becomes an empty set; otherwise the events are copied with ImmutableSet.copyOf, which
     * keeps the given iteration order. Only the empty-to-empty case is skipped, so setting the
     * same non-empty events again still calls modifying().
     */
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }
    /**
     * The trigger's own schema name, nullized and stored in a separate field from the owning table
     * or view.
     */
    private @Nullable String mySchemaName = null;

    @Override
    public @Nullable String getSchemaName() {
      return mySchemaName;
    }

    @Override
    public void setSchemaName(@Nullable String schemaName) {
      if (eq(mySchemaName, schemaName)) return;
      modifying();
      mySchemaName = StringUtil.nullize(schemaName);
    }
  }

  /**
   * Module under a Schema, reached under the PACKAGE kind. It owns DefTypes, Variables, Routines
   * and Conditions families whose elements are the Module variants ModuleDefType, ModuleVariable,
   * ModuleRoutine and Condition. The Module also has an object id of its own.
   */
  static final class Module extends BaseRegularNamedElement implements Db2ModModule {
    private Module(@NotNull BaseFamily<? extends Module> parentFamily) {
      super(parentFamily);
    }

    private Module(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      //noinspection ConstantConditions
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Module> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<Module>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    private final Variables myVariables = new Variables(this);

    @Override
    public @NotNull Variables getVariables() {
      return myVariables;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private final Conditions myConditions = new Conditions(this);

    @Override
    public @NotNull Conditions getConditions() {
      return myConditions;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.VARIABLE) return myVariables;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      // The EXCEPTION kind maps to the Conditions family, whose Condition elements use the
      // EXCEPTION meta object.
      if (kind == ObjectKind.EXCEPTION) return myConditions;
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
     * Module's DefTypes family holds ModuleDefType, not DefType, although both look up
     * OBJECT_TYPE. The two classes differ in their parent, in ModuleDefType's published flag, and
     * in ModuleDefType having no methods family.
     */
    private static final class DefTypes extends BaseNamingIdentifyingFamily<ModuleDefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Module owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_TYPE);
        assert meta != null;
      }

      @Override
      protected ModuleDefType instantiate() {
        return new ModuleDefType(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Variables extends BaseNamingIdentifyingFamily<ModuleVariable> {
      private final BasicMetaObject meta;

      private Variables(@NotNull Module owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VARIABLE);
        assert meta != null;
      }

      @Override
      protected ModuleVariable instantiate() {
        return new ModuleVariable(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Routines extends BaseNamingIdentifyingFamily<ModuleRoutine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Module owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected ModuleRoutine instantiate() {
        return new ModuleRoutine(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Conditions extends BaseNamingIdentifyingFamily<Condition> {
      private final BasicMetaObject meta;

      private Conditions(@NotNull Module owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXCEPTION);
        assert meta != null;
      }

      @Override
      protected Condition instantiate() {
        return new Condition(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
    /**
     * Same 'no id' sentinel as the other identifying elements. The Module, the routines inside it
     * and schema-level routines all share one Root index, so an id reused by two of them leaves
     * only the last one registered.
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
      // keep the root's id index in sync with the new id
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Variable at schema level, with a comment, data type, read-only flag, default expression and an
   * object id. ModuleVariable has the same set plus a published flag.
   */
  static final class Variable extends BaseRegularNamedElement implements Db2ModVariable {
    private Variable(@NotNull BaseFamily<? extends Variable> parentFamily) {
      super(parentFamily);
    }

    private Variable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Variable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Variable>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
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
      if (Db2ImplModel.eq(myComment, comment)) return;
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

    private boolean myReadOnly = false;
    @Override
    public boolean isReadOnly() {
      return myReadOnly;
    }
    @Override
    public void setReadOnly(boolean isReadOnly) {
      if (myReadOnly == isReadOnly) return;
      modifying();
      myReadOnly = isReadOnly;
    }

    private @Nullable String myDefaultExpression = null;
    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (Db2ImplModel.eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long value) {
      if (myObjectId == value) return;
      modifying();
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = value;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Variable declared inside a Module. It has the same properties as Variable plus a published
   * flag, and its parent is the Module.
   */
  static final class ModuleVariable extends BaseRegularNamedElement implements Db2ModModuleVariable {
    private ModuleVariable(@NotNull BaseFamily<? extends ModuleVariable> parentFamily) {
      super(parentFamily);
    }

    private ModuleVariable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Module getParent() {
      return (Module)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ModuleVariable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ModuleVariable>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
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
      if (Db2ImplModel.eq(myComment, comment)) return;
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

    private boolean myReadOnly = false;
    @Override
    public boolean isReadOnly() {
      return myReadOnly;
    }
    @Override
    public void setReadOnly(boolean isReadOnly) {
      if (myReadOnly == isReadOnly) return;
      modifying();
      myReadOnly = isReadOnly;
    }

    private @Nullable String myDefaultExpression = null;
    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (Db2ImplModel.eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    private boolean myPublished = false;
    @Override
    public boolean isPublished() {
      return myPublished;
    }
    @Override
    public void setPublished(boolean isPublished) {
      if (myPublished == isPublished) return;
      modifying();
      myPublished = isPublished;
    }

    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long value) {
      if (myObjectId == value) return;
      modifying();
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = value;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Condition inside a Module, with a comment, a published flag, a SQL state string and an object
   * id.
   */
  static final class Condition extends BaseRegularNamedElement implements Db2ModCondition {
    private Condition(@NotNull BaseFamily<? extends Condition> parentFamily) {
      super(parentFamily);
    }

    private Condition(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Module getParent() {
      return (Module)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Condition> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Condition>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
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
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myPublished = false;
    @Override
    public boolean isPublished() {
      return myPublished;
    }
    @Override
    public void setPublished(boolean isPublished) {
      if (myPublished == isPublished) return;
      modifying();
      myPublished = isPublished;
    }

    /**
     * SQL state kept as a nullized string; no length or format is checked here.
     */
    private @Nullable String mySqlState = null;
    @Override
    public @Nullable String getSqlState() {
      return mySqlState;
    }
    @Override
    public void setSqlState(@Nullable String sqlState) {
      if (Db2ImplModel.eq(mySqlState, sqlState)) return;
      modifying();
      mySqlState = StringUtil.nullize(sqlState);
    }

    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long value) {
      if (myObjectId == value) return;
      modifying();
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = value;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * DefType under a Schema, with attributes in a positioning family and methods in an identifying
   * family. Besides a comment and object id it stores a sub-kind, instantiable and final flags,
   * function access, a source type, and array length and index type.
   */
  @SuppressWarnings("unused")
  final static class DefType extends BaseRegularNamedElement implements Db2ModDefType {
    private DefType(@NotNull final BaseFamily<? extends DefType> parentFamily) {
      super(parentFamily);
    }

    private DefType(@NotNull final BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public BaseNamingIdentifyingFamily<DefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Both families are built during DefType construction, attributes first. Each resolves its
     * meta object from the DefType's meta object.
     */
    private final Attributes myAttributes = new Attributes(this);
    private final Methods myMethods = new Methods(this);

    @Override
    @NotNull
    public Attributes getAttributes() {
      return myAttributes;
    }

    @Override
    @NotNull
    public Methods getMethods() {
      return myMethods;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable final String comment) {
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Nullable enum, null by default; eq decides whether a new value is a no-op.
     */
    @Nullable
    private Db2DataTypeSubKind mySubKind = null;

    @Override
    @Nullable
    public Db2DataTypeSubKind getSubKind() {
      return mySubKind;
    }

    @Override
    public void setSubKind(@Nullable final Db2DataTypeSubKind subKind) {
      if (Db2ImplModel.eq(mySubKind, subKind)) {
        return;
      }
      modifying();
      mySubKind = subKind;
    }

    private boolean myInstantiable = false;

    @Override
    public boolean isInstantiable() {
      return myInstantiable;
    }

    @Override
    public void setInstantiable(final boolean instantiable) {
      if (myInstantiable == instantiable) {
        return;
      }
      modifying();
      myInstantiable = instantiable;
    }

    private boolean myFinal = false;

    @Override
    public boolean isFinal() {
      return myFinal;
    }

    @Override
    public void setFinal(final boolean finnal) {
      if (myFinal == finnal) {
        return;
      }
      modifying();
      myFinal = finnal;
    }

    private boolean myWithFunctionAccess = false;

    @Override
    public boolean isWithFunctionAccess() {
      return myWithFunctionAccess;
    }

    @Override
    public void setWithFunctionAccess(final boolean withFunctionAccess) {
      if (myWithFunctionAccess == withFunctionAccess) {
        return;
      }
      modifying();
      myWithFunctionAccess = withFunctionAccess;
    }

    /**
     * Source type and array index type both start at NO_DATA_TYPE, like column data types. Array
     * length starts at 0.
     */
    @NotNull
    private DataType mySourceType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getSourceType() {
      return mySourceType;
    }

    @Override
    public void setSourceType(@NotNull final DataType sourceType) {
      if (mySourceType.equals(sourceType)) return;
      modifying();
      mySourceType = sourceType;
    }

    private int myArrayLength = 0;

    @Override
    public int getArrayLength() {
      return myArrayLength;
    }

    @Override
    public void setArrayLength(final int arrayLength) {
      if (myArrayLength == arrayLength) {
        return;
      }
      modifying();
      myArrayLength = arrayLength;
    }

    @NotNull
    private DataType myArrayIndexType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getArrayIndexType() {
      return myArrayIndexType;
    }

    @Override
    public void setArrayIndexType(@NotNull final DataType arrayIndexType) {
      if (myArrayIndexType.equals(arrayIndexType)) return;
      modifying();
      myArrayIndexType = arrayIndexType;
    }

    /**
     * Positioning family of DefTypeAttribute elements, looked up under OBJECT_ATTRIBUTE.
     * ModuleDefType has its own Attributes class that builds the same element class.
     */
    private static final class Attributes extends BasePositioningNamingFamily<DefTypeAttribute> {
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
     * Identifying family: each Method keeps its own object id in the Root's index.
     */
    private static final class Methods extends BaseNamingIdentifyingFamily<Method> {
      private final BasicMetaObject meta;

      private Methods(@NotNull DefType owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.METHOD);
        assert meta != null;
      }

      @Override
      protected Method instantiate() {
        return new Method(this);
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
    public void setObjectId(final long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      final Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * OBJECT_ATTRIBUTE and METHOD are the only kinds with a family here.
     */
    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
      if (kind == ObjectKind.METHOD) return myMethods;
      return null;
    }
  }

  /**
   * DefType declared inside a Module. It has the same attribute family and properties as DefType
   * plus a published flag, but no methods family, so familyOf answers OBJECT_ATTRIBUTE only.
   */
  @SuppressWarnings("unused")
  final static class ModuleDefType extends BaseRegularNamedElement implements Db2ModModuleDefType {
    private ModuleDefType(@NotNull final BaseFamily<? extends ModuleDefType> parentFamily) {
      super(parentFamily);
    }

    private ModuleDefType(@NotNull final BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Module getParent() {
      return (Module)getParentFamily().owner;
    }

    @Override
    @NotNull
    @SuppressWarnings("unchecked")
    public BaseNamingIdentifyingFamily<ModuleDefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ModuleDefType>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    private final Attributes myAttributes = new Attributes(this);

    @Override
    @NotNull
    public Attributes getAttributes() {
      return myAttributes;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable final String comment) {
      if (Db2ImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private Db2DataTypeSubKind mySubKind = null;

    @Override
    @Nullable
    public Db2DataTypeSubKind getSubKind() {
      return mySubKind;
    }

    @Override
    public void setSubKind(@Nullable final Db2DataTypeSubKind subKind) {
      if (Db2ImplModel.eq(mySubKind, subKind)) {
        return;
      }
      modifying();
      mySubKind = subKind;
    }

    private boolean myInstantiable = false;

    @Override
    public boolean isInstantiable() {
      return myInstantiable;
    }

    @Override
    public void setInstantiable(final boolean instantiable) {
      if (myInstantiable == instantiable) {
        return;
      }
      modifying();
      myInstantiable = instantiable;
    }

    private boolean myFinal = false;

    @Override
    public boolean isFinal() {
      return myFinal;
    }

    @Override
    public void setFinal(final boolean finnal) {
      if (myFinal == finnal) {
        return;
      }
      modifying();
      myFinal = finnal;
    }

    private boolean myWithFunctionAccess = false;

    @Override
    public boolean isWithFunctionAccess() {
      return myWithFunctionAccess;
    }

    @Override
    public void setWithFunctionAccess(final boolean withFunctionAccess) {
      if (myWithFunctionAccess == withFunctionAccess) {
        return;
      }
      modifying();
      myWithFunctionAccess = withFunctionAccess;
    }

    @NotNull
    private DataType mySourceType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getSourceType() {
      return mySourceType;
    }

    @Override
    public void setSourceType(@NotNull final DataType sourceType) {
      if (mySourceType.equals(sourceType)) return;
      modifying();
      mySourceType = sourceType;
    }

    private int myArrayLength = 0;

    @Override
    public int getArrayLength() {
      return myArrayLength;
    }

    @Override
    public void setArrayLength(final int arrayLength) {
      if (myArrayLength == arrayLength) {
        return;
      }
      modifying();
      myArrayLength = arrayLength;
    }

    @NotNull
    private DataType myArrayIndexType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getArrayIndexType() {
      return myArrayIndexType;
    }

    @Override
    public void setArrayIndexType(@NotNull final DataType arrayIndexType) {
      if (myArrayIndexType.equals(arrayIndexType)) return;
      modifying();
      myArrayIndexType = arrayIndexType;
    }

    /**
     * Published exists here but not on DefType; it defaults to false.
     */
    private boolean myPublished = false;

    @Override
    public boolean isPublished() {
      return myPublished;
    }

    @Override
    public void setPublished(final boolean published) {
      if (myPublished == published) {
        return;
      }
      modifying();
      myPublished = published;
    }

    private static final class Attributes extends BasePositioningNamingFamily<DefTypeAttribute> {
      private final BasicMetaObject meta;

      private Attributes(@NotNull ModuleDefType owner) {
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(final long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      final Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
      return null;
    }
  }

  /**
   * Attribute of a DefType or ModuleDefType, with a position, comment and data type. Its parent is
   * typed by the shared Db2ModLikeDefType interface, and getModel casts through BasicModElement as
   * Argument does.
   */
  static final class DefTypeAttribute extends BaseRegularNamedElement implements Db2ModDefTypeAttribute {
    private DefTypeAttribute(@NotNull BaseFamily<? extends DefTypeAttribute> parentFamily) {
      super(parentFamily);
    }

    private DefTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Db2ModLikeDefType getParent() {
      return (Db2ModLikeDefType)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<DefTypeAttribute> getParentFamily() {
      return (BasePositioningNamingFamily<DefTypeAttribute>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return (Db2ImplModel)((BasicModElement)getParent()).getModel();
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
      if (this.myPosition == position) return;
      modifying();
      this.myPosition = position;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(this.myComment, comment)) return;
      modifying();
      this.myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return this.myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (this.myDataType.equals(dataType)) return;
      modifying();
      this.myDataType = dataType;
    }
  }

  /**
   * Synonym under a Schema. It names its target by schema name, object kind and object name
   * strings, and has an object id. It holds no link to the target element itself.
   */
  static final class Synonym extends BaseRegularNamedElement implements Db2ModSynonym {
    private Synonym(@NotNull BaseFamily<? extends Synonym> parentFamily) {
      super(parentFamily);
    }

    private Synonym(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Synonym> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Synonym>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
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
      if (eq(this.myComment, comment)) return;
      modifying();
      this.myComment = StringUtil.nullize(comment);
    }

    private @Nullable String myTargetSchemaName = null;

    @Override
    public @Nullable String getTargetSchemaName() {
      return myTargetSchemaName;
    }

    @Override
    public void setTargetSchemaName(@Nullable String targetSchemaName) {
      if (eq(this.myTargetSchemaName, targetSchemaName)) return;
      modifying();
      this.myTargetSchemaName = StringUtil.nullize(targetSchemaName);
    }

    /**
     * Starts at ObjectKind.NONE rather than null, so setTargetObjectKind can compare with equals.
     */
    private @NotNull ObjectKind myTargetObjectKind = ObjectKind.NONE;

    @Override
    public @NotNull ObjectKind getTargetObjectKind() {
      return this.myTargetObjectKind;
    }

    @Override
    public void setTargetObjectKind(@NotNull ObjectKind targetObjectKind) {
      if (this.myTargetObjectKind.equals(targetObjectKind)) return;
      modifying();
      this.myTargetObjectKind = targetObjectKind;
    }

    private @Nullable String myTargetObjectName = null;

    @Override
    public @Nullable String getTargetObjectName() {
      return myTargetObjectName;
    }

    @Override
    public void setTargetObjectName(@Nullable String targetObjectName) {
      if (eq(this.myTargetObjectName, targetObjectName)) return;
      modifying();
      this.myTargetObjectName = StringUtil.nullize(targetObjectName);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns here and leaves the Root's index untouched.
      if (this.myObjectId == objectId) return;
      modifying();
      // re-register this element in the root under its new id
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(this.myObjectId);
      this.myObjectId = objectId;
      database.registerIdentifiedElement(this.myObjectId, this);
    }
  }

  /**
   * Sequence under a Schema, with a comment, sequence identity, cache size, cycling and ordered
   * flags, data type and object id.
   */
  static final class Sequence extends BaseRegularNamedElement implements Db2ModSequence {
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
    public @NotNull BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Sequence>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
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
      if (eq(this.myComment, comment)) return;
      modifying();
      this.myComment = StringUtil.nullize(comment);
    }

    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(this.mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      this.mySequenceIdentity = sequenceIdentity;
    }

    /**
     * Cache size is stored as given. 0 is the default and the only value the class sets on its
     * own.
     */
    private int myCacheSize = 0;

    @Override
    public int getCacheSize() {
      return myCacheSize;
    }

    @Override
    public void setCacheSize(int cacheSize) {
      if (this.myCacheSize == cacheSize) return;
      modifying();
      this.myCacheSize = cacheSize;
    }

    private boolean myCycling = false;

    @Override
    public boolean isCycling() {
      return myCycling;
    }

    @Override
    public void setCycling(boolean cycling) {
      if (this.myCycling == cycling) return;
      modifying();
      this.myCycling = cycling;
    }

    private boolean myOrdered = false;

    @Override
    public boolean isOrdered() {
      return myOrdered;
    }

    @Override
    public void setOrdered(boolean ordered) {
      if (this.myOrdered == ordered) return;
      modifying();
      this.myOrdered = ordered;
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return this.myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (this.myDataType.equals(dataType)) return;
      modifying();
      this.myDataType = dataType;
    }

    /**
     * Sequences share the Root index with every other identifying element. setObjectId
     * re-registers the sequence in the same way as Role.setObjectId, including the sentinel case.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (this.myObjectId == objectId) return;
      modifying();
      // re-register this element in the root under its new id
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(this.myObjectId);
      this.myObjectId = objectId;
      database.registerIdentifiedElement(this.myObjectId, this);
    }
  }
}
