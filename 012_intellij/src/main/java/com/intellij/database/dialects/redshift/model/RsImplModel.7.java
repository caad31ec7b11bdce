package com.intellij.database.dialects.redshift.model;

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
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.SourceError;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RsImplModel extends BaseModel implements RsModModel {
  /**
   * A routine stored in a schema: each setter returns early when the value is unchanged, otherwise
   * calls modifying() before assigning, and string setters keep empty strings as null.
   */
  static final class Routine extends BaseRegularNamedElement implements RsModRoutine {
    @Override
    public @NotNull Schema getParent() {
      // The owner of the parent family is always a Schema for this element; the cast relies on
      // routines being created only inside schema families.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      // The model is reached through the parent schema rather than stored on this element.
      return getParent().getModel();
    }

    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * The family is created during field initialization, after the superclass constructor has run,
     * so owner.getMetaObject() is available to the Arguments constructor.
     */
    private final Arguments myArguments = new Arguments(this);
    @Override
    public @NotNull Arguments getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // ARGUMENT is the only child kind this element exposes as a family; every other kind gets
      // null.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    private static final class Arguments extends BasePositioningNamingFamily<RoutineArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
        super(owner);
        // The argument family takes its meta object from the owner's meta child of kind ARGUMENT;
        // the assert requires that the owner's meta describes argument children.
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected RoutineArgument instantiate() {
        return new RoutineArgument(this);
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
      // The comparison uses the raw argument but the stored value is nullized, so setting "" when
      // the comment is null still counts as a change and calls modifying(), even though the stored
      // value stays null.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Long.MIN_VALUE marks an id that has not been set yet; the first setObjectId call still
     * deregisters this value before registering the real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      // modifying() runs before any field or registry change, so the element is marked as changed
      // before its state moves.
      modifying();
      // re-register this element in the database under its new id
      Database __owner = parent(Database.class);
      // The old id is deregistered before the field changes, because deregistration is keyed by
      // the id currently held; reordering these steps would leave a stale entry under the old id.
      __owner.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      __owner.registerIdentifiedElement(myObjectId, this);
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

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() { return myErrors; }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      // A null list is stored as the shared empty list, so getErrors never returns null; a
      // non-null list is copied into an ImmutableList, so later changes by the caller do not reach
      // this element, and ImmutableList.copyOf rejects null entries.
      final List<SourceError> _v = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      // This early return applies only when both old and new lists are empty; any non-empty list,
      // even one equal to the current one, still calls modifying() and replaces the stored list.
      if (_v.isEmpty() && myErrors.isEmpty()) return;
      modifying();
      myErrors = _v;
    }

    private boolean myInvalid = false;

    @Override
    public boolean isInvalid() {
      return myInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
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

    private @Nullable PgVolatilityKind myVolatilityKind = null;

    @Override
    public @Nullable PgVolatilityKind getVolatilityKind() {
      return myVolatilityKind;
    }

    @Override
    public void setVolatilityKind(@Nullable PgVolatilityKind volatilityKind) {
      if (eq(myVolatilityKind, volatilityKind)) return;
      modifying();
      myVolatilityKind = volatilityKind;
    }

    private @Nullable String myArgumentsDefinition = null;

    @Override
    public @Nullable String getArgumentsDefinition() {
      return myArgumentsDefinition;
    }

    @Override
    public void setArgumentsDefinition(@Nullable String argumentsDefinition) {
      if (eq(myArgumentsDefinition, argumentsDefinition)) return;
      modifying();
      // An empty string is stored as null, so getArgumentsDefinition returns either null or a
      // non-empty string, never "".
      myArgumentsDefinition = StringUtil.nullize(argumentsDefinition);
    }

    private @Nullable String myResultsDefinition = null;

    @Override
    public @Nullable String getResultsDefinition() {
      return myResultsDefinition;
    }

    @Override
    public void setResultsDefinition(@Nullable String resultsDefinition) {
      if (eq(myResultsDefinition, resultsDefinition)) return;
      modifying();
      myResultsDefinition = StringUtil.nullize(resultsDefinition);
    }

    private @Nullable String myLanguageName = null;

    @Override
    public @Nullable String getLanguageName() {
      return myLanguageName;
    }

    @Override
    public void setLanguageName(@Nullable String languageName) {
      if (eq(myLanguageName, languageName)) return;
      modifying();
      myLanguageName = StringUtil.nullize(languageName);
    }

    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() { return myRoutineKind; }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      // The kind is non-null, starting at NONE, so equals can be called on the current value
      // directly.
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    private boolean myReturnsSet = false;

    @Override
    public boolean isReturnsSet() {
      return myReturnsSet;
    }

    @Override
    public void setReturnsSet(boolean returnsSet) {
      if (myReturnsSet == returnsSet) return;
      modifying();
      myReturnsSet = returnsSet;
    }
  }

  /**
   * An aggregate stored in a schema, following the same setter rules as Routine: early return on
   * an unchanged value, modifying() before assignment, and empty strings stored as null.
   */
  static final class Aggregate extends BaseRegularNamedElement implements RsModAggregate {
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Aggregate> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Aggregate>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    private Aggregate(@NotNull BaseFamily<? extends Aggregate> parentFamily) {
      super(parentFamily);
    }

    private Aggregate(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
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

    private static final class Arguments extends BasePositioningNamingFamily<AggregateArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Aggregate owner) {
        super(owner);
        // The aggregate's arguments follow the same rule: the owner's meta object must have an
        // ARGUMENT child, or the assert fails.
        this.meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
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
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      // As in Routine.setObjectId, the element is marked modified, then deregistered under its old
      // id, and only then registered under the new one.
      modifying();
      // re-register this element in the database under its new id
      Database __owner = parent(Database.class);
      __owner.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      __owner.registerIdentifiedElement(myObjectId, this);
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

    private @Nullable String myTransition = null;

    @Override
    public @Nullable String getTransition() {
      return myTransition;
    }

    @Override
    public void setTransition(@Nullable String transition) {
      if (eq(myTransition, transition)) return;
      modifying();
      // As with the other string fields, the raw argument is compared but the nullized value is
      // stored, so "" leaves the field null yet still triggers modifying().
      myTransition = StringUtil.nullize(transition);
    }

    private long myTransitionId = 0;

    @Override
    public long getTransitionId() {
      return myTransitionId;
    }

    @Override
    public void setTransitionId(long transitionId) {
      if (myTransitionId == transitionId) return;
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
      if (eq(myFinal, finnal)) return;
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
      if (myFinalId == finalId) return;
      modifying();
      myFinalId = finalId;
    }

    /**
     * NO_DATA_TYPE is the default instead of null, which keeps getTransitionDataType non-null and
     * lets the setter call equals without a null check.
     */
    private @NotNull DataType myTransitionDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getTransitionDataType() { return myTransitionDataType; }

    @Override
    public void setTransitionDataType(@NotNull DataType transitionDataType) {
      if (myTransitionDataType.equals(transitionDataType)) return;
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
      if (eq(myInitialValue, initialValue)) return;
      modifying();
      myInitialValue = StringUtil.nullize(initialValue);
    }
  }

}
