package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.SourceError;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model classes for Greenplum rules, triggers and operators. Every setter does nothing when the
 * value is unchanged, and otherwise calls modifying() before writing the field.
 */
public final class GPlumImplModel extends BaseModel implements GPlumModModel {
  /**
   * A rule belongs to a table-like stored object and is kept in a family that is looked up both by
   * name and by object id.
   */
  static final class Rule extends BaseRegularNamedElement implements GPlumModRule {
    private Rule(@NotNull BaseFamily<? extends Rule> parentFamily) {
      super(parentFamily);
    }

    private Rule(@NotNull BasicMetaObject<?> metaObject) {
      super(metaObject);
    }

    //
    // parent
    //

    @NotNull
    @Override
    public GPlumModLikeStoredTable getParent() {return (GPlumModLikeStoredTable)getParentFamily().owner;}

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Rule> getParentFamily() {return (BaseNamingIdentifyingFamily<Rule>)super.getParentFamily();}

    //
    // model
    //

    @Override
    public GPlumImplModel getModel() {
      // The parent is typed as a model interface, so it is cast to BasicModElement to reach
      // getModel(), and the result is cast to this dialect's model.
      return (GPlumImplModel)((BasicModElement)getParent()).getModel();
    }

    //
    // children
    //

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Rules have no child objects, so no object kind has a family here.
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {return myComment;}

    @Override
    public void setComment(@Nullable String comment) {
      // The check compares the raw argument, but the stored value is nullized. An empty string is
      // therefore stored as null.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {return myStateNumber;}

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @Nullable
    private TrigTurn myTurn = null;

    @Override
    @Nullable
    public TrigTurn getTurn() {return myTurn;}

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }

    @NotNull
    private Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    @NotNull
    public Set<TrigEvent> getEvents() {return myEvents;}

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // A null argument becomes the empty set. Otherwise the argument is copied into an immutable
      // set, so later changes by the caller cannot reach the model.
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      // Only the case where both the old and new values are empty is skipped. Any non-empty value
      // marks the element modified and replaces the stored set.
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }

    @Nullable
    private PgFireMode myFireMode = null;

    @Override
    @Nullable
    public PgFireMode getFireMode() {return myFireMode;}

    @Override
    public void setFireMode(@Nullable PgFireMode fireMode) {
      if (eq(myFireMode, fireMode)) return;
      modifying();
      myFireMode = fireMode;
    }

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {return mySourceTextLength;}

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    @NotNull
    private List<SourceError> myErrors = Collections.emptyList();

