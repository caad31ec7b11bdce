package com.intellij.database.dialects.spark.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.HiveTableColumnSortingOrder;
import com.intellij.database.model.properties.HiveTableColumnType;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The spark model: one nested class per kind of element and per family of children, generated from SparkMetaModel.
 */
public final class SparkImplModel extends BaseModel implements SparkModModel {
  /**
   * Always the shared static meta model. The Root constructor relies on this while the model is
   * still being built.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return SparkMetaModel.MODEL;
  }

  /**
   * Created during field initialization, before this model's constructor has finished. This works
   * only because Root reads nothing from the model except getMetaModel(), which returns a static
   * constant.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull SparkRoot getRoot() {
    return myRoot;
  }

  /**
   * Both Table and View create Key instances through their own Keys families. For that reason
   * getParent casts to SparkModLikeTable rather than to Table.
   */
  static final class Key extends BaseRegularNamedElement implements SparkModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      // An element keeps no model reference of its own. It reaches the model through the owner of
      // its parent family, so this needs a parent family.
      return (SparkImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull SparkModLikeTable getParent() {
      return (SparkModLikeTable)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Key> getParentFamily() {
      // The cast holds because only Keys families instantiate Key.
      return (BaseNamingFamily<Key>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // A key has no child families, so every kind gives null.
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // A null list is stored as an empty one. Any other list is copied into an immutable list, so
      // later edits by the caller do not reach the model. Guava's copyOf throws on a null element.
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      // An equal value returns before modifying(), so rewriting the same list does not count as a
      // change.
      if (value.equals(myColNames)) return;
      // modifying() runs before the assignment, so if it throws, the field keeps its old value.
      modifying();
      myColNames = value;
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
      // nullize stores an empty string as null, so getComment never returns an empty string.
      myComment = StringUtil.nullize(comment);
    }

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
   * Columns of a table live in a positioning family, so their order is kept apart from their
   * names.
   */
  static final class TableColumn extends BaseRegularNamedElement implements SparkModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return (SparkImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Table getParent() {
      // Only the Columns family of Table instantiates TableColumn, so the owner is always a Table.
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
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
     * Starts at the NO_DATA_TYPE constant rather than null, matching the NotNull getter.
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

    /**
     * A new column starts unsorted and of the regular type until the setters below change it.
     */
    private @NotNull HiveTableColumnSortingOrder mySorting = HiveTableColumnSortingOrder.NONE;

    @Override
    public @NotNull HiveTableColumnSortingOrder getSorting() {
      return mySorting;
    }

    @Override
    public void setSorting(@NotNull HiveTableColumnSortingOrder sorting) {
      if (eq(mySorting, sorting)) return;
      modifying();
      mySorting = sorting;
    }

    private @NotNull HiveTableColumnType myType = HiveTableColumnType.REGULAR;

    @Override
    public @NotNull HiveTableColumnType getType() {
      return myType;
    }

    @Override
    public void setType(@NotNull HiveTableColumnType type) {
      if (eq(myType, type)) return;
      modifying();
      myType = type;
    }
  }

  static final class ForeignKey extends BaseRegularNamedElement implements SparkModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return (SparkImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Table getParent() {
      // Only Table declares a ForeignKeys family, so a foreign key's owner is always a Table.
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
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

    private @Nullable String myRefKeyName = null;

    @Override
    public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      // The referenced key, schema and table names are stored by name only, with empty strings
      // stored as null.
      myRefKeyName = StringUtil.nullize(refKeyName);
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
  }

  static final class Table extends BaseRegularNamedElement implements SparkModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return (SparkImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    /**
     * Families are built in field initializers, after the super constructor, so getMetaObject() is
     * already usable when each family looks up its meta child.
     */
    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    /**
     * Every child family must be listed here as well as in its field, or a lookup by kind returns
     * null for it.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      return null;
    }

    private static final class Keys extends BaseNamingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull Table owner) {
        super(owner);
      // The table meta object must declare a KEY child. The assert reports a missing one only when
      // assertions are enabled; otherwise a null meta is kept and later returned from a NotNull
      // getter.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * A positioning family, unlike the keys and foreign keys families, so column order is part of
     * the table.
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
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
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
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Zero is the default bucket count. Like every setter here, an unchanged value returns without
     * calling modifying().
     */
    private int myBucketsNum = 0;

    @Override
    public int getBucketsNum() {
      return myBucketsNum;
    }

    @Override
    public void setBucketsNum(int bucketsNum) {
      if (myBucketsNum == bucketsNum) return;
      modifying();
      myBucketsNum = bucketsNum;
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

    private @Nullable String myInputDriver = null;

    @Override
    public @Nullable String getInputDriver() {
      return myInputDriver;
    }

    @Override
    public void setInputDriver(@Nullable String inputDriver) {
      if (eq(myInputDriver, inputDriver)) return;
      modifying();
      myInputDriver = StringUtil.nullize(inputDriver);
    }

    private @Nullable String myInputFormat = null;

    @Override
    public @Nullable String getInputFormat() {
      return myInputFormat;
    }

    @Override
    public void setInputFormat(@Nullable String inputFormat) {
      if (eq(myInputFormat, inputFormat)) return;
      modifying();
      myInputFormat = StringUtil.nullize(inputFormat);
    }

    private @Nullable String myLocation = null;

    @Override
    public @Nullable String getLocation() {
      return myLocation;
    }

    @Override
    public void setLocation(@Nullable String location) {
      if (eq(myLocation, location)) return;
      modifying();
      myLocation = StringUtil.nullize(location);
    }

    private @Nullable String myOutputDriver = null;

    @Override
    public @Nullable String getOutputDriver() {
      return myOutputDriver;
    }

    @Override
    public void setOutputDriver(@Nullable String outputDriver) {
      if (eq(myOutputDriver, outputDriver)) return;
      modifying();
      myOutputDriver = StringUtil.nullize(outputDriver);
    }

    private @Nullable String myOutputFormat = null;

    @Override
    public @Nullable String getOutputFormat() {
      return myOutputFormat;
    }

    @Override
    public void setOutputFormat(@Nullable String outputFormat) {
      if (eq(myOutputFormat, outputFormat)) return;
      modifying();
      myOutputFormat = StringUtil.nullize(outputFormat);
    }

    private @NotNull List<NameValue> myProperties = Collections.emptyList();

    @Override
    public @NotNull List<NameValue> getProperties() {
      return myProperties;
    }

    @Override
    public void setProperties(@Nullable List<NameValue> properties) {
      // Same rule as the other list setters: null becomes an empty list, and anything else is
      // copied into an immutable list before comparing.
      List<NameValue> value = properties != null ? ImmutableList.copyOf(properties) : Collections.emptyList();
      if (value.equals(myProperties)) return;
      modifying();
      myProperties = value;
    }

    private @Nullable String myRowFormatSerde = null;

    @Override
    public @Nullable String getRowFormatSerde() {
      return myRowFormatSerde;
    }

    @Override
    public void setRowFormatSerde(@Nullable String rowFormatSerde) {
      if (eq(myRowFormatSerde, rowFormatSerde)) return;
      modifying();
      myRowFormatSerde = StringUtil.nullize(rowFormatSerde);
    }

    private @NotNull List<NameValue> mySerdeProperties = Collections.emptyList();

    @Override
    public @NotNull List<NameValue> getSerdeProperties() {
      return mySerdeProperties;
    }

    @Override
    public void setSerdeProperties(@Nullable List<NameValue> serdeProperties) {
      List<NameValue> value = serdeProperties != null ? ImmutableList.copyOf(serdeProperties) : Collections.emptyList();
      if (value.equals(mySerdeProperties)) return;
      modifying();
      mySerdeProperties = value;
    }
  }

  static final class ViewColumn extends BaseRegularNamedElement implements SparkModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return (SparkImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull View getParent() {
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

  static final class View extends BaseRegularNamedElement implements SparkModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return (SparkImplModel)getParentFamily().owner.getModel();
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

    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    /**
     * A view has keys and columns but no foreign keys, so FOREIGN_KEY gives null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    /**
     * A view has its own Keys class because the constructor takes a View owner. It still creates
     * the shared Key type.
     */
    private static final class Keys extends BaseNamingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull View owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Creates ViewColumn, not TableColumn, so view columns carry no sorting or column type.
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

    private @NotNull List<NameValue> myProperties = Collections.emptyList();

    @Override
    public @NotNull List<NameValue> getProperties() {
      return myProperties;
    }

    @Override
    public void setProperties(@Nullable List<NameValue> properties) {
      List<NameValue> value = properties != null ? ImmutableList.copyOf(properties) : Collections.emptyList();
      if (value.equals(myProperties)) return;
      modifying();
      myProperties = value;
    }

    /**
     * Only the length of the source text is kept, with zero as its default.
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
  }

  static final class Argument extends BaseRegularNamedElement implements SparkModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return (SparkImplModel)getParentFamily().owner.getModel();
    }

    /**
     * Only the Arguments family of Function instantiates Argument, so the owner is always a
     * Function.
     */
    @Override
    public @NotNull Function getParent() {
      return (Function)getParentFamily().owner;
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
     * An argument is IN until its direction is set.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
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

  static final class Function extends BaseRegularNamedElement implements SparkModFunction {
    private Function(@NotNull BaseFamily<? extends Function> parentFamily) {
      super(parentFamily);
    }

    private Function(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return (SparkImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Function> getParentFamily() {
      return (BaseNamingFamily<Function>)super.getParentFamily();
    }

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // ARGUMENT is the only child kind of a function.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    /**
     * A positioning family, so argument order is kept and a function's signature depends on it.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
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
  }

  static final class Schema extends BaseRegularNamedElement implements SparkModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return (SparkImplModel)getParentFamily().owner.getModel();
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

    private final Functions myFunctions = new Functions(this);

    @Override
    public @NotNull Functions getFunctions() {
      return myFunctions;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      // Functions are registered under the ROUTINE kind, so lookups must use ROUTINE and never a
      // function-specific kind.
      if (kind == ObjectKind.ROUTINE) return myFunctions;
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

    private static final class Functions extends BaseNamingFamily<Function> {
      private final BasicMetaObject meta;

      private Functions(@NotNull Schema owner) {
        super(owner);
      // Must match the kind used in familyOf above, or the meta child is not found.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected Function instantiate() {
        return new Function(this);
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
     * Both flags start as false for a newly created schema.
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
     * The Date is stored without a copy and compared with equals. Changing it after the call
     * alters the model without calling modifying().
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

    private @Nullable String myLocation = null;

    @Override
    public @Nullable String getLocation() {
      return myLocation;
    }

    @Override
    public void setLocation(@Nullable String location) {
      if (eq(myLocation, location)) return;
      modifying();
      myLocation = StringUtil.nullize(location);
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

    private @NotNull List<NameValue> myProperties = Collections.emptyList();

    @Override
    public @NotNull List<NameValue> getProperties() {
      return myProperties;
    }

    @Override
    public void setProperties(@Nullable List<NameValue> properties) {
      List<NameValue> value = properties != null ? ImmutableList.copyOf(properties) : Collections.emptyList();
      if (value.equals(myProperties)) return;
      modifying();
      myProperties = value;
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

  /**
   * The root has no parent family, so it holds the model directly instead of reaching it through
   * an owner.
   */
  static final class Root extends BaseRoot implements SparkModRoot {
    private final SparkImplModel myModel;

    private Root(@NotNull SparkImplModel model) {
      // The root takes its dbms from the meta model. The model passed in may still be under
      // construction, so only getMetaModel() is used here.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    @Override
    public @NotNull SparkImplModel getModel() {
      return myModel;
    }

    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      // Reads the static meta model directly, the same object that getMetaModel() returns. It must
      // not depend on myModel.
      return SparkMetaModel.MODEL.root;
    }

    /**
     * This initializer runs before myModel is assigned in the constructor body. Schemas works only
     * because it uses getMetaObject(), which needs no model.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // SCHEMA is the only child kind of the root. Any other kind gives null.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      return null;
    }

    private static final class Schemas extends BaseNamingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Root owner) {
        super(owner);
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
  }
}
