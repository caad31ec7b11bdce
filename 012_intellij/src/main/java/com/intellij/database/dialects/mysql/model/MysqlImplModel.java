/*
 * Builds an editable in-memory model of a MySQL catalog as a tree of nested element classes. A
 * Root holds families of Schema and Collation elements. Each Schema holds Table, View, Routine and
 * Event families, and these hold columns, indices, keys, foreign keys, triggers and arguments.
 * Each family finds its child meta object under its owner's meta object and creates children
 * through instantiate, so a child can cast its family's owner back to its typed parent; getModel
 * climbs these links to Root, which holds the model. Every setter skips unchanged values, calls
 * the inherited modifying hook, then stores the value, turning empty strings into null and copying
 * collections into immutable Guava containers.
 */
package com.intellij.database.dialects.mysql.model;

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
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.database.model.properties.MysqlEventStatus;
import com.intellij.database.util.Casing;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top of the tree: the model owns exactly one Root, built while the model itself is being
 * constructed, and every element reaches this instance by walking parent links up to that Root.
 */
public final class MysqlImplModel extends BaseModel implements MysqlModModel
{

  /**
   * Returns the shared static meta model rather than per-instance state, which matters because
   * Root's constructor calls this during the model's own field initialization, before the model
   * constructor body has run.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return MysqlMetaModel.MODEL;
  }

  /**
   * Created in a field initializer with this passed in, so Root receives a model whose
   * construction has not finished; Root only reads the static meta model from it during
   * construction.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull MysqlRoot getRoot() {
    return myRoot;
  }

  /**
   * Holds the top-level Schema and Collation families plus server-wide defaults, and stores the
   * back-reference that every element's getModel chain ends at.
   */
  final static class Root extends BaseRoot implements MysqlModRoot
  {

    /**
     * Back-reference to the owning model. Java runs Root's field initializers, which build
     * mySchemas and myCollations, after super(...) but before the constructor body, so this field
     * is still null while those families are being created.
     */
    MysqlImplModel myModel;

    private Root(@NotNull MysqlImplModel model) {
      // Passes the dbms value of the shared meta model to the base root; this works during model
      // construction because getMetaModel returns a static constant.
      super(model.getMetaModel().dbms);

      // Until this assignment getModel() returns null, so nothing built from Root's field
      // initializers may call getModel() during construction.
      myModel = model;
    }

    @Override
    public MysqlImplModel getModel() {
      return myModel;
    }

    /**
     * Static root meta object; the Schemas and Collations constructors call this to find their
     * child meta entries, so it must not depend on myModel, which is still unset at that point.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return MysqlMetaModel.MODEL.root;
    }

    /**
     * Built in a field initializer after the base constructor has finished, with this Root as
     * owner, so each Schema created by the family can cast the family owner back to Root.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    /**
     * Collations hang directly off Root, beside schemas, so Collation.getParent returns Root
     * rather than a Schema.
     */
    private final Collations myCollations = new Collations(this);

    @Override
    public @NotNull Collations getCollations() {
      return myCollations;
    }

    /**
     * Maps a kind to the child family Root holds directly. Example: ObjectKind.SCHEMA returns
     * mySchemas, while ObjectKind.TABLE returns null because tables live one level down, in each
     * Schema's own family.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.COLLATION) return myCollations;
      return null;
    }

    /**
     * Naming family for schemas: it finds the SCHEMA meta object under Root's meta object once, at
     * construction, and builds new Schema elements bound to itself.
     */
    private static final class Schemas extends BaseNamingFamily<Schema>
    {

      private final BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);

        // Looked up once per family instance and cached, so getMetaObject never repeats the
        // search.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        // This check runs only when assertions are enabled; without them a missing SCHEMA entry
        // leaves meta null and getMetaObject returns null.
        assert meta != null;
      }

      /**
       * Factory hook for the base family. Passing this makes the new Schema's parent family this
       * instance, which is what lets Schema.getParent cast the family owner to Root.
       */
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
     * Server-wide default engine name, kept at Root level; null means unknown or unset, and the
     * setter never stores an empty string.
     */
    @Nullable
    private String myDefaultEngine = null;

    @Override
    public @Nullable String getDefaultEngine() {
      return myDefaultEngine;
    }

