package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.Db2NullInputAction;
import com.intellij.database.model.properties.Db2ParameterStyle;
import com.intellij.database.model.properties.Db2RoutineSqlAccess;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  /**
   * A routine that belongs to a module, with ordered, named arguments and an object id registered
   * in the root.
   */
  static final class ModuleRoutine extends BaseRegularNamedElement implements Db2ModModuleRoutine {
    private ModuleRoutine(@NotNull BaseFamily<? extends ModuleRoutine> parentFamily) {super(parentFamily);}
    private ModuleRoutine(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    // family: PARENT

    @Override
    public @NotNull Module getParent() {return (Module)getParentFamily().owner;}
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ModuleRoutine> getParentFamily() {return (BaseNamingIdentifyingFamily<ModuleRoutine>)super.getParentFamily();}
    @Override
    public Db2ImplModel getModel() {return getParent().getModel();}

    // family: ARGUMENTS

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {return myArguments;}

    /**
     * Arguments are kept by position as well as by name, so their order in the family matters.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull ModuleRoutine owner) {
        super(owner);
        // The argument family takes its meta object from the owner's meta tree; a routine whose
        // meta has no ARGUMENT child fails here when assertions are enabled, and otherwise is left
        // with a null meta.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    // family: GENERIC

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // ARGUMENT is the only child kind of a module routine; any other kind yields null rather
      // than a family.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    // property: COMMENT

    private String myComment = null;

    @Override
    public @Nullable String getComment() {return myComment;}
    @Override
    public void setComment(@Nullable String comment) {
      // The equality check runs on the raw argument, but the stored value is nullized, so setting
      // "" when the comment is already null still calls modifying() and then stores null again.
      if (eq(myComment, comment)) return;
      // modifying() is called before the field changes, and only when the value really differs, so
      // setting an unchanged value leaves the model untouched.
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    // property: SOURCE_TEXT_LENGTH

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {return mySourceTextLength;}
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    // property: ROUTINE_KIND

    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {return myRoutineKind;}
    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      // The kind is never null, so equals() is enough here, with no null-aware check needed.
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    // property: SPECIFIC_NAME

    private String mySpecificName = null;

    @Override
    public @Nullable String getSpecificName() {return mySpecificName;}
    @Override
    public void setSpecificName(@Nullable String specificName) {
      if (eq(mySpecificName, specificName)) return;
      modifying();
      // Blank specific names are stored as null, so callers see null rather than an empty string.
      mySpecificName = StringUtil.nullize(specificName);
    }

    // property: AUTO_CREATED

    private boolean myAutoCreated = false;

    @Override
    public boolean isAutoCreated() {return myAutoCreated;}
    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (myAutoCreated == autoCreated) return;
      modifying();
      myAutoCreated = autoCreated;
    }

    // property: PUBLISHED

    private boolean myPublished = false;

    @Override
    public boolean isPublished() {return myPublished;}
    @Override
    public void setPublished(boolean published) {
      if (myPublished == published) return;
      modifying();
      myPublished = published;
    }

    // object-id property

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}
    @SuppressWarnings("DataFlowIssue")
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // The id is re-keyed in the root's registry: drop the old key before assigning and register
      // the new one after, so the root never maps a stale id to this element. A fresh element
      // still holds Long.MIN_VALUE, and that value is what gets deregistered on the first call.
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A routine that belongs to a DefType, with ordered, named arguments and an object id registered
   * in the root; it carries the same comment, kind and name fields as a module routine, plus its
   * own routine options.
   */
  static final class Method extends BaseRegularNamedElement implements Db2ModMethod {
    private Method(@NotNull BaseFamily<? extends Method> parentFamily) {super(parentFamily);}
    private Method(@NotNull BasicMetaObject metaObject) {super(metaObject);}

    // family: PARENT

    @Override
    public @NotNull DefType getParent() {return (DefType)getParentFamily().owner;}
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Method> getParentFamily() {return (BaseNamingIdentifyingFamily<Method>)super.getParentFamily();}
    @Override
    public Db2ImplModel getModel() {return getParent().getModel();}

    // family: ARGUMENTS

    private final Arguments myArguments = new Arguments(this);

    @Override
    public @NotNull Arguments getArguments() {return myArguments;}

    /**
     * Method arguments are kept by position as well as by name, so reordering them changes the
     * method's signature.
     */
    private static final class Arguments extends BasePositioningNamingFamily<Argument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Method owner) {
        super(owner);
        // Arguments find their meta under the method's own meta object; with no ARGUMENT child
        // this assertion fails, or with assertions off the meta stays null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected Argument instantiate() {
        return new Argument(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {return meta;}
    }

    // family: GENERIC

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // A method exposes only its argument family; every other kind gives null.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    // property: COMMENT

    private String myComment = null;

    @Override
    public @Nullable String getComment() {return myComment;}
    @Override
    public void setComment(@Nullable String comment) {
      // The equality check sees the raw argument while the stored value is nullized, so setting ""
      // over a null comment still calls modifying() and leaves null.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    // property: SOURCE_TEXT_LENGTH

    private int mySourceTextLength = 0;

    @Override
    public int getSourceTextLength() {return mySourceTextLength;}
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (mySourceTextLength == sourceTextLength) return;
      modifying();
      mySourceTextLength = sourceTextLength;
    }

    // property: ROUTINE_KIND

    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {return myRoutineKind;}
    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (myRoutineKind.equals(routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    // property: SPECIFIC_NAME

    private String mySpecificName = null;

    @Override
    public @Nullable String getSpecificName() {return mySpecificName;}
    @Override
    public void setSpecificName(@Nullable String specificName) {
      if (eq(mySpecificName, specificName)) return;
      modifying();
      mySpecificName = StringUtil.nullize(specificName);
    }

    // property: AUTO_CREATED

    private boolean myAutoCreated = false;

    @Override
    public boolean isAutoCreated() {return myAutoCreated;}
    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (myAutoCreated == autoCreated) return;
      modifying();
      myAutoCreated = autoCreated;
    }

    // property: OVERRIDING

    private boolean myOverriding = false;

    @Override
    public boolean isOverriding() {return myOverriding;}
    @Override
    public void setOverriding(boolean overriding) {
      if (myOverriding == overriding) return;
      modifying();
      myOverriding = overriding;
    }

    // property: SELF_AS_RESULT

    private boolean mySelfAsResult = false;

    @Override
    public boolean isSelfAsResult() {return mySelfAsResult;}
    @Override
    public void setSelfAsResult(boolean selfAsResult) {
      if (mySelfAsResult == selfAsResult) return;
      modifying();
      mySelfAsResult = selfAsResult;
    }

    // property: LANGUAGE

    private String myLanguage = null;

    @Override
    public @Nullable String getLanguage() {return myLanguage;}
    @Override
    public void setLanguage(@Nullable String language) {
      if (eq(myLanguage, language)) return;
      modifying();
      // A blank language is stored as null.
      myLanguage = StringUtil.nullize(language);
    }

    // property: DETERMINISTIC

    private boolean myDeterministic = false;

    @Override
    public boolean isDeterministic() {return myDeterministic;}
    @Override
    public void setDeterministic(boolean deterministic) {
      if (myDeterministic == deterministic) return;
      modifying();
      myDeterministic = deterministic;
    }

    // property: EXTERNAL_ACTION

    private boolean myExternalAction = false;

    @Override
    public boolean isExternalAction() {return myExternalAction;}
    @Override
    public void setExternalAction(boolean externalAction) {
      if (myExternalAction == externalAction) return;
      modifying();
      myExternalAction = externalAction;
    }

    // property: SQL_ACCESS

    private @Nullable Db2RoutineSqlAccess mySqlAccess = null;

    @Override
    public @Nullable Db2RoutineSqlAccess getSqlAccess() {return mySqlAccess;}
    @Override
    public void setSqlAccess(@Nullable Db2RoutineSqlAccess sqlAccess) {
      // eq() also accepts null on either side, so clearing an access level that is already null
      // does nothing.
      if (eq(mySqlAccess, sqlAccess)) return;
      modifying();
      mySqlAccess = sqlAccess;
    }

    // property: PARAMETER_STYLE

    private @Nullable Db2ParameterStyle myParameterStyle = null;

    @Override
    public @Nullable Db2ParameterStyle getParameterStyle() {return myParameterStyle;}
    @Override
    public void setParameterStyle(@Nullable Db2ParameterStyle parameterStyle) {
      if (eq(myParameterStyle, parameterStyle)) return;
      modifying();
      myParameterStyle = parameterStyle;
    }

    // property: FENCED

    private boolean myFenced = false;

    @Override
    public boolean isFenced() {return myFenced;}
    @Override
    public void setFenced(boolean fenced) {
      if (myFenced == fenced) return;
      modifying();
      myFenced = fenced;
    }

    // property: THREAD_SAFE

    private boolean myThreadSafe = false;

    @Override
    public boolean isThreadSafe() {return myThreadSafe;}
    @Override
    public void setThreadSafe(boolean threadSafe) {
      if (myThreadSafe == threadSafe) return;
      modifying();
      myThreadSafe = threadSafe;
    }

    // property: NULL_INPUT_ACTION

    private @Nullable Db2NullInputAction myNullInputAction = null;

    @Override
    public @Nullable Db2NullInputAction getNullInputAction() {return myNullInputAction;}
    @Override
    public void setNullInputAction(@Nullable Db2NullInputAction nullInputAction) {
      if (eq(myNullInputAction, nullInputAction)) return;
      modifying();
      myNullInputAction = nullInputAction;
    }

    // property: SCRATCHPAD_SIZE

    private int myScratchpadSize = 0;

    @Override
    public int getScratchpadSize() {return myScratchpadSize;}
    @Override
    public void setScratchpadSize(int scratchpadSize) {
      if (myScratchpadSize == scratchpadSize) return;
      modifying();
      myScratchpadSize = scratchpadSize;
    }

    // property: FINAL_CALL

    private boolean myFinalCall = false;

    @Override
    public boolean isFinalCall() {return myFinalCall;}
    @Override
    public void setFinalCall(boolean finalCall) {
      if (myFinalCall == finalCall) return;
      modifying();
      myFinalCall = finalCall;
    }

    // property: ALLOW_PARALLEL

    private boolean myAllowParallel = false;

    @Override
    public boolean isAllowParallel() {return myAllowParallel;}
    @Override
    public void setAllowParallel(boolean allowParallel) {
      if (myAllowParallel == allowParallel) return;
      modifying();
      myAllowParallel = allowParallel;
    }

    // property: WITH_DB_INFO

    private boolean myWithDbInfo = false;

    @Override
    public boolean isWithDbInfo() {return myWithDbInfo;}
    @Override
    public void setWithDbInfo(boolean withDbInfo) {
      if (myWithDbInfo == withDbInfo) return;
      modifying();
      myWithDbInfo = withDbInfo;
    }

    // object-id property

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {return myObjectId;}
    @SuppressWarnings("DataFlowIssue")
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Same re-keying as in ModuleRoutine: deregister the old id, assign, then register the new
      // id, keeping the root's id lookup pointing only at the current value.
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
