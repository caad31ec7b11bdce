/*
 * Holds an in-memory tree of database objects for one model: a root owns schema and collation
 * families, each schema owns table, view, routine and scheduled-event families, tables own column,
 * index, key, foreign key, trigger and check families, views own columns and routines own
 * arguments. Each family creates its elements through instantiate and keeps a meta object found
 * under its owner's meta object, so the family layout must match the shape of
 * MariaMetaModel.MODEL. Elements find their model by climbing getParent links to the root, which
 * holds the only reference back to MariaImplModel. Scalar setters return early on an equal value
 * and call modifying() before writing. String setters store through StringUtil.nullize, and
 * collection setters store immutable copies.
 */
package com.intellij.database.dialects.maria.model;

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

public final class MariaImplModel extends BaseModel implements MariaModModel {
  /**
   * Returns the static MariaMetaModel.MODEL, which is the same for every model instance. The
   * root's meta object comes from it, and every family below resolves its own meta object from its
   * owner's meta object, so the whole tree depends on this one meta model.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return MariaMetaModel.MODEL;
  }

  /**
   * Built in a field initializer while this model is still being constructed. That works because
   * the Root constructor only reads getMetaModel(), which returns a static value, and stores the
   * reference. No other state of the model is touched that early.
   */
  private final @NotNull Root myRoot = new Root(this);

  @Override
  public @NotNull MariaRoot getRoot() {
    return myRoot;
  }

  /**
   * Top node of the element tree. It owns the schema and collation families and the server-wide
   * defaults for engines and identifier casing. Every element's getModel call ends here by
   * returning myModel, so this field is the single link from elements back to the model object.
   */
  static final class Root extends BaseRoot implements MariaModRoot {
    /*mutable*/ MariaImplModel myModel;