    @Override
    public void setDefaultEngine(@Nullable String defaultEngine) {
      // Returns before modifying() when the inherited eq check finds the value unchanged, so
      // setting the same value twice runs the modification hook at most once.
      if (eq(myDefaultEngine, defaultEngine)) return;

      // Called while the old value is still in the field, before the assignment below; every
      // setter in this file uses this order.
      modifying();
      // StringUtil.nullize turns an empty string into null, so this field holds either null or a
      // non-empty name.
      myDefaultEngine = StringUtil.nullize(defaultEngine);
    }

    /**
     * Separate default engine name, held and normalized exactly like myDefaultEngine.
     */
    @Nullable
    private String myDefaultTmpEngine = null;

    @Override
    public @Nullable String getDefaultTmpEngine() {
      return myDefaultTmpEngine;
    }

    @Override
    public void setDefaultTmpEngine(@Nullable String defaultTmpEngine) {
      if (eq(myDefaultTmpEngine, defaultTmpEngine)) return;

      modifying();
      myDefaultTmpEngine = StringUtil.nullize(defaultTmpEngine);
    }

    @NotNull
    private Casing myDefaultCasing = BasicNamespace.UNKNOWN_CASING;

    @Override
    public @NotNull Casing getDefaultCasing() {
      return myDefaultCasing;
    }

    @Override
    public void setDefaultCasing(@NotNull Casing defaultCasing) {
      // Uses equals on the field rather than eq because the field is never null; a null argument
      // breaks the @NotNull contract, and whether equals returns false or fails for it depends on
      // the Casing type.
      if (myDefaultCasing.equals(defaultCasing)) return;

      modifying();
      myDefaultCasing = defaultCasing;
    }

    /**
     * Naming family for collations at Root level; it follows the same meta lookup and instantiate
     * pattern as Schemas, using ObjectKind.COLLATION.
     */
    private static final class Collations extends BaseNamingFamily<Collation>
    {

      private final BasicMetaObject meta;

      private Collations(@NotNull Root owner) {
        super(owner);

        // Finds the COLLATION meta entry under Root's static meta object; it runs during Root's
        // field initialization, before myModel is assigned.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLLATION);
        // Takes effect only when assertions are enabled.
        assert meta != null;
      }

      @Override
      protected Collation instantiate() {
        return new Collation(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }

    }

  }


  /**
   * A schema element: it owns Table, View, Routine and Event families and keeps its own comment,
   * timestamp, flags and collation.
   */
  final static class Schema extends BaseRegularNamedElement implements MysqlModSchema
  {

    /**
     * Normal constructor; the family passed in becomes the parent family that getParent and
     * getModel rely on.
     */
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    /**
     * Alternative constructor that takes a meta object instead of a parent family.
     */
    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the owner of the parent family to Root; this holds because only Root's Schemas family
     * instantiates Schema with a family whose owner is a Root.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    /**
     * Narrows the base parent family to the naming family type; the unchecked cast matches how
     * Schemas.instantiate builds the element.
     */
    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    /**
     * Delegates upward: Schema asks Root, which returns its stored model, so the model reference
     * is held in one place only.
     */
    @Override
    public MysqlImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Field initializers run after super(parentFamily) returns, so Tables calls getMetaObject on a
     * Schema whose base part is already constructed.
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

    private final Events myEvents = new Events(this);

    @Override
    public @NotNull Events getEvents() {
      return myEvents;
    }

    /**
     * Maps each of the four child kinds to its family; any other kind, such as COLUMN, returns
     * null because columns belong to tables and views, not to the schema.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SCHEDULED_EVENT) return myEvents;
      return null;
    }

    /**
     * Naming family for tables in this schema; it caches the TABLE meta entry found under the
     * schema's meta object and builds Table elements bound to itself.
     */
    private static final class Tables extends BaseNamingFamily<Table>
    {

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
     * Naming family for views, built the same way as Tables but with the VIEW meta entry, so
     * View.getParent resolves to this Schema.
     */
    private static final class Views extends BaseNamingFamily<View>
    {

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
     * Naming family for routines under the ROUTINE meta entry; each Routine then owns its own
     * positioned Arguments family.
     */
    private static final class Routines extends BaseNamingFamily<Routine>
    {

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
     * Naming family for scheduled events; the meta lookup uses ObjectKind.SCHEDULED_EVENT, which
     * is also the kind familyOf maps to myEvents.
     */
    private static final class Events extends BaseNamingFamily<Event>
    {