    @Override
    @NotNull
    public List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      // The same rules as setEvents apply: null becomes an empty list, and any other value is
      // copied into an immutable list.
      List<SourceError> x = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (x.isEmpty() && myErrors.isEmpty()) return;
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
      if (myInvalid == invalid) return;
      modifying();
      myInvalid = invalid;
    }

    /**
     * Long.MIN_VALUE means that no id has been assigned yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      // modifying() runs before the registry is touched, so the change is recorded even if
      // re-registration follows.
      modifying();
      // keep the database's id registry in sync with the new id
      Database parent = parent(Database.class);
      // The old id must be removed before the field changes. Otherwise the registry would keep a
      // stale entry that maps the old id to this element. On the first assignment, the id removed
      // is Long.MIN_VALUE.
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      // Registration uses the new id, so the Database resolves this element by its current id
      // only.
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A trigger belongs to a table-like stored object. It mirrors Rule, except that it keeps the id
   * of the routine it calls instead of source text and errors.
   */
  static final class Trigger extends BaseRegularNamedElement implements GPlumModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject<?> metaObject) {
      super(metaObject);
    }

    //
    // parent
    //

    @NotNull
    @Override
    public GPlumModLikeStoredTable getParent() {return (GPlumModLikeStoredTable)getParentFamily().owner;}

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Trigger> getParentFamily() {return (BaseNamingIdentifyingFamily<Trigger>)super.getParentFamily();}

    //
    // model
    //

    @Override
    public GPlumImplModel getModel() {
      // The cast through BasicModElement is needed for the same reason as in Rule.getModel.
      return (GPlumImplModel)((BasicModElement)getParent()).getModel();
    }

    //
    // children
    //

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Triggers have no child families.
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {return myComment;}

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {return myStateNumber;}

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @Nullable
    private TrigTurn myTurn = null;

    @Override
    @Nullable
    public TrigTurn getTurn() {return myTurn;}

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }

    @NotNull
    private Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    @NotNull
    public Set<TrigEvent> getEvents() {return myEvents;}

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // Null becomes the empty set, and any other value is copied into an immutable set. Only an
      // empty-to-empty change is skipped.
      Set<TrigEvent> x = events == null ? Collections.emptySet() : ImmutableSet.copyOf(events);
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }

    @Nullable
    private PgFireMode myFireMode = null;

    @Override
    @Nullable
    public PgFireMode getFireMode() {return myFireMode;}

    @Override
    public void setFireMode(@Nullable PgFireMode fireMode) {
      if (eq(myFireMode, fireMode)) return;
      modifying();
      myFireMode = fireMode;
    }

    /**
     * Zero is the default, meaning no routine id has been set.
     */
    private long myCallRoutineId = 0;

    @Override
    public long getCallRoutineId() {return myCallRoutineId;}

    @Override
    public void setCallRoutineId(long callRoutineId) {
      if (myCallRoutineId == callRoutineId) return;
      modifying();
      myCallRoutineId = callRoutineId;
    }

    /**
     * Long.MIN_VALUE means that no id has been assigned yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // keep the database's id registry in sync with the new id
      Database parent = parent(Database.class);
      // The old id is deregistered before reassignment and the new one is registered after it, so
      // the registry stays in step with this element.
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * An operator lives directly in a schema, so getModel can ask the parent schema without a cast.
   */
  static final class Operator extends BaseRegularNamedElement implements GPlumModOperator {
    private Operator(@NotNull BaseFamily<? extends Operator> parentFamily) {
      super(parentFamily);
    }

    private Operator(@NotNull BasicMetaObject<?> metaObject) {
      super(metaObject);
    }

    //
    // parent
    //

    @NotNull
    @Override
    public Schema getParent() {return (Schema)getParentFamily().owner;}

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Operator> getParentFamily() {return (BaseNamingIdentifyingFamily<Operator>)super.getParentFamily();}

    //
    // model
    //

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    //
    // children
    //

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Operators have no child families.
      return null;
    }

    @Nullable
    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {return myComment;}

    @Override
    public void setComment(@Nullable String comment) {
      // The comparison uses the raw argument, and an empty comment is stored as null.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private String myOwner = null;

    @Override
    @Nullable
    public String getOwner() {return myOwner;}

    @Override
    public void setOwner(@Nullable String owner) {
      // An empty owner string is stored as null.
      if (eq(myOwner, owner)) return;
      modifying();
      myOwner = StringUtil.nullize(owner);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {return myFaceless;}

    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }

    private long myStateNumber = 0;

    @Override
    public long getStateNumber() {return myStateNumber;}

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    /**
     * UNKNOWN is the default kind. The setter takes only non-null kinds, because it calls equals
     * on the stored value.
     */
    @NotNull
    private PgOperatorKind myOperatorKind = PgOperatorKind.UNKNOWN;

    @Override
    @NotNull
    public PgOperatorKind getOperatorKind() {return myOperatorKind;}

    @Override
    public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
      // The stored value is never null, so calling equals on it is always defined.
      if (myOperatorKind.equals(operatorKind)) return;
      modifying();
      myOperatorKind = operatorKind;
    }

    @Nullable
    private String myCallRoutineName = null;

    @Override
    @Nullable
    public String getCallRoutineName() {return myCallRoutineName;}

    @Override
    public void setCallRoutineName(@Nullable String callRoutineName) {
      if (eq(myCallRoutineName, callRoutineName)) return;
      modifying();
      // An empty routine name is stored as null.
      myCallRoutineName = StringUtil.nullize(callRoutineName);
    }

    /**
     * NO_DATA_TYPE means no type has been set. The left type, right type and result type all start
     * with it and never hold null.
     */
    @NotNull
    private DataType myLeftType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getLeftType() {return myLeftType;}

    @Override
    public void setLeftType(@NotNull DataType leftType) {
      if (myLeftType.equals(leftType)) return;
      modifying();
      myLeftType = leftType;
    }

    @NotNull
    private DataType myRightType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getRightType() {return myRightType;}

    @Override
    public void setRightType(@NotNull DataType rightType) {
      if (myRightType.equals(rightType)) return;
      modifying();
      myRightType = rightType;
    }

    @NotNull
    private DataType myResultType = ModelConsts.NO_DATA_TYPE;

    @Override
    @NotNull
    public DataType getResultType() {return myResultType;}

    @Override
    public void setResultType(@NotNull DataType resultType) {
      if (myResultType.equals(resultType)) return;
      modifying();
      myResultType = resultType;
    }

    /**
     * Long.MIN_VALUE means that no id has been assigned yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // keep the database's id registry in sync with the new id
      Database parent = parent(Database.class);
      // The registry is updated in the same order as in Rule: remove the old id, assign the field,
      // then register the new id.
      parent.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      parent.registerIdentifiedElement(myObjectId, this);
    }
  }
}
