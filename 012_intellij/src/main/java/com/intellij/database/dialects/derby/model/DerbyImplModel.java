/*
 * Keeps an editable in-memory tree of database objects: a Root owns families of schemas and roles,
 * each schema owns families of sequences, tables, views, routines, synonyms and alias types,
 * tables own columns, indices, keys, foreign keys, checks and triggers, views own columns and
 * routines own arguments. Families are built in field initializers, look up their meta object as a
 * child of the owner's meta object, and create children through instantiate(). Each element
 * reaches the model by walking getParent() up to Root. Setters return early on an unchanged value
 * (for collections, only when old and new are both empty), otherwise call modifying() before
 * storing. Sequences, synonyms and alias types also register their object id in Root's id map.
 */
package com.intellij.database.dialects.derby.model;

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
 * Concrete model for this dialect. Its single Root is created together with the model, and every
 * element below it answers getModel() by delegating upward until Root returns this instance.
 */
public final class DerbyImplModel extends BaseModel implements DerbyModModel {
  /**
   * Returns the static DerbyMetaModel.MODEL and reads no instance state, so it can be called while
   * the model is still being constructed, as Root's constructor does through the myRoot
   * initializer.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return DerbyMetaModel.MODEL;
  }

  /**
   * The initializer passes this to Root before the model's own construction has finished; Root
   * only calls getMetaModel() on it and stores the reference.
   */
  private final @NotNull Root myRoot = new Root(this);

  @Override
  public @NotNull DerbyRoot getRoot() {
    return myRoot;
  }

  /**
   * Top of the element tree; owns the schema and role families and the table from object id to
   * identified element that Sequence, Synonym and DefType update from their setObjectId.
   */
  final static class Root extends BaseRoot implements DerbyModRoot {
    DerbyImplModel myModel;

    /**
     * The dbms passed to the base root comes from the static meta model, and the model reference
     * is stored so getModel() can end every upward walk here.
     */
    private Root(@NotNull DerbyImplModel model) {
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public DerbyImplModel getModel() {
      return myModel;
    }

    /**
     * Returns the static root meta object rather than one stored per instance, which lets the
     * family initializers below call it as soon as the superclass constructor has returned.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return DerbyMetaModel.MODEL.root;
    }

    /**
     * Field initializers run after super(...) in the constructor, so Schemas sees a Root whose
     * getMetaObject() already works.
     */
    private final @NotNull Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    private final @NotNull Roles myRoles = new Roles(this);

    @Override
    public @NotNull Roles getRoles() {
      return myRoles;
    }

    /**
     * Family of schemas under Root; each new schema is created through instantiate() with this
     * family as its parent family, which is what later makes Schema.getParent() resolve to Root.
     */
    private static final class Schemas extends BaseNamingFamily<Schema> {
      private final @NotNull BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);
        // Finds the SCHEMA child of the root meta object; the assert only runs with assertions
        // enabled, otherwise a missing child would leave meta null despite the annotation.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      /**
       * Passes this family to the new element so the element can later reach its owner through
       * getParentFamily().owner.
       */
      @Override
      protected @NotNull Schema instantiate() {
        return new Schema(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Same construction as Schemas, keyed on ObjectKind.ROLE; roles hang directly off Root, next
     * to schemas.
     */
    private static final class Roles extends BaseNamingFamily<Role> {
      private final @NotNull BasicMetaObject meta;

      private Roles(@NotNull Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROLE);
        assert meta != null;
      }

      @Override
      protected @NotNull Role instantiate() {
        return new Role(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Maps an object kind to the child family that holds it; SCHEMA and ROLE are the only kinds
     * handled, any other kind, including those living deeper in the tree, yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.ROLE) return myRoles;
      return null;
    }

    /**
     * Index from object id to element, shared by all sequences, synonyms and alias types of the
     * whole tree regardless of their schema.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<BasicIdentifiedElement>();

    /**
     * Long.MIN_VALUE is the default id of identified elements and is never stored; an id already
     * present is overwritten, so the last element registered with it wins.
     */
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }

    /**
     * Ignores the Long.MIN_VALUE default, so an element that never had an id can call this without
     * touching the map; removing an absent id has no effect.
     */
    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.remove(objectId);
      }
    }

