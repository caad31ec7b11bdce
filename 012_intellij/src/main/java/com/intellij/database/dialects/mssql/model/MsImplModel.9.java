package com.intellij.database.dialects.mssql.model;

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
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MsImplModel extends BaseModel implements MsModModel {

  /**
   * A routine argument. Its position is a short, and it defaults to direction IN with no data type
   * (ModelConsts.NO_DATA_TYPE).
   */
  static final class Argument extends BaseRegularNamedElement implements MsModArgument {
    private Argument(@NotNull BaseFamily<? extends Argument> parentFamily) {
      super(parentFamily);
    }

    private Argument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Routine getParent() {
      // The owner of an argument's family is cast to Routine. An argument must therefore only be
      // created in a family owned by a Routine, or this cast throws ClassCastException.
      return (MsImplModel.Routine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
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
      // Every setter in this file follows the same order: compare, then call modifying(), then
      // assign. modifying() runs before the field changes and is skipped when the value is equal.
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
      if (eq(myComment, comment)) return;
      modifying();
      // The equality check above compares the raw argument, but the stored value is nullized, so
      // an empty string is stored as null. Setting "" when the field is null still passes the
      // check and calls modifying(), even though the stored value stays null.
      myComment = StringUtil.nullize(comment);
    }

    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;
    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }
    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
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
      // Empty default expressions are stored as null, the same as the comment.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

  }

  /**
   * A schema-level synonym. It records its target as a schema name, an object kind and an object
   * name, and the kind starts as ObjectKind.NONE. It also carries an object id that is registered
   * with the enclosing Database.
   */
  static final class Synonym extends BaseRegularNamedElement implements MsModSynonym {
    private Synonym(@NotNull BaseFamily<? extends Synonym> parentFamily) {
      super(parentFamily);
    }

    private Synonym(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      // A synonym's family owner is cast to Schema.
      return (MsImplModel.Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Synonym> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Synonym>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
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

    private @Nullable Date myCreatedTimestamp = null;
    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }
    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;
    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }
    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    private @Nullable String myTargetSchemaName = null;
    @Override
    public @Nullable String getTargetSchemaName() {
      return myTargetSchemaName;
    }
    @Override
    public void setTargetSchemaName(@Nullable String targetSchemaName) {
      if (eq(myTargetSchemaName, targetSchemaName)) return;
      modifying();
      // String target fields are nullized, so getTargetSchemaName() returns null rather than "".
      myTargetSchemaName = StringUtil.nullize(targetSchemaName);
    }

    private @NotNull ObjectKind myTargetObjectKind = ObjectKind.NONE;
    @Override
    public @NotNull ObjectKind getTargetObjectKind() {
      return myTargetObjectKind;
    }
    @Override
    public void setTargetObjectKind(@NotNull ObjectKind targetObjectKind) {
      if (myTargetObjectKind.equals(targetObjectKind)) return;
      modifying();
      myTargetObjectKind = targetObjectKind;
    }

    private @Nullable String myTargetObjectName = null;
    @Override
    public @Nullable String getTargetObjectName() {
      return myTargetObjectName;
    }
    @Override
    public void setTargetObjectName(@Nullable String targetObjectName) {
      if (eq(myTargetObjectName, targetObjectName)) return;
      modifying();
      myTargetObjectName = StringUtil.nullize(targetObjectName);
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
     * Long.MIN_VALUE is the initial id before one is set, and it is also what the first
     * setObjectId call deregisters.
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
      // Both setObjectId methods keep the Database's id index in step with this element. The old
      // id is removed before the field changes and the new id is registered afterwards. Changing
      // the field without both calls would leave the index pointing at a stale id. On first
      // assignment the old id is Long.MIN_VALUE, and that value is the one deregistered.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }

  /**
   * A trigger on a table or view. Its event sets are never null and are held as immutable copies.
   * Its object id is registered with the enclosing Database, the same as Synonym's.
   */
  static final class Trigger extends BaseRegularNamedElement implements MsModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull MsModTableOrView getParent() {
      // A trigger's parent may be any MsModTableOrView. Because of that, getModel() casts through
      // BasicModElement instead of calling getModel() on a concrete class.
      return (MsModTableOrView)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Trigger> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // This cast assumes the parent table or view is also a BasicModElement in an MsImplModel.
      return (MsImplModel)((BasicModElement)getParent()).getModel();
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

    private @Nullable Date myCreatedTimestamp = null;
    @Override
    public @Nullable Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }
    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (eq(myCreatedTimestamp, createdTimestamp)) return;
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    private @Nullable Date myModifiedTimestamp = null;
    @Override
    public @Nullable Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }
    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (eq(myModifiedTimestamp, modifiedTimestamp)) return;
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    /**
     * Starts as the shared empty set; setEvents replaces the field and never mutates the set it
     * holds.
     */
    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();
    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // The incoming set is copied into an ImmutableSet, so later changes to the caller's set do
      // not reach the model. ImmutableSet.copyOf throws on null elements.
      Set<TrigEvent> x = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      // Short-circuits only when both the old and the new set are empty. Any non-empty argument
      // calls modifying() and replaces the field, even when it holds the same events. A null
      // argument is stored as the empty set, so getEvents() never returns null.
      if (x.isEmpty() && myEvents.isEmpty()) return;
      modifying();
      myEvents = x;
    }

    private @NotNull Set<TrigEvent> myFirstEvents = Collections.emptySet();
    @Override
    public @NotNull Set<TrigEvent> getFirstEvents() {
      return myFirstEvents;
    }
    @Override
    public void setFirstEvents(@Nullable Set<TrigEvent> firstEvents) {
      Set<TrigEvent> x = firstEvents != null ? ImmutableSet.copyOf(firstEvents) : Collections.emptySet();
      // Same rule as setEvents: equal non-empty sets still count as a modification. Only the
      // empty-to-empty case is skipped.
      if (x.isEmpty() && myFirstEvents.isEmpty()) return;
      modifying();
      myFirstEvents = x;
    }

    private @NotNull Set<TrigEvent> myLastEvents = Collections.emptySet();
    @Override
    public @NotNull Set<TrigEvent> getLastEvents() {
      return myLastEvents;
    }
    @Override
    public void setLastEvents(@Nullable Set<TrigEvent> lastEvents) {
      Set<TrigEvent> x = lastEvents != null ? ImmutableSet.copyOf(lastEvents) : Collections.emptySet();
      // Same rule as setEvents: only empty-to-empty is treated as no change.
      if (x.isEmpty() && myLastEvents.isEmpty()) return;
      modifying();
      myLastEvents = x;
    }

    /**
     * Nullable, and unlike the event sets it is compared with eq, so setting an equal turn is a
     * no-op.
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

    private boolean myNotForReplication = false;
    @Override
    public boolean isNotForReplication() {
      return myNotForReplication;
    }
    @Override
    public void setNotForReplication(boolean notForReplication) {
      if (myNotForReplication == notForReplication) return;
      modifying();
      myNotForReplication = notForReplication;
    }

    private boolean myDisabled = false;
    @Override
    public boolean isDisabled() {
      return myDisabled;
    }
    @Override
    public void setDisabled(boolean disabled) {
      if (myDisabled == disabled) return;
      modifying();
      myDisabled = disabled;
    }

    /**
     * Starts at Long.MIN_VALUE, the same as Synonym.myObjectId; see Synonym.setObjectId for the
     * registry rule.
     */
    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long objectId) {
      // Equal ids return before modifying() and before the Database registry is touched.
      // Reassigning the same id therefore does not deregister the element.
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

  }
}