      private final BasicMetaObject meta;

      private Events(@NotNull Schema owner) {
        super(owner);

        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEDULED_EVENT);
        assert meta != null;
      }

      @Override
      protected Event instantiate() {
        return new Event(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }

    }

    /**
     * Free-text comment; null when absent, never an empty string, because the setter nullizes its
     * input.
     */
    @Nullable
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
     * Stored as given, with no copy or normalization, so a caller that later mutates the passed
     * Date also changes what this getter returns.
     */
    @Nullable
    private Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    /**
     * Compares with the inherited eq, so passing an equal but distinct Date instance returns early
     * and keeps the old instance.
     */
    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;

      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    /**
     * Plain boolean flag, false by default; the setter compares with == and only calls modifying()
     * on an actual flip.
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

    /**
     * Boolean flag, false by default, with the same no-op-on-equal rule as myCurrent.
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
     * Schema-level collation name; Table and TableColumn keep their own separate collation fields,
     * and none of them reads another.
     */
    @Nullable
    private String myCollation = null;

    @Override
    public @Nullable String getCollation() {
      return myCollation;
    }

    @Override
    public void setCollation(@Nullable String collation) {
      if (eq(myCollation, collation)) return;

      modifying();
      myCollation = StringUtil.nullize(collation);
    }

  }


  /**
   * A table element owning five child families: positioned columns, indices, keys, foreign keys
   * and triggers.
   */
  final static class Table extends BaseRegularNamedElement implements MysqlModTable
  {

    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the family owner to Schema; valid because only a Schema's Tables family instantiates
     * Table.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Columns uses a positioning naming family, unlike the other four children, matching the
     * position field each TableColumn carries.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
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

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Dispatches five kinds to their families; any other kind, including VIEW or ARGUMENT, returns
     * null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    /**
     * Positioning naming family for table columns; it finds the COLUMN meta entry under the
     * table's meta object and builds TableColumn elements bound to itself.
     */
    private static final class Columns extends BasePositioningNamingFamily<TableColumn>
    {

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
     * Naming family for indices, using the INDEX meta entry; Index elements created here report
     * this Table as their parent.
     */
    private static final class Indices extends BaseNamingFamily<Index>
    {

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
     * Naming family for keys under the KEY meta entry.
     */
    private static final class Keys extends BaseNamingFamily<Key>
    {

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
     * Naming family for foreign keys under the FOREIGN_KEY meta entry.
     */
    private static final class ForeignKeys extends BaseNamingFamily<ForeignKey>
    {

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
     * Naming family for triggers under the TRIGGER meta entry; each Trigger's getParent returns
     * this Table.
     */
    private static final class Triggers extends BaseNamingFamily<Trigger>
    {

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

    @Nullable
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
     * Boolean flag, false by default, changed only through the usual compare, modifying(), assign
     * sequence.
     */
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
     * Per-table engine name, independent of Root's default engine fields; the setter normalizes an
     * empty string to null.
     */
    @Nullable
    private String myEngine = null;

    @Override
    public @Nullable String getEngine() {
      return myEngine;
    }

    @Override
    public void setEngine(@Nullable String engine) {
      if (eq(myEngine, engine)) return;

      modifying();
      myEngine = StringUtil.nullize(engine);
    }

    /**
     * Table-level collation name, normalized to null when empty.
     */
    @Nullable
    private String myCollation = null;

    @Override
    public @Nullable String getCollation() {
      return myCollation;
    }

    @Override
    public void setCollation(@Nullable String collation) {
      if (eq(myCollation, collation)) return;

      modifying();
      myCollation = StringUtil.nullize(collation);
    }

  }


