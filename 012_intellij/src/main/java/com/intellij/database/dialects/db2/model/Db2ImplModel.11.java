package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Nested model element classes for DB2 definition type attributes, synonyms and sequences,
 * and their accessors.
 */
public final class Db2ImplModel extends BaseModel implements Db2ModModel {
  /**
   * An attribute of a DB2 definition type, held in a positioning family under its owning type.
   * Position, comment and data type are plain fields, and changes to them go through modifying().
   */
  static final class DefTypeAttribute extends BaseRegularNamedElement implements Db2ModDefTypeAttribute {
    private DefTypeAttribute(@NotNull BaseFamily<? extends DefTypeAttribute> parentFamily) {
      super(parentFamily);
    }

    private DefTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Db2ModLikeDefType getParent() {
      // The owning family's owner is cast to Db2ModLikeDefType. An attribute placed in a family
      // owned by anything else fails here with ClassCastException.
      return (Db2ModLikeDefType)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<DefTypeAttribute> getParentFamily() {
      BasePositioningNamingFamily<DefTypeAttribute> parent = (BasePositioningNamingFamily<DefTypeAttribute>)super.getParentFamily();
      return parent;
    }

    @Override
    public Db2ImplModel getModel() {
      // The model is taken from the parent, so an attribute cannot be asked for its model before
      // it has an owner.
      return (Db2ImplModel)((BasicModElement)getParent()).getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // These elements have no child families, so every kind yields null.
      return null;
    }

    private short myPosition = 0;

    @Override
    public short getPosition() {
      return myPosition;
    }

    @Override
    public void setPosition(short position) {
      // Every setter returns early on an equal value so modifying() runs only for real changes.
      // modifying() is called before the field is written, so it sees the element in its old
      // state.
      if (this.myPosition == position) return;
      modifying();
      this.myPosition = position;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(this.myComment, comment)) return;
      modifying();
      // The equality check compares the raw argument, but the stored value is nullized. Setting ""
      // when the comment is null therefore still calls modifying() and then stores null again.
      this.myComment = StringUtil.nullize(comment);
    }

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return this.myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (this.myDataType.equals(dataType)) return;
      modifying();
      this.myDataType = dataType;
    }
  }

  /**
   * A schema-level synonym. Its target is described by schema name, object kind and object name.
   * It is also registered in the root by object id, so it can be found by that id.
   */
  static final class Synonym extends BaseRegularNamedElement implements Db2ModSynonym {
    private Synonym(@NotNull BaseFamily<? extends Synonym> parentFamily) {
      super(parentFamily);
    }

    private Synonym(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Synonym> getParentFamily() {
      BaseNamingIdentifyingFamily<Synonym> parent = (BaseNamingIdentifyingFamily<Synonym>)super.getParentFamily();
      return parent;
    }

    @Override
    public Db2ImplModel getModel() {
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
      if (eq(this.myComment, comment)) return;
      modifying();
      // As with the other string setters, an empty string is stored as null, so getComment() never
      // returns "".
      this.myComment = StringUtil.nullize(comment);
    }

    private @Nullable String myTargetSchemaName = null;

    @Override
    public @Nullable String getTargetSchemaName() {
      return myTargetSchemaName;
    }

    @Override
    public void setTargetSchemaName(@Nullable String targetSchemaName) {
      if (eq(this.myTargetSchemaName, targetSchemaName)) return;
      modifying();
      // An empty schema name is stored as null, and the getter reports it as absent.
      this.myTargetSchemaName = StringUtil.nullize(targetSchemaName);
    }

    /**
     * ObjectKind.NONE means no target kind is set; the field is never null.
     */
    private @NotNull ObjectKind myTargetObjectKind = ObjectKind.NONE;

    @Override
    public @NotNull ObjectKind getTargetObjectKind() {
      return this.myTargetObjectKind;
    }

    @Override
    public void setTargetObjectKind(@NotNull ObjectKind targetObjectKind) {
      if (this.myTargetObjectKind.equals(targetObjectKind)) return;
      modifying();
      this.myTargetObjectKind = targetObjectKind;
    }

    private @Nullable String myTargetObjectName = null;

    @Override
    public @Nullable String getTargetObjectName() {
      return myTargetObjectName;
    }

    @Override
    public void setTargetObjectName(@Nullable String targetObjectName) {
      if (eq(this.myTargetObjectName, targetObjectName)) return;
      modifying();
      this.myTargetObjectName = StringUtil.nullize(targetObjectName);
    }

    /**
     * Long.MIN_VALUE marks an id that has not been assigned yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (this.myObjectId == objectId) return;
      modifying();
      // re-register this element in the root under its new id
      Root database = parent(Root.class);
      // Deregistration must use the old id before the field changes, or the root keeps a stale
      // entry mapping that id to this element. An element whose id is still Long.MIN_VALUE is
      // deregistered under that value too.
      database.deregisterIdentifiedElement(this.myObjectId);
      this.myObjectId = objectId;
      database.registerIdentifiedElement(this.myObjectId, this);
    }
  }

  /**
   * A schema-level sequence with identity, cache, cycle and order settings. Like a synonym, it is
   * registered in the root by object id.
   */
  static final class Sequence extends BaseRegularNamedElement implements Db2ModSequence {
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) {
      super(parentFamily);
    }

    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      BaseNamingIdentifyingFamily<Sequence> parent = (BaseNamingIdentifyingFamily<Sequence>)super.getParentFamily();
      return parent;
    }

    @Override
    public Db2ImplModel getModel() {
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
      if (eq(this.myComment, comment)) return;
      modifying();
      this.myComment = StringUtil.nullize(comment);
    }

    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      // eq is used because either side may be null.
      if (eq(this.mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      this.mySequenceIdentity = sequenceIdentity;
    }

    /**
     * 0 is the initial cache size; the setter accepts any int without checks.
     */
    private int myCacheSize = 0;

    @Override
    public int getCacheSize() {
      return myCacheSize;
    }

    @Override
    public void setCacheSize(int cacheSize) {
      if (this.myCacheSize == cacheSize) return;
      modifying();
      this.myCacheSize = cacheSize;
    }

    private boolean myCycling = false;

    @Override
    public boolean isCycling() {
      return myCycling;
    }

    @Override
    public void setCycling(boolean cycling) {
      if (this.myCycling == cycling) return;
      modifying();
      this.myCycling = cycling;
    }

    private boolean myOrdered = false;

    @Override
    public boolean isOrdered() {
      return myOrdered;
    }

    @Override
    public void setOrdered(boolean ordered) {
      if (this.myOrdered == ordered) return;
      modifying();
      this.myOrdered = ordered;
    }

    /**
     * NO_DATA_TYPE stands in for an unset type, so the getter never returns null.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return this.myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (this.myDataType.equals(dataType)) return;
      modifying();
      this.myDataType = dataType;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (this.myObjectId == objectId) return;
      modifying();
      // re-register this element in the root under its new id
      Root database = parent(Root.class);
      // Same order as in Synonym: drop the old id from the root, then assign, then register the
      // new id, so lookups by either id stay consistent.
      database.deregisterIdentifiedElement(this.myObjectId);
      this.myObjectId = objectId;
      database.registerIdentifiedElement(this.myObjectId, this);
    }
  }
}
