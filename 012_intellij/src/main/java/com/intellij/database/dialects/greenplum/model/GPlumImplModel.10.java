package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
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

public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  static final class Routine extends BaseRegularNamedElement implements GPlumModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Schema getParent() {
      // Routines always live in a naming-identifying family owned by a Schema; the casts fail with
      // ClassCastException if the routine is placed anywhere else.
      return (Schema)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      // The model is reached through the parent schema, so it is only available once the routine
      // is attached to a schema.
      return getParent().getModel();
    }

    /**
     * Built in the field initializer, which runs after the super constructor. Arguments reads this
     * routine's meta object at that point, so the meta object must already be set by the super
     * constructor.
     */
    private final Arguments myArguments = new Arguments(this);

    @NotNull
    @Override
    public Arguments getArguments() {
      return myArguments;
    }

    /**
     * Arguments is the only child family. Every other kind returns null.
     */
    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
      }
      return null;
    }

    @Nullable private String myComment = null;
    @Nullable @Override public String getComment() { return myComment; }
    /**
     * The equality check compares the raw argument, but the stored value is nullized. Setting ""
     * when the field is null therefore still calls modifying(), although the stored value stays
     * null.
     */
    @Override public void setComment(@Nullable String comment) { if (eq(myComment, comment)) return; modifying(); myComment = StringUtil.nullize(comment); }

    @Nullable private String myOwner = null;
    @Nullable @Override public String getOwner() { return myOwner; }
    @Override public void setOwner(@Nullable String owner) { if (eq(myOwner, owner)) return; modifying(); myOwner = StringUtil.nullize(owner); }

    private boolean myFaceless = false;
    @Override public boolean isFaceless() { return myFaceless; }
    @Override public void setFaceless(boolean faceless) { if (myFaceless == faceless) return; modifying(); myFaceless = faceless; }

    private int mySourceTextLength = 0;
    @Override public int getSourceTextLength() { return mySourceTextLength; }
    @Override public void setSourceTextLength(int sourceTextLength) { if (mySourceTextLength == sourceTextLength) return; modifying(); mySourceTextLength = sourceTextLength; }

    @NotNull private List<SourceError> myErrors = Collections.emptyList();
    @NotNull @Override public List<SourceError> getErrors() { return myErrors; }
    /**
     * The incoming list is copied into an ImmutableList, so later changes to the caller's list
     * cannot reach this routine, and getErrors never hands out a mutable list. Null becomes an
     * empty list. Only an empty-to-empty change is skipped; any non-empty list triggers
     * modifying() even if it equals the current one.
     */
    @Override public void setErrors(@Nullable List<SourceError> errors) { List<SourceError> x = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList(); if (x.isEmpty() && myErrors.isEmpty()) return; modifying(); myErrors = x; }

    private boolean myInvalid = false;
    @Override public boolean isInvalid() { return myInvalid; }
    @Override public void setInvalid(boolean invalid) { if (myInvalid == invalid) return; modifying(); myInvalid = invalid; }

    private long myStateNumber = 0;
    @Override public long getStateNumber() { return myStateNumber; }
    @Override public void setStateNumber(long stateNumber) { if (myStateNumber == stateNumber) return; modifying(); myStateNumber = stateNumber; }

    @Nullable private PgVolatilityKind myVolatilityKind = null;
    @Nullable @Override public PgVolatilityKind getVolatilityKind() { return myVolatilityKind; }
    @Override public void setVolatilityKind(@Nullable PgVolatilityKind volatilityKind) { if (eq(myVolatilityKind, volatilityKind)) return; modifying(); myVolatilityKind = volatilityKind; }

    @Nullable private String myArgumentsDefinition = null;
    @Nullable @Override public String getArgumentsDefinition() { return myArgumentsDefinition; }
    @Override public void setArgumentsDefinition(@Nullable String argumentsDefinition) { if (eq(myArgumentsDefinition, argumentsDefinition)) return; modifying(); myArgumentsDefinition = StringUtil.nullize(argumentsDefinition); }

    @Nullable private String myResultsDefinition = null;
    @Nullable @Override public String getResultsDefinition() { return myResultsDefinition; }
    @Override public void setResultsDefinition(@Nullable String resultsDefinition) { if (eq(myResultsDefinition, resultsDefinition)) return; modifying(); myResultsDefinition = StringUtil.nullize(resultsDefinition); }

    @Nullable private String myLanguageName = null;
    @Nullable @Override public String getLanguageName() { return myLanguageName; }
    @Override public void setLanguageName(@Nullable String languageName) { if (eq(myLanguageName, languageName)) return; modifying(); myLanguageName = StringUtil.nullize(languageName); }

    @NotNull private List<String> myConfigurationParameters = Collections.emptyList();
    @NotNull @Override public List<String> getConfigurationParameters() { return myConfigurationParameters; }
    /**
     * Same rule as setErrors: copied to an immutable list, null treated as empty, and only
     * empty-to-empty is a no-op.
     */
    @Override public void setConfigurationParameters(@Nullable List<String> configurationParameters) { List<String> x = configurationParameters != null ? ImmutableList.copyOf(configurationParameters) : Collections.emptyList(); if (x.isEmpty() && myConfigurationParameters.isEmpty()) return; modifying(); myConfigurationParameters = x; }

    @NotNull private DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;
    @NotNull @Override public DasRoutine.Kind getRoutineKind() { return myRoutineKind; }
    /**
     * The kind is never null, so equals can be called on the stored value directly.
     */
    @Override public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) { if (myRoutineKind.equals(routineKind)) return; modifying(); myRoutineKind = routineKind; }

    private boolean myReturnsSet = false;
    @Override public boolean isReturnsSet() { return myReturnsSet; }
    @Override public void setReturnsSet(boolean returnsSet) { if (myReturnsSet == returnsSet) return; modifying(); myReturnsSet = returnsSet; }

    private boolean myStrict = false;
    @Override public boolean isStrict() { return myStrict; }
    @Override public void setStrict(boolean strict) { if (myStrict == strict) return; modifying(); myStrict = strict; }

    private boolean mySecurityDefiner = false;
    @Override public boolean isSecurityDefiner() { return mySecurityDefiner; }
    @Override public void setSecurityDefiner(boolean securityDefiner) { if (mySecurityDefiner == securityDefiner) return; modifying(); mySecurityDefiner = securityDefiner; }

    private boolean myLeakproof = false;
    @Override public boolean isLeakproof() { return myLeakproof; }
    @Override public void setLeakproof(boolean leakproof) { if (myLeakproof == leakproof) return; modifying(); myLeakproof = leakproof; }

    private float myCost = 0f;
    @Override public float getCost() { return myCost; }
    /**
     * Compared with ==, so setting NaN always counts as a change, and 0f and -0f count as equal.
     */
    @Override public void setCost(float cost) { if (myCost == cost) return; modifying(); myCost = cost; }

    private static final class Arguments extends BasePositioningNamingFamily<RoutineArgument> {
      private final BasicMetaObject meta;
      private Arguments(@NotNull Routine owner) { super(owner);
        // The routine's meta object must declare an ARGUMENT child. The assert only checks this
        // when assertions are enabled; otherwise getMetaObject returns null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }
      @Override protected RoutineArgument instantiate() { return new RoutineArgument(this); }
      @Override public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private long myObjectId = Long.MIN_VALUE;
    @Override public long getObjectId() { return myObjectId; }
    /**
     * Re-keys this routine in the owning Database's id registry: the old id is deregistered before
     * the field changes and the new one registered after, so the registry never maps a stale id to
     * this element. Starting at Long.MIN_VALUE means the first call deregisters that value.
     */
    @Override public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      // modifying() runs before any field or registry change, so the change is recorded while the
      // old state is still intact.
      modifying();
      // keep the database's id registry in sync with the new id
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
