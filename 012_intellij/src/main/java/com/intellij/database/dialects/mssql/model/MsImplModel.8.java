package com.intellij.database.dialects.mssql.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.MsRoutineType;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MsImplModel extends BaseModel implements MsModModel {

  /**
   * A default constraint of a table; it has no child families, and every setter skips equal values
   * and calls modifying() before changing state.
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
      // The owner of the parent family is taken to be a stored table; a constraint created under
      // any other owner fails here with a ClassCastException.
      return (MsModStoredTable)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<DefaultConstraint> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefaultConstraint>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // The model is reached through the owning table, so this constraint belongs to whatever
      // model holds its parent.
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
      // Equal values return early so that no change is reported; a new value is stored through
      // nullize, so an empty string is kept as null.
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      // An empty comment is stored as null, matching the initial value, so a later set of either
      // null or "" is seen as no change.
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
      // The list is copied into an immutable one, so later changes to the caller's list cannot
      // alter this element; null is stored as an empty list, so getColNames never returns null.
      final List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      // Only an empty-to-empty update is skipped; any non-empty list, even one equal to the
      // current names, still calls modifying() and replaces the field.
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
      // An empty default expression is stored as null, the same as an unset one.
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
      // The id is an index key in the owning Database: the old id is deregistered before the field
      // changes so the index never maps a stale id to this element; the initial Long.MIN_VALUE
      // means no id has been assigned yet.
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A routine in a schema, holding two ordered child families: arguments and result columns.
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
     * Both families are built while the routine is being constructed, so the routine's meta object
     * must already be available by then.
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
      // Only ARGUMENT and COLUMN kinds have child families here; every other kind returns null.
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

    @NotNull
    private DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @NotNull
    @Override
    public DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      // Kind is never null, so equals is called directly instead of going through the null-safe
      // eq.
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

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
        // The family takes its meta object from the routine's meta child of the matching kind; a
        // routine meta without an ARGUMENT child fails this assertion when assertions are enabled,
        // or leaves meta null when they are not.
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
        // Same lookup as for arguments, for the COLUMN child kind.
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
      // Same re-keying as in DefaultConstraint: deregister under the old id, then register under
      // the new one, so lookups by object id keep resolving to this routine.
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A result column of a routine; its parent family keeps columns in position order.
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

    /**
     * The position is stored as a short, so values are limited to the range -32768 to 32767; a new
     * value is stored without any check against the other columns' positions.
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

    /**
     * Starts as the NO_DATA_TYPE placeholder rather than null, so getDataType always returns a
     * value.
     */
    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @NotNull
    @Override
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The data type is never null, so it is compared with equals directly.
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
}