    /**
     * The dbms value comes from the meta model and must reach BaseRoot through super, which runs
     * before the field initializers below. Those initializers then create the Schemas and
     * Collations families with this root already set up by its base class.
     */
    private Root(@NotNull MariaImplModel model) {
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public MariaImplModel getModel() {
      return myModel;
    }

    /**
     * Schemas and Collations pass this meta object to BasicMetaUtils.findChild, so it must declare
     * SCHEMA and COLLATION as child kinds.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return MariaMetaModel.MODEL.root;
    }

    /**
     * Field initializers run after the super constructor, so the Schemas constructor can already
     * call getMetaObject on this root.
     */
    private final @NotNull Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    private final @NotNull Collations myCollations = new Collations(this);

    @Override
    public @NotNull Collations getCollations() {
      return myCollations;
    }

    /**
     * Maps a kind to the family that holds elements of that kind directly under the root. Only
     * SCHEMA and COLLATION match here; TABLE and the other schema-level kinds give null because
     * their families live on each Schema.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.COLLATION) return myCollations;
      return null;
    }

    /**
     * Null means no default engine is recorded. The setter stores through nullize, so an empty
     * engine name reads back as null.
     */
    private @Nullable String myDefaultEngine = null;

    @Override
    public @Nullable String getDefaultEngine() {
      return myDefaultEngine;
    }

    @Override
    public void setDefaultEngine(@Nullable String defaultEngine) {
      // The early return skips modifying() when the value is unchanged. Otherwise modifying() runs
      // before the field is written, and every setter in this file keeps that order.
      if (eq(myDefaultEngine, defaultEngine)) return;
      modifying();
      // StringUtil.nullize turns an empty string into null, so an empty engine name and a missing
      // one are stored the same way.
      myDefaultEngine = StringUtil.nullize(defaultEngine);
    }

    /**
     * The temporary-table default is kept separately from myDefaultEngine and follows the same
     * null-for-absent rule.
     */
    private @Nullable String myDefaultTmpEngine = null;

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


    /**
     * Starts as the shared UNKNOWN_CASING constant, so getDefaultCasing never returns null on a
     * new root.
     */
    private @NotNull Casing myDefaultCasing = BasicNamespace.UNKNOWN_CASING;

    @Override
    public @NotNull Casing getDefaultCasing() {
      return myDefaultCasing;
    }

    @Override
    public void setDefaultCasing(@NotNull Casing defaultCasing) {
      // Casing is an object compared with equals and stored as given. Unlike the string
      // properties, no nullize step applies.
      if (myDefaultCasing.equals(defaultCasing)) return;
      modifying();
      myDefaultCasing = defaultCasing;
    }

    /**
     * Naming family for the root's schemas. instantiate builds each new Schema with this family as
     * its parent family, and Schema.getParent later reads the family's owner to get back to this
     * root.
     */
    private final static class Schemas extends BaseNamingFamily<Schema> {
      /**
       * Meta object for the SCHEMA kind, looked up once in the constructor and returned on every
       * getMetaObject call.
       */
      private final BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);
        // The lookup goes through the owner's meta object, so the child kind must be declared
        // under the root's meta. When assertions are enabled, a missing child fails on the next
        // line.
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
     * Same pattern as Schemas, for COLLATION. Collations hang off the root rather than a schema,
     * and Collation.getParent casts the owner to Root accordingly.
     */
    private final static class Collations extends BaseNamingFamily<Collation> {
      private final BasicMetaObject meta;

      private Collations(@NotNull Root owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLLATION);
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
   * One schema: it owns the table, view, routine and event families and carries comment,
   * collation, visibility, current flag and introspection timestamp.
   */
  final static class Schema extends BaseRegularNamedElement implements MariaModSchema {
    /**
     * Called by Schemas.instantiate. The family passed in is what getParentFamily returns, and its
     * owner is the Root used by getParent.
     */
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      // The cast matches how schemas are built here: the constructors are private, and the only
      // shown creator is Schemas.instantiate, which passes a BaseNamingFamily of Schema.
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public @NotNull Root getParent() {
      // A Schemas family is always constructed with a Root owner, so this cast matches how the
      // tree is built in this file.
      return ((Root)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      // Walks Schema to Root to Root.myModel on each call instead of caching the result. A
      // reassigned Root.myModel is therefore seen at once by every element.
      return getParent().getModel();
    }

    /**
     * Each schema builds its own four family instances at construction, with itself as owner.
     * These are the families the getters and familyOf return.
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
     * Only these four kinds have families under a schema. COLUMN, INDEX and the other table-level
     * kinds return null here and must be asked of a Table, while ARGUMENT is only found on a
     * Routine.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SCHEDULED_EVENT) return myEvents;
      return null;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comparison uses the argument as passed, and nullize is applied only when storing.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Stored by reference with no copy, so later changes to the passed Date object also change
     * what getIntrospectionTimestamp returns.
     */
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

    /**
     * Plain flag defaulting to false. This class keeps no link between the current flag and the
     * visible flag below.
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
     * The collation is kept as a name string, and nothing in this class resolves it to a Collation
     * element in the root's family.
     */
    private @Nullable String myCollation = null;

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

    /**
     * Holds a schema's tables. instantiate creates each Table with this family as parent, and
     * Table.getParent casts the family's owner back to Schema.
     */
    private final static class Tables extends BaseNamingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        // Resolves TABLE under the owning schema's meta object, so that meta must list TABLE as a
        // child kind.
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
     * Holds a schema's views. Views live beside tables in the schema, not inside the Tables
     * family, so familyOf(TABLE) and familyOf(VIEW) return different families.
     */
    private final static class Views extends BaseNamingFamily<View> {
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
     * Holds a schema's routines. Each Routine it creates gets its own positioning Arguments
     * family.
     */
    private final static class Routines extends BaseNamingFamily<Routine> {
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
     * Holds scheduled events, reached through familyOf(ObjectKind.SCHEDULED_EVENT).
     */
    private final static class Events extends BaseNamingFamily<Event> {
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
  }

  /**
   * One table: it owns six child families and carries comment, system flag, engine and collation.
   */
  final static class Table extends BaseRegularNamedElement implements MariaModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    /**
     * A Tables family is always built with a Schema owner, so this cast matches the tree layout.
     * getModel below goes Table to Schema to Root.
     */
    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Columns is a positioning family, unlike the other five table families, so column order is
     * carried by each TableColumn's position value.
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

    private final Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    /**
     * Exactly six kinds map to families on a table. Any other kind, including SCHEMA or VIEW,
     * returns null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      if (kind == ObjectKind.CHECK) return myChecks;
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
     * Defaults to false and is changed only through setSystem.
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
     * Null when unknown. This class does not fall back to Root.getDefaultEngine, so callers that
     * want the effective engine must consult the root themselves.
     */
    private @Nullable String myEngine = null;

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
     * The table's own collation name. It is kept apart from the schema and column collations and
     * is not checked against them.
     */
    private @Nullable String myCollation = null;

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

    /**
     * Positioning naming family for table columns. It is a separate class from View.Columns,
     * though both are named Columns, and this one creates TableColumn elements.
     */
    private final static class Columns extends BasePositioningNamingFamily<TableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
        // Looks up COLUMN under the table's meta object. View.Columns looks up the same kind under
        // the view's meta, so each owner type declares its own column meta.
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
     * Holds the table's indices. Each Index keeps its columns as a list of names, not as links to
     * TableColumn elements.
     */
    private final static class Indices extends BaseNamingFamily<Index> {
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
     * Holds the table's keys. Key.getUnderlyingIndexName may name an index in the Indices family,
     * but the two families are not linked in code.
     */
    private final static class Keys extends BaseNamingFamily<Key> {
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
     * Holds the table's foreign keys. The referenced objects are stored as names on each
     * ForeignKey.
     */
    private final static class ForeignKeys extends BaseNamingFamily<ForeignKey> {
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
     * Holds the table's triggers, so a trigger always belongs to a single table here.
     */
    private final static class Triggers extends BaseNamingFamily<Trigger> {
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
     * Holds the table's check constraints.
     */
    private final static class Checks extends BaseNamingFamily<Check> {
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
  }

  /**
   * One table column: position, comment, data type, not-null flag, default expression, sequence
   * identity, column kind, ON UPDATE text and collation.
   */
  final static class TableColumn extends BaseRegularNamedElement implements MariaModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      // The cast relies on Columns extending BasePositioningNamingFamily, which is the family that
      // creates TableColumn in this file.
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Columns are leaves: familyOf returns null for every kind.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * A short holds positions from -32768 to 32767. This setter checks neither the range nor
     * uniqueness among sibling columns.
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
     * Starts at the NO_DATA_TYPE constant so getDataType never returns null before introspection
     * sets a real type.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Compared with equals on the current value, which is never null, and then stored without
      // copying.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    /**
     * Defaults to false, meaning nullable, until setNotNull(true) is called.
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

    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // Stored through nullize, so an empty default expression reads back as null rather than an
      // empty string.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    /**
     * Nullable and stored as given, with no nullize-style normalisation since it is not a string.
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
     * Null until set. MysqlColumnKind values come from the shared properties package rather than a
     * Maria-specific type.
     */
    private @Nullable MysqlColumnKind myColumnKind = null;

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
     * Text of the column's ON UPDATE clause, kept as a string. This is not ForeignKey's
     * CascadeRule onUpdate, which has the same name but a different type.
     */
    private @Nullable String myOnUpdate = null;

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

    /**
     * Column-level collation name, nullized like the schema and table ones.
     */
    private @Nullable String myCollation = null;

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
   * One index on a table: comment, ordered column names, a separate set of column names, a unique
   * flag and a type string.
   */
  final static class Index extends BaseRegularNamedElement implements MariaModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Index> getParentFamily() {
      return (BaseNamingFamily<Index>)super.getParentFamily();
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Indices have no child families, so every kind gives null.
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

    /**
     * Starts as the shared empty list. The setter replaces the field and never mutates the list,
     * so a list returned earlier stays valid after a later set.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Null becomes an empty list, and anything else is copied into an ImmutableList, which
      // rejects null elements. Example: with no stored columns, passing null or [] returns without
      // modifying(). Passing ["a","b"] always calls modifying() and stores a copy, even if
      // ["a","b"] is already stored, since only the both-empty case is skipped.
      List<String> x = colNames != null ? (List<String>)ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * Kept separately from myColNames, and the code does not check that its names also appear
     * there.
     */
    private @NotNull Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // Works like setColNames: null becomes an empty set, a non-empty set is copied into an
      // ImmutableSet that keeps the argument's iteration order, and only the both-empty case skips
      // modifying().
      Set<String> x = reverseColNames != null ? (Set<String>)ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      if (x.isEmpty() && myReverseColNames.isEmpty()) return;
      modifying();
      myReverseColNames = x;
    }

    /**
     * Defaults to false. Setting it does not create or change any element in the table's Keys
     * family.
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
     * Free-form index type string, nullized and not validated here.
     */
    private @Nullable String myType = null;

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
   * One key on a table: comment, column names, deferral flags, an underlying index name and a
   * primary flag.
   */
  final static class Key extends BaseRegularNamedElement implements MariaModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Key> getParentFamily() {
      return (BaseNamingFamily<Key>)super.getParentFamily();
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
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
      // Same rule as the other list setters: null becomes empty, a non-empty argument is copied
      // and always marks the model modified.
      List<String> x = colNames != null ? (List<String>)ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    /**
     * Both deferral flags default to false and are set independently. Nothing here ties
     * initiallyDeferred to deferrable.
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
     * An index name kept as a string. It is not looked up in the parent table's Indices family
     * when set or read.
     */
    private @Nullable String myUnderlyingIndexName = null;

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
     * The primary flag belongs to this key alone, and this class does not compare it with the
     * other keys of the same table.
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
   * One foreign key on a table: local column names, deferral flags, the referenced schema, table,
   * key and columns, and update and delete rules.
   */
  final static class ForeignKey extends BaseRegularNamedElement implements MariaModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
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
      // Null becomes empty, and a non-empty list is copied into an ImmutableList, so later changes
      // to the caller's list do not reach this key.
      List<String> x = colNames != null ? (List<String>)ImmutableList.copyOf(colNames) : Collections.emptyList();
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

    /**
     * The referenced schema, table and key are held only as names, so nothing in this class
     * connects them to elements elsewhere in the tree.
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

    /**
     * Kept independently of myColNames. Neither setter compares the lengths of the two lists.
     */
    private @NotNull List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      // Same copy rule as setColNames: null becomes empty, and only an empty-to-empty call skips
      // modifying().
      List<String> x = refColNames != null ? (List<String>)ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (x.isEmpty() && myRefColNames.isEmpty()) return;
      modifying();
      myRefColNames = x;
    }

    /**
     * Both rules start at CascadeRule.no_action rather than null, so getOnUpdate and getOnDelete
     * always return a value.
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

  }

  /**
   * One trigger on a table: comment, source text length, definer, timing turn, the set of events,
   * and the names of triggers it precedes or follows.
   */
  final static class Trigger extends BaseRegularNamedElement implements MariaModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Trigger> getParentFamily() {
      return (BaseNamingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Triggers are leaves, so no kind maps to a family.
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

    /**
     * Length of the source text, 0 until set. The text itself is not stored in this class.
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

    private @Nullable String myDefiner = null;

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
     * Null until set. Unlike the event set, it has no empty default value.
     */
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

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // Null becomes an empty set, and a non-empty set is copied into an ImmutableSet. As with the
      // list setters, a non-empty argument always calls modifying(), even if it equals the stored
      // set.
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }

    /**
     * The precedes and follows orderings are stored as trigger names only, and this class does not
     * check them against the table's Triggers family.
     */
    private @Nullable String myPrecedesTriggerName = null;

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

    private @Nullable String myFollowsTriggerName = null;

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
   * One view in a schema: a positioning column family plus comment, system flag, source text
   * length and definer.
   */
  final static class View extends BaseRegularNamedElement implements MariaModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<View> getParentFamily() {
      return (BaseNamingFamily<View>)super.getParentFamily();
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * The only child family of a view. It uses View.Columns, so its elements are ViewColumn, not
     * TableColumn.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * Only COLUMN is answered. INDEX, KEY and the other table kinds return null because views have
     * no such families.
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

    /**
     * Length only, 0 by default, like the trigger, routine and event counterparts.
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

    private @Nullable String myDefiner = null;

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
     * Separate from Table.Columns although it has the same simple name. It is private to View and
     * creates ViewColumn elements owned by this view.
     */
    private final static class Columns extends BasePositioningNamingFamily<ViewColumn> {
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
   * One view column. It carries a subset of TableColumn's properties: position, comment, data
   * type, not-null and default expression, with no identity, kind, ON UPDATE or collation.
   */
  final static class ViewColumn extends BaseRegularNamedElement implements MariaModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
    }

    @Override
    public @NotNull View getParent() {
      // The owner of View.Columns is always a View, so getModel goes ViewColumn to View to Schema
      // to Root.
      return ((View)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Short position, same range and same lack of checks as TableColumn.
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
     * Starts at NO_DATA_TYPE so the getter never returns null.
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
   * One routine in a schema: an Arguments family plus comment, source text length, definer and
   * routine kind.
   */
  final static class Routine extends BaseRegularNamedElement implements MariaModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Routine> getParentFamily() {
      return (BaseNamingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Arguments is a positioning family, so argument order is carried by each Argument's position.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * ARGUMENT is the only kind with a family here. All other kinds return null.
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

    private @Nullable String myDefiner = null;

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
     * Starts at DasRoutine.Kind.NONE rather than null, and the setter compares with equals before
     * storing.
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
     * Holds a routine's arguments. instantiate creates each Argument with this family as parent,
     * and Argument.getParent casts the owner back to Routine.
     */
    private final static class Arguments extends BasePositioningNamingFamily<Argument> {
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
  }

  /**
   * One routine argument: position, comment, direction, data type and default expression.
   */
  final static class Argument extends BaseRegularNamedElement implements MariaModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public @NotNull Routine getParent() {
      // The owner of an Arguments family is always a Routine, so this cast matches the tree
      // layout.
      return ((Routine)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Short position in the argument list. Nothing here checks it against sibling positions.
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
     * Defaults to DasArgument.Direction.IN, so an argument whose direction is never set reads as
     * an input argument.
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
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

  }

  /**
   * One scheduled event in a schema: comment, source text length, definer, schedule text, preserve
   * flag, status and last execution time.
   */
  final static class Event extends BaseRegularNamedElement implements MariaModEvent {
    private Event(@NotNull BaseFamily<? extends Event> parentFamily) {
      super(parentFamily);
    }

    private Event(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Event> getParentFamily() {
      return (BaseNamingFamily<Event>)super.getParentFamily();
    }

    @Override
    public @NotNull Schema getParent() {
      return ((Schema)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Events are leaves and return null for every kind.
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

    private @Nullable String myDefiner = null;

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
     * Interval, start and end are kept as raw text strings. They are not parsed into times, so no
     * ordering between start and end is checked.
     */
    private @Nullable String myInterval = null;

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

    private @Nullable String myStarts = null;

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

    private @Nullable String myEnds = null;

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
     * Defaults to false and is stored as a plain flag.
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
     * Null until set, and stored as given with no normalisation.
     */
    private @Nullable MysqlEventStatus myStatus = null;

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
     * Stored by reference, like the schema's introspection timestamp, so later changes to the
     * passed Date object are seen here too.
     */
    private @Nullable Date myLastExecuted = null;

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
   * One collation under the root: comment, charset name and a nullable default-for-charset flag.
   */
  final static class Collation extends BaseRegularNamedElement implements MariaModCollation {
    private Collation(@NotNull BaseFamily<? extends Collation> parentFamily) {
      super(parentFamily);
    }

    private Collation(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Collation> getParentFamily() {
      return (BaseNamingFamily<Collation>)super.getParentFamily();
    }

    @Override
    public @NotNull Root getParent() {
      // Collations are owned by the root's Collations family, so the owner is cast to Root and
      // getModel takes a single step up.
      return ((Root)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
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
     * Charset is kept as a name string, and nothing here groups collations by it.
     */
    private @Nullable String myCharset = null;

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
     * A Boolean object with three states: null means unknown, while true and false are explicit.
     * eq is used, so null compared with null skips modifying().
     */
    private @Nullable Boolean myDefaultForCharset = null;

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

  /**
   * One check constraint on a table: comment, column names, deferral flags and predicate text.
   */
  final static class Check extends BaseRegularNamedElement implements MariaModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingFamily<Check> getParentFamily() {
      return (BaseNamingFamily<Check>)super.getParentFamily();
    }

    @Override
    public @NotNull Table getParent() {
      return ((Table)getParentFamily().owner);
    }

    @Override
    public MariaImplModel getModel() {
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
      // Same copy rule as the other list setters: null becomes an empty ImmutableList-free
      // default, and any non-empty list is copied and marks the model modified.
      List<String> x = colNames != null ? (List<String>)ImmutableList.copyOf(colNames) : Collections.emptyList();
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

    /**
     * The predicate is kept as text, nullized, and not parsed or checked against the column names.
     */
    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }

  }

}
