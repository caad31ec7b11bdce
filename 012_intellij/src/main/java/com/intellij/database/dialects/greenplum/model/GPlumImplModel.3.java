package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GPlumImplModel extends BaseModel implements GPlumModModel {
  /**
   * A sequence held in its schema's naming and identifying family. Its id is registered with the
   * enclosing Database.
   */
  static final class Sequence extends BaseRegularNamedElement implements GPlumModSequence {
    private Sequence(@NotNull BaseFamily<? extends @NotNull Sequence> parentFamily) {
      super(parentFamily);
    }
  
    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }
  
    @Override
    public @NotNull Schema getParent() {
      // The owning family always belongs to a Schema, so this cast relies on sequences being
      // created only under schemas.
      return (Schema)getParentFamily().owner;
    }
  
    @Override
    public @NotNull BaseNamingIdentifyingFamily<@NotNull Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily<@NotNull Sequence>)super.getParentFamily();
    }
  
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }
  
    /**
     * A sequence has no child families, so every kind gets null.
     */
    @Override
    public @Nullable ModFamily<? extends @NotNull BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }
  
    private @Nullable String myComment = null;
  
    @Override
    public @Nullable String getComment() {
      return myComment;
    }
  
    @Override
    public void setComment(@Nullable String comment) {
      // Every setter follows one rule: compare first, and call modifying() only on a real change,
      // before the field is written. Strings pass through StringUtil.nullize, so an empty comment
      // is stored as null.
      if (eq(myComment, comment)) return;
      modifying();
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
  
    private @Nullable String myOwner = null;
  
    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }
  
    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(myOwner, owner)) return;
      modifying();
      // An empty owner string is stored as null.
      myOwner = StringUtil.nullize(owner);
    }
  
    private boolean myFaceless = false;
  
    @Override
    public boolean isFaceless() {
      return myFaceless;
    }
  
    @Override
    public void setFaceless(boolean faceless) {
      if (myFaceless == faceless) return;
      modifying();
      myFaceless = faceless;
    }
  
    private @Nullable SequenceIdentity mySequenceIdentity = null;
  
    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }
  
    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }
  
    private boolean myCycled = false;
  
    @Override
    public boolean isCycled() {
      return myCycled;
    }
  
    @Override
    public void setCycled(boolean cycled) {
      if (myCycled == cycled) return;
      modifying();
      myCycled = cycled;
    }
  
    private long myCacheSize = 0;
  
    @Override
    public long getCacheSize() {
      return myCacheSize;
    }
  
    @Override
    public void setCacheSize(long cacheSize) {
      if (myCacheSize == cacheSize) return;
      modifying();
      myCacheSize = cacheSize;
    }
  
    private @Nullable String myDataType = null;
  
    @Override
    public @Nullable String getDataType() {
      return myDataType;
    }
  
    @Override
    public void setDataType(@Nullable String dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      // An empty data type name is stored as null.
      myDataType = StringUtil.nullize(dataType);
    }
  
    private boolean myOwnedByColumn = false;
  
    @Override
    public boolean isOwnedByColumn() {
      return myOwnedByColumn;
    }
  
    @Override
    public void setOwnedByColumn(boolean ownedByColumn) {
      if (myOwnedByColumn == ownedByColumn) return;
      modifying();
      myOwnedByColumn = ownedByColumn;
    }
  
    /**
     * Long.MIN_VALUE means no id has been assigned yet.
     */
    private long myObjectId = Long.MIN_VALUE;
  
    @Override
    public long getObjectId() {
      return myObjectId;
    }
  
    @Override
    public void setObjectId(long objectId) {
      // Returning on an equal id skips both modifying() and the deregister and re-register pair.
      if (myObjectId == objectId) return;
      modifying();
      // The database keeps an index from object id to element. The old id must be deregistered
      // before the new one is registered, or the index would keep a stale entry pointing at this
      // element. A fresh element starts at Long.MIN_VALUE, so its first change deregisters that
      // value.
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
  
  /**
   * A user-defined type held in its schema. It owns a positioned family of attributes and a family
   * of checks, both created together with the element.
   */
  static final class DefType extends BaseRegularNamedElement implements GPlumModDefType {
    private DefType(@NotNull BaseFamily<? extends @NotNull DefType> parentFamily) {
      super(parentFamily);
    }
  
    private DefType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }
  
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }
  
    @Override
    public @NotNull BaseNamingIdentifyingFamily<@NotNull DefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<@NotNull DefType>)super.getParentFamily();
    }
  
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }
  
    /**
     * Built in a field initializer, so the owner's meta object must already be available when this
     * DefType is constructed.
     */
    private final Attributes myAttributes = new Attributes(this);
  
    @Override
    public @NotNull Attributes getAttributes() {
      return myAttributes;
    }
  
    private final Checks myChecks = new Checks(this);
  
    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }
  
    /**
     * Only attributes and checks have child families under a DefType. Every other kind gets null.
     */
    @Override
    public @Nullable ModFamily<? extends @NotNull BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) {
        return myAttributes;
      }
      else if (kind == ObjectKind.CHECK) {
        return myChecks;
      }
      return null;
    }
  
    private @Nullable String myComment = null;
  
    @Override
    public @Nullable String getComment() {
      return myComment;
    }
  
    @Override
    public void setComment(@Nullable String comment) {
      // An empty comment is stored as null, so getComment never returns an empty string.
      if (eq(myComment, comment)) return;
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
      if (eq(myOwner, owner)) return;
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
      if (myFaceless == faceless) return;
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
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }
  
    /**
     * NONE is the default, since the sub-kind is never null.
     */
    private @NotNull PgDataTypeSubKind mySubKind = PgDataTypeSubKind.NONE;
    @Override
    public @NotNull PgDataTypeSubKind getSubKind() {
      return mySubKind;
    }
  
    @Override
    public void setSubKind(@NotNull PgDataTypeSubKind subKind) {
      if (mySubKind.equals(subKind)) return;
      modifying();
      mySubKind = subKind;
    }
  
    private @Nullable String myDefinition = null;
  
    @Override
    public @Nullable String getDefinition() {
      return myDefinition;
    }
  
    @Override
    public void setDefinition(@Nullable String definition) {
      if (eq(myDefinition, definition)) return;
      modifying();
      // An empty definition is stored as null.
      myDefinition = StringUtil.nullize(definition);
    }
  
    private @NotNull List<@NotNull String> myLabels = Collections.emptyList();
  
    @Override
    public @NotNull List<@NotNull String> getLabels() {
      return myLabels;
    }
  
    /**
     * Null is stored as an empty list, and the list is copied, so later changes to the caller's
     * list cannot reach this element. The early return fires only when both the old and new lists
     * are empty. A non-empty list always calls modifying(), even when it equals the current
     * labels.
     */
    @Override
    public void setLabels(@Nullable List<@NotNull String> labels) {
      List<@NotNull String> x = labels != null ? ImmutableList.copyOf(labels) : Collections.emptyList();
      if (x.isEmpty() && myLabels.isEmpty()) return;
      modifying();
      myLabels = x;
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
      // An empty default expression is stored as null.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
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
  
    /**
     * Attributes are kept by position as well as by name, matching DefTypeAttribute.getPosition.
     */
    private static final class Attributes extends BasePositioningNamingFamily<@NotNull DefTypeAttribute> {
      private final @NotNull BasicMetaObject meta;
  
      private Attributes(@NotNull DefType owner) {
        super(owner);
        // The DefType meta object must declare an OBJECT_ATTRIBUTE child. The assert only checks
        // this when assertions are enabled.
        BasicMetaObject m = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_ATTRIBUTE);
        assert m != null;
        meta = m;
      }
  
      @Override
      protected @NotNull DefTypeAttribute instantiate() {
        return new DefTypeAttribute(this);
      }
  
      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  
    private static final class Checks extends BaseNamingIdentifyingFamily<@NotNull DefTypeCheck> {
      private final @NotNull BasicMetaObject meta;
  
      private Checks(@NotNull DefType owner) {
        super(owner);
        // The DefType meta object must declare a CHECK child. The assert only checks this when
        // assertions are enabled.
        BasicMetaObject m = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert m != null;
        meta = m;
      }
  
      @Override
      protected @NotNull DefTypeCheck instantiate() {
        return new DefTypeCheck(this);
      }
  
      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  
    /**
     * Long.MIN_VALUE means no id has been assigned yet.
     */
    private long myObjectId = Long.MIN_VALUE;
  
    @Override
    public long getObjectId() {
      return myObjectId;
    }
  
    /**
     * Keeps the database's id index in step: drop the old id, store the new one, then register it
     * for this element. An equal id returns early so the index is not touched.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
  
  /**
   * One attribute of a DefType, ordered within its parent by position.
   */
  static final class DefTypeAttribute extends BaseRegularNamedElement implements GPlumModDefTypeAttribute {
    private DefTypeAttribute(@NotNull BaseFamily<? extends @NotNull DefTypeAttribute> parentFamily) {
      super(parentFamily);
    }
  
    private DefTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }
  
    @Override
    public @NotNull DefType getParent() {
      // Attribute families are only created by DefType, so the owner is always a DefType.
      return (DefType)getParentFamily().owner;
    }
  
    @Override
    public @NotNull BasePositioningNamingFamily<@NotNull DefTypeAttribute> getParentFamily() {
      return (BasePositioningNamingFamily<@NotNull DefTypeAttribute>)super.getParentFamily();
    }
  
    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }
  
    /**
     * An attribute has no child families, so every kind gets null.
     */
    @Override
    public @Nullable ModFamily<? extends @NotNull BasicModElement> familyOf(@NotNull ObjectKind kind) {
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
  
    private @Nullable String myComment = null;
  
    @Override
    public @Nullable String getComment() {
      return myComment;
    }
  
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      // An empty comment is stored as null.
      myComment = StringUtil.nullize(comment);
    }
    
    /**
     * NO_DATA_TYPE stands in for "unset", because this property is never null.
     */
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
  }
}