  /**
   * A table column: a leaf element with a position, data type, nullability, default, identity,
   * kind, on-update text and collation.
   */
  final static class TableColumn extends BaseRegularNamedElement implements MysqlModTableColumn
  {

    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the family owner to Table; a column created by a View's family is a ViewColumn, not
     * this class.
     */
    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    /**
     * The parent family is the positioning variant, so the cast targets
     * BasePositioningNamingFamily rather than BaseNamingFamily.
     */
    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Columns have no child families, so every kind returns null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Stored as a short, so callers narrowing from int must stay within -32768..32767; for example
     * (short) 40000 wraps to -25536 before it reaches this setter.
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
     * Starts as the shared NO_DATA_TYPE constant so the field and getter are never null and the
     * setter can call equals on it.
     */
    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Value comparison with equals; an equal but distinct DataType instance returns early and
      // the old instance is kept.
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

    /**
     * Default expression held as text; an empty string is stored as null.
     */
    @Nullable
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
     * Stored as given, without normalization, and compared with the inherited eq.
     */
    @Nullable
    private SequenceIdentity mySequenceIdentity = null;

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
     * Nullable enum-typed kind; unlike the string fields there is no nullize step, since only a
     * string can be empty.
     */
    @Nullable
    private MysqlColumnKind myColumnKind = null;

    @Override
    public @Nullable MysqlColumnKind getColumnKind() {
      return myColumnKind;
    }

    @Override
    public void setColumnKind(@Nullable MysqlColumnKind columnKind) {
      if (eq(myColumnKind, columnKind)) return;

      modifying();
      myColumnKind = columnKind;
    }

    /**
     * Text, nullized like the other string properties; ForeignKey's field of the same name is a
     * CascadeRule instead.
     */
    @Nullable
    private String myOnUpdate = null;

    @Override
    public @Nullable String getOnUpdate() {
      return myOnUpdate;
    }

    @Override
    public void setOnUpdate(@Nullable String onUpdate) {
      if (eq(myOnUpdate, onUpdate)) return;

      modifying();
      myOnUpdate = StringUtil.nullize(onUpdate);
    }

    @Nullable
    private String myCollation = null;

    @Override
    public @Nullable String getCollation() {
      return myCollation;
    }

    @Override
    public void setCollation(@Nullable String collation) {
      if (eq(myCollation, collation)) return;

      modifying();
      myCollation = StringUtil.nullize(collation);
    }

  }


  /**
   * An index element: a comment, an ordered list of column names, a set of reverse column names, a
   * uniqueness flag and a type string.
   */
  final static class Index extends BaseRegularNamedElement implements MysqlModIndex
  {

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
    public MysqlImplModel getModel() {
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
      if (eq(myComment, comment)) return;

      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as the shared empty list; after any real set it holds a Guava ImmutableList, so
     * callers of the getter cannot modify it.
     */
    @NotNull
    private List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Copies first so later changes to the caller's list don't leak in. ImmutableList.copyOf
      // keeps order and duplicates, so ["a","b","a"] stays three entries, and it throws
      // NullPointerException on a null element; a null list becomes the empty list.
      final List<String> names = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      // The early return covers only the empty-to-empty case, including null to empty; every other
      // call runs modifying() and replaces the list, whatever the old contents were.
      if (names.isEmpty() && myColNames.isEmpty()) return;

      modifying();
      myColNames = names;
    }

    /**
     * A set rather than a list; after a real set it is a Guava ImmutableSet, which iterates in
     * first-insertion order.
     */
    @NotNull
    private Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // ImmutableSet.copyOf drops duplicates and keeps first-occurrence order, so ["b","a","b"]
      // becomes [b, a]; null elements throw NullPointerException and a null set becomes empty.
      final Set<String> names = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      // Skips only when both old and new sets are empty, as in setColNames.
      if (names.isEmpty() && myReverseColNames.isEmpty()) return;

      modifying();
      myReverseColNames = names;
    }

    /**
     * Boolean flag, false by default.
     */
    private boolean myUnique = false;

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

    /**
     * Free-form type text, stored as null when empty.
     */
    @Nullable
    private String myType = null;

    @Override
    public @Nullable String getType() {
      return myType;
    }

    @Override
    public void setType(@Nullable String type) {
      if (eq(myType, type)) return;

      modifying();
      myType = StringUtil.nullize(type);
    }

  }


