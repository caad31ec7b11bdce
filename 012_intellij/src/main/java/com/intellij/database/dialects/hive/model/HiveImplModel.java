package com.intellij.database.dialects.hive.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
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
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hive model: one nested class per kind of element and per family of children, generated from HiveMetaModel.
 */
public final class HiveImplModel extends BaseModel implements HiveModModel {
  /**
   * Every hive model returns the same static meta model. Root relies on this being available
   * before any instance field is set.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return HiveMetaModel.MODEL;
  }

  /**
   * Built during field initialization, before any constructor body runs. Root's constructor may
   * therefore use only the static meta model, not other state of this model.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull HiveRoot getRoot() {
    return myRoot;
  }

  /**
   * A key can belong to a table, a view or a materialized view. Each of those owns its own Keys
   * family, and all of them instantiate this class.
   */
  static final class Key extends BaseRegularNamedElement implements HiveModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast is to HiveModLikeTable rather than Table because Keys families exist under Table,
     * View and MatView.
     */
    @Override
    public @NotNull HiveModLikeTable getParent() {
      return (HiveModLikeTable)getParentFamily().owner;
    }

    /**
     * The unchecked cast holds because the family constructor is private and is reached only
     * through a family's instantiate(), which passes that same family.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Key> getParentFamily() {
      return (BaseNamingFamily<Key>)super.getParentFamily();
    }

    /**
     * A key has no child families, so every kind yields null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Never null: it starts empty, and setColNames stores an empty list when given null.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * The list is copied into an immutable list before the comparison, so later changes to the
     * caller's list do not reach the model. A null element makes ImmutableList.copyOf throw. Order
     * counts, so [a, b] and [b, a] are a change. Equal contents return before modifying() is
     * called.
     */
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

