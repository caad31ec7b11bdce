/*
 * Builds an in-memory, mutable tree of database catalog objects: one Root holds databases, each
 * database holds schemas, and each schema holds families of sequences, alias types, table types,
 * tables, views, routines and synonyms, which in turn hold columns, indices, keys, constraints,
 * triggers and arguments. Every container creates one family object per child kind in its field
 * initializers; the family resolves its meta object by ObjectKind under the owner's meta object
 * and makes children through instantiate(), and familyOf maps a kind to that family. Setters
 * return early when nothing changes (for collections, only when old and new are both empty), call
 * modifying() before writing, and store strings through StringUtil.nullize and collections as
 * immutable copies. Elements with an object id register it in a map on their enclosing Database so
 * findIdentifiedElement can resolve ids, and setObjectId keeps that map in step.
 */
package com.intellij.database.dialects.mssql.model;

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
import com.intellij.database.model.properties.MsRoutineType;
import com.intellij.openapi.util.text.StringUtil;
import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top of the element tree: each model instance owns exactly one Root, and any deeper element gets
 * the model by asking its parent, one level at a time, until Root answers. The meta model is not
 * held per instance but is the shared static MsMetaModel.MODEL, so every instance of this class
 * describes its element kinds with the same meta objects.
 */
public final class MsImplModel extends BaseModel implements MsModModel {
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    // Returned from a static constant rather than a field, which is what lets Root's constructor
    // call this while the model's own field initializers are still running.
    return MsMetaModel.MODEL;
  }

  /**
   * Created by a field initializer, so it runs after the BaseModel constructor; the Root
   * constructor only reads getMetaModel() from the half-built model and keeps the reference for
   * later getModel() calls.
   */
  private final Root myRoot = new Root(this);
  @Override
  public @NotNull MsRoot getRoot() {
    return myRoot;
  }

  /**
   * Single root of the tree; its only child family holds Database elements, and getModel() called
   * on any element below ends up returning the model stored here.
   */
  static final class Root extends BaseModel.BaseRoot implements MsModRoot {
    private Root(@NotNull MsImplModel model) {
      // The dbms value comes from the static meta model, so this call works even though the model
      // passed in has not yet finished initializing its own fields.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    /**
     * Assigned in the constructor body, which Java runs after the field initializers below; while
     * the Databases family is being built this field is still null, so that construction path must
     * not rely on getModel() of this root.
     */
    MsImplModel myModel;
    @Override
    public MsImplModel getModel() {
      // Every element's getModel() chain ends at this return, so before the constructor body runs
      // the whole tree would see null here.
      return myModel;
    }

    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      // Fixed meta object taken from the static model, so the Databases family below can resolve
      // its DATABASE child while this root is still being constructed.
      return MsMetaModel.MODEL.root;
    }

    /**
     * One family per root, created together with it; familyOf returns this same instance for
     * ObjectKind.DATABASE.
     */
    private final Databases myDatabases = new Databases(this);
    @Override
    public @NotNull Databases getDatabases() {
      return myDatabases;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // DATABASE is the only child kind a root accepts; any other kind yields null rather than an
      // error, so callers must handle a missing family.
      if (kind == ObjectKind.DATABASE) return myDatabases;
      return null;
    }

    /**
     * Family holding the root's Database children; it resolves its meta object once in the
     * constructor, caches it, and creates new Database elements through instantiate().
     */
    private static final class Databases extends BaseModel.BaseNamingIdentifyingFamily<Database> {
      private final BasicMetaObject meta;
      private Databases(@NotNull Root owner) {
        super(owner);
        // findChild looks up the DATABASE entry under the root's meta object; the temporary lets
        // the assert check it before the final field is set. With assertions disabled, a missing
        // entry is stored as null and getMetaObject() then returns null to callers.
        final BasicMetaObject tmp = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert tmp != null;
        this.meta = tmp;
      }

      @Override
      protected Database instantiate() {
        // Passes this family as the parent family, which is what lets the new Database's
        // getParent() cast this family's owner back to Root.
        return new Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  /**
   * Database node: owns the Schema family, a few plain properties, and the map from object id to
   * every identified element registered beneath it, itself included once it has an id.
   */
  static final class Database extends BaseModel.BaseRegularNamedElement implements MsModDatabase {
    @Override
    public @NotNull Root getParent() {
      // The Databases family that instantiates this class is constructed with a Root as owner,
      // which is what makes this cast hold.
      return (Root) getParentFamily().owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Database> getParentFamily() {
      // Narrows the inherited family type; the unchecked cast holds because the family passed to
      // the constructor is the root's Databases family.
      return (BaseModel.BaseNamingIdentifyingFamily<Database>) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // Delegates one level up to Root; for a schema, table or column the same call chains through
      // each ancestor in turn until Root returns its stored model.
      return getParent().getModel();
    }

    private Database(@NotNull BaseFamily<? extends Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Built in a field initializer, so the Schemas constructor reads this Database's meta object
     * after the superclass constructor has run but before this constructor's body finishes.
     */
    private final Schemas mySchemas = new Schemas(this);
    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Schemas are the only child family of a database; kinds such as TABLE or VIEW resolve to
      // null here and have to be asked of a Schema instead.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      return null;
    }

    private static final class Schemas extends BaseModel.BaseNamingIdentifyingFamily<Schema> {
      private final BasicMetaObject meta;
      private Schemas(@NotNull Database owner) {
        super(owner);
        // Resolves the SCHEMA meta object under this database's own meta object; the assert
        // catches a meta model that lacks that child, and with assertions off a missing entry
        // would be cached as null.
        final BasicMetaObject tmp = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert tmp != null;
        this.meta = tmp;
      }

      @Override
      protected Schema instantiate() {
        // Each schema created here gets this family as its parent family, so Schema.getParent()
        // can cast the family owner back to Database.
        return new Schema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Null means no comment; an empty string passed to setComment is stored as null because
     * StringUtil.nullize turns it into null.
     */
    @Nullable private String myComment = null;
    @Override
    public @Nullable String getComment() {
      return myComment;
    }
    @Override
    public void setComment(@Nullable String comment) {
      // The eq check runs on the raw argument, before nullize; when it passes, the setter returns
      // without calling modifying(). Otherwise modifying() is called while the field still holds
      // the old value, and only then is the new one written.
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myCurrent = false;
    @Override
    public boolean isCurrent() {
      return myCurrent;
    }
    @Override
    public void setCurrent(boolean current) {
      // Equal booleans return at once, so repeated calls with the same value never reach
      // modifying(); the flag starts as false.
      if (this.myCurrent == current) return;
      modifying();
      this.myCurrent = current;
    }

    private boolean myVisible = false;
    @Override
    public boolean isVisible() {
      return myVisible;
    }
    @Override
    public void setVisible(boolean visible) {
      // Same pattern as setCurrent: no change, no modifying() call; a real change calls
      // modifying() before the field is overwritten.
      if (this.myVisible == visible) return;
      modifying();
      this.myVisible = visible;
    }

    @Nullable private String myCollation = null;
    @Override
    public @Nullable String getCollation() {
      return myCollation;
    }
    @Override
    public void setCollation(@Nullable String collation) {
      if (MsImplModel.eq(myCollation, collation)) return;
      modifying();
      // Like the comment, an empty collation string is stored as null, so getCollation() returns
      // either null or a non-empty string.
      myCollation = StringUtil.nullize(collation);
    }

    @Nullable private String myFingerprint = null;
    @Override
    public @Nullable String getFingerprint() {
      return myFingerprint;
    }
    @Override
    public void setFingerprint(@Nullable String fingerprint) {
      if (MsImplModel.eq(myFingerprint, fingerprint)) return;
      modifying();
      // The fingerprint is kept as an opaque string; this class never computes or compares it
      // beyond the eq check before storing.
      myFingerprint = StringUtil.nullize(fingerprint);
    }

    /** Registers an element under its object id; Long.MIN_VALUE means "no id" and is ignored. */
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      // A second element registered under an id that is already present replaces the first,
      // because TLongObjectHashMap.put overwrites the existing entry for that key.
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.put(objectId, identifiedElement);
    }

    /**
     * Primitive-keyed map from object id to element, shared by every identified element below this
     * database; being private, it is touched only by the register, deregister and find methods of
     * this class.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    /** Removes the element registered under the given object id; Long.MIN_VALUE is ignored. */
    void deregisterIdentifiedElement(long objectId) {
      // Removal is by id alone: if another element has since been registered under the same id, it
      // is that element's entry that disappears.
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.remove(objectId);
    }

    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Returns null for any id without an entry, including Long.MIN_VALUE, which the register
      // method never stores.
      return myIdentifiedElements.get(objectId);
    }

    /**
     * Long.MIN_VALUE marks an unset id; it is the value the register and deregister methods skip,
     * so a fresh database is absent from its own map.
     */
    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long objectId) {
      // Example: changing the id from 5 to 9 removes the entry for 5 and then stores this database
      // under 9; setting Long.MIN_VALUE removes the old entry and registers nothing. The
      // deregister must run before the field is overwritten, or the stale entry under 5 would stay
      // in the map.
      if (this.myObjectId == objectId) return;
      modifying();
      // $this is simply this; the database deregisters and registers itself in its own map, just
      // as children do through parent(Database.class).
      MsImplModel.Database $this = this;
      $this.deregisterIdentifiedElement(myObjectId);
      this.myObjectId = objectId;
      $this.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Schema node: holds seven child families, one for each ObjectKind it accepts, plus a comment,
   * an introspection timestamp, two flags and three checksums.
   */
  static final class Schema extends BaseRegularNamedElement implements MsModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Database getParent() {
      // The Schemas family that creates schemas is owned by a Database, which is what makes this
      // cast hold.
      return (Database)getParentFamily().owner;
    }

    // covariant override
    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      // The unchecked cast holds because the family passed to the constructor is a Schemas
      // instance of the parent database.
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // Passes through the parent Database, which in turn asks the Root for the model.
      return getParent().getModel();
    }

    /**
     * All seven families are built in field initializers, each resolving its own meta object under
     * this schema's meta object, so with assertions enabled creating a Schema also checks that the
     * meta model lists every one of these kinds.
     */
    private final Sequences mySequences = new Sequences(this);

    @NotNull
    @Override
    public Sequences getSequences() {
      return mySequences;
    }


    private final AliasTypes myAliasTypes = new AliasTypes(this);

    @NotNull
    @Override
    public AliasTypes getAliasTypes() {
      return myAliasTypes;
    }


    private final TableTypes myTableTypes = new TableTypes(this);

    @NotNull
    @Override
    public TableTypes getTableTypes() {
      return myTableTypes;
    }


    private final Tables myTables = new Tables(this);

    @NotNull
    @Override
    public Tables getTables() {
      return myTables;
    }


    private final Views myViews = new Views(this);

    @NotNull
    @Override
    public Views getViews() {
      return myViews;
    }


    private final Routines myRoutines = new Routines(this);

    @NotNull
    @Override
    public Routines getRoutines() {
      return myRoutines;
    }


    private final Synonyms mySynonyms = new Synonyms(this);

    @NotNull
    @Override
    public Synonyms getSynonyms() {
      return mySynonyms;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Each supported kind maps to one family field; kinds that live lower in the tree, such as
      // COLUMN, INDEX or TRIGGER, return null here and must be asked of the table, view or
      // routine.
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.ALIAS_TYPE) return myAliasTypes;
      if (kind == ObjectKind.TABLE_TYPE) return myTableTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SYNONYM) return mySynonyms;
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
    public void setComment(@Nullable final String comment) {
      if (MsImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      // An empty comment string is stored as null, so after setComment("") getComment() returns
      // null.
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Null until set. The Date is stored as passed, without a copy in this class, so later changes
     * made to the same Date object by a caller would not go through modifying().
     */
    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      // When eq reports a match the setter returns before modifying(); a changed or newly set
      // timestamp calls modifying() first and is then stored.
      if (MsImplModel.eq(myIntrospectionTimestamp, introspectionTimestamp)) {
        return;
      }
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(final boolean current) {
      if (myCurrent == current) {
        return;
      }
      modifying();
      // Unlike the Database flag of the same name, this is stored per schema, so each schema keeps
      // its own current flag.
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    @Override
    public void setVisible(final boolean visible) {
      if (myVisible == visible) {
        return;
      }
      modifying();
      myVisible = visible;
    }

    /**
     * Starts at 0L; setting the same checksum again returns early, and any other value calls
     * modifying() before it is stored.
     */
    private long myAliasTypesCheckSum = 0L;

    @Override
    public long getAliasTypesCheckSum() {
      return myAliasTypesCheckSum;
    }

    @Override
    public void setAliasTypesCheckSum(final long aliasTypesCheckSum) {
      if (myAliasTypesCheckSum == aliasTypesCheckSum) {
        return;
      }
      modifying();
      // The checksum is stored as given; this class never computes it from the alias types it
      // holds.
      myAliasTypesCheckSum = aliasTypesCheckSum;
    }

    private long myTableTypesCheckSum = 0L;

    @Override
    public long getTableTypesCheckSum() {
      return myTableTypesCheckSum;
    }

    @Override
    public void setTableTypesCheckSum(final long tableTypesCheckSum) {
      if (myTableTypesCheckSum == tableTypesCheckSum) {
        return;
      }
      modifying();
      // Like the alias-type checksum, a plain long that defaults to 0L and is changed only through
      // this setter.
      myTableTypesCheckSum = tableTypesCheckSum;
    }

    private long myDescriptionsCheckSum = 0L;

    @Override
    public long getDescriptionsCheckSum() {
      return myDescriptionsCheckSum;
    }

    @Override
    public void setDescriptionsCheckSum(final long descriptionsCheckSum) {
      if (myDescriptionsCheckSum == descriptionsCheckSum) {
        return;
      }
      modifying();
      // Stored as given; nothing in this class derives it from the comments of the elements below.
      myDescriptionsCheckSum = descriptionsCheckSum;
    }

    /**
     * Family of the schema's sequences; unlike the families on Root and Database, these
     * constructors assign the final field directly and assert afterwards, with the same effect.
     */
    private static final class Sequences extends BaseNamingIdentifyingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
        // With assertions disabled, a missing SEQUENCE meta object leaves meta null and
        // getMetaObject() then returns null to callers.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
      }

      @Override
      protected Sequence instantiate() {
        // Each family in this schema hands itself to the new element, which is how that element's
        // getParent() finds this Schema again.
        return new Sequence(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class AliasTypes extends BaseNamingIdentifyingFamily<AliasType> {
      private final BasicMetaObject meta;

      private AliasTypes(@NotNull Schema owner) {
        super(owner);
        // The alias-type family finds the ALIAS_TYPE entry under the schema's meta object; the
        // same lookup with a different kind is repeated for each family below.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ALIAS_TYPE);
        assert meta != null;
      }

      @Override
      protected AliasType instantiate() {
        return new AliasType(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class TableTypes extends BaseNamingIdentifyingFamily<TableType> {
      private final BasicMetaObject meta;

      private TableTypes(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE_TYPE);
        assert meta != null;
      }

      @Override
      protected TableType instantiate() {
        return new TableType(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Tables extends BaseNamingIdentifyingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        // The Tables family owns every Table of this schema; each table built by it gets its own
        // column, index, key, foreign-key, check, default and trigger families at construction.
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

    private static final class Routines extends BaseNamingIdentifyingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);
        // Routines are kept in a naming-identifying family, unlike their arguments and result
        // columns, which use the positioning family inside Routine.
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

    private static final class Synonyms extends BaseNamingIdentifyingFamily<Synonym> {
      private final BasicMetaObject meta;

      private Synonyms(@NotNull Schema owner) {
        super(owner);
        // Synonyms are leaf elements; their target is stored as names and a kind, not as a link
        // into these families.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SYNONYM);
        assert meta != null;
      }

      @Override
      protected Synonym instantiate() {
        return new Synonym(this);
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
      // The id registry lives on the enclosing Database, not on the schema, so schemas, tables,
      // keys and every other identified element of one database share a single id space.
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Leaf element under a Schema: it has no child families, so familyOf always returns null for it.
   */
  static final class Sequence extends BaseRegularNamedElement implements MsModSequence {
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) {
      super(parentFamily);
    }

    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    // covariant override
    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      // Unchecked cast; it holds because sequences are created only through the schema's Sequences
      // family in the shown code.
      return (BaseNamingIdentifyingFamily<Sequence>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
    public void setComment(@Nullable final String comment) {
      if (MsImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      // An empty comment string is stored as null, as for every other string property in this
      // model.
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private Date myCreatedTimestamp = null;

    @Nullable
    @Override
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (MsImplModel.eq(myCreatedTimestamp, createdTimestamp)) {
        return;
      }
      modifying();
      // Stored as passed, like the other timestamps; a null argument clears it after the eq check
      // and a modifying() call.
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable
    private Date myModifiedTimestamp = null;

    @Nullable
    @Override
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (MsImplModel.eq(myModifiedTimestamp, modifiedTimestamp)) {
        return;
      }
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    /**
     * Defaults to ModelConsts.NO_DATA_TYPE instead of null, so getDataType() does not return null
     * for a fresh sequence and setDataType can call equals on the current value without a null
     * check.
     */
    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @NotNull
    @Override
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull final DataType dataType) {
      // Compared with equals on the stored value; an equal data type returns before modifying(),
      // so setting the same type twice causes a single change notification.
      if (myDataType.equals(dataType)) {
        return;
      }
      modifying();
      myDataType = dataType;
    }

    /**
     * Null means no identity settings have been recorded for this sequence.
     */
    @Nullable
    private SequenceIdentity myIdentity = null;

    @Nullable
    @Override
    public SequenceIdentity getIdentity() {
      return myIdentity;
    }

    @Override
    public void setIdentity(@Nullable final SequenceIdentity identity) {
      if (MsImplModel.eq(myIdentity, identity)) {
        return;
      }
      modifying();
      myIdentity = identity;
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
      // Finds the enclosing Database, then drops the entry under the old id before storing the new
      // one; a sequence whose id was never set is not in the map, and the deregister skips
      // Long.MIN_VALUE.
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Leaf under a Schema describing a named type with a data type, a not-null flag and a numeric
   * type id; it also has its own object id in the database registry.
   */
  static final class AliasType
    extends BaseModel.BaseRegularNamedElement
    implements MsModAliasType
  {
    private AliasType(@NotNull BaseFamily<? extends AliasType> parentFamily) {
      super(parentFamily);
    }

    private AliasType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      return (Schema) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<AliasType> getParentFamily() {
      // Raw cast to the family type; the declared return type supplies the element type, and the
      // cast holds because alias types are created by the AliasTypes family.
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Alias types own no child families, so every kind yields null.
      return null;
    }

    @Nullable private String myComment = null;
    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (MsImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * The type id defaults to 0 and, unlike the object id, is never registered anywhere; it is a
     * plain stored number.
     */
    private int myTypeId = 0;

    @Override
    public int getTypeId() {
      return myTypeId;
    }

    @Override
    public void setTypeId(int typeId) {
      if (myTypeId == typeId) {
        return;
      }
      modifying();
      myTypeId = typeId;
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
      if (myDataType.equals(dataType)) {
        return;
      }
      modifying();
      // Same rule as every data type field here: equal values return early, and the field starts
      // at ModelConsts.NO_DATA_TYPE.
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
      // Starts false; a change calls modifying() before the new value is stored.
      myNotNull = notNull;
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
      // Alias types take part in the same per-database id registry as tables and schemas, so their
      // ids share the same space.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Table type under a Schema: it carries column, index, key, check and default families like a
   * Table, but no foreign keys or triggers, plus its own type id and timestamps.
   */
  static final class TableType
    extends BaseModel.BaseRegularNamedElement
    implements MsModTableType
  {
    private TableType(@NotNull BaseFamily<? extends TableType> parentFamily) {
      super(parentFamily);
    }

    private TableType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Schema getParent() {
      // The TableTypes family that builds table types is owned by a Schema, so the owner is cast
      // straight to Schema.
      return (Schema) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<TableType> getParentFamily() {
      return (BaseNamingIdentifyingFamily) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Its Columns family produces TableTypeColumn elements, a class separate from the TableColumn
     * used by tables.
     */
    private final Columns myColumns = new Columns(this);

    @NotNull
    @Override
    public Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @NotNull
    @Override
    public Indices getIndices() {
      return myIndices;
    }

    private final Keys myKeys = new Keys(this);

    @NotNull
    @Override
    public Keys getKeys() {
      return myKeys;
    }

    private final Checks myChecks = new Checks(this);

    @NotNull
    @Override
    public Checks getChecks() {
      return myChecks;
    }

    private final DefaultConstraints myDefaultConstraints = new DefaultConstraints(this);

    @NotNull
    @Override
    public DefaultConstraints getDefaultConstraints() {
      return myDefaultConstraints;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Five kinds map to families; FOREIGN_KEY and TRIGGER are absent, so asking a table type for
      // them returns null.
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.DEFAULT) return myDefaultConstraints;
      return null;
    }

    @Nullable private String myComment = null;
    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (MsImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Plain numeric type id with default 0, separate from the object id that the Database registry
     * tracks.
     */
    private int myTypeId = 0;

    @Override
    public int getTypeId() {
      return myTypeId;
    }

    @Override
    public void setTypeId(int typeId) {
      if (myTypeId == typeId) {
        return;
      }
      modifying();
      myTypeId = typeId;
    }

    @Nullable private Date myCreatedTimestamp = null;
    @Nullable
    @Override
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (MsImplModel.eq(myCreatedTimestamp, createdTimestamp)) {
        return;
      }
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable private Date myModifiedTimestamp = null;
    @Nullable
    @Override
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (MsImplModel.eq(myModifiedTimestamp, modifiedTimestamp)) {
        return;
      }
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    /**
     * Columns and Indices use the positioning family, matching the position field their elements
     * carry, while keys, checks and defaults use the naming-identifying family.
     */
    private static final class Columns extends BaseModel.BasePositioningNamingFamily<TableTypeColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull TableType owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableTypeColumn instantiate() {
        // Instantiates TableTypeColumn, not TableColumn, so code that walks columns of a table
        // type sees this class.
        return new TableTypeColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Indices extends BaseModel.BasePositioningNamingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull TableType owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        // Index instances are created by this family as well as by the Table and View index
        // families, which is why Index.getParent() is typed as MsModLikeTable.
        return new Index(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Keys extends BaseModel.BaseNamingIdentifyingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull TableType owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        // Key is shared with Table; Key.getParent() casts the owner to MsModStoredTable so it can
        // be this table type or a table.
        return new Key(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Checks extends BaseModel.BaseNamingIdentifyingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull TableType owner) {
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

    private static final class DefaultConstraints extends BaseModel.BaseNamingIdentifyingFamily<DefaultConstraint> {
      private final BasicMetaObject meta;

      private DefaultConstraints(@NotNull TableType owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DEFAULT);
        assert meta != null;
      }

      @Override
      protected DefaultConstraint instantiate() {
        return new DefaultConstraint(this);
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
      // Registers the table type with the enclosing Database, in the same deregister, assign,
      // register order as the other identified elements.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Column of a table type, carrying position, data type, nullability, computed and hidden flags,
   * default constraint name and expression, and identity settings; it has no object id.
   */
  static final class TableTypeColumn extends BaseModel.BaseRegularNamedElement implements MsModTableTypeColumn {
    private TableTypeColumn(@NotNull BaseModel.BaseFamily<? extends TableTypeColumn> parentFamily) {
      super(parentFamily);
    }

    private TableTypeColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull TableType getParent() {
      // The owning family is the table type's Columns family, so the owner is cast to TableType.
      return (TableType)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<TableTypeColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<TableTypeColumn>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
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
      // The position is a short starting at 0; nothing here checks its range or whether it clashes
      // with a sibling column's position.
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
      // Stored through nullize, so an empty comment ends up as null.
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

    private boolean myComputed = false;

    @Override
    public boolean isComputed() {
      return myComputed;
    }

    @Override
    public void setComputed(boolean computed) {
      if (myComputed == computed) return;
      modifying();
      myComputed = computed;
    }

    /**
     * Holds only the name of a default constraint; this class does not link it to a
     * DefaultConstraint element of the owning table type.
     */
    private @Nullable String myDefaultConstraintName = null;

    @Override
    public @Nullable String getDefaultConstraintName() {
      return myDefaultConstraintName;
    }

    @Override
    public void setDefaultConstraintName(@Nullable String defaultConstraintName) {
      if (eq(myDefaultConstraintName, defaultConstraintName)) return;
      modifying();
      myDefaultConstraintName = StringUtil.nullize(defaultConstraintName);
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
     * Null when the column has no identity settings; compared with eq before modifying() is
     * called.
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

    private boolean myHidden = false;

    @Override
    public boolean isHidden() {
      return myHidden;
    }

    @Override
    public void setHidden(boolean hidden) {
      // Starts false like the other flags; unchanged values return without calling modifying().
      if (myHidden == hidden) return;
      modifying();
      myHidden = hidden;
    }
  }

  /**
   * Table under a Schema with the widest set of child families: columns, indices, keys, foreign
   * keys, checks, default constraints and triggers, each a nested family class private to Table.
   */
  static final class Table extends BaseModel.BaseRegularNamedElement implements MsModTable {
    private Table(@NotNull BaseModel.BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      // The Tables family that builds tables is owned by a Schema, which makes this cast hold.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Table> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<Table>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    // Columns
    private static final class Columns extends BaseModel.BasePositioningNamingFamily<TableColumn> {
      /**
       * Table's own column family; it resolves COLUMN under the table's meta object, so a table
       * and a table type can have different column meta objects.
       */
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        // Creates TableColumn, the table-specific column class, with this family as its parent
        // family.
        return new TableColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Each family field is created during Table construction, so even a table without any columns
     * still has all seven family objects.
     */
    private final @NotNull Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    // Indices
    private static final class Indices extends BaseModel.BasePositioningNamingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        // Shares the Index class with table types and views; only the owning family differs.
        return new Index(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final @NotNull Indices myIndices = new Indices(this);

    @Override
    public @NotNull MsImplModel.Table.Indices getIndices() {
      return myIndices;
    }

    // Keys
    private static final class Keys extends BaseModel.BaseNamingIdentifyingFamily<Key> {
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
    private final @NotNull Keys myKeys = new Keys(this);

    @Override
    public @NotNull MsImplModel.Table.Keys getKeys() {
      return myKeys;
    }

    // ForeignKeys
    private static final class ForeignKeys extends BaseModel.BaseNamingIdentifyingFamily<ForeignKey> {
      private final BasicMetaObject meta;

      private ForeignKeys(@NotNull Table owner) {
        super(owner);
        // Foreign keys exist only on tables, so ForeignKey.getParent() can cast its family owner
        // straight to Table.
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

    private final @NotNull ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull MsImplModel.Table.ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    // Checks
    private static final class Checks extends BaseModel.BaseNamingIdentifyingFamily<Check> {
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

    private final @NotNull Checks myChecks = new Checks(this);

    @Override
    public @NotNull MsImplModel.Table.Checks getChecks() {
      return myChecks;
    }

    // DefaultConstraints
    private static final class DefaultConstraints extends BaseModel.BaseNamingIdentifyingFamily<DefaultConstraint> {
      private final BasicMetaObject meta;

      private DefaultConstraints(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DEFAULT);
        assert meta != null;
      }

      @Override
      protected DefaultConstraint instantiate() {
        return new DefaultConstraint(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private final @NotNull DefaultConstraints myDefaultConstraints = new DefaultConstraints(this);

    @Override
    public @NotNull MsImplModel.Table.DefaultConstraints getDefaultConstraints() {
      return myDefaultConstraints;
    }

    // Triggers
    private static final class Triggers extends BaseModel.BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull Table owner) {
        super(owner);
        // Both Table and View build Triggers families, which is why Trigger.getParent() is typed
        // as MsModTableOrView.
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

    private final @NotNull Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull MsImplModel.Table.Triggers getTriggers() {
      return myTriggers;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Seven kinds map to families; each kind is compared with == and appears once, so the order
      // of the checks does not change the result.
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.DEFAULT) return myDefaultConstraints;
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
      // Empty comment strings become null through nullize.
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myCreatedTimestamp = null;

    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      // Stored as passed; clearing with null calls modifying() only if a timestamp was set before.
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;

    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns before modifying(), so setting the same id again leaves the
      // registry untouched.
      if (myObjectId == objectId) return;
      modifying();
      // keep the database-wide object id registry in sync with the new id
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Column of a table, with the same attributes as a table-type column; it is created only by
   * Table's Columns family in the shown code.
   */
  static final class TableColumn extends BaseModel.BaseRegularNamedElement implements MsModTableColumn {

    private TableColumn(@NotNull BaseModel.BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Table getParent() {
      // The owner is the Table whose Columns family created this column.
      return (Table) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<TableColumn>) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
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
      // Position starts at 0 and is written as given; keeping positions distinct among a table's
      // columns is left to callers.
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
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myComputed = false;

    @Override
    public boolean isComputed() {
      return myComputed;
    }

    @Override
    public void setComputed(boolean computed) {
      if (myComputed == computed) return;
      modifying();
      // Starts false; a change calls modifying() before being stored.
      myComputed = computed;
    }

    @Nullable
    private String myDefaultConstraintName = null;

    @Override
    @Nullable
    public String getDefaultConstraintName() {
      return myDefaultConstraintName;
    }

    @Override
    public void setDefaultConstraintName(@Nullable String defaultConstraintName) {
      if (MsImplModel.eq(myDefaultConstraintName, defaultConstraintName)) return;
      modifying();
      // Only the constraint's name is kept; it is not resolved to the DefaultConstraint element in
      // the table's family.
      myDefaultConstraintName = StringUtil.nullize(defaultConstraintName);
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
      if (MsImplModel.eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // The default expression text is stored as given, except that an empty string becomes null.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    @Nullable
    private SequenceIdentity mySequenceIdentity = null;

    @Override
    @Nullable
    public SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (MsImplModel.eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      // Null means no identity settings; the eq check decides whether modifying() runs.
      mySequenceIdentity = sequenceIdentity;
    }

    private boolean myHidden = false;

    @Override
    public boolean isHidden() {
      return myHidden;
    }

    @Override
    public void setHidden(boolean hidden) {
      if (myHidden == hidden) return;
      modifying();
      myHidden = hidden;
    }

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Data type defaults to ModelConsts.NO_DATA_TYPE and is compared with equals before any
      // change.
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
   * View under a Schema: columns, indices and triggers, plus source text length, an encrypted flag
   * and timestamps; unlike Table it has no key, foreign key, check or default families.
   */
  static final class View extends BaseModel.BaseRegularNamedElement implements MsModView {

    private View(@NotNull BaseModel.BaseFamily<? extends View> parentFamily) {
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
    public BaseModel.BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<View>) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Columns, indices and triggers are created with the view, each resolving its meta object
     * under the view's own meta object.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    @NotNull
    public Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    @NotNull
    public Indices getIndices() {
      return myIndices;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    @NotNull
    public Triggers getTriggers() {
      return myTriggers;
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Three kinds map to families; KEY, FOREIGN_KEY, CHECK and DEFAULT return null for a view.
      if (kind == ObjectKind.COLUMN) {
        return myColumns;
      }
      if (kind == ObjectKind.INDEX) {
        return myIndices;
      }
      if (kind == ObjectKind.TRIGGER) {
        return myTriggers;
      }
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
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Stores a length only, default 0; this element holds no source text itself.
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

    private boolean myEncrypted = false;

    @Override
    public boolean isEncrypted() {
      return myEncrypted;
    }

    @Override
    public void setEncrypted(boolean encrypted) {
      // Starts false; equal values return early and a change calls modifying() before being
      // stored.
      if (myEncrypted == encrypted) return;
      modifying();
      myEncrypted = encrypted;
    }

    @Nullable
    private Date myCreatedTimestamp = null;

    @Override
    @Nullable
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (MsImplModel.eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable
    private Date myModifiedTimestamp = null;

    @Override
    @Nullable
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (MsImplModel.eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private static final class Columns extends BaseModel.BasePositioningNamingFamily<ViewColumn> {

      private final BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ViewColumn instantiate() {
        // Creates ViewColumn, a narrower column class than TableColumn with no default or identity
        // fields.
        return new ViewColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Indices extends BaseModel.BasePositioningNamingFamily<Index> {

      private final BasicMetaObject meta;

      private Indices(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        // Views hold indices through the same Index class as tables, so the index parent cast
        // covers views too.
        return new Index(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Triggers extends BaseModel.BaseNamingIdentifyingFamily<Trigger> {

      private final BasicMetaObject meta;

      private Triggers(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        // Triggers of a view use the same Trigger class as table triggers.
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
      if (myObjectId == objectId) return;
      modifying();
      // The local is named root but holds the enclosing Database, which owns the id registry; the
      // order deregister, assign, register matches every other identified element.
      Database root = parent(Database.class);
      root.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      root.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Column of a view: position, comment, data type and not-null flag only, with no object id.
   */
  static final class ViewColumn extends BaseModel.BaseRegularNamedElement implements MsModViewColumn {

    private ViewColumn(@NotNull BaseModel.BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public View getParent() {
      // The owner is the View whose Columns family created this column.
      return (View) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<ViewColumn>) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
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
      // Starts at 0; equal positions return without modifying().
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
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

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
      // Defaults to ModelConsts.NO_DATA_TYPE, so getDataType() does not return null for a fresh
      // column.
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
   * Index under a table, table type or view; it has a position, column lists, flags and a
   * condition, but no object id, so indices never enter the Database id registry.
   */
  static final class Index extends BaseRegularNamedElement implements MsModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public MsModLikeTable getParent() {
      // The owner is whichever of TableType, Table or View created this index, and it is cast to
      // the common interface MsModLikeTable.
      return (MsModLikeTable)getParentFamily().owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NotNull
    public BasePositioningNamingFamily<Index> getParentFamily() {
      return (BasePositioningNamingFamily<Index>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // getParent() is typed as an interface, so its getModel() result is cast back to
      // MsImplModel.
      return (MsImplModel)getParent().getModel();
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
      if (myPosition == position) {
        return;
      }
      modifying();
      // Position is a short starting at 0; like columns, indices sit in a positioning family.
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
      if (eq(myComment, comment)) {
        return;
      }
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
      // ImmutableList.copyOf takes a snapshot that later changes to the caller's list cannot
      // reach, and it throws NullPointerException if any name is null. Example: current empty and
      // input null both give an empty list and return early; current [a] and input [a] still call
      // modifying(), because only the both-empty case is short-cut.
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) {
        return;
      }
      modifying();
      myColNames = x;
    }

    @NotNull private List<String> myIncludeColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getIncludeColNames() {
      return myIncludeColNames;
    }

    @Override
    public void setIncludeColNames(@Nullable List<String> includeColNames) {
      // Same rules as setColNames: null clears to an empty list, and any non-empty input replaces
      // the field after modifying().
      final List<String> x = includeColNames != null ? ImmutableList.copyOf(includeColNames) : Collections.emptyList();
      if (x.isEmpty() && myIncludeColNames.isEmpty()) {
        return;
      }
      modifying();
      myIncludeColNames = x;
    }

    @NotNull private Set<String> myReverseColNames = Collections.emptySet();

    @Override
    @NotNull
    public Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // ImmutableSet.copyOf keeps one copy of each name and throws on a null element; a null
      // argument becomes the empty set, which returns early only when the current set is already
      // empty.
      final Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      if (x.isEmpty() && myReverseColNames.isEmpty()) {
        return;
      }
      modifying();
      myReverseColNames = x;
    }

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
      // Starts false; a change calls modifying() before being stored.
      myClustering = clustering;
    }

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
      // Starts false; unchanged values return early.
      myUnique = unique;
    }

    @Nullable private String myCondition = null;

    @Override
    @Nullable
    public String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      if (eq(myCondition, condition)) {
        return;
      }
      modifying();
      // The condition text is stored as given, with an empty string turned into null.
      myCondition = StringUtil.nullize(condition);
    }

  }

  /**
   * Key on a table or table type: column list, deferral flags, underlying index name, primary flag
   * and an object id registered with the Database.
   */
  static final class Key extends BaseRegularNamedElement implements MsModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public MsModStoredTable getParent() {
      // Keys families exist on both Table and TableType, so the owner is cast to the shared
      // interface MsModStoredTable.
      return (MsModStoredTable)getParentFamily().owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NotNull
    public BaseNamingIdentifyingFamily<Key> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Key>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // getParent() returns an interface type, so the model it yields is cast back to MsImplModel.
      return (MsImplModel)getParent().getModel();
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
      if (eq(myComment, comment)) {
        return;
      }
      modifying();
      // Empty comment strings become null through nullize.
      myComment = StringUtil.nullize(comment);
    }

    @Nullable private Date myCreatedTimestamp = null;

    @Override
    @Nullable
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) {
        return;
      }
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable private Date myModifiedTimestamp = null;

    @Override
    @Nullable
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) {
        return;
      }
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    @NotNull private List<String> myColNames = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Column names are copied into an immutable list; null clears them, and only an
      // empty-to-empty call is skipped without modifying().
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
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
      // Starts false; an equal value returns early.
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
      // Stored independently of the deferrable flag; nothing here requires deferrable to be true
      // when this is set.
      myInitiallyDeferred = initiallyDeferred;
    }

    @Nullable private String myUnderlyingIndexName = null;

    @Override
    @Nullable
    public String getUnderlyingIndexName() {
      return myUnderlyingIndexName;
    }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(myUnderlyingIndexName, underlyingIndexName)) {
        return;
      }
      modifying();
      // Only the name is stored; it is not resolved to an Index element here.
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }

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
      // Starts false; a change calls modifying() before the new value is written.
      myPrimary = primary;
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
      // the owning database indexes keys by object id, so re-register under the new id
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }

  /**
   * Foreign key of a Table: local column list, the referenced table by id and by schema, table and
   * key name, referenced columns, cascade rules and its own object id.
   */
  static final class ForeignKey extends BaseModel.BaseRegularNamedElement implements MsModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      // ForeignKeys families exist only on Table, so the owner is cast directly to Table.
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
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

    private @Nullable Date myCreatedTimestamp = null;
    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }
    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;
    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }
    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();
    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      // Same copy rule as the other column lists: immutable snapshot, null clears, and only the
      // both-empty case returns early.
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

    /**
     * The referenced table id defaults to 0L, unlike the Long.MIN_VALUE used for this element's
     * own object id, and this setter does not touch the id registry.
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

    private @Nullable String myRefSchemaName = null;
    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }
    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      // The referenced schema, table and key are kept as names, each stored through nullize so an
      // empty name reads back as null.
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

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
     * Kept in the order given; nothing here checks that this list and getColNames() have the same
     * length.
     */
    private @NotNull List<String> myRefColNames = Collections.emptyList();
    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }
    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    /**
     * Both cascade rules start as CascadeRule.no_action, so they are not null by default; the
     * setters compare with equals and return on a match.
     */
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

    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Foreign keys are registered with the enclosing Database like keys and checks, so they
      // share its id space.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Check constraint on a table or table type: column list, deferral flags, predicate text and an
   * object id registered with the Database.
   */
  static final class Check extends BaseRegularNamedElement implements MsModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull MsModStoredTable getParent() {
      // Checks families exist on Table and TableType, so the owner is cast to MsModStoredTable.
      return (MsModStoredTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // The parent is cast to BasicModElement to reach getModel(), and the result is cast to
      // MsImplModel.
      return (MsImplModel)((BasicModElement)getParent()).getModel();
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

    private @Nullable Date myCreatedTimestamp = null;
    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }
    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;
    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }
    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();
    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      // Column names are copied into an immutable list; a null argument clears them.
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

    private @Nullable String myPredicate = null;
    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }
    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      // The predicate text is stored as given, with an empty string turned into null.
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
      // Uses the same deregister, assign, register order as every identified element, so the
      // Database map follows the check's current id.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Default constraint on a table or table type: column list, deferral flags, default expression
   * and an object id registered with the Database.
   */
  static final class DefaultConstraint extends BaseRegularNamedElement implements MsModDefaultConstraint {
    private DefaultConstraint(@NotNull BaseFamily<? extends DefaultConstraint> parentFamily) {
      super(parentFamily);
    }

    private DefaultConstraint(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public MsModStoredTable getParent() {
      // DefaultConstraints families exist on Table and TableType, so the owner is cast to
      // MsModStoredTable.
      return (MsModStoredTable)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<DefaultConstraint> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefaultConstraint>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return (MsImplModel)((BasicModElement)getParent()).getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private Date myCreatedTimestamp = null;

    @Nullable
    @Override
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (MsImplModel.eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable
    private Date myModifiedTimestamp = null;

    @Nullable
    @Override
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (MsImplModel.eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @NotNull
    @Override
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      // Column names are stored as an immutable copy; only the both-empty case returns without
      // modifying().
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
    private String myDefaultExpression = null;

    @Nullable
    @Override
    public String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (MsImplModel.eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // The expression text is kept as given, except that an empty string is stored as null.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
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
      // Looks up the enclosing Database and moves this constraint's registry entry from the old id
      // to the new one.
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Routine under a Schema with argument and result-column families, source text length, an
   * encrypted flag, timestamps, a kind that defaults to NONE and a nullable routine type.
   */
  static final class Routine extends BaseRegularNamedElement implements MsModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Schema getParent() {
      // The Routines family that builds routines is owned by a Schema.
      return (Schema)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Arguments and result columns are both positioning families created with the routine.
     */
    private final Arguments myArguments = new Arguments(this);

    @NotNull
    @Override
    public Arguments getArguments() {
      return myArguments;
    }

    private final Columns myColumns = new Columns(this);

    @NotNull
    @Override
    public Columns getColumns() {
      return myColumns;
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Two kinds map to families; any other kind, including TRIGGER or INDEX, returns null.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      if (kind == ObjectKind.COLUMN) return myColumns;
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
      if (MsImplModel.eq(myComment, comment)) return;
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
      // Stores a length only, default 0; no source text is held on this element.
      mySourceTextLength = sourceTextLength;
    }

    private boolean myEncrypted = false;

    @Override
    public boolean isEncrypted() {
      return myEncrypted;
    }

    @Override
    public void setEncrypted(boolean encrypted) {
      if (myEncrypted == encrypted) return;
      modifying();
      myEncrypted = encrypted;
    }

    @Nullable
    private Date myCreatedTimestamp = null;

    @Nullable
    @Override
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (MsImplModel.eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable
    private Date myModifiedTimestamp = null;

    @Nullable
    @Override
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (MsImplModel.eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    /**
     * Defaults to DasRoutine.Kind.NONE rather than null, so equals can be called on it in the
     * setter.
     */
    @NotNull
    private DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @NotNull
    @Override
    public DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    /**
     * Null until set; compared with eq before modifying() runs.
     */
    @Nullable
    private MsRoutineType myRoutineType = null;

    @Nullable
    @Override
    public MsRoutineType getRoutineType() {
      return myRoutineType;
    }

    @Override
    public void setRoutineType(@Nullable MsRoutineType routineType) {
      if (MsImplModel.eq(myRoutineType, routineType)) return;
      modifying();
      myRoutineType = routineType;
    }

    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
        super(owner);
        // Resolves ARGUMENT under the routine's meta object; with assertions disabled a missing
        // entry leaves meta null.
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

    private static final class Columns extends BasePositioningNamingFamily<RoutineColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Routine owner) {
        super(owner);
        // The routine's result columns resolve COLUMN under the routine's meta object and produce
        // RoutineColumn elements.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected RoutineColumn instantiate() {
        return new RoutineColumn(this);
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
      // Routines share the Database id space with tables, views and the other identified elements.
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * Result column of a routine: position, comment, data type and not-null flag, with no object id.
   */
  static final class RoutineColumn extends BaseRegularNamedElement implements MsModRoutineColumn {
    private RoutineColumn(@NotNull BaseFamily<? extends RoutineColumn> parentFamily) {
      super(parentFamily);
    }

    private RoutineColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Routine getParent() {
      // The owner is the Routine whose Columns family created this column.
      return (Routine)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<RoutineColumn> getParentFamily() {
      return (BasePositioningNamingFamily<RoutineColumn>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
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
      // Starts at 0; an equal position returns early.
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
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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
      // Defaults to ModelConsts.NO_DATA_TYPE and is compared with equals before any change.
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
   * Argument of a routine: position, direction, data type and default expression, with no object
   * id.
   */
  static final class Argument extends BaseRegularNamedElement implements MsModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Routine getParent() {
      // The Arguments family is owned by a Routine, so the owner is cast to Routine.
      return (MsImplModel.Routine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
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
      // Arguments sit in a positioning family; the position starts at 0 and is written as given.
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
     * Defaults to DasArgument.Direction.IN rather than null, so the setter can call equals on it.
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
      // The default expression is stored through nullize, so an empty string reads back as null.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

  }

  /**
   * Synonym under a Schema: its target is held as a schema name, an object kind and an object
   * name, plus an invalid flag, timestamps and an object id.
   */
  static final class Synonym extends BaseRegularNamedElement implements MsModSynonym {
    private Synonym(@NotNull BaseFamily<? extends Synonym> parentFamily) {
      super(parentFamily);
    }

    private Synonym(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      // The Synonyms family is owned by a Schema, which makes this cast hold.
      return (MsImplModel.Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Synonym> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Synonym>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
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

    private @Nullable Date myCreatedTimestamp = null;
    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }
    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;
    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }
    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private @Nullable String myTargetSchemaName = null;
    @Override
    public @Nullable String getTargetSchemaName() {
      return myTargetSchemaName;
    }
    @Override
    public void setTargetSchemaName(@Nullable String targetSchemaName) {
      if (eq(myTargetSchemaName, targetSchemaName)) return;
      modifying();
      // The target schema is kept as a name only; an empty string becomes null.
      myTargetSchemaName = StringUtil.nullize(targetSchemaName);
    }

    /**
     * Defaults to ObjectKind.NONE rather than null, so the setter can call equals on it.
     */
    private @NotNull ObjectKind myTargetObjectKind = ObjectKind.NONE;
    @Override
    public @NotNull ObjectKind getTargetObjectKind() {
      return myTargetObjectKind;
    }
    @Override
    public void setTargetObjectKind(@NotNull ObjectKind targetObjectKind) {
      if (myTargetObjectKind.equals(targetObjectKind)) return;
      modifying();
      myTargetObjectKind = targetObjectKind;
    }

    private @Nullable String myTargetObjectName = null;
    @Override
    public @Nullable String getTargetObjectName() {
      return myTargetObjectName;
    }
    @Override
    public void setTargetObjectName(@Nullable String targetObjectName) {
      if (eq(myTargetObjectName, targetObjectName)) return;
      modifying();
      // The target object is stored as a name and not looked up among this schema's families.
      myTargetObjectName = StringUtil.nullize(targetObjectName);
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
      // Starts false; a change calls modifying() before the new value is stored.
      myInvalid = invalid;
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
      // Synonyms register with the enclosing Database in the same deregister, assign, register
      // order as the other identified elements.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }

  /**
   * Trigger of a table or view: source text length, encrypted and disabled flags, timestamps,
   * three event sets, a turn, a replication flag and an object id.
   */
  static final class Trigger extends BaseRegularNamedElement implements MsModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull MsModTableOrView getParent() {
      // Triggers families exist on Table and View, so the owner is cast to MsModTableOrView.
      return (MsModTableOrView)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Trigger> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // The parent is cast to BasicModElement to reach getModel(), and the result is cast to
      // MsImplModel.
      return (MsImplModel)((BasicModElement)getParent()).getModel();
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
      // Stores a length only, default 0; no source text is held on this element.
      mySourceTextLength = sourceTextLength;
    }

    private boolean myEncrypted = false;
    @Override
    public boolean isEncrypted() {
      return myEncrypted;
    }
    @Override
    public void setEncrypted(boolean encrypted) {
      if (myEncrypted == encrypted) return;
      modifying();
      myEncrypted = encrypted;
    }

    private @Nullable Date myCreatedTimestamp = null;
    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }
    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;
    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }
    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();
    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // ImmutableSet.copyOf stores a snapshot of the events and throws on a null element; a null
      // argument becomes the empty set, and only an empty-to-empty call returns without
      // modifying().
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }

    private @NotNull Set<TrigEvent> myFirstEvents = Collections.emptySet();
    @Override
    public @NotNull Set<TrigEvent> getFirstEvents() {
      return myFirstEvents;
    }
    @Override
    public void setFirstEvents(@Nullable Set<TrigEvent> firstEvents) {
      // Same copy rule as setEvents; nothing here checks that these events are also contained in
      // getEvents().
      Set<TrigEvent> x = firstEvents != null ? ImmutableSet.copyOf(firstEvents) : Collections.emptySet();
      if (x.isEmpty() && myFirstEvents.isEmpty()) return;
      modifying();
      myFirstEvents = x;
    }

    private @NotNull Set<TrigEvent> myLastEvents = Collections.emptySet();
    @Override
    public @NotNull Set<TrigEvent> getLastEvents() {
      return myLastEvents;
    }
    @Override
    public void setLastEvents(@Nullable Set<TrigEvent> lastEvents) {
      // Same copy rule as setEvents; first and last event sets are stored independently of each
      // other.
      Set<TrigEvent> x = lastEvents != null ? ImmutableSet.copyOf(lastEvents) : Collections.emptySet();
      if (x.isEmpty() && myLastEvents.isEmpty()) return;
      modifying();
      myLastEvents = x;
    }

    private @Nullable TrigTurn myTurn = null;
    @Override
    public @Nullable TrigTurn getTurn() {
      return myTurn;
    }
    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      // Null until set; compared with eq before modifying() runs.
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }

    private boolean myNotForReplication = false;
    @Override
    public boolean isNotForReplication() {
      return myNotForReplication;
    }
    @Override
    public void setNotForReplication(boolean notForReplication) {
      if (myNotForReplication == notForReplication) return;
      modifying();
      // Starts false; an equal value returns without calling modifying().
      myNotForReplication = notForReplication;
    }

    private boolean myDisabled = false;
    @Override
    public boolean isDisabled() {
      return myDisabled;
    }
    @Override
    public void setDisabled(boolean disabled) {
      if (myDisabled == disabled) return;
      modifying();
      // Starts false like the other flags; a change calls modifying() first.
      myDisabled = disabled;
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
      // Finds the enclosing Database, drops the entry under the old id, writes the new id and
      // registers this trigger under it; an unset Long.MIN_VALUE id on either side is skipped by
      // the registry methods.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }
}