  /**
   * A key element with column names, two deferral flags, an underlying index name and a primary
   * flag; it stores the name as text and holds no reference to an Index element.
   */
  final static class Key extends BaseRegularNamedElement implements MysqlModKey
  {

    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Key> getParentFamily() {
      return (BaseNamingFamily<Key>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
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
      if (eq(myComment, comment)) return;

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
      // Same copy and empty-to-empty rule as Index.setColNames: order and duplicates are kept,
      // null becomes an empty list, and null elements throw.
      final List<String> names = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (names.isEmpty() && myColNames.isEmpty()) return;

      modifying();
      myColNames = names;
    }

    /**
     * The two deferral flags are set independently; no code here ties myInitiallyDeferred to
     * myDeferrable.
     */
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
     * Name of an index held as text, nullized when empty; nothing here checks that such an index
     * exists in the table's Indices family.
     */
    @Nullable
    private String myUnderlyingIndexName = null;

    @Override
    public @Nullable String getUnderlyingIndexName() {
      return myUnderlyingIndexName;
    }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(myUnderlyingIndexName, underlyingIndexName)) return;

      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }

    /**
     * Boolean flag, false by default, set independently of the other key flags.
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
   * A foreign key element: local column names, referenced schema, table, key and column names,
   * deferral flags and update and delete rules.
   */
  final static class ForeignKey extends BaseRegularNamedElement implements MysqlModForeignKey
  {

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
    public MysqlImplModel getModel() {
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
      if (eq(myComment, comment)) return;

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
      // Copies the local column list with the same null handling and empty-to-empty rule as the
      // other list setters.
      final List<String> names = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (names.isEmpty() && myColNames.isEmpty()) return;

      modifying();
      myColNames = names;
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
     * The referenced schema, table and key are held as plain name strings, each nullized when
     * empty, rather than as links to model elements.
     */
    @Nullable
    private String myRefSchemaName = null;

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

    @Nullable
    private String myRefTableName = null;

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

    @Nullable
    private String myRefKeyName = null;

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
     * Referenced column names, kept separately from myColNames; no code here checks that the two
     * lists have the same length.
     */
    @NotNull
    private List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      // Same ImmutableList copy and empty-to-empty early return as setColNames.
      final List<String> names = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (names.isEmpty() && myRefColNames.isEmpty()) return;

      modifying();
      myRefColNames = names;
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

    /**
     * Independent of myOnUpdate, with the same no_action default.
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

  }


  /**
   * A trigger element: comment, source text length, definer, turn, event set and the names of
   * neighbouring triggers.
   */
  final static class Trigger extends BaseRegularNamedElement implements MysqlModTrigger
  {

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
    public MysqlImplModel getModel() {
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
      if (eq(myComment, comment)) return;

      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * A plain int, 0 by default, compared with == in the setter.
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
     * Definer held as text, nullized when empty.
     */
    @Nullable
    private String myDefiner = null;

    @Override
    public @Nullable String getDefiner() {
      return myDefiner;
    }

    @Override
    public void setDefiner(@Nullable String definer) {
      if (eq(myDefiner, definer)) return;

      modifying();
      myDefiner = StringUtil.nullize(definer);
    }

    /**
     * Nullable turn value, stored as given with no normalization.
     */
    @Nullable
    private TrigTurn myTurn = null;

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

    /**
     * Starts as the shared empty set; after a real set it is an immutable Guava set of TrigEvent
     * values.
     */
    @NotNull
    private Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // Copies into an ImmutableSet, so duplicates collapse and a null element throws; a null set
      // becomes empty, and only an empty-to-empty call skips modifying().
      final Set<TrigEvent> names = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (names.isEmpty() && myEvents.isEmpty()) return;

      modifying();
      myEvents = names;
    }

    /**
     * Names of other triggers held as text; neither this field nor myFollowsTriggerName is
     * resolved against the table's Triggers family.
     */
    @Nullable
    private String myPrecedesTriggerName = null;

    @Override
    public @Nullable String getPrecedesTriggerName() {
      return myPrecedesTriggerName;
    }

    @Override
    public void setPrecedesTriggerName(@Nullable String precedesTriggerName) {
      if (eq(myPrecedesTriggerName, precedesTriggerName)) return;

      modifying();
      myPrecedesTriggerName = StringUtil.nullize(precedesTriggerName);
    }

    @Nullable
    private String myFollowsTriggerName = null;

    @Override
    public @Nullable String getFollowsTriggerName() {
      return myFollowsTriggerName;
    }

    @Override
    public void setFollowsTriggerName(@Nullable String followsTriggerName) {
      if (eq(myFollowsTriggerName, followsTriggerName)) return;

      modifying();
      myFollowsTriggerName = StringUtil.nullize(followsTriggerName);
    }

  }


  /**
   * A view element that owns one positioned column family, plus comment, system flag, source text
   * length and definer.
   */
  final static class View extends BaseRegularNamedElement implements MysqlModView
  {

    private View(@NotNull BaseFamily<? extends View> parentFamily) {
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
    public @NotNull BaseNamingFamily<View> getParentFamily() {
      return (BaseNamingFamily<View>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Built after super(parentFamily), with this View as owner, so ViewColumn.getParent can cast
     * the family owner back to View.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * COLUMN is the only kind with a family here; every other kind returns null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    /**
     * Positioning naming family of ViewColumn elements; it finds the COLUMN meta entry under the
     * view's meta object, separately from Table's Columns class of the same simple name.
     */
    private static final class Columns extends BasePositioningNamingFamily<ViewColumn>
    {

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

    @Nullable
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
     * Boolean flag, false by default.
     */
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
     * Int length, 0 by default.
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

    @Nullable
    private String myDefiner = null;

    @Override
    public @Nullable String getDefiner() {
      return myDefiner;
    }

    @Override
    public void setDefiner(@Nullable String definer) {
      if (eq(myDefiner, definer)) return;

      modifying();
      myDefiner = StringUtil.nullize(definer);
    }

  }


  /**
   * A view column: a leaf with position, comment, data type, nullability and default expression,
   * but none of TableColumn's identity, kind, on-update or collation fields.
   */
  final static class ViewColumn extends BaseRegularNamedElement implements MysqlModViewColumn
  {

    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull View getParent() {
      // Casts to View because only View.Columns instantiates ViewColumn.
      return (View)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Short position with the same -32768..32767 range as TableColumn's.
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
     * Defaults to NO_DATA_TYPE so it is never null and the setter can use equals.
     */
    @NotNull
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

    @Nullable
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

  }


  /**
   * A routine element that owns a positioned Arguments family and keeps comment, source text
   * length, definer and routine kind.
   */
  final static class Routine extends BaseRegularNamedElement implements MysqlModRoutine
  {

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
    public @NotNull BaseNamingFamily<Routine> getParentFamily() {
      return (BaseNamingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Built after super(parentFamily) returns, with this Routine as owner, so Argument.getParent
     * can cast the family owner to Routine.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * ARGUMENT is the only kind this routine maps to a family.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    /**
     * Positioning naming family of arguments, using the ARGUMENT meta entry under the routine's
     * meta object.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument>
    {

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

    @Nullable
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

    @Nullable
    private String myDefiner = null;

    @Override
    public @Nullable String getDefiner() {
      return myDefiner;
    }

    @Override
    public void setDefiner(@Nullable String definer) {
      if (eq(myDefiner, definer)) return;

      modifying();
      myDefiner = StringUtil.nullize(definer);
    }

    /**
     * Starts at DasRoutine.Kind.NONE rather than null; the setter compares with equals.
     */
    @NotNull
    private DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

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

  }


  /**
   * An argument element: position, comment, direction, data type and default expression.
   */
  final static class Argument extends BaseRegularNamedElement implements MysqlModArgument
  {

    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts the family owner to Routine; getModel then climbs Argument to Routine to Schema to
     * Root to the model, four steps in all.
     */
    @Override
    public @NotNull Routine getParent() {
      return (Routine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Short position, 0 by default.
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
     * Starts at DasArgument.Direction.IN, so an argument whose direction is never set reports IN,
     * not null.
     */
    @NotNull
    private DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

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
     * Defaults to the shared NO_DATA_TYPE constant.
     */
    @NotNull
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

    /**
     * Default expression text, nullized when empty.
     */
    @Nullable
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

  }


  /**
   * A scheduled event element under a Schema, holding schedule text fields, a preserve flag, a
   * status and the time it last executed.
   */
  final static class Event extends BaseRegularNamedElement implements MysqlModEvent
  {

    private Event(@NotNull BaseFamily<? extends Event> parentFamily) {
      super(parentFamily);
    }

    private Event(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Event> getParentFamily() {
      return (BaseNamingFamily<Event>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Events have no child families.
     */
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

    @Nullable
    private String myDefiner = null;

    @Override
    public @Nullable String getDefiner() {
      return myDefiner;
    }

    @Override
    public void setDefiner(@Nullable String definer) {
      if (eq(myDefiner, definer)) return;

      modifying();
      myDefiner = StringUtil.nullize(definer);
    }

    /**
     * Interval held as text, not parsed; an empty string is stored as null.
     */
    @Nullable
    private String myInterval = null;

    @Override
    public @Nullable String getInterval() {
      return myInterval;
    }

    @Override
    public void setInterval(@Nullable String interval) {
      if (eq(myInterval, interval)) return;

      modifying();
      myInterval = StringUtil.nullize(interval);
    }

    /**
     * Start value held as text, not parsed into a date; nullized when empty.
     */
    @Nullable
    private String myStarts = null;

    @Override
    public @Nullable String getStarts() {
      return myStarts;
    }

    @Override
    public void setStarts(@Nullable String starts) {
      if (eq(myStarts, starts)) return;

      modifying();
      myStarts = StringUtil.nullize(starts);
    }

    /**
     * End value held as text; it is not checked against myStarts.
     */
    @Nullable
    private String myEnds = null;

    @Override
    public @Nullable String getEnds() {
      return myEnds;
    }

    @Override
    public void setEnds(@Nullable String ends) {
      if (eq(myEnds, ends)) return;

      modifying();
      myEnds = StringUtil.nullize(ends);
    }

    /**
     * Boolean flag, false by default.
     */
    private boolean myPreserve = false;

    @Override
    public boolean isPreserve() {
      return myPreserve;
    }

    @Override
    public void setPreserve(boolean preserve) {
      if (myPreserve == preserve) return;

      modifying();
      myPreserve = preserve;
    }

    /**
     * Nullable status; null means it was never set.
     */
    @Nullable
    private MysqlEventStatus myStatus = null;

    @Override
    public @Nullable MysqlEventStatus getStatus() {
      return myStatus;
    }

    @Override
    public void setStatus(@Nullable MysqlEventStatus status) {
      if (eq(myStatus, status)) return;

      modifying();
      myStatus = status;
    }

    /**
     * Stored as the caller's Date instance without a copy, and compared with the inherited eq.
     */
    @Nullable
    private Date myLastExecuted = null;

    @Override
    public @Nullable Date getLastExecuted() {
      return myLastExecuted;
    }

    @Override
    public void setLastExecuted(@Nullable Date lastExecuted) {
      if (eq(myLastExecuted, lastExecuted)) return;

      modifying();
      myLastExecuted = lastExecuted;
    }

  }


  /**
   * A collation element owned directly by Root, with a comment, a charset name and a nullable
   * default-for-charset flag.
   */
  final static class Collation extends BaseRegularNamedElement implements MysqlModCollation
  {

    private Collation(@NotNull BaseFamily<? extends Collation> parentFamily) {
      super(parentFamily);
    }

    private Collation(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Casts to Root because collations are created by Root's Collations family, not by any Schema.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Collation> getParentFamily() {
      return (BaseNamingFamily<Collation>)super.getParentFamily();
    }

    @Override
    public MysqlImplModel getModel() {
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
      if (eq(myComment, comment)) return;

      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Charset name held as text and nullized when empty; it is not checked against any other
     * collation.
     */
    @Nullable
    private String myCharset = null;

    @Override
    public @Nullable String getCharset() {
      return myCharset;
    }

    @Override
    public void setCharset(@Nullable String charset) {
      if (eq(myCharset, charset)) return;

      modifying();
      myCharset = StringUtil.nullize(charset);
    }

    /**
     * A boxed Boolean, so it has three states: null for unknown, plus true and false; the setter
     * stores it as given.
     */
    @Nullable
    private Boolean myDefaultForCharset = null;

    @Override
    public @Nullable Boolean getDefaultForCharset() {
      return myDefaultForCharset;
    }

    @Override
    public void setDefaultForCharset(@Nullable Boolean defaultForCharset) {
      if (eq(myDefaultForCharset, defaultForCharset)) return;

      modifying();
      myDefaultForCharset = defaultForCharset;
    }

  }

}
