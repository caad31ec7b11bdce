package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.PgAggregateKind;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model implementation for the Greenplum dialect: each element keeps its properties in plain
 * fields, and every setter skips equal values and calls modifying() before writing, so change
 * tracking fires only on a real change.
 */
public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  /**
   * An aggregate inside a schema, holding its transition, final and sort operator both by name and
   * by id, plus its positional argument list.
   */
  static final class Aggregate extends BaseRegularNamedElement implements GPlumModAggregate {

    private Aggregate(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }


    private Aggregate(@NotNull BaseFamily<? extends Aggregate> parentFamily) {
      super(parentFamily);
    }

    @Override
    public @NotNull Schema getParent() {
      // The owner of an aggregate's family is always a Schema here; the cast fails if the family
      // is ever attached to another owner type.
      @SuppressWarnings("ConstantConditions") @NotNull Schema schema = (Schema)getParentFamily().owner;
      return schema;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Aggregate> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<Aggregate>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      // The model is reached through the parent chain, so the element must be attached to a schema
      // before this is called.
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Arguments are the only child family of an aggregate; every other kind yields null.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    /**
     * Created while the aggregate is being constructed, passing a partly built owner; Arguments
     * only reads its metadata, so this field must stay after nothing that the metadata lookup
     * depends on.
     */
    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    /**
     * A family that keeps aggregate arguments ordered by position and addressable by name.
     */
    private static final class Arguments extends BasePositioningNamingFamily<AggregateArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Aggregate owner) {
        super(owner);
        // The argument family takes its metadata from the owner's ARGUMENT child; an aggregate
        // whose metadata lacks that child fails the assertion when assertions are enabled and
        // otherwise leaves meta null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected AggregateArgument instantiate() {
        return new AggregateArgument(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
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
      // Setters compare the incoming value with the stored one before nullizing, so an empty
      // string against a stored null is not equal and still calls modifying(), even though the
      // stored value stays null.
      if (GPlumImplModel.eq(myComment, comment))
        return;
      modifying();
      // Empty strings are stored as null, so getters never return "" for these text properties.
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (GPlumImplModel.eq(myOwner, owner))
        return;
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
      if (myFaceless == faceless)
        return;
      modifying();
      myFaceless = faceless;
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber)
        return;
      modifying();
      myStateNumber = stateNumber;
    }

    private @Nullable String myTransition = null;

    @Override
    public @Nullable String getTransition() {
      return myTransition;
    }

    @Override
    public void setTransition(@Nullable String transition) {
      if (GPlumImplModel.eq(myTransition, transition))
        return;
      modifying();
      myTransition = StringUtil.nullize(transition);
    }

    private long myTransitionId = 0;

    @Override
    public long getTransitionId() {
      return myTransitionId;
    }

    @Override
    public void setTransitionId(long transitionId) {
      if (myTransitionId == transitionId)
        return;
      modifying();
      myTransitionId = transitionId;
    }

    private @Nullable String myFinal = null;

    @Override
    public @Nullable String getFinal() {
      return myFinal;
    }

    @Override
    public void setFinal(@Nullable String finnal) {
      if (GPlumImplModel.eq(myFinal, finnal))
        return;
      modifying();
      myFinal = StringUtil.nullize(finnal);
    }

    private long myFinalId = 0;

    @Override
    public long getFinalId() {
      return myFinalId;
    }

    @Override
    public void setFinalId(long finalId) {
      if (myFinalId == finalId)
        return;
      modifying();
      myFinalId = finalId;
    }

    private @NotNull DataType myTransitionDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getTransitionDataType() {
      return myTransitionDataType;
    }

    @Override
    public void setTransitionDataType(@NotNull DataType transitionDataType) {
      // DataType values are compared with equals, so an equal but distinct instance does not count
      // as a change.
      if (myTransitionDataType.equals(transitionDataType))
        return;
      modifying();
      myTransitionDataType = transitionDataType;
    }

    private @Nullable String myInitialValue = null;

    @Override
    public @Nullable String getInitialValue() {
      return myInitialValue;
    }

    @Override
    public void setInitialValue(@Nullable String initialValue) {
      if (GPlumImplModel.eq(myInitialValue, initialValue))
        return;
      modifying();
      myInitialValue = StringUtil.nullize(initialValue);
    }

    private long mySortOperatorId = 0;

    @Override
    public long getSortOperatorId() {
      return mySortOperatorId;
    }

    @Override
    public void setSortOperatorId(long sortOperatorId) {
      if (mySortOperatorId == sortOperatorId)
        return;
      modifying();
      mySortOperatorId = sortOperatorId;
    }

    private @Nullable String mySortOperator = null;

    @Override
    public @Nullable String getSortOperator() {
      return mySortOperator;
    }

    @Override
    public void setSortOperator(@Nullable String sortOperator) {
      if (GPlumImplModel.eq(mySortOperator, sortOperator))
        return;
      modifying();
      mySortOperator = StringUtil.nullize(sortOperator);
    }

    private @NotNull PgAggregateKind myAggregateKind = PgAggregateKind.NORMAL;

    @Override
    public @NotNull PgAggregateKind getAggregateKind() {
      return myAggregateKind;
    }

    @Override
    public void setAggregateKind(@NotNull PgAggregateKind aggregateKind) {
      if (myAggregateKind.equals(aggregateKind))
        return;
      modifying();
      myAggregateKind = aggregateKind;
    }

    /**
     * Count of direct arguments, used together with the aggregate kind; zero for a plain aggregate
     * by default.
     */
    private int myDirectArgs = 0;

    @Override
    public int getDirectArgs() {
      return myDirectArgs;
    }

    @Override
    public void setDirectArgs(int directArgs) {
      if (myDirectArgs == directArgs)
        return;
      modifying();
      myDirectArgs = directArgs;
    }

    /**
     * Long.MIN_VALUE marks an aggregate that has not been given an object id yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId)
        return;
      // modifying() runs before any state changes, so the model records the change while the old
      // id is still in place; an equal id returns early and leaves the registry untouched.
      modifying();
      // re-key this element in the database's registry of identified elements
      Database database = parent(Database.class);
      // The element is unregistered under its old id before the field changes and registered under
      // the new one after; swapping these steps would drop or orphan the registry entry. The
      // initial Long.MIN_VALUE id is deregistered the same way on the first assignment.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * An argument of an aggregate; it owns no child families.
   */
  static final class AggregateArgument extends BaseRegularNamedElement implements GPlumModAggregateArgument {

    private AggregateArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }


    private AggregateArgument(@NotNull BaseFamily<? extends AggregateArgument> parentFamily) {
      super(parentFamily);
    }

    @Override
    public @NotNull Aggregate getParent() {
      // Argument families are always owned by an Aggregate here, so this cast relies on that
      // placement.
      @SuppressWarnings("ConstantConditions") @NotNull Aggregate aggregate = (Aggregate)getParentFamily().owner;
      return aggregate;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<AggregateArgument> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<AggregateArgument>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Position is a short, so it can hold at most 32767 arguments; the default zero is what an
     * unpositioned argument reports.
     */
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      if (myPosition == position)
        return;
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
      if (GPlumImplModel.eq(myComment, comment))
        return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Arguments default to the IN direction until a loader sets otherwise.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection))
        return;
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
      if (myDataType.equals(dataType))
        return;
      modifying();
      myDataType = dataType;
    }
  }

  /**
   * An argument of a routine, like an aggregate argument but also carrying a default expression.
   */
  static final class RoutineArgument extends BaseRegularNamedElement implements GPlumModRoutineArgument {

    private RoutineArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }


    private RoutineArgument(@NotNull BaseFamily<? extends RoutineArgument> parentFamily) {
      super(parentFamily);
    }

    @Override
    public @NotNull Routine getParent() {
      // Relies on the owning family belonging to a Routine; any other owner makes the cast fail.
      @SuppressWarnings("ConstantConditions") @NotNull Routine routine = (Routine)getParentFamily().owner;
      return routine;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<RoutineArgument>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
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
      if (myPosition == position)
        return;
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
      if (GPlumImplModel.eq(myComment, comment))
        return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (myArgumentDirection.equals(argumentDirection))
        return;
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
      if (myDataType.equals(dataType))
        return;
      modifying();
      myDataType = dataType;
    }

    /**
     * Null means no default expression; empty text is turned into null as well.
     */
    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (GPlumImplModel.eq(myDefaultExpression, defaultExpression))
        return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }
}