    /**
     * An empty string is stored as null, so getComment() returns either null or a non-empty
     * string. modifying() is called before the field changes, and only when eq reports a
     * difference.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    /**
     * A boolean field changes only on a real flip. Setting the same value returns before
     * modifying() is called.
     */
    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }
  }

  /**
   * Table columns live in a positioning family, so their order is kept. Keys, indices and foreign
   * keys use a plain naming family.
   */
  static final class TableColumn extends BaseRegularNamedElement implements HiveModTableColumn {
    private TableColumn(@NotNull BaseFamily<? extends TableColumn> parentFamily) {
      super(parentFamily);
    }

    private TableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The parent is always a Table, since only Table's Columns family instantiates this class.
     * Views and materialized views have their own column classes.
     */
    @Override
    public @NotNull Table getParent() {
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
     * NO_DATA_TYPE marks an unset type, so the field and the getter are never null. The setter
     * takes only a non-null type.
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

    /**
     * The position is held as a short, so the values run from -32768 to 32767, and it starts at 0.
     */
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
     * NONE and REGULAR are the defaults that keep these enum fields non-null. Their setters take
     * only non-null values.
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

  /**
   * An index belongs only to a table. Its column names are an ordered list, while the reverse
   * column names are a set where order does not count.
   */
  static final class Index extends BaseRegularNamedElement implements HiveModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Table getParent() {
      return (Table)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Index> getParentFamily() {
      return (BaseNamingFamily<Index>)super.getParentFamily();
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

    private @Nullable String myIndexTableName = null;

    @Override
    public @Nullable String getIndexTableName() {
      return myIndexTableName;
    }

    @Override
    public void setIndexTableName(@Nullable String indexTableName) {
      if (eq(myIndexTableName, indexTableName)) return;
      modifying();
      myIndexTableName = StringUtil.nullize(indexTableName);
    }

    private @NotNull Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    /**
     * ImmutableSet.copyOf drops duplicates and keeps first-seen order. Set equality ignores order,
     * so reordering the same names alone returns before modifying() is called.
     */
    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      Set<String> value = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      if (value.equals(myReverseColNames)) return;
      modifying();
      myReverseColNames = value;
    }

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
  }

  /**
   * The referenced key is held as three name strings (schema, table and key), not as an element
   * reference. Each of them is null when unset or given an empty string.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements HiveModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Table getParent() {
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

  /**
   * A table owns four child families. familyOf maps KEY, COLUMN, INDEX and FOREIGN_KEY to them and
   * any other kind to null.
   */
  static final class Table extends BaseRegularNamedElement implements HiveModTable {
    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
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
     * These field initializers run after the superclass constructor. Each family constructor reads
     * getMetaObject() from this table, so that must already answer by then.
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

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      return null;
    }

    /**
     * The meta model must declare a KEY child under the table's meta object. The assert checks
     * this only when assertions are enabled.
     */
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
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * This is a positioning family, unlike the other three, so the column order in the table is
     * kept.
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
     * The bucket count starts at 0, and the setter accepts any int without a range check.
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

    /**
     * The property order is kept and takes part in equality, so the same pairs in a new order
     * count as a change.
     */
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

    /**
     * The serde properties follow the same copy, empty-on-null and compare rules as the table
     * properties.
     */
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

    /**
     * The skewed columns are an ordered list, while the skewed values are held as one string that
     * is null when empty.
     */
    private @NotNull List<String> mySkewedByColumns = Collections.emptyList();

    @Override
    public @NotNull List<String> getSkewedByColumns() {
      return mySkewedByColumns;
    }

    @Override
    public void setSkewedByColumns(@Nullable List<String> skewedByColumns) {
      List<String> value = skewedByColumns != null ? ImmutableList.copyOf(skewedByColumns) : Collections.emptyList();
      if (value.equals(mySkewedByColumns)) return;
      modifying();
      mySkewedByColumns = value;
    }

    private @Nullable String mySkewedByValues = null;

    @Override
    public @Nullable String getSkewedByValues() {
      return mySkewedByValues;
    }

    @Override
    public void setSkewedByValues(@Nullable String skewedByValues) {
      if (eq(mySkewedByValues, skewedByValues)) return;
      modifying();
      mySkewedByValues = StringUtil.nullize(skewedByValues);
    }

    /**
     * The flag starts false and changes only on a real flip.
     */
    private boolean myStoredAsDirictories = false;

    @Override
    public boolean isStoredAsDirictories() {
      return myStoredAsDirictories;
    }

    @Override
    public void setStoredAsDirictories(boolean storedAsDirictories) {
      if (myStoredAsDirictories == storedAsDirictories) return;
      modifying();
      myStoredAsDirictories = storedAsDirictories;
    }
  }

  /**
   * A view column has a comment, data type and position but no sorting or type fields, unlike a
   * table column.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements HiveModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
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

  /**
   * A view owns its own Keys and Columns classes, bound to a View owner. It has no indices or
   * foreign keys, so familyOf answers only KEY and COLUMN.
   */
  static final class View extends BaseRegularNamedElement implements HiveModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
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
     * Built after the superclass constructor, like the table's families. Each reads this view's
     * meta object on construction.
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

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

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
     * Only the length of the source text is stored here, starting at 0.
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

  /**
   * The parent is always a MatView, since only MatView's Columns family instantiates this class.
   */
  static final class MatViewColumn extends BaseRegularNamedElement implements HiveModMatViewColumn {
    private MatViewColumn(@NotNull BaseFamily<? extends MatViewColumn> parentFamily) {
      super(parentFamily);
    }

    private MatViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull MatView getParent() {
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
   * A materialized view mirrors View: it has keys, positioned columns, a comment, properties and a
   * source text length.
   */
  static final class MatView extends BaseRegularNamedElement implements HiveModMatView {
    private MatView(@NotNull BaseFamily<? extends MatView> parentFamily) {
      super(parentFamily);
    }

    private MatView(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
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

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    private static final class Keys extends BaseNamingFamily<Key> {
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
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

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
   * An argument is shared by PersistentFunction and Function, whose Arguments families both
   * instantiate it. For that reason getParent casts to HiveModFunctionBase.
   */
  static final class Argument extends BaseRegularNamedElement implements HiveModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The owner is either a PersistentFunction or a Function, so only their common type is
     * returned.
     */
    @Override
    public @NotNull HiveModFunctionBase getParent() {
      return (HiveModFunctionBase)getParentFamily().owner;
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

  /**
   * A function kept in a schema, with a class name and a comment but no temporary flag, unlike the
   * root-level Function.
   */
  static final class PersistentFunction extends BaseRegularNamedElement implements HiveModPersistentFunction {
    private PersistentFunction(@NotNull BaseFamily<? extends PersistentFunction> parentFamily) {
      super(parentFamily);
    }

    private PersistentFunction(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<PersistentFunction> getParentFamily() {
      return (BaseNamingFamily<PersistentFunction>)super.getParentFamily();
    }

    /**
     * Positioned arguments keep the declared argument order.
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

    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull PersistentFunction owner) {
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

  /**
   * A schema holds tables, views, materialized views and PersistentFunction objects. Its ROUTINE
   * family holds PersistentFunction, while Root's ROUTINE family holds Function.
   */
  static final class Schema extends BaseRegularNamedElement implements HiveModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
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

    /**
     * All four families are built after the superclass constructor and read this schema's meta
     * object on construction.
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

    private final Functions myFunctions = new Functions(this);

    @Override
    public @NotNull Functions getFunctions() {
      return myFunctions;
    }

    /**
     * ROUTINE maps to the PersistentFunction family here. The same kind at the root maps to
     * Function.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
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

    private static final class Functions extends BaseNamingFamily<PersistentFunction> {
      private final BasicMetaObject meta;

      private Functions(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected PersistentFunction instantiate() {
        return new PersistentFunction(this);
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
     * The Date is kept as the reference passed in, and equality is checked with eq before it is
     * replaced.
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

    /**
     * The visible and current flags both start false and change only on a real flip.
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
   * A role sits directly under the root and has no child families.
   */
  static final class Role extends BaseRegularNamedElement implements HiveModRole {
    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Role> getParentFamily() {
      return (BaseNamingFamily<Role>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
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

    private boolean mySuperRole = false;

    @Override
    public boolean isSuperRole() {
      return mySuperRole;
    }

    @Override
    public void setSuperRole(boolean superRole) {
      if (mySuperRole == superRole) return;
      modifying();
      mySuperRole = superRole;
    }
  }

  /**
   * Macro arguments are a separate class from Argument, with a direction that defaults to IN.
   */
  static final class MacroArgument extends BaseRegularNamedElement implements HiveModMacroArgument {
    private MacroArgument(@NotNull BaseFamily<? extends MacroArgument> parentFamily) {
      super(parentFamily);
    }

    private MacroArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Macro getParent() {
      return (Macro)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<MacroArgument> getParentFamily() {
      return (BasePositioningNamingFamily<MacroArgument>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * The direction is never null; the setter takes only a non-null value.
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

  /**
   * A macro sits directly under the root. Its arguments are MacroArgument objects in a positioning
   * family, so their order is kept.
   */
  static final class Macro extends BaseRegularNamedElement implements HiveModMacro {
    private Macro(@NotNull BaseFamily<? extends Macro> parentFamily) {
      super(parentFamily);
    }

    private Macro(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingFamily<Macro> getParentFamily() {
      return (BaseNamingFamily<Macro>)super.getParentFamily();
    }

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

    private static final class Arguments extends BasePositioningNamingFamily<MacroArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Macro owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected MacroArgument instantiate() {
        return new MacroArgument(this);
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

  /**
   * A root-level function. It carries the temporary flag read when the drop statement is built.
   */
  static final class Function extends BaseRegularNamedElement implements HiveModFunction {
    private Function(@NotNull BaseFamily<? extends Function> parentFamily) {
      super(parentFamily);
    }

    private Function(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return (HiveImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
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
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    /**
     * This class is distinct from PersistentFunction.Arguments but instantiates the same Argument
     * class.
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
     * The flag starts false, so a function is written as non-temporary unless this is set.
     */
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
   * The top of the element tree, owning schemas, roles, macros and root-level functions.
   */
  static final class Root extends BaseRoot implements HiveModRoot {
    private final HiveImplModel myModel;

    /**
     * Reached from HiveImplModel's field initializer, so only model.getMetaModel() is used here,
     * and that returns the static meta model.
     */
    private Root(@NotNull HiveImplModel model) {
      super(model.getMetaModel().dbms);
      // The family field initializers run before this assignment, so getModel() returns null while
      // they are built. Family constructors must not call it.
      myModel = model;
    }

    @Override
    public @NotNull HiveImplModel getModel() {
      return myModel;
    }

    /**
     * This returns the static root, so families can find their meta children even before myModel
     * is set.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return HiveMetaModel.MODEL.root;
    }

    /**
     * Built before myModel is assigned. Each family constructor uses only getMetaObject() on this
     * root.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    private final Roles myRoles = new Roles(this);

    @Override
    public @NotNull Roles getRoles() {
      return myRoles;
    }

    private final Macros myMacros = new Macros(this);

    @Override
    public @NotNull Macros getMacros() {
      return myMacros;
    }

    private final Functions myFunctions = new Functions(this);

    @Override
    public @NotNull Functions getFunctions() {
      return myFunctions;
    }

    /**
     * Each of the four kinds maps to one family, and any other kind yields null. ROUTINE here
     * means Function, not PersistentFunction.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.ROLE) return myRoles;
      if (kind == ObjectKind.MACRO) return myMacros;
      if (kind == ObjectKind.ROUTINE) return myFunctions;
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

    private static final class Roles extends BaseNamingFamily<Role> {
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
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Macros extends BaseNamingFamily<Macro> {
      private final BasicMetaObject meta;

      private Macros(@NotNull Root owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.MACRO);
        assert meta != null;
      }

      @Override
      protected Macro instantiate() {
        return new Macro(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Functions extends BaseNamingFamily<Function> {
      private final BasicMetaObject meta;

      private Functions(@NotNull Root owner) {
        super(owner);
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
  }
}
