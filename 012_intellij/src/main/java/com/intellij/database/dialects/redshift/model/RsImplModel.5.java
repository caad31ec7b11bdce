package com.intellij.database.dialects.redshift.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.SourceError;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RsImplModel extends BaseModel implements RsModModel {

/**
 * A Redshift table column; besides type, nullability and default it carries the encoding, a
 * distribution-key flag and a sort-key order.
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
    // The parent is the owner of the positioning family that holds this column, and the cast
    // assumes that owner is always a Table.
    return (@NotNull Table)getParentFamily().owner;
  }

  @Override
  public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
    return (@NotNull BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
  }

  @Override
  public RsImplModel getModel() {
    // The model is reached through the parent chain rather than stored on the column.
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

    // Every setter returns early when the value is unchanged and calls modifying() before writing
    // the field, so a modification is only signalled for a real change and always before the new
    // value is visible.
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
    // The no-change test compares the raw argument, but the stored value is nullized, so an empty
    // string is kept as null; passing "" again when null is stored is not equal and calls
    // modifying() once more.
    myComment = StringUtil.nullize(comment);
  }

  /**
   * NO_DATA_TYPE is the initial placeholder, so the field is never null and setDataType can call
   * equals on it directly.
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
 * A column of an external table; it holds a partition-key order in place of the sort and
 * distribution settings of a regular column.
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
    // The cast assumes the owning family always belongs to an ExternalTable.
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
 * A schema-level view with its own column family; its object id is also registered with the
 * enclosing Database.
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
    // A view's naming family is owned by its Schema, which the cast takes for granted.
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

  /**
   * Created in the field initializer, so it runs after the superclass constructor has set the meta
   * object that Columns reads from owner.getMetaObject().
   */
  private final Columns myColumns = new Columns(this);

  @Override
  public @NotNull Columns getColumns() {
    return myColumns;
  }

  private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
    private final BasicMetaObject meta;

    private Columns(@NotNull View owner) {
      super(owner);
      // The column family takes its meta object from the owner's COLUMN child; the assert states
      // that a view's meta object always defines one, and with assertions off a missing child
      // leaves meta null.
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

  /**
   * Columns is the only child family of a view; every other kind yields null.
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

  private @NotNull List<SourceError> myErrors = Collections.emptyList();

  @Override
  public @NotNull List<SourceError> getErrors() {
    return myErrors;
  }

  @Override
  public void setErrors(@Nullable List<SourceError> errors) {
    // Copies the incoming list, so later changes to the caller's list cannot reach this element;
    // null is stored as the shared empty list, so the getter never returns null.
    final List<SourceError> x = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
    // Only an empty-to-empty assignment is skipped, and any non-empty list always counts as a
    // change even when its contents equal the current ones, so modifying() runs again for the same
    // errors.
    if (x.isEmpty() && myErrors.isEmpty()) {
      return;
    }

    modifying();
    myErrors = x;
  }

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

  /**
   * Long.MIN_VALUE is the starting id until setObjectId is called; the first call deregisters this
   * value before registering the real id.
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
    // The database index is keyed by object id, so the old key is dropped before the field changes
    // and the new one is added afterward; reordering these would leave a stale entry or unregister
    // the new id.
    Database database = parent(Database.class);
    database.deregisterIdentifiedElement(myObjectId);
    myObjectId = objectId;
    database.registerIdentifiedElement(myObjectId, this);
  }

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

}
