package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The clickhouse model: one nested class per kind of element and per family of children, generated from CHouseMetaModel.
 */
public final class CHouseImplModel extends BaseModel implements CHouseModModel {
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return CHouseMetaModel.MODEL;
  }

  /**
   * Created during field initialization, before the model's constructor body runs. Root's
   * constructor calls getMetaModel(), which works this early because it returns a static constant.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull CHouseRoot getRoot() {
    return myRoot;
  }

  /**
   * A column of a plain table. It lives in its table's Columns family, which keeps columns
   * positioned, and it owns no child families.
   */
  static final class TableColumn extends BaseRegularNamedElement implements CHouseModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      // Walks up through the owners of the parent families to Root, which holds the model. For
      // example: column, then table, then schema, then root.
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Table getParent() {
      // The cast holds because only Table's Columns family instantiates TableColumn.
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      // The family is always the Columns family that created this element, and that family is
      // positioning.
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Columns have no children, so every kind maps to null.
      return null;
    }

    private @Nullable MysqlColumnKind myColumnKind = null;

    @Override
    public @Nullable MysqlColumnKind getColumnKind() {
      return myColumnKind;
    }

    @Override
    public void setColumnKind(@Nullable MysqlColumnKind columnKind) {
      // Equal values return before modifying(), so modifying() runs only when the value actually
      // changes.
      if (eq(myColumnKind, columnKind)) return;
      modifying();
      myColumnKind = columnKind;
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
      // An empty string is stored as null, so getComment never returns an empty string.
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Starts as the NO_DATA_TYPE sentinel rather than null. CHouseArgument.exportProperties skips
     * the same sentinel.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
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

    private short myPosition = (short)0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      // Primitive comparison; 0 is the initial, unset position.
      if (myPosition == position) return;
      modifying();
      myPosition = position;
    }
  }

  /**
   * A table of a schema, holding its columns. The engine and its parameters are kept as strings,
   * with empty ones stored as null.
   */
  static final class Table extends BaseRegularNamedElement implements CHouseModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      // Tables are created only by a schema's Tables family, so the owner is a Schema.
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    /**
     * Field initializers run after super(...), so this element is already linked to its family
     * when Columns looks up its meta object.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // COLUMN is the only child kind of a table. Any other kind gets null.
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    /**
     * A positioning family, so a column's place in the table is kept alongside its name.
     */
    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
      // The assert only takes effect with -ea. The meta model must declare a COLUMN child under
      // tables.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        // Binds the new column to this family. That binding is what makes the casts in TableColumn
        // hold.
        return new TableColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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

    private @Nullable String myEngineParams = null;

    @Override
    public @Nullable String getEngineParams() {
      return myEngineParams;
    }

    @Override
    public void setEngineParams(@Nullable String engineParams) {
      if (eq(myEngineParams, engineParams)) return;
      modifying();
      myEngineParams = StringUtil.nullize(engineParams);
    }

    /**
     * A nullable Boolean, so null is a third state separate from false, and eq keeps it apart from
     * both values.
     */
    private @Nullable Boolean myTemporary = null;

    @Override
    public @Nullable Boolean getTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(@Nullable Boolean temporary) {
      if (eq(myTemporary, temporary)) return;
      modifying();
      myTemporary = temporary;
    }
  }

  /**
   * A column of a view. It has the same properties as a table column, except for the column kind.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements CHouseModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull View getParent() {
      // Only a View's Columns family instantiates ViewColumn, so the owner is a View.
      return (View)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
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

    private short myPosition = (short)0;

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
  }

  /**
   * A view of a schema. Unlike Table, it has a source text length and no engine properties.
   */
  static final class View extends BaseRegularNamedElement implements CHouseModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<View> getParentFamily() {
      return (BaseNamingFamily<View>)super.getParentFamily();
    }

    /**
     * Built during field initialization, as in Table, after the element is linked to its family.
     */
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
      public @NotNull BasicMetaObject getMetaObject() {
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
     * Plain int starting at 0. The setter compares by value, so setting 0 on a new view changes
     * nothing.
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

    private @Nullable Boolean myTemporary = null;

    @Override
    public @Nullable Boolean getTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(@Nullable Boolean temporary) {
      if (eq(myTemporary, temporary)) return;
      modifying();
      myTemporary = temporary;
    }
  }

  /**
   * A column of a materialized view, with the same properties as a view column.
   */
  static final class MatViewColumn extends BaseRegularNamedElement implements CHouseModMatViewColumn {
    private MatViewColumn(@NotNull BaseFamily<? extends MatViewColumn> parentFamily) {
      super(parentFamily);
    }

    private MatViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull MatView getParent() {
      // Only a MatView's Columns family instantiates MatViewColumn, so the owner is a MatView.
      return (MatView)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<MatViewColumn>)super.getParentFamily();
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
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

    private short myPosition = (short)0;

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
  }

  /**
   * A materialized view. It combines Table's engine properties with View's source text length.
   */
  static final class MatView extends BaseRegularNamedElement implements CHouseModMatView {
    private MatView(@NotNull BaseFamily<? extends MatView> parentFamily) {
      super(parentFamily);
    }

    private MatView(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<MatView> getParentFamily() {
      return (BaseNamingFamily<MatView>)super.getParentFamily();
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

    private static final class Columns extends BasePositioningNamingFamily<MatViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull MatView owner) {
        super(owner);
      // Looks up the COLUMN child of the materialized view's own meta object, not the one under
      // tables or views.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected MatViewColumn instantiate() {
        return new MatViewColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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

    private @Nullable String myEngine = null;

    @Override
    public @Nullable String getEngine() {
      return myEngine;
    }

    @Override
    public void setEngine(@Nullable String engine) {
      if (eq(myEngine, engine)) return;
      modifying();
      // Empty strings become null, as with Table's engine.
      myEngine = StringUtil.nullize(engine);
    }

    private @Nullable String myEngineParams = null;

    @Override
    public @Nullable String getEngineParams() {
      return myEngineParams;
    }

    @Override
    public void setEngineParams(@Nullable String engineParams) {
      if (eq(myEngineParams, engineParams)) return;
      modifying();
      myEngineParams = StringUtil.nullize(engineParams);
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

    private @Nullable Boolean myTemporary = null;

    @Override
    public @Nullable Boolean getTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(@Nullable Boolean temporary) {
      if (eq(myTemporary, temporary)) return;
      modifying();
      myTemporary = temporary;
    }
  }

  /**
   * A schema, the parent of tables, views and materialized views. Routines are not kept here; they
   * hang off Root.
   */
  static final class Schema extends BaseRegularNamedElement implements CHouseModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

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

    /**
     * Maps each of the three child kinds to its own family. Columns and arguments are not
     * reachable from a schema.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      return null;
    }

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
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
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
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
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
      public @NotNull BasicMetaObject getMetaObject() {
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
     * Primitive boolean starting at false, so it has no unknown state, unlike the Boolean flags
     * elsewhere.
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
     * The Date is stored as passed, not copied. Changing that Date object later changes this field
     * without calling modifying().
     */
    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      // Date equality compares the instant, so an equal but distinct Date counts as no change.
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    /**
     * Starts as false, so a new schema is not visible until something sets it.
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
  }

  /**
   * An argument of a routine, positioned within the routine's Arguments family.
   */
  static final class Argument extends BaseRegularNamedElement implements CHouseModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Routine getParent() {
      // Arguments are created only by a Routine's Arguments family, so the owner is a Routine.
      return (Routine)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Starts as IN, matching CHouseArgument's default, so a new argument exports no direction.
     */
    private @NotNull Direction myArgumentDirection = Direction.IN;

    @Override
    public @NotNull Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull Direction argumentDirection) {
      if (eq(myArgumentDirection, argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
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
      if (eq(myDataType, dataType)) return;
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

    private short myPosition = (short)0;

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
  }

  /**
   * A routine. Its parent is Root, not a schema, so routines belong to the whole model rather than
   * to one schema.
   */
  static final class Routine extends BaseRegularNamedElement implements CHouseModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return (CHouseImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Routine> getParentFamily() {
      return (BaseNamingFamily<Routine>)super.getParentFamily();
    }

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // ARGUMENT is the only child kind of a routine.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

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
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Nullable, so an unset aggregate flag stays null instead of reading as false.
     */
    private @Nullable Boolean myAggregate = null;

    @Override
    public @Nullable Boolean getAggregate() {
      return myAggregate;
    }

    @Override
    public void setAggregate(@Nullable Boolean aggregate) {
      if (eq(myAggregate, aggregate)) return;
      modifying();
      myAggregate = aggregate;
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
  }

  /**
   * The top of the tree and the end of every getModel() chain. It is the only element that holds
   * the model directly.
   */
  static final class Root extends BaseRoot implements CHouseModRoot {
    private final CHouseImplModel myModel;

    private Root(@NotNull CHouseImplModel model) {
      // Runs while the model is still initializing its fields. This works only because
      // getMetaModel() returns a static constant and reads no model state.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public @NotNull CHouseImplModel getModel() {
      return myModel;
    }

    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      // Taken from the static meta model, not from a parent family, because the root has no
      // family.
      return CHouseMetaModel.MODEL.root;
    }

    /**
     * Field initializers run before the constructor body assigns myModel, so Schemas and Routines
     * must not call getModel() while being built. They use only getMetaObject(), which is static.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // SCHEMA and ROUTINE are the only kinds directly under the root.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      return null;
    }

    private static final class Schemas extends BaseNamingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);
      // The meta model must declare a SCHEMA child under the root. The assert checks this only
      // with -ea.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        return new Schema(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Routines extends BaseNamingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Root owner) {
        super(owner);
      // Routines are looked up under the root's meta object, matching their place beside schemas
      // rather than inside them.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected Routine instantiate() {
        return new Routine(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }
}