    /**
     * Plain map lookup; returns null for an unknown id and also for Long.MIN_VALUE, since that key
     * is never registered.
     */
    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      return myIdentifiedElements.get(objectId);
    }
  }

  /**
   * A schema element owning six child families and holding a comment, an introspection timestamp
   * and the current and visible flags.
   */
  static final class Schema extends BaseRegularNamedElement implements DerbyModSchema {
    /**
     * Used by Schemas.instantiate(); the family passed here becomes the parent family that
     * getParent() reads.
     */
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    /**
     * Builds a schema from a meta object alone instead of from a family; getParent() relies on a
     * parent family, so it applies only to schemas created through the other constructor.
     */
    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The cast holds because Schemas only accepts a Root as owner and is the family that
     * instantiates schemas.
     */
    @Override
    public @NotNull Root getParent() {
      return ((Root)getParentFamily().owner);
    }

    /**
     * Narrows the inherited family type; the unchecked cast matches because instantiate() in
     * Schemas is where schemas get their family.
     */
    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    /**
     * Delegates to Root, which returns the stored model; example chain for a column: TableColumn
     * to Table to Schema to Root.
     */
    @Override
    public @NotNull DerbyImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Each family below is built in a field initializer after the superclass constructor, taking
     * this schema as owner and reading its meta object.
     */
    private final @NotNull Sequences mySequences = new Sequences(this);

    @Override
    public @NotNull Sequences getSequences() {
      return mySequences;
    }

    private final @NotNull Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    private final @NotNull Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() {
      return myViews;
    }

    private final @NotNull Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private final @NotNull Synonyms mySynonyms = new Synonyms(this);

    @Override
    public @NotNull Synonyms getSynonyms() {
      return mySynonyms;
    }

    private final @NotNull DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    /**
     * An identifying naming family, unlike Tables and Views; its Sequence elements carry an object
     * id registered in Root.
     */
    private static final class Sequences extends BaseNamingIdentifyingFamily<Sequence> {
      private final @NotNull BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
        // Looks up the SEQUENCE child of the schema's meta object; every family in this class
        // follows the same lookup-and-assert pattern with its own kind.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
      }

      @Override
      protected @NotNull Sequence instantiate() {
        return new Sequence(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Ordinary naming family for tables, whose elements own further families of their own.
     */
    private static final class Tables extends BaseNamingFamily<Table> {
      private final @NotNull BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected @NotNull Table instantiate() {
        return new Table(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Views use the same naming family type as tables; their columns are kept in a positioning
     * family inside View.
     */
    private static final class Views extends BaseNamingFamily<View> {
      private final @NotNull BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected @NotNull View instantiate() {
        return new View(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Routines in a naming family; each routine owns a positioning family of arguments.
     */
    private static final class Routines extends BaseNamingFamily<Routine> {
      private final @NotNull BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected @NotNull Routine instantiate() {
        return new Routine(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Identifying family, so Synonym elements keep an object id mapped in Root.
     */
    private static final class Synonyms extends BaseNamingIdentifyingFamily<Synonym> {
      private final @NotNull BasicMetaObject meta;

      private Synonyms(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SYNONYM);
        assert meta != null;
      }

      @Override
      protected @NotNull Synonym instantiate() {
        return new Synonym(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Identifying family keyed on ObjectKind.ALIAS_TYPE, although the getter and element class use
     * the DefType name.
     */
    private static final class DefTypes extends BaseNamingIdentifyingFamily<DefType> {
      private final @NotNull BasicMetaObject meta;

      private DefTypes(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ALIAS_TYPE);
        assert meta != null;
      }

      @Override
      protected @NotNull DefType instantiate() {
        return new DefType(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Dispatches each of the six child kinds to its family; kinds owned by Root or by tables, such
     * as ROLE or COLUMN, return null here.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * Compares with the raw argument, calls modifying() only when it differs, then stores through
     * StringUtil.nullize, which turns an empty string into null.
     */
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

    /**
     * Dates are compared with eq, so a new Date instance holding the same instant does not count
     * as a change.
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

    /**
     * Boolean setters compare with == and skip modifying() when the flag already has the requested
     * value.
     */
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

    /**
     * Same early-return pattern as setCurrent; both flags start false for a new schema.
     */
    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }
  }

  /**
   * Leaf element under a schema with a comment, a sequence identity and an object id registered in
   * Root's id map.
   */
  static final class Sequence extends BaseRegularNamedElement implements DerbyModSequence {
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) {
      super(parentFamily);
    }

    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Resolves to the owning Schema, the owner type the Sequences family accepts.
     */
    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Sequence>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Sequences own no child families, so every kind yields null.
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable SequenceIdentity myIdentity = null;

    @Override
    public @Nullable SequenceIdentity getIdentity() {
      return myIdentity;
    }

    /**
     * Identity values are compared with eq; null clears the identity and is kept as-is.
     */
    @Override
    public void setIdentity(@Nullable SequenceIdentity identity) {
      if (eq(myIdentity, identity)) return;
      modifying();
      myIdentity = identity;
    }

    /**
     * Long.MIN_VALUE marks a sequence with no id yet; Root skips this value when registering and
     * deregistering.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Example: a fresh sequence has id Long.MIN_VALUE; setObjectId(42) skips deregistering the
     * default and maps 42 to this sequence; a later setObjectId(7) removes key 42 and maps 7;
     * setObjectId(Long.MIN_VALUE) removes the current key and registers nothing.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Uses the Root returned by parent(Root.class), the holder of the id map shared by the whole
      // tree.
      Root database = parent(Root.class);
      // Deregistration has to use the old id, so it runs before the field is overwritten;
      // registering afterwards uses the new one.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A table element with six child families plus a comment and the system and temporary flags.
   */
  static final class Table extends BaseRegularNamedElement implements DerbyModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * All six families are created eagerly in field initializers, so their getters never return
     * null and need no lazy setup.
     */
    private final @NotNull Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final @NotNull Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private final @NotNull Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private final @NotNull ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private final @NotNull Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    private final @NotNull Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Positioning family for table columns; each TableColumn also carries its own short position
     * field.
     */
    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      private final @NotNull BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
        // Reads the COLUMN child of the table's meta object; View.Columns does the same lookup
        // under the view's meta object.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected @NotNull TableColumn instantiate() {
        return new TableColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Indices extends BaseNamingFamily<Index> {
      private final @NotNull BasicMetaObject meta;

      private Indices(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected @NotNull Index instantiate() {
        return new Index(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Keys extends BaseNamingFamily<Key> {
      private final @NotNull BasicMetaObject meta;

      private Keys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected @NotNull Key instantiate() {
        return new Key(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ForeignKeys extends BaseNamingFamily<ForeignKey> {
      private final @NotNull BasicMetaObject meta;

      private ForeignKeys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert meta != null;
      }

      @Override
      protected @NotNull ForeignKey instantiate() {
        return new ForeignKey(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Checks extends BaseNamingFamily<Check> {
      private final @NotNull BasicMetaObject meta;

      private Checks(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert meta != null;
      }

      @Override
      protected @NotNull Check instantiate() {
        return new Check(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Triggers extends BaseNamingFamily<Trigger> {
      private final @NotNull BasicMetaObject meta;

      private Triggers(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected @NotNull Trigger instantiate() {
        return new Trigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Maps the six table-level kinds to their families; any other kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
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

    /**
     * The system and temporary flags both default to false and use the same early-return pattern.
     */
    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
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
  }

  /**
   * Leaf column of a table with a position, a comment, a data type, a not-null flag, a sequence
   * identity and a default expression.
   */
  static final class TableColumn extends BaseRegularNamedElement implements DerbyModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Position is a short starting at 0 and is stored as given, without any range check.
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
     * Starts as ModelConsts.NO_DATA_TYPE instead of null, so getDataType() returns a non-null
     * value even before any type is set.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    /**
     * Uses equals on the current type, which is never null while only non-null values are passed,
     * and does not go through eq.
     */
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

    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    /**
     * Same eq-based pattern as Sequence.setIdentity; null is a valid value meaning no identity.
     */
    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    /**
     * Default expression text is nullized, so an empty string ends up stored as null.
     */
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * A view element with a positioning family of view columns, a comment, a system flag and a
   * source text length.
   */
  static final class View extends BaseRegularNamedElement implements DerbyModView {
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
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<View> getParentFamily() {
      return (BaseNamingFamily<View>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
      return getParent().getModel();
    }

    private final @NotNull Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * Positioning family of view columns; view columns have a position, type and not-null flag,
     * without the identity and default expression of table columns.
     */
    private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
      private final @NotNull BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected @NotNull ViewColumn instantiate() {
        return new ViewColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * COLUMN is the only kind a view owns; every other kind yields null.
     */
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

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    /**
     * Stores the length as an int starting at 0, with no bound check; Routine and Trigger keep
     * their own copy of the same field.
     */
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }
  }

  /**
   * Column of a view; its parent family is View.Columns, so getParent() resolves to a View rather
   * than a Table.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements DerbyModViewColumn {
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
    @SuppressWarnings("unchecked")
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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
     * Same short position handling as TableColumn.setPosition.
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
     * Data type defaults to ModelConsts.NO_DATA_TYPE and is compared with equals.
     */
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
  }

  /**
   * Leaf element under a table holding a column name list, a reverse column name set, a unique
   * flag and a comment.
   */
  static final class Index extends BaseRegularNamedElement implements DerbyModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<Index> getParentFamily() {
      return (BaseNamingFamily<Index>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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
     * Starts as the shared empty list; setColNames replaces it with an immutable copy.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Example: with current ["A"], setColNames(null) yields an empty list, not both lists are
     * empty, so modifying() runs and the field becomes empty; with current empty, an empty or null
     * argument returns early; an equal non-empty list still calls modifying() and is replaced.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // ImmutableList.copyOf detaches the stored list from the caller's list and throws
      // NullPointerException on a null element.
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    private @NotNull Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    /**
     * Same rules as setColNames but with ImmutableSet.copyOf, which drops duplicates and keeps the
     * first-seen order.
     */
    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      if (x.isEmpty() && myReverseColNames.isEmpty()) return;
      modifying();
      myReverseColNames = x;
    }

    private boolean myUnique = false;

    @Override
    public boolean isUnique() {
      return myUnique;
    }

    /**
     * Unique flag defaults to false.
     */
    @Override
    public void setUnique(boolean unique) {
      if (myUnique == unique) return;
      modifying();
      myUnique = unique;
    }
  }

  /**
   * Leaf element under a table holding a column name list, a primary flag and a comment.
   */
  static final class Key extends BaseRegularNamedElement implements DerbyModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<Key> getParentFamily() {
      return (BaseNamingFamily<Key>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Null becomes an empty list and any other list is stored as an immutable copy; only an
     * empty-to-empty call returns without modifying().
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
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

    /**
     * Primary flag defaults to false.
     */
    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }
  }

  /**
   * Leaf element under a table holding its own columns, the referenced schema, table, key and
   * column names, and the delete and update rules.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements DerbyModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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
      myColNames = x;
    }

    /**
     * The referenced schema, table and key names are three separate nullable strings, each stored
     * nullized.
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

    private @NotNull List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    /**
     * Referenced column names follow the same copy and early-return rules as setColNames.
     */
    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> x = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    /**
     * Both cascade rules start as CascadeRule.no_action and never hold null while only non-null
     * values are passed; they are compared with equals.
     */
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
  }

  /**
   * Leaf element under a table holding a column name list, a predicate and a comment.
   */
  static final class Check extends BaseRegularNamedElement implements DerbyModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<Check> getParentFamily() {
      return (BaseNamingFamily<Check>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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
      myColNames = x;
    }

    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    /**
     * The predicate string is nullized, so an empty predicate is stored as null.
     */
    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }
  }

  /**
   * A routine element under a schema owning a positioning family of arguments, plus a comment, a
   * source text length, a kind and an external name.
   */
  static final class Routine extends BaseRegularNamedElement implements DerbyModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<Routine> getParentFamily() {
      return (BaseNamingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
      return getParent().getModel();
    }

    private final @NotNull Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * Positioning family for arguments, keyed on ObjectKind.ARGUMENT in the routine's meta object.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final @NotNull BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected @NotNull Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * ARGUMENT is the only kind a routine owns; every other kind yields null.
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
     * Starts as DasRoutine.Kind.NONE and is compared with equals in the setter.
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

    private @Nullable String myExternalName = null;

    @Override
    public @Nullable String getExternalName() {
      return myExternalName;
    }

    /**
     * The external name is nullized like the other optional strings.
     */
    @Override
    public void setExternalName(@Nullable String externalName) {
      if (eq(myExternalName, externalName)) return;
      modifying();
      myExternalName = StringUtil.nullize(externalName);
    }
  }

  /**
   * Leaf argument of a routine with a position, a direction, a data type, a default expression and
   * a comment.
   */
  static final class Argument extends BaseRegularNamedElement implements DerbyModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The cast holds because Routine.Arguments takes a Routine as owner and instantiates every
     * Argument.
     */
    @Override
    public @NotNull Routine getParent() {
      return ((Routine)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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

    /**
     * Direction defaults to DasArgument.Direction.IN until set.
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

    /**
     * Same nullize handling as the default expression of table columns.
     */
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  /**
   * Leaf element under a table holding a comment, a source text length, a nullable turn and a set
   * of events.
   */
  static final class Trigger extends BaseRegularNamedElement implements DerbyModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<Trigger> getParentFamily() {
      return (BaseNamingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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

    /**
     * A null turn is allowed and is stored as-is, without replacement by a default value.
     */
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
     * Example: events {INSERT, INSERT-equivalent duplicates} collapse into an immutable set; null
     * or an empty set returns early only when the current set is empty too, otherwise the field is
     * replaced after modifying().
     */
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }
  }

  /**
   * Leaf element under a schema naming a target by schema, object kind and object name, with an
   * object id kept in Root's id map.
   */
  static final class Synonym extends BaseRegularNamedElement implements DerbyModSynonym {
    private Synonym(@NotNull BaseFamily<? extends Synonym> parentFamily) {
      super(parentFamily);
    }

    private Synonym(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingIdentifyingFamily<Synonym> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Synonym>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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

    private @Nullable String myTargetSchemaName = null;

    @Override
    public @Nullable String getTargetSchemaName() {
      return myTargetSchemaName;
    }

    /**
     * The target schema and target object name are separate nullized strings; the synonym stores
     * only names, not a reference to the target element.
     */
    @Override
    public void setTargetSchemaName(@Nullable String targetSchemaName) {
      if (eq(myTargetSchemaName, targetSchemaName)) return;
      modifying();
      myTargetSchemaName = StringUtil.nullize(targetSchemaName);
    }

    private @NotNull ObjectKind myTargetObjectKind = ObjectKind.NONE;

    @Override
    public @NotNull ObjectKind getTargetObjectKind() {
      return myTargetObjectKind;
    }

    /**
     * Target kind starts as ObjectKind.NONE and is compared with equals.
     */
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
      myTargetObjectName = StringUtil.nullize(targetObjectName);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Same id handover as Sequence.setObjectId: the old id is removed from Root before the field
     * changes and the new one is added after; Long.MIN_VALUE is never registered.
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

  /**
   * Leaf element under a schema, held in the family keyed on ObjectKind.ALIAS_TYPE, with a comment
   * and an object id kept in Root's id map.
   */
  static final class DefType extends BaseRegularNamedElement implements DerbyModDefType {
    private DefType(@NotNull BaseFamily<? extends DefType> parentFamily) {
      super(parentFamily);
    }

    private DefType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingIdentifyingFamily<DefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Moves this element from the old id to the new one in Root's map, in that order, so
     * findIdentifiedElement returns it under the new id only.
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

  /**
   * Leaf element directly under Root with only a comment besides what the base class holds.
   */
  static final class Role extends BaseRegularNamedElement implements DerbyModRole {
    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Resolves to Root because Roles is owned by Root, not by a schema.
     */
    @Override
    public @NotNull Root getParent() {
      return ((Root)getParentFamily().owner);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseNamingFamily<Role> getParentFamily() {
      return (BaseNamingFamily<Role>)super.getParentFamily();
    }

    @Override
    public @NotNull DerbyImplModel getModel() {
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

    /**
     * Empty comments are stored as null; an unchanged value returns before modifying().
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }
  }
}
