package com.intellij.database.dialects.redshift.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RsImplModel extends BaseModel implements RsModModel {

  /**
   * An operator in a schema, described by its kind, the routine it calls, and its left, right and
   * result types. Unset types default to NO_DATA_TYPE and the kind to UNKNOWN.
   */
  final static class Operator extends BaseRegularNamedElement implements RsModOperator {
    private Operator(@NotNull BaseFamily<? extends Operator> parentFamily) {
      super(parentFamily);
    }

    private Operator(@NotNull BasicMetaObject<?> metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Schema getParent() {
      // The owner of the parent family is cast to Schema, so operators are only valid inside a
      // schema's family; any other owner fails here with a ClassCastException.
      return (Schema)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Operator> getParentFamily() {
      return (BaseNamingIdentifyingFamily)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      // The model is reached through the parent chain, so this only works once the element is
      // attached to a schema.
      return getParent().getModel();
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
      // The equality check runs before nullizing, so setting "" when the comment is already null
      // still counts as a change and calls modifying(), even though the stored value stays null.
      if (eq(myComment, comment)) return;
      // modifying() is called before the field is written, on every setter, and only when the
      // value actually differs; equal values return early and leave the model untouched.
      modifying();
      // Empty strings are stored as null, so getComment() never returns "", only null or a
      // non-empty string.
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;
    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @NotNull
    private PgOperatorKind myOperatorKind = PgOperatorKind.UNKNOWN;
    @NotNull
    @Override
    public PgOperatorKind getOperatorKind() {
      return myOperatorKind;
    }

    @Override
    public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
      if (myOperatorKind.equals(operatorKind)) return;
      modifying();
      myOperatorKind = operatorKind;
    }

    @Nullable
    private String myCallRoutineName = null;
    @Nullable
    @Override
    public String getCallRoutineName() {
      return myCallRoutineName;
    }

    @Override
    public void setCallRoutineName(@Nullable String callRoutineName) {
      if (eq(myCallRoutineName, callRoutineName)) return;
      modifying();
      // As with comments, an empty routine name is stored as null.
      myCallRoutineName = StringUtil.nullize(callRoutineName);
    }

    @NotNull
    private DataType myLeftType = ModelConsts.NO_DATA_TYPE;
    @NotNull
    @Override
    public DataType getLeftType() {
      return myLeftType;
    }

    @Override
    public void setLeftType(@NotNull DataType leftType) {
      if (myLeftType.equals(leftType)) return;
      modifying();
      myLeftType = leftType;
    }

    @NotNull
    private DataType myRightType = ModelConsts.NO_DATA_TYPE;
    @NotNull
    @Override
    public DataType getRightType() {
      return myRightType;
    }

    @Override
    public void setRightType(@NotNull DataType rightType) {
      if (myRightType.equals(rightType)) return;
      modifying();
      myRightType = rightType;
    }

    @NotNull
    private DataType myResultType = ModelConsts.NO_DATA_TYPE;
    @NotNull
    @Override
    public DataType getResultType() {
      return myResultType;
    }

    @Override
    public void setResultType(@NotNull DataType resultType) {
      if (myResultType.equals(resultType)) return;
      modifying();
      myResultType = resultType;
    }

    /**
     * Long.MIN_VALUE marks an operator whose object id has not been assigned yet.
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
      // keep the database's id index in sync with the new id
      Database database = parent(Database.class);
      // The old id is removed before the field changes because deregistration is keyed by the
      // current value; reversing the order would leave a stale entry under the old id. An unset id
      // is Long.MIN_VALUE, so the first assignment deregisters that sentinel.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Operators own no child families, so every object kind yields null.
      return null;
    }
  }

  /**
   * An argument of a routine, kept in a positioning family so that both order and name identify
   * it. The direction defaults to IN.
   */
  final static class RoutineArgument extends BaseRegularNamedElement implements RsModRoutineArgument {
    private RoutineArgument(@NotNull BaseFamily<? extends RoutineArgument> parentFamily) {
      super(parentFamily);
    }

    private RoutineArgument(@NotNull BasicMetaObject<?> metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Routine getParent() {
      // The owner of the parent family is cast to Routine, so this argument must belong to a
      // routine's argument family.
      return (Routine)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
      return (BasePositioningNamingFamily)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * The position defaults to 0 until a loader or editor sets it; the shown code does not check
     * that positions are unique.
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;
    @NotNull
    @Override
    public DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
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
      myDataType = dataType;
    }
  }

  /**
   * An argument of an aggregate. Its fields and their defaults match RoutineArgument, but its
   * parent is an Aggregate instead of a Routine.
   */
  final static class AggregateArgument extends BaseRegularNamedElement implements RsModAggregateArgument {
    private AggregateArgument(@NotNull BaseFamily<? extends AggregateArgument> parentFamily) {
      super(parentFamily);
    }

    private AggregateArgument(@NotNull BasicMetaObject<?> metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Aggregate getParent() {
      // The owner of the parent family is cast to Aggregate, so this argument must belong to an
      // aggregate's argument family.
      return (Aggregate)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<AggregateArgument> getParentFamily() {
      return (BasePositioningNamingFamily)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    private DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;
    @NotNull
    @Override
    public DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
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
      myDataType = dataType;
    }
  }
}
