package com.intellij.database.dialects.db2.model;

import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  static final class Argument extends BaseRegularNamedElement implements Db2ModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Db2ModLikeRoutine getParent() {
      //noinspection ConstantConditions
      return (Db2ModLikeRoutine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      // The model is reached through the parent routine, so an argument attached to no routine has
      // no model.
      return (Db2ImplModel)((BasicModElement)getParent()).getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Arguments own no child families, so every kind yields null.
      return null;
    }
    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      // modifying() is called before the field is written, so it runs while the old position is
      // still in place.
      if (myPosition == position) return;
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
      // Setters return early on equal values so that modifying() runs only for a real change. The
      // stored value goes through nullize, so an empty string is kept as null.
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }
    private DasArgument.@NotNull Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public DasArgument.@NotNull Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(DasArgument.@NotNull Direction argumentDirection) {
      // Direction starts as IN, so setting IN on a new argument is a no-op.
      if (myArgumentDirection.equals(argumentDirection)) return;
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
      // The data type is compared with equals, so an equal but distinct instance counts as no
      // change and does not call modifying().
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }
    private @Nullable String myDefaultExpression = null;

    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }
  }

  static final class Trigger extends BaseRegularNamedElement implements Db2ModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Db2ModTriggerTarget getParent() {
      //noinspection ConstantConditions
      return (Db2ModTriggerTarget)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Trigger> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return (Db2ImplModel)((BasicModElement)getParent()).getModel();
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
     * Only the length of the trigger's source text is stored here, not the text itself.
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
    /**
     * Null means no turn has been set; there is no default value.
     */
    private @Nullable TrigTurn myTurn = null;

    @Override
    public @Nullable TrigTurn getTurn() {
      return myTurn;
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(myTurn, turn)) return;
      modifying();
      myTurn = turn;
    }
    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // The incoming set is copied into an immutable set, so later changes to the caller's
      // collection cannot alter this trigger without going through modifying(). Null is stored as
      // an empty set, never as null.
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      // The call returns early only when both the old and new sets are empty. Any non-empty set,
      // even one equal to the current events, still calls modifying() and replaces the field.
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }
    private @Nullable String mySchemaName = null;

    @Override
    public @Nullable String getSchemaName() {
      return mySchemaName;
    }

    @Override
    public void setSchemaName(@Nullable String schemaName) {
      // An empty schema name is stored as null.
      if (eq(mySchemaName, schemaName)) return;
      modifying();
      mySchemaName = StringUtil.nullize(schemaName);
    }
  }

  static final class Module extends BaseRegularNamedElement implements Db2ModModule {
    private Module(@NotNull BaseFamily<? extends Module> parentFamily) {
      super(parentFamily);
    }

    private Module(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      //noinspection ConstantConditions
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Module> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<Module>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      // The module's model is always that of its owning schema.
      return getParent().getModel();
    }

    /**
     * The child families are built in the constructor from this module's meta object and are never
     * replaced, so the getters always return the same instances.
     */
    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    private final Variables myVariables = new Variables(this);

    @Override
    public @NotNull Variables getVariables() {
      return myVariables;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private final Conditions myConditions = new Conditions(this);

    @Override
    public @NotNull Conditions getConditions() {
      return myConditions;
    }

    /**
     * Each supported kind maps to exactly one family; OBJECT_TYPE maps to the module's defined
     * types and EXCEPTION to its conditions. All other kinds yield null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.VARIABLE) return myVariables;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.EXCEPTION) return myConditions;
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

    private static final class DefTypes extends BaseNamingIdentifyingFamily<ModuleDefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Module owner) {
        super(owner);
        // The module meta object must declare an OBJECT_TYPE child. The assert catches a missing
        // child only when assertions are enabled; otherwise meta stays null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_TYPE);
        assert meta != null;
      }

      @Override
      protected ModuleDefType instantiate() {
        return new ModuleDefType(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Variables extends BaseNamingIdentifyingFamily<ModuleVariable> {
      private final BasicMetaObject meta;

      private Variables(@NotNull Module owner) {
        super(owner);
        // The module meta object must declare a VARIABLE child; the same assert rule applies.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VARIABLE);
        assert meta != null;
      }

      @Override
      protected ModuleVariable instantiate() {
        return new ModuleVariable(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Routines extends BaseNamingIdentifyingFamily<ModuleRoutine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Module owner) {
        super(owner);
        // The module meta object must declare a ROUTINE child; the same assert rule applies.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected ModuleRoutine instantiate() {
        return new ModuleRoutine(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Conditions extends BaseNamingIdentifyingFamily<Condition> {
      private final BasicMetaObject meta;

      private Conditions(@NotNull Module owner) {
        super(owner);
        // Conditions are found under the EXCEPTION kind, matching the familyOf mapping.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXCEPTION);
        assert meta != null;
      }

      @Override
      protected Condition instantiate() {
        return new Condition(this);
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
      // keep the root's id index in sync with the new id
      Root database = parent(Root.class);
      // The old id is dropped from the root index before the field changes; deregistering after
      // the assignment would look up the new id and leave the old entry pointing at this module.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      // Registration follows the assignment so the index key always matches getObjectId().
      // Long.MIN_VALUE is the initial id, so the first call deregisters that value.
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
