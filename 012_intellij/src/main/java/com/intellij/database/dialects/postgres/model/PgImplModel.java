package com.intellij.database.dialects.postgres.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PgAccessMethodType;
import com.intellij.database.model.properties.PgAggregateKind;
import com.intellij.database.model.properties.PgCheckOption;
import com.intellij.database.model.properties.PgDataTypeSubCategory;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PgRelation;
import com.intellij.database.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.SourceError;
import com.intellij.openapi.util.text.StringUtil;
import gnu.trove.TLongObjectHashMap;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The postgres model: one nested class per kind of element and per family of children, generated from PgMetaModel.
 */
public final class PgImplModel extends BaseModel implements PgModModel {
  /**
   * Returns the shared static PgMetaModel.MODEL and reads no instance state. This is why Root's
   * constructor can call it while this model is still being built.
   */
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return PgMetaModel.MODEL;
  }

  /**
   * Created in a field initializer, so Root's constructor runs while this model is only partly
   * built. Root may only use calls that need no other model state, such as getMetaModel().
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull PgRoot getRoot() {
    return myRoot;
  }

  /**
   * A sequence held in a Schema's Sequences family. It has no children of its own. Its objectId is
   * registered in the lookup map of the Database above it.
   */
  static final class Sequence extends BaseRegularNamedElement implements PgModSequence {
    /**
     * Used by Schema.Sequences.instantiate(). The family passed here becomes the parent that
     * getParent() and getModel() read back.
     */
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) {
      super(parentFamily);
    }

    /**
     * Takes only a meta object; no parent family is passed in here.
     */
    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    /**
     * Climbs one level per call: each owner asks its own owner until Root returns the model it was
     * built with.
     */
    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because only Schema.Sequences instantiates Sequence, and that family's owner
     * is always a Schema.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    /**
     * Unchecked cast. It holds because every family that creates a Sequence is a
     * BaseNamingIdentifyingFamily (Schema.Sequences).
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Sequence>)super.getParentFamily();
    }

    /**
     * A sequence owns no child families, so every kind maps to null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private long myCacheSize = 0L;

    @Override
    public long getCacheSize() {
      return myCacheSize;
    }

    /**
     * Returns early on an equal value, so modifying() runs only for a real change. It runs before
     * the field is written, while the old value is still in place.
     */
    @Override
    public void setCacheSize(long cacheSize) {
      if (myCacheSize == cacheSize) return;
      modifying();
      myCacheSize = cacheSize;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * The check compares the argument as given, but the stored value goes through
     * StringUtil.nullize. An empty string is kept as null, so getComment() returns null, never "".
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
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

    private @Nullable String myDataType = null;

    @Override
    public @Nullable String getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@Nullable String dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = StringUtil.nullize(dataType);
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

    /**
     * Long.MIN_VALUE marks "no object id yet". Database.registerIdentifiedElement and
     * deregisterIdentifiedElement ignore it, so an element with this value is never in the lookup
     * map.
     */
    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Keeps the Database's id map in step with this field. The old key is removed first, the field
     * is overwritten, and then the new key is added for this element.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Needs a Database ancestor, because the result is dereferenced at once. An id change on a
      // sequence outside any database cannot be registered.
      Database database = parent(Database.class);
      // Must run before myObjectId is overwritten, because only the current field value names the
      // old key. Example: changing 42 to 57 removes key 42, then maps 57 to this sequence.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    /**
     * Nullable and stored as passed. null is the default, meaning no identity value has been set.
     */
    private @Nullable SequenceIdentity mySequenceIdentity = null;

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return mySequenceIdentity;
    }

    /**
     * The equality check also covers null, so setting null twice marks the element modified only
     * once.
     */
    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      if (eq(mySequenceIdentity, sequenceIdentity)) return;
      modifying();
      mySequenceIdentity = sequenceIdentity;
    }

    private long myStateNumber = 0L;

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
  }

  /**
   * An attribute of a composite DefType. It lives in a positioning family and carries its own
   * position.
   */
  static final class DefTypeAttribute extends BaseRegularNamedElement implements PgModDefTypeAttribute {
    private DefTypeAttribute(@NotNull BaseFamily<? extends DefTypeAttribute> parentFamily) {
      super(parentFamily);
    }

    private DefTypeAttribute(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull DefType getParent() {
      return (DefType)getParentFamily().owner;
    }

    /**
     * Unchecked cast. It holds because DefType.Attributes, the only family that creates this
     * class, is a BasePositioningNamingFamily.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<DefTypeAttribute> getParentFamily() {
      return (BasePositioningNamingFamily<DefTypeAttribute>)super.getParentFamily();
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    /**
     * Stored as a short, so callers holding an int must narrow it first. The range is -32768 to
     * 32767, and 0 is the unset default.
     */
    private short myPosition = (short)0;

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
  }

  /**
   * A check constraint on a DefType. It is separate from Check, which belongs to tables and
   * carries column names and deferral flags that this class lacks.
   */
  static final class DefTypeCheck extends BaseRegularNamedElement implements PgModDefTypeCheck {
    private DefTypeCheck(@NotNull BaseFamily<? extends DefTypeCheck> parentFamily) {
      super(parentFamily);
    }

    private DefTypeCheck(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull DefType getParent() {
      return (DefType)getParentFamily().owner;
    }

    /**
     * Unchecked cast. It holds because DefType.Checks is the only family that instantiates
     * DefTypeCheck.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<DefTypeCheck> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefTypeCheck>)super.getParentFamily();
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Same registration order as the other setObjectId methods: the old id is dropped from the
     * Database map before the new one is added.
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

    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }

    private long myStateNumber = 0L;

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
  }

  /**
   * A user-defined type in a Schema. It owns two child families: attributes, kept by position, and
   * checks, kept by name and id.
   */
  static final class DefType extends BaseRegularNamedElement implements PgModDefType {
    private DefType(@NotNull BaseFamily<? extends DefType> parentFamily) {
      super(parentFamily);
    }

    private DefType(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<DefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily();
    }

    /**
     * Family fields are initialized after super(parentFamily) has returned. The family constructor
     * relies on this when it reads owner.getMetaObject().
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
     * The two kinds listed here must match the child kinds that the families look up in the
     * metamodel. Any other kind, including ones valid elsewhere, gives null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
      if (kind == ObjectKind.CHECK) return myChecks;
      return null;
    }

    /**
     * A positioning family, so attribute order is kept as a position on each element rather than
     * only by name.
     */
    private static final class Attributes extends BasePositioningNamingFamily<DefTypeAttribute> {
      private final BasicMetaObject meta;

      /**
       * Runs inside the owner's field initializer, so `this` of the DefType is handed out before
       * the DefType constructor has finished.
       */
      private Attributes(@NotNull DefType owner) {
        super(owner);
      // Looks up the OBJECT_ATTRIBUTE child of the type's meta object. The metamodel must declare
      // that child under DefType.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_ATTRIBUTE);
        // Checked only when assertions are enabled. Without them, a metamodel that lacks this
        // child would leave meta null behind a @NotNull getter.
        assert meta != null;
      }

      @Override
      protected DefTypeAttribute instantiate() {
        return new DefTypeAttribute(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Checks extends BaseNamingIdentifyingFamily<DefTypeCheck> {
      private final BasicMetaObject meta;

      /**
       * Same construction rule as Attributes: it runs during the DefType's field initialization
       * and reads only the owner's meta object.
       */
      private Checks(@NotNull DefType owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert meta != null;
      }

      @Override
      protected DefTypeCheck instantiate() {
        return new DefTypeCheck(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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

    private @Nullable String myDefinition = null;

    @Override
    public @Nullable String getDefinition() {
      return myDefinition;
    }

    @Override
    public void setDefinition(@Nullable String definition) {
      if (eq(myDefinition, definition)) return;
      modifying();
      myDefinition = StringUtil.nullize(definition);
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

    /**
     * An empty immutable list by default, never null.
     */
    private @NotNull List<String> myLabels = Collections.emptyList();

    @Override
    public @NotNull List<String> getLabels() {
      return myLabels;
    }

    /**
     * Copies into an ImmutableList before comparing. Later changes to the caller's list do not
     * reach the model, and the getter returns an unmodifiable list.
     */
    @Override
    public void setLabels(@Nullable List<String> labels) {
      // null becomes an empty list. ImmutableList.copyOf throws NullPointerException on a null
      // element, so a list containing null is rejected before any state changes.
      List<String> value = labels != null ? ImmutableList.copyOf(labels) : Collections.emptyList();
      // List equality depends on order: ["a","b"] replacing ["b","a"] counts as a change and calls
      // modifying().
      if (value.equals(myLabels)) return;
      modifying();
      myLabels = value;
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
     * Long.MIN_VALUE is the "unassigned" marker that the Database id map skips.
     */
    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    private long myStateNumber = 0L;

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
     * NONE is the default sub-category, so the non-null contract holds before any setter runs.
     */
    private @NotNull PgDataTypeSubCategory mySubCategory = PgDataTypeSubCategory.NONE;

    @Override
    public @NotNull PgDataTypeSubCategory getSubCategory() {
      return mySubCategory;
    }

    @Override
    public void setSubCategory(@NotNull PgDataTypeSubCategory subCategory) {
      if (eq(mySubCategory, subCategory)) return;
      modifying();
      mySubCategory = subCategory;
    }

    private @NotNull PgDataTypeSubKind mySubKind = PgDataTypeSubKind.NONE;

    @Override
    public @NotNull PgDataTypeSubKind getSubKind() {
      return mySubKind;
    }

    @Override
    public void setSubKind(@NotNull PgDataTypeSubKind subKind) {
      if (eq(mySubKind, subKind)) return;
      modifying();
      mySubKind = subKind;
    }
  }

  /**
   * A column of a LocalTable, kept in a positioning family. Unlike view columns, it carries a
   * default expression, an inherited flag and a type id.
   */
  static final class LocalTableColumn extends BaseRegularNamedElement implements PgModLocalTableColumn {
    private LocalTableColumn(@NotNull BaseFamily<? extends LocalTableColumn> parentFamily) {
      super(parentFamily);
    }

    private LocalTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull LocalTable getParent() {
      return (LocalTable)getParentFamily().owner;
    }

    /**
     * Unchecked cast. It holds because LocalTable.Columns is the only family that creates
     * LocalTableColumn.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<LocalTableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<LocalTableColumn>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myBelongingSequenceName = null;

    @Override
    public @Nullable String getBelongingSequenceName() {
      return myBelongingSequenceName;
    }

    /**
     * The sequence is kept by name only, with no id. Empty input is stored as null.
     */
    @Override
    public void setBelongingSequenceName(@Nullable String belongingSequenceName) {
      if (eq(myBelongingSequenceName, belongingSequenceName)) return;
      modifying();
      myBelongingSequenceName = StringUtil.nullize(belongingSequenceName);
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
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

    private boolean myInherited = false;

    @Override
    public boolean isInherited() {
      return myInherited;
    }

    @Override
    public void setInherited(boolean inherited) {
      if (myInherited == inherited) return;
      modifying();
      myInherited = inherited;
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
     * A short value. The caller narrows any wider value, and 0 means no position set.
     */
    private short myPosition = (short)0;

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

    private long myStateNumber = 0L;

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
     * Defaults to 0, unlike objectId, whose unset marker is Long.MIN_VALUE. typeId is never
     * registered in the Database map.
     */
    private long myTypeId = 0L;

    @Override
    public long getTypeId() {
      return myTypeId;
    }

    @Override
    public void setTypeId(long typeId) {
      if (myTypeId == typeId) return;
      modifying();
      myTypeId = typeId;
    }
  }

  /**
   * An index held by a LocalTable or a MatView. Both owners declare an Indices family that
   * instantiates this class.
   */
  static final class Index extends BaseRegularNamedElement implements PgModIndex {
    private Index(@NotNull BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The result is typed as PgModLikeStoredTable because the owner may be either a LocalTable or
     * a MatView. Callers must not cast it to one of them without checking.
     */
    @Override
    public @NotNull PgModLikeStoredTable getParent() {
      return (PgModLikeStoredTable)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Index> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Index>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Ordered column names, empty by default.
     */
    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Order matters here: the copy keeps the caller's order and any duplicates, and equality
     * compares position by position.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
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

    private @Nullable String myCondition = null;

    @Override
    public @Nullable String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      if (eq(myCondition, condition)) return;
      modifying();
      myCondition = StringUtil.nullize(condition);
    }

    private boolean myFunctionBased = false;

    @Override
    public boolean isFunctionBased() {
      return myFunctionBased;
    }

    @Override
    public void setFunctionBased(boolean functionBased) {
      if (myFunctionBased == functionBased) return;
      modifying();
      myFunctionBased = functionBased;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }

    /**
     * A set, unlike colNames, so duplicate names collapse and order does not affect equality.
     */
    private @NotNull Set<String> myReverseColNames = Collections.emptySet();

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    /**
     * ImmutableSet.copyOf drops repeated names. Example: ["a","b","a"] is stored as {"a","b"}, and
     * a later {"b","a"} counts as no change.
     */
    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // null becomes an empty set. A null element makes ImmutableSet.copyOf throw
      // NullPointerException before any state changes.
      Set<String> value = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.emptySet();
      if (value.equals(myReverseColNames)) return;
      modifying();
      myReverseColNames = value;
    }

    private long myStateNumber = 0L;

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

    private boolean myUnique = false;

    @Override
    public boolean isUnique() {
      return myUnique;
    }

    @Override
    public void setUnique(boolean unique) {
      if (myUnique == unique) return;
      modifying();
      myUnique = unique;
    }
  }

  /**
   * A unique or primary key constraint. Only LocalTable declares a Keys family, so its parent is
   * always a LocalTable.
   */
  static final class Key extends BaseRegularNamedElement implements PgModKey {
    private Key(@NotNull BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull LocalTable getParent() {
      return (LocalTable)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Key> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Key>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * The copy keeps order, and a null argument clears the list to empty.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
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

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) return;
      modifying();
      myDeferrable = deferrable;
    }

    private boolean myInitiallyDeferred = false;

    @Override
    public boolean isInitiallyDeferred() {
      return myInitiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (myInitiallyDeferred == initiallyDeferred) return;
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private boolean myPrimary = false;

    @Override
    public boolean isPrimary() {
      return myPrimary;
    }

    @Override
    public void setPrimary(boolean primary) {
      if (myPrimary == primary) return;
      modifying();
      myPrimary = primary;
    }

    private long myStateNumber = 0L;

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
     * Names the index behind the key as a string. Empty input is stored as null.
     */
    private @Nullable String myUnderlyingIndexName = null;

    @Override
    public @Nullable String getUnderlyingIndexName() {
      return myUnderlyingIndexName;
    }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(myUnderlyingIndexName, underlyingIndexName)) return;
      modifying();
      myUnderlyingIndexName = StringUtil.nullize(underlyingIndexName);
    }
  }

  /**
   * A foreign key on a LocalTable. The referenced side is kept by names, an id and positions, not
   * as a link to another element.
   */
  static final class ForeignKey extends BaseRegularNamedElement implements PgModForeignKey {
    private ForeignKey(@NotNull BaseFamily<? extends ForeignKey> parentFamily) {
      super(parentFamily);
    }

    private ForeignKey(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull LocalTable getParent() {
      return (LocalTable)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Order is significant: each entry lines up with the entry at the same index in refColNames.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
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

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) return;
      modifying();
      myDeferrable = deferrable;
    }

    private boolean myInitiallyDeferred = false;

    @Override
    public boolean isInitiallyDeferred() {
      return myInitiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (myInitiallyDeferred == initiallyDeferred) return;
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Defaults to no_action for both delete and update until introspection sets them.
     */
    private @NotNull CascadeRule myOnDelete = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnDelete() {
      return myOnDelete;
    }

    @Override
    public void setOnDelete(@NotNull CascadeRule onDelete) {
      if (eq(myOnDelete, onDelete)) return;
      modifying();
      myOnDelete = onDelete;
    }

    private @NotNull CascadeRule myOnUpdate = CascadeRule.no_action;

    @Override
    public @NotNull CascadeRule getOnUpdate() {
      return myOnUpdate;
    }

    @Override
    public void setOnUpdate(@NotNull CascadeRule onUpdate) {
      if (eq(myOnUpdate, onUpdate)) return;
      modifying();
      myOnUpdate = onUpdate;
    }

    private @NotNull List<String> myRefColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getRefColNames() {
      return myRefColNames;
    }

    /**
     * Positional partner of colNames. The lists are compared and stored separately, and nothing
     * here checks that their lengths match.
     */
    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      List<String> value = refColNames != null ? ImmutableList.copyOf(refColNames) : Collections.emptyList();
      if (value.equals(myRefColNames)) return;
      modifying();
      myRefColNames = value;
    }

    private @NotNull List<Short> myRefColPositions = Collections.emptyList();

    @Override
    public @NotNull List<Short> getRefColPositions() {
      return myRefColPositions;
    }

    /**
     * List<Short> is boxed, so a null element is possible in the caller's list.
     * ImmutableList.copyOf rejects it with NullPointerException.
     */
    @Override
    public void setRefColPositions(@Nullable List<Short> refColPositions) {
      List<Short> value = refColPositions != null ? ImmutableList.copyOf(refColPositions) : Collections.emptyList();
      if (value.equals(myRefColPositions)) return;
      modifying();
      myRefColPositions = value;
    }

    private @Nullable String myRefKeyName = null;

    @Override
    public @Nullable String getRefKeyName() {
      return myRefKeyName;
    }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(myRefKeyName, refKeyName)) return;
      modifying();
      myRefKeyName = StringUtil.nullize(refKeyName);
    }

    private @Nullable String myRefSchemaName = null;

    @Override
    public @Nullable String getRefSchemaName() {
      return myRefSchemaName;
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(myRefSchemaName, refSchemaName)) return;
      modifying();
      myRefSchemaName = StringUtil.nullize(refSchemaName);
    }

    /**
     * A referenced table id of 0 is the default. It is not looked up in the Database id map here.
     */
    private long myRefTableId = 0L;

    @Override
    public long getRefTableId() {
      return myRefTableId;
    }

    @Override
    public void setRefTableId(long refTableId) {
      if (myRefTableId == refTableId) return;
      modifying();
      myRefTableId = refTableId;
    }

    private @Nullable String myRefTableName = null;

    @Override
    public @Nullable String getRefTableName() {
      return myRefTableName;
    }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (eq(myRefTableName, refTableName)) return;
      modifying();
      myRefTableName = StringUtil.nullize(refTableName);
    }

    private long myStateNumber = 0L;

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
  }

  /**
   * A table check constraint. Both LocalTable and ForeignTable declare a Checks family that
   * creates it, so getParent() returns the common PgModTable type.
   */
  static final class Check extends BaseRegularNamedElement implements PgModCheck {
    private Check(@NotNull BaseFamily<? extends Check> parentFamily) {
      super(parentFamily);
    }

    private Check(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    /**
     * A LocalTable or ForeignTable owner. Callers must check the type before casting to either.
     */
    @Override
    public @NotNull PgModTable getParent() {
      return (PgModTable)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull List<String> myColNames = Collections.emptyList();

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    /**
     * Column names in the caller's order. null clears them to an empty list.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> value = colNames != null ? ImmutableList.copyOf(colNames) : Collections.emptyList();
      if (value.equals(myColNames)) return;
      modifying();
      myColNames = value;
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

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) return;
      modifying();
      myDeferrable = deferrable;
    }

    private boolean myInitiallyDeferred = false;

    @Override
    public boolean isInitiallyDeferred() {
      return myInitiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (myInitiallyDeferred == initiallyDeferred) return;
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) return;
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }

    private long myStateNumber = 0L;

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
  }

  /**
   * A rule, which can belong to any of LocalTable, ForeignTable, View or MatView. All four declare
   * a Rules family that creates it.
   */
  static final class Rule extends BaseRegularNamedElement implements PgModRule {
    private Rule(@NotNull BaseFamily<? extends Rule> parentFamily) {
      super(parentFamily);
    }

    private Rule(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The parent is one of four owner classes, so only the PgModLikeStoredTable view of it is
     * guaranteed.
     */
    @Override
    public @NotNull PgModLikeStoredTable getParent() {
      return (PgModLikeStoredTable)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Rule> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Rule>)super.getParentFamily();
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

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    /**
     * An immutable copy of the errors. null clears them, and a null element is rejected by
     * ImmutableList.copyOf.
     */
    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
    }

    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    /**
     * A set of events: duplicates collapse, and a different iteration order alone is not a change.
     */
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      Set<TrigEvent> value = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (value.equals(myEvents)) return;
      modifying();
      myEvents = value;
    }

    /**
     * Nullable with a null default, unlike the enum fields that default to a NONE constant.
     */
    private @Nullable PgFireMode myFireMode = null;

    @Override
    public @Nullable PgFireMode getFireMode() {
      return myFireMode;
    }

    @Override
    public void setFireMode(@Nullable PgFireMode fireMode) {
      if (eq(myFireMode, fireMode)) return;
      modifying();
      myFireMode = fireMode;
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Only the length of the source text is stored. An int default of 0 means no text recorded.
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

    private long myStateNumber = 0L;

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
  }

  /**
   * A trigger. As with Rule, LocalTable, ForeignTable, View and MatView each declare a Triggers
   * family that creates it.
   */
  static final class Trigger extends BaseRegularNamedElement implements PgModTrigger {
    private Trigger(@NotNull BaseFamily<? extends Trigger> parentFamily) {
      super(parentFamily);
    }

    private Trigger(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull PgModLikeStoredTable getParent() {
      return (PgModLikeStoredTable)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Trigger> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Trigger>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * The called routine is referenced by id only. 0 is the default, and this setter does no
     * lookup or registration.
     */
    private long myCallRoutineId = 0L;

    @Override
    public long getCallRoutineId() {
      return myCallRoutineId;
    }

    @Override
    public void setCallRoutineId(long callRoutineId) {
      if (myCallRoutineId == callRoutineId) return;
      modifying();
      myCallRoutineId = callRoutineId;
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

    private @Nullable String myCondition = null;

    @Override
    public @Nullable String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      if (eq(myCondition, condition)) return;
      modifying();
      myCondition = StringUtil.nullize(condition);
    }

    private boolean myDeferrable = false;

    @Override
    public boolean isDeferrable() {
      return myDeferrable;
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (myDeferrable == deferrable) return;
      modifying();
      myDeferrable = deferrable;
    }

    private @NotNull Set<TrigEvent> myEvents = Collections.emptySet();

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    /**
     * Stored as an immutable set, so callers cannot change the events after the call except
     * through this setter.
     */
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      Set<TrigEvent> value = events != null ? ImmutableSet.copyOf(events) : Collections.emptySet();
      if (value.equals(myEvents)) return;
      modifying();
      myEvents = value;
    }

    private @Nullable PgFireMode myFireMode = null;

    @Override
    public @Nullable PgFireMode getFireMode() {
      return myFireMode;
    }

    @Override
    public void setFireMode(@Nullable PgFireMode fireMode) {
      if (eq(myFireMode, fireMode)) return;
      modifying();
      myFireMode = fireMode;
    }

    private boolean myInitiallyDeferred = false;

    @Override
    public boolean isInitiallyDeferred() {
      return myInitiallyDeferred;
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (myInitiallyDeferred == initiallyDeferred) return;
      modifying();
      myInitiallyDeferred = initiallyDeferred;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private long myStateNumber = 0L;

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
  }

  /**
   * A regular table in a Schema. It owns seven child families: columns, indices, keys, foreign
   * keys, checks, rules and triggers.
   */
  static final class LocalTable extends BaseRegularNamedElement implements PgModLocalTable {
    private LocalTable(@NotNull BaseFamily<? extends LocalTable> parentFamily) {
      super(parentFamily);
    }

    private LocalTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<LocalTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<LocalTable>)super.getParentFamily();
    }

    /**
     * All seven families are created in field initializers, after super(parentFamily). Each reads
     * owner.getMetaObject() while the table's constructor has not yet finished.
     */
    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private final Keys myKeys = new Keys(this);

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private final Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    private final Rules myRules = new Rules(this);

    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Each kind returns the matching family. Adding a family means adding a line here, or familyOf
     * will not expose it.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    /**
     * A positioning family, so column order is carried by each column's position.
     */
    private static final class Columns extends BasePositioningNamingFamily<LocalTableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull LocalTable owner) {
        super(owner);
      // The table's meta object must declare a COLUMN child. The assert below checks this only
      // when assertions are enabled.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected LocalTableColumn instantiate() {
        return new LocalTableColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * A table-level Indices class. MatView declares its own Indices class that also creates Index,
     * which is why Index.getParent() is typed loosely.
     */
    private static final class Indices extends BaseNamingIdentifyingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull LocalTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        return new Index(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Keys extends BaseNamingIdentifyingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull LocalTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ForeignKeys extends BaseNamingIdentifyingFamily<ForeignKey> {
      private final BasicMetaObject meta;

      private ForeignKeys(@NotNull LocalTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert meta != null;
      }

      @Override
      protected ForeignKey instantiate() {
        return new ForeignKey(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Creates the shared Check class. ForeignTable has a matching Checks family of its own.
     */
    private static final class Checks extends BaseNamingIdentifyingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull LocalTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert meta != null;
      }

      @Override
      protected Check instantiate() {
        return new Check(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;

      private Rules(@NotNull LocalTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        assert meta != null;
      }

      @Override
      protected Rule instantiate() {
        return new Rule(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull LocalTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * An ordered list of ancestor ids, empty by default. Duplicates are kept.
     */
    private @NotNull List<Long> myAncestorIds = Collections.emptyList();

    @Override
    public @NotNull List<Long> getAncestorIds() {
      return myAncestorIds;
    }

    /**
     * Keeps order and repeats, so [1, 2] and [2, 1] count as different values and trigger
     * modifying().
     */
    @Override
    public void setAncestorIds(@Nullable List<Long> ancestorIds) {
      List<Long> value = ancestorIds != null ? ImmutableList.copyOf(ancestorIds) : Collections.emptyList();
      if (value.equals(myAncestorIds)) return;
      modifying();
      myAncestorIds = value;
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    private boolean myPartition = false;

    @Override
    public boolean isPartition() {
      return myPartition;
    }

    @Override
    public void setPartition(boolean partition) {
      if (myPartition == partition) return;
      modifying();
      myPartition = partition;
    }

    private @Nullable String myPartitionExpression = null;

    @Override
    public @Nullable String getPartitionExpression() {
      return myPartitionExpression;
    }

    @Override
    public void setPartitionExpression(@Nullable String partitionExpression) {
      if (eq(myPartitionExpression, partitionExpression)) return;
      modifying();
      myPartitionExpression = StringUtil.nullize(partitionExpression);
    }

    private @Nullable String myPartitionKey = null;

    @Override
    public @Nullable String getPartitionKey() {
      return myPartitionKey;
    }

    @Override
    public void setPartitionKey(@Nullable String partitionKey) {
      if (eq(myPartitionKey, partitionKey)) return;
      modifying();
      myPartitionKey = StringUtil.nullize(partitionKey);
    }

    private boolean myPartitioned = false;

    @Override
    public boolean isPartitioned() {
      return myPartitioned;
    }

    @Override
    public void setPartitioned(boolean partitioned) {
      if (myPartitioned == partitioned) return;
      modifying();
      myPartitioned = partitioned;
    }

    private long myStateNumber = 0L;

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
     * Successor ids are a set, unlike ancestors: repeats collapse and order does not count toward
     * equality.
     */
    private @NotNull Set<Long> mySuccessorIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getSuccessorIds() {
      return mySuccessorIds;
    }

    /**
     * null clears the set to empty. Boxed Long elements must be non-null, or ImmutableSet.copyOf
     * throws.
     */
    @Override
    public void setSuccessorIds(@Nullable Set<Long> successorIds) {
      Set<Long> value = successorIds != null ? ImmutableSet.copyOf(successorIds) : Collections.emptySet();
      if (value.equals(mySuccessorIds)) return;
      modifying();
      mySuccessorIds = value;
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    private boolean myTemporary = false;

    @Override
    public boolean isTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
      if (myTemporary == temporary) return;
      modifying();
      myTemporary = temporary;
    }

    private boolean myWithOids = false;

    @Override
    public boolean isWithOids() {
      return myWithOids;
    }

    @Override
    public void setWithOids(boolean withOids) {
      if (myWithOids == withOids) return;
      modifying();
      myWithOids = withOids;
    }
  }

  /**
   * A column of a ForeignTable. It adds per-column options that LocalTableColumn does not have.
   */
  static final class ForeignTableColumn extends BaseRegularNamedElement implements PgModForeignTableColumn {
    private ForeignTableColumn(@NotNull BaseFamily<? extends ForeignTableColumn> parentFamily) {
      super(parentFamily);
    }

    private ForeignTableColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull ForeignTable getParent() {
      return (ForeignTable)getParentFamily().owner;
    }

    /**
     * Unchecked cast. It holds because ForeignTable.Columns is the only family that instantiates
     * this class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<ForeignTableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ForeignTableColumn>)super.getParentFamily();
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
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

    private boolean myInherited = false;

    @Override
    public boolean isInherited() {
      return myInherited;
    }

    @Override
    public void setInherited(boolean inherited) {
      if (myInherited == inherited) return;
      modifying();
      myInherited = inherited;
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

    private @NotNull List<String> myOptions = Collections.emptyList();

    @Override
    public @NotNull List<String> getOptions() {
      return myOptions;
    }

    /**
     * Options keep the caller's order and duplicates. Null entries are rejected by
     * ImmutableList.copyOf.
     */
    @Override
    public void setOptions(@Nullable List<String> options) {
      List<String> value = options != null ? ImmutableList.copyOf(options) : Collections.emptyList();
      if (value.equals(myOptions)) return;
      modifying();
      myOptions = value;
    }

    private short myPosition = (short)0;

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

    private long myStateNumber = 0L;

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

    private long myTypeId = 0L;

    @Override
    public long getTypeId() {
      return myTypeId;
    }

    @Override
    public void setTypeId(long typeId) {
      if (myTypeId == typeId) return;
      modifying();
      myTypeId = typeId;
    }
  }

  /**
   * A foreign table in a Schema. It has rules, columns, checks and triggers, but no indices, keys
   * or foreign keys.
   */
  static final class ForeignTable extends BaseRegularNamedElement implements PgModForeignTable {
    private ForeignTable(@NotNull BaseFamily<? extends ForeignTable> parentFamily) {
      super(parentFamily);
    }

    private ForeignTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignTable>)super.getParentFamily();
    }

    private final Rules myRules = new Rules(this);

    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Checks myChecks = new Checks(this);

    @Override
    public @NotNull Checks getChecks() {
      return myChecks;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * Kinds that LocalTable supports but this class does not, such as INDEX or KEY, return null
     * here.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;

      /**
       * Same field-initializer timing as the LocalTable families: this runs after
       * super(parentFamily) and before the rest of the ForeignTable is set up.
       */
      private Rules(@NotNull ForeignTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        assert meta != null;
      }

      @Override
      protected Rule instantiate() {
        return new Rule(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Columns extends BasePositioningNamingFamily<ForeignTableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull ForeignTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ForeignTableColumn instantiate() {
        return new ForeignTableColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Checks extends BaseNamingIdentifyingFamily<Check> {
      private final BasicMetaObject meta;

      private Checks(@NotNull ForeignTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.CHECK);
        assert meta != null;
      }

      @Override
      protected Check instantiate() {
        return new Check(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull ForeignTable owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @NotNull List<Long> myAncestorIds = Collections.emptyList();

    @Override
    public @NotNull List<Long> getAncestorIds() {
      return myAncestorIds;
    }

    @Override
    public void setAncestorIds(@Nullable List<Long> ancestorIds) {
      List<Long> value = ancestorIds != null ? ImmutableList.copyOf(ancestorIds) : Collections.emptyList();
      if (value.equals(myAncestorIds)) return;
      modifying();
      myAncestorIds = value;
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private @NotNull List<String> myOptions = Collections.emptyList();

    @Override
    public @NotNull List<String> getOptions() {
      return myOptions;
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      List<String> value = options != null ? ImmutableList.copyOf(options) : Collections.emptyList();
      if (value.equals(myOptions)) return;
      modifying();
      myOptions = value;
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

    private boolean myPartition = false;

    @Override
    public boolean isPartition() {
      return myPartition;
    }

    @Override
    public void setPartition(boolean partition) {
      if (myPartition == partition) return;
      modifying();
      myPartition = partition;
    }

    private @Nullable String myPartitionExpression = null;

    @Override
    public @Nullable String getPartitionExpression() {
      return myPartitionExpression;
    }

    @Override
    public void setPartitionExpression(@Nullable String partitionExpression) {
      if (eq(myPartitionExpression, partitionExpression)) return;
      modifying();
      myPartitionExpression = StringUtil.nullize(partitionExpression);
    }

    private @Nullable String myPartitionKey = null;

    @Override
    public @Nullable String getPartitionKey() {
      return myPartitionKey;
    }

    @Override
    public void setPartitionKey(@Nullable String partitionKey) {
      if (eq(myPartitionKey, partitionKey)) return;
      modifying();
      myPartitionKey = StringUtil.nullize(partitionKey);
    }

    private boolean myPartitioned = false;

    @Override
    public boolean isPartitioned() {
      return myPartitioned;
    }

    @Override
    public void setPartitioned(boolean partitioned) {
      if (myPartitioned == partitioned) return;
      modifying();
      myPartitioned = partitioned;
    }

    /**
     * The server is kept by name only. An empty name is stored as null.
     */
    private @Nullable String myServer = null;

    @Override
    public @Nullable String getServer() {
      return myServer;
    }

    @Override
    public void setServer(@Nullable String server) {
      if (eq(myServer, server)) return;
      modifying();
      myServer = StringUtil.nullize(server);
    }

    private long myStateNumber = 0L;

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

    private @NotNull Set<Long> mySuccessorIds = Collections.emptySet();

    @Override
    public @NotNull Set<Long> getSuccessorIds() {
      return mySuccessorIds;
    }

    @Override
    public void setSuccessorIds(@Nullable Set<Long> successorIds) {
      Set<Long> value = successorIds != null ? ImmutableSet.copyOf(successorIds) : Collections.emptySet();
      if (value.equals(mySuccessorIds)) return;
      modifying();
      mySuccessorIds = value;
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }

    private boolean myTemporary = false;

    @Override
    public boolean isTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
      if (myTemporary == temporary) return;
      modifying();
      myTemporary = temporary;
    }
  }

  /**
   * A column of a View. It carries data type, not-null and position, but no default expression.
   */
  static final class ViewColumn extends BaseRegularNamedElement implements PgModViewColumn {
    private ViewColumn(@NotNull BaseFamily<? extends ViewColumn> parentFamily) {
      super(parentFamily);
    }

    private ViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull View getParent() {
      return (View)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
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

    private short myPosition = (short)0;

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

    private long myStateNumber = 0L;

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
  }

  /**
   * A view in a Schema, with columns, rules and triggers as child families.
   */
  static final class View extends BaseRegularNamedElement implements PgModView {
    private View(@NotNull BaseFamily<? extends View> parentFamily) {
      super(parentFamily);
    }

    private View(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Rules myRules = new Rules(this);

    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * COLUMN, RULE and TRIGGER only. Asking for INDEX on a view returns null, unlike MatView.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    private static final class Columns extends BasePositioningNamingFamily<ViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull View owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ViewColumn instantiate() {
        return new ViewColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;

      private Rules(@NotNull View owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        assert meta != null;
      }

      @Override
      protected Rule instantiate() {
        return new Rule(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull View owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private @NotNull PgCheckOption myCheckOption = PgCheckOption.NONE;

    @Override
    public @NotNull PgCheckOption getCheckOption() {
      return myCheckOption;
    }

    @Override
    public void setCheckOption(@NotNull PgCheckOption checkOption) {
      if (eq(myCheckOption, checkOption)) return;
      modifying();
      myCheckOption = checkOption;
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

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    /**
     * Errors are replaced as a whole list. Passing the same contents in a new list is not treated
     * as a change.
     */
    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    private long myStateNumber = 0L;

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

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }
  }

  /**
   * A column of a MatView, with the same fields as ViewColumn but a different parent type.
   */
  static final class MatViewColumn extends BaseRegularNamedElement implements PgModMatViewColumn {
    private MatViewColumn(@NotNull BaseFamily<? extends MatViewColumn> parentFamily) {
      super(parentFamily);
    }

    private MatViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull MatView getParent() {
      return (MatView)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<MatViewColumn>)super.getParentFamily();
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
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

    private short myPosition = (short)0;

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

    private long myStateNumber = 0L;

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
  }

  /**
   * A materialized view. Unlike View, it also has an Indices family.
   */
  static final class MatView extends BaseRegularNamedElement implements PgModMatView {
    private MatView(@NotNull BaseFamily<? extends MatView> parentFamily) {
      super(parentFamily);
    }

    private MatView(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<MatView> getParentFamily() {
      return (BaseNamingIdentifyingFamily<MatView>)super.getParentFamily();
    }

    private final Columns myColumns = new Columns(this);

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private final Indices myIndices = new Indices(this);

    @Override
    public @NotNull Indices getIndices() {
      return myIndices;
    }

    private final Rules myRules = new Rules(this);

    @Override
    public @NotNull Rules getRules() {
      return myRules;
    }

    private final Triggers myTriggers = new Triggers(this);

    @Override
    public @NotNull Triggers getTriggers() {
      return myTriggers;
    }

    /**
     * INDEX is accepted here, so Index elements can have a MatView owner.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    private static final class Columns extends BasePositioningNamingFamily<MatViewColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull MatView owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected MatViewColumn instantiate() {
        return new MatViewColumn(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Creates the same Index class as LocalTable.Indices. Code reading Index.getParent() must
     * handle both owners.
     */
    private static final class Indices extends BaseNamingIdentifyingFamily<Index> {
      private final BasicMetaObject meta;

      private Indices(@NotNull MatView owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.INDEX);
        assert meta != null;
      }

      @Override
      protected Index instantiate() {
        return new Index(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Rules extends BaseNamingIdentifyingFamily<Rule> {
      private final BasicMetaObject meta;

      private Rules(@NotNull MatView owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.RULE);
        assert meta != null;
      }

      @Override
      protected Rule instantiate() {
        return new Rule(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Triggers extends BaseNamingIdentifyingFamily<Trigger> {
      private final BasicMetaObject meta;

      private Triggers(@NotNull MatView owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TRIGGER);
        assert meta != null;
      }

      @Override
      protected Trigger instantiate() {
        return new Trigger(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    private long myStateNumber = 0L;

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

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean system) {
      if (mySystem == system) return;
      modifying();
      mySystem = system;
    }
  }

  /**
   * An argument of a Routine, kept by position. Its direction defaults to IN.
   */
  static final class RoutineArgument extends BaseRegularNamedElement implements PgModRoutineArgument {
    private RoutineArgument(@NotNull BaseFamily<? extends RoutineArgument> parentFamily) {
      super(parentFamily);
    }

    private RoutineArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Routine getParent() {
      return (Routine)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
      return (BasePositioningNamingFamily<RoutineArgument>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Defaults to IN. Any other direction must be set explicitly.
     */
    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (eq(myArgumentDirection, argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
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

    private short myPosition = (short)0;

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
  }

  /**
   * A function or procedure in a Schema. Its arguments are a positioning child family.
   */
  static final class Routine extends BaseRegularNamedElement implements PgModRoutine {
    private Routine(@NotNull BaseFamily<? extends Routine> parentFamily) {
      super(parentFamily);
    }

    private Routine(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
    }

    /**
     * Created after super(parentFamily). The Arguments constructor reads this routine's meta
     * object during that step.
     */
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

    /**
     * A positioning family, so argument order is kept through each argument's position.
     */
    private static final class Arguments extends BasePositioningNamingFamily<RoutineArgument> {
      private final BasicMetaObject meta;

      private Arguments(@NotNull Routine owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected RoutineArgument instantiate() {
        return new RoutineArgument(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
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
      myArgumentsDefinition = StringUtil.nullize(argumentsDefinition);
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
     * The default kind is UNSAFE until a value is set.
     */
    private @NotNull PgRoutineConcurrencyKind myConcurrencyKind = PgRoutineConcurrencyKind.UNSAFE;

    @Override
    public @NotNull PgRoutineConcurrencyKind getConcurrencyKind() {
      return myConcurrencyKind;
    }

    @Override
    public void setConcurrencyKind(@NotNull PgRoutineConcurrencyKind concurrencyKind) {
      if (eq(myConcurrencyKind, concurrencyKind)) return;
      modifying();
      myConcurrencyKind = concurrencyKind;
    }

    private @NotNull List<String> myConfigurationParameters = Collections.emptyList();

    @Override
    public @NotNull List<String> getConfigurationParameters() {
      return myConfigurationParameters;
    }

    /**
     * An ordered list, so reordering the same parameters counts as a change.
     */
    @Override
    public void setConfigurationParameters(@Nullable List<String> configurationParameters) {
      List<String> value = configurationParameters != null ? ImmutableList.copyOf(configurationParameters) : Collections.emptyList();
      if (value.equals(myConfigurationParameters)) return;
      modifying();
      myConfigurationParameters = value;
    }

    /**
     * A float cost with a default of 0.
     */
    private float myCost = 0f;

    @Override
    public float getCost() {
      return myCost;
    }

    /**
     * Uses float ==. NaN never equals itself, so setting NaN again always calls modifying(). 0.0f
     * and -0.0f compare equal, so switching between them is ignored.
     */
    @Override
    public void setCost(float cost) {
      if (myCost == cost) return;
      modifying();
      myCost = cost;
    }

    private @NotNull List<SourceError> myErrors = Collections.emptyList();

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> value = errors != null ? ImmutableList.copyOf(errors) : Collections.emptyList();
      if (value.equals(myErrors)) return;
      modifying();
      myErrors = value;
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

    private boolean myLeakproof = false;

    @Override
    public boolean isLeakproof() {
      return myLeakproof;
    }

    @Override
    public void setLeakproof(boolean leakproof) {
      if (myLeakproof == leakproof) return;
      modifying();
      myLeakproof = leakproof;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    /**
     * Defaults to DasRoutine.Kind.NONE until introspection sets a kind.
     */
    private @NotNull DasRoutine.Kind myRoutineKind = DasRoutine.Kind.NONE;

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      return myRoutineKind;
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (eq(myRoutineKind, routineKind)) return;
      modifying();
      myRoutineKind = routineKind;
    }

    /**
     * Compared with ==, so the same NaN and signed-zero rules as setCost apply.
     */
    private float myRows = 0f;

    @Override
    public float getRows() {
      return myRows;
    }

    @Override
    public void setRows(float rows) {
      if (myRows == rows) return;
      modifying();
      myRows = rows;
    }

    private boolean mySecurityDefiner = false;

    @Override
    public boolean isSecurityDefiner() {
      return mySecurityDefiner;
    }

    @Override
    public void setSecurityDefiner(boolean securityDefiner) {
      if (mySecurityDefiner == securityDefiner) return;
      modifying();
      mySecurityDefiner = securityDefiner;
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

    private long myStateNumber = 0L;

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

    private boolean myStrict = false;

    @Override
    public boolean isStrict() {
      return myStrict;
    }

    @Override
    public void setStrict(boolean strict) {
      if (myStrict == strict) return;
      modifying();
      myStrict = strict;
    }

    /**
     * Nullable with a null default. null means no volatility has been set, not any particular
     * kind.
     */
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

    private boolean myWindow = false;

    @Override
    public boolean isWindow() {
      return myWindow;
    }

    @Override
    public void setWindow(boolean window) {
      if (myWindow == window) return;
      modifying();
      myWindow = window;
    }
  }

  /**
   * An argument of an Aggregate. It has direction, type and position, but no default expression.
   */
  static final class AggregateArgument extends BaseRegularNamedElement implements PgModAggregateArgument {
    private AggregateArgument(@NotNull BaseFamily<? extends AggregateArgument> parentFamily) {
      super(parentFamily);
    }

    private AggregateArgument(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Aggregate getParent() {
      return (Aggregate)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BasePositioningNamingFamily<AggregateArgument> getParentFamily() {
      return (BasePositioningNamingFamily<AggregateArgument>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @NotNull DasArgument.Direction myArgumentDirection = DasArgument.Direction.IN;

    @Override
    public @NotNull DasArgument.Direction getArgumentDirection() {
      return myArgumentDirection;
    }

    @Override
    public void setArgumentDirection(@NotNull DasArgument.Direction argumentDirection) {
      if (eq(myArgumentDirection, argumentDirection)) return;
      modifying();
      myArgumentDirection = argumentDirection;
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

    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (eq(myDataType, dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private short myPosition = (short)0;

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
  }

  /**
   * An aggregate function in a Schema. Each support function is kept twice: once as a name string
   * and once as a long id.
   */
  static final class Aggregate extends BaseRegularNamedElement implements PgModAggregate {
    private Aggregate(@NotNull BaseFamily<? extends Aggregate> parentFamily) {
      super(parentFamily);
    }

    private Aggregate(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Aggregate> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Aggregate>)super.getParentFamily();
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
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ARGUMENT);
        assert meta != null;
      }

      @Override
      protected AggregateArgument instantiate() {
        return new AggregateArgument(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Defaults to NORMAL.
     */
    private @NotNull PgAggregateKind myAggregateKind = PgAggregateKind.NORMAL;

    @Override
    public @NotNull PgAggregateKind getAggregateKind() {
      return myAggregateKind;
    }

    @Override
    public void setAggregateKind(@NotNull PgAggregateKind aggregateKind) {
      if (eq(myAggregateKind, aggregateKind)) return;
      modifying();
      myAggregateKind = aggregateKind;
    }

    private @Nullable String myCombine = null;

    @Override
    public @Nullable String getCombine() {
      return myCombine;
    }

    @Override
    public void setCombine(@Nullable String combine) {
      if (eq(myCombine, combine)) return;
      modifying();
      myCombine = StringUtil.nullize(combine);
    }

    /**
     * Ids for support functions default to 0. Unlike objectId, they are never entered in the
     * Database map.
     */
    private long myCombineId = 0L;

    @Override
    public long getCombineId() {
      return myCombineId;
    }

    @Override
    public void setCombineId(long combineId) {
      if (myCombineId == combineId) return;
      modifying();
      myCombineId = combineId;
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

    private @NotNull PgRoutineConcurrencyKind myConcurrencyKind = PgRoutineConcurrencyKind.UNSAFE;

    @Override
    public @NotNull PgRoutineConcurrencyKind getConcurrencyKind() {
      return myConcurrencyKind;
    }

    @Override
    public void setConcurrencyKind(@NotNull PgRoutineConcurrencyKind concurrencyKind) {
      if (eq(myConcurrencyKind, concurrencyKind)) return;
      modifying();
      myConcurrencyKind = concurrencyKind;
    }

    private @Nullable String myDeserialization = null;

    @Override
    public @Nullable String getDeserialization() {
      return myDeserialization;
    }

    @Override
    public void setDeserialization(@Nullable String deserialization) {
      if (eq(myDeserialization, deserialization)) return;
      modifying();
      myDeserialization = StringUtil.nullize(deserialization);
    }

    private long myDeserializationId = 0L;

    @Override
    public long getDeserializationId() {
      return myDeserializationId;
    }

    @Override
    public void setDeserializationId(long deserializationId) {
      if (myDeserializationId == deserializationId) return;
      modifying();
      myDeserializationId = deserializationId;
    }

    /**
     * A plain int count with a default of 0. No range is enforced.
     */
    private int myDirectArgs = 0;

    @Override
    public int getDirectArgs() {
      return myDirectArgs;
    }

    @Override
    public void setDirectArgs(int directArgs) {
      if (myDirectArgs == directArgs) return;
      modifying();
      myDirectArgs = directArgs;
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

    private @Nullable String myFinal = null;

    @Override
    public @Nullable String getFinal() {
      return myFinal;
    }

    /**
     * The parameter is named _final because final is a reserved word in Java.
     */
    @Override
    public void setFinal(@Nullable String _final) {
      if (eq(myFinal, _final)) return;
      modifying();
      myFinal = StringUtil.nullize(_final);
    }

    /**
     * Flag paired with the final function name. It is stored independently, with no check that a
     * final function is set.
     */
    private boolean myFinalExtra = false;

    @Override
    public boolean isFinalExtra() {
      return myFinalExtra;
    }

    @Override
    public void setFinalExtra(boolean finalExtra) {
      if (myFinalExtra == finalExtra) return;
      modifying();
      myFinalExtra = finalExtra;
    }

    private long myFinalId = 0L;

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

    private @Nullable String myInverseTransition = null;

    @Override
    public @Nullable String getInverseTransition() {
      return myInverseTransition;
    }

    @Override
    public void setInverseTransition(@Nullable String inverseTransition) {
      if (eq(myInverseTransition, inverseTransition)) return;
      modifying();
      myInverseTransition = StringUtil.nullize(inverseTransition);
    }

    private long myInverseTransitionId = 0L;

    @Override
    public long getInverseTransitionId() {
      return myInverseTransitionId;
    }

    @Override
    public void setInverseTransitionId(long inverseTransitionId) {
      if (myInverseTransitionId == inverseTransitionId) return;
      modifying();
      myInverseTransitionId = inverseTransitionId;
    }

    /**
     * The moving-aggregate fields mirror the plain ones: name, id, extra flag, initial value,
     * state size and state type.
     */
    private @Nullable String myMovingFinal = null;

    @Override
    public @Nullable String getMovingFinal() {
      return myMovingFinal;
    }

    @Override
    public void setMovingFinal(@Nullable String movingFinal) {
      if (eq(myMovingFinal, movingFinal)) return;
      modifying();
      myMovingFinal = StringUtil.nullize(movingFinal);
    }

    private boolean myMovingFinalExtra = false;

    @Override
    public boolean isMovingFinalExtra() {
      return myMovingFinalExtra;
    }

    @Override
    public void setMovingFinalExtra(boolean movingFinalExtra) {
      if (myMovingFinalExtra == movingFinalExtra) return;
      modifying();
      myMovingFinalExtra = movingFinalExtra;
    }

    private long myMovingFinalId = 0L;

    @Override
    public long getMovingFinalId() {
      return myMovingFinalId;
    }

    @Override
    public void setMovingFinalId(long movingFinalId) {
      if (myMovingFinalId == movingFinalId) return;
      modifying();
      myMovingFinalId = movingFinalId;
    }

    private @Nullable String myMovingInitialValue = null;

    @Override
    public @Nullable String getMovingInitialValue() {
      return myMovingInitialValue;
    }

    @Override
    public void setMovingInitialValue(@Nullable String movingInitialValue) {
      if (eq(myMovingInitialValue, movingInitialValue)) return;
      modifying();
      myMovingInitialValue = StringUtil.nullize(movingInitialValue);
    }

    private long myMovingStateSize = 0L;

    @Override
    public long getMovingStateSize() {
      return myMovingStateSize;
    }

    @Override
    public void setMovingStateSize(long movingStateSize) {
      if (myMovingStateSize == movingStateSize) return;
      modifying();
      myMovingStateSize = movingStateSize;
    }

    /**
     * The state type defaults to the NO_DATA_TYPE sentinel, so it is never null.
     */
    private @NotNull DataType myMovingStateType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getMovingStateType() {
      return myMovingStateType;
    }

    @Override
    public void setMovingStateType(@NotNull DataType movingStateType) {
      if (eq(myMovingStateType, movingStateType)) return;
      modifying();
      myMovingStateType = movingStateType;
    }

    private @Nullable String myMovingTransition = null;

    @Override
    public @Nullable String getMovingTransition() {
      return myMovingTransition;
    }

    @Override
    public void setMovingTransition(@Nullable String movingTransition) {
      if (eq(myMovingTransition, movingTransition)) return;
      modifying();
      myMovingTransition = StringUtil.nullize(movingTransition);
    }

    private long myMovingTransitionId = 0L;

    @Override
    public long getMovingTransitionId() {
      return myMovingTransitionId;
    }

    @Override
    public void setMovingTransitionId(long movingTransitionId) {
      if (myMovingTransitionId == movingTransitionId) return;
      modifying();
      myMovingTransitionId = movingTransitionId;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    private @Nullable String mySerialization = null;

    @Override
    public @Nullable String getSerialization() {
      return mySerialization;
    }

    @Override
    public void setSerialization(@Nullable String serialization) {
      if (eq(mySerialization, serialization)) return;
      modifying();
      mySerialization = StringUtil.nullize(serialization);
    }

    private long mySerializationId = 0L;

    @Override
    public long getSerializationId() {
      return mySerializationId;
    }

    @Override
    public void setSerializationId(long serializationId) {
      if (mySerializationId == serializationId) return;
      modifying();
      mySerializationId = serializationId;
    }

    private @Nullable String mySortOperator = null;

    @Override
    public @Nullable String getSortOperator() {
      return mySortOperator;
    }

    @Override
    public void setSortOperator(@Nullable String sortOperator) {
      if (eq(mySortOperator, sortOperator)) return;
      modifying();
      mySortOperator = StringUtil.nullize(sortOperator);
    }

    private long mySortOperatorId = 0L;

    @Override
    public long getSortOperatorId() {
      return mySortOperatorId;
    }

    @Override
    public void setSortOperatorId(long sortOperatorId) {
      if (mySortOperatorId == sortOperatorId) return;
      modifying();
      mySortOperatorId = sortOperatorId;
    }

    private long myStateNumber = 0L;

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

    private long myStateSize = 0L;

    @Override
    public long getStateSize() {
      return myStateSize;
    }

    @Override
    public void setStateSize(long stateSize) {
      if (myStateSize == stateSize) return;
      modifying();
      myStateSize = stateSize;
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
      myTransition = StringUtil.nullize(transition);
    }

    /**
     * The transition's data type, stored separately from the transition name and its id.
     */
    private @NotNull DataType myTransitionDataType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getTransitionDataType() {
      return myTransitionDataType;
    }

    @Override
    public void setTransitionDataType(@NotNull DataType transitionDataType) {
      if (eq(myTransitionDataType, transitionDataType)) return;
      modifying();
      myTransitionDataType = transitionDataType;
    }

    private long myTransitionId = 0L;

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
  }

  /**
   * An operator in a Schema. It has left, right and result types, and its routine is named by a
   * string.
   */
  static final class Operator extends BaseRegularNamedElement implements PgModOperator {
    private Operator(@NotNull BaseFamily<? extends Operator> parentFamily) {
      super(parentFamily);
    }

    private Operator(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Operator> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Operator>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myCallRoutineName = null;

    @Override
    public @Nullable String getCallRoutineName() {
      return myCallRoutineName;
    }

    @Override
    public void setCallRoutineName(@Nullable String callRoutineName) {
      if (eq(myCallRoutineName, callRoutineName)) return;
      modifying();
      myCallRoutineName = StringUtil.nullize(callRoutineName);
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

    /**
     * Each operand type defaults to NO_DATA_TYPE, so operator kinds with fewer operands still give
     * non-null types.
     */
    private @NotNull DataType myLeftType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getLeftType() {
      return myLeftType;
    }

    @Override
    public void setLeftType(@NotNull DataType leftType) {
      if (eq(myLeftType, leftType)) return;
      modifying();
      myLeftType = leftType;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Defaults to UNKNOWN until a kind is set.
     */
    private @NotNull PgOperatorKind myOperatorKind = PgOperatorKind.UNKNOWN;

    @Override
    public @NotNull PgOperatorKind getOperatorKind() {
      return myOperatorKind;
    }

    @Override
    public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
      if (eq(myOperatorKind, operatorKind)) return;
      modifying();
      myOperatorKind = operatorKind;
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

    private @NotNull DataType myResultType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getResultType() {
      return myResultType;
    }

    @Override
    public void setResultType(@NotNull DataType resultType) {
      if (eq(myResultType, resultType)) return;
      modifying();
      myResultType = resultType;
    }

    private @NotNull DataType myRightType = ModelConsts.NO_DATA_TYPE;

    @Override
    public @NotNull DataType getRightType() {
      return myRightType;
    }

    @Override
    public void setRightType(@NotNull DataType rightType) {
      if (eq(myRightType, rightType)) return;
      modifying();
      myRightType = rightType;
    }

    private long myStateNumber = 0L;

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
  }

  /**
   * A collation in a Schema, storing collate and ctype as strings.
   */
  static final class Collation extends BaseRegularNamedElement implements PgModCollation {
    private Collation(@NotNull BaseFamily<? extends Collation> parentFamily) {
      super(parentFamily);
    }

    private Collation(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Collation> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Collation>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private @Nullable String myCType = null;

    @Override
    public @Nullable String getCType() {
      return myCType;
    }

    /**
     * Empty values are stored as null, like the other string fields.
     */
    @Override
    public void setCType(@Nullable String cType) {
      if (eq(myCType, cType)) return;
      modifying();
      myCType = StringUtil.nullize(cType);
    }

    private @Nullable String myCollate = null;

    @Override
    public @Nullable String getCollate() {
      return myCollate;
    }

    @Override
    public void setCollate(@Nullable String collate) {
      if (eq(myCollate, collate)) return;
      modifying();
      myCollate = StringUtil.nullize(collate);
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    private long myStateNumber = 0L;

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
  }

  /**
   * A schema under a Database. It owns ten child families, from sequences through collations.
   */
  static final class Schema extends BaseRegularNamedElement implements PgModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    /**
     * All ten family fields are created in declaration order after super(parentFamily). Each one
     * reads the schema's meta object in its constructor.
     */
    private final Sequences mySequences = new Sequences(this);

    @Override
    public @NotNull Sequences getSequences() {
      return mySequences;
    }

    private final DefTypes myDefTypes = new DefTypes(this);

    @Override
    public @NotNull DefTypes getDefTypes() {
      return myDefTypes;
    }

    private final Tables myTables = new Tables(this);

    @Override
    public @NotNull Tables getTables() {
      return myTables;
    }

    private final ForeignTables myForeignTables = new ForeignTables(this);

    @Override
    public @NotNull ForeignTables getForeignTables() {
      return myForeignTables;
    }

    private final Views myViews = new Views(this);

    @Override
    public @NotNull Views getViews() {
      return myViews;
    }

    private final MatViews myMatViews = new MatViews(this);

    @Override
    public @NotNull MatViews getMatViews() {
      return myMatViews;
    }

    private final Routines myRoutines = new Routines(this);

    @Override
    public @NotNull Routines getRoutines() {
      return myRoutines;
    }

    private final Aggregates myAggregates = new Aggregates(this);

    @Override
    public @NotNull Aggregates getAggregates() {
      return myAggregates;
    }

    private final Operators myOperators = new Operators(this);

    @Override
    public @NotNull Operators getOperators() {
      return myOperators;
    }

    private final Collations myCollations = new Collations(this);

    @Override
    public @NotNull Collations getCollations() {
      return myCollations;
    }

    /**
     * Maps each object kind to its family. OBJECT_TYPE maps to the DefTypes family and TABLE maps
     * to LocalTable elements.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.FOREIGN_TABLE) return myForeignTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.AGGREGATE) return myAggregates;
      if (kind == ObjectKind.OPERATOR) return myOperators;
      if (kind == ObjectKind.COLLATION) return myCollations;
      return null;
    }

    private static final class Sequences extends BaseNamingIdentifyingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
      // The schema's meta object must declare a SEQUENCE child. The same applies to each kind the
      // families below look up.
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
      }

      @Override
      protected Sequence instantiate() {
        return new Sequence(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * DefTypes uses the OBJECT_TYPE kind, while its elements are DefType instances.
     */
    private static final class DefTypes extends BaseNamingIdentifyingFamily<DefType> {
      private final BasicMetaObject meta;

      private DefTypes(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OBJECT_TYPE);
        assert meta != null;
      }

      @Override
      protected DefType instantiate() {
        return new DefType(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * TABLE kind maps to LocalTable elements. Foreign tables have their own FOREIGN_TABLE family.
     */
    private static final class Tables extends BaseNamingIdentifyingFamily<LocalTable> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected LocalTable instantiate() {
        return new LocalTable(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ForeignTables extends BaseNamingIdentifyingFamily<ForeignTable> {
      private final BasicMetaObject meta;

      private ForeignTables(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_TABLE);
        assert meta != null;
      }

      @Override
      protected ForeignTable instantiate() {
        return new ForeignTable(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Views extends BaseNamingIdentifyingFamily<View> {
      private final BasicMetaObject meta;

      private Views(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.VIEW);
        assert meta != null;
      }

      @Override
      protected View instantiate() {
        return new View(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class MatViews extends BaseNamingIdentifyingFamily<MatView> {
      private final BasicMetaObject meta;

      private MatViews(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.MAT_VIEW);
        assert meta != null;
      }

      @Override
      protected MatView instantiate() {
        return new MatView(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Routines extends BaseNamingIdentifyingFamily<Routine> {
      private final BasicMetaObject meta;

      private Routines(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROUTINE);
        assert meta != null;
      }

      @Override
      protected Routine instantiate() {
        return new Routine(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Aggregates extends BaseNamingIdentifyingFamily<Aggregate> {
      private final BasicMetaObject meta;

      private Aggregates(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.AGGREGATE);
        assert meta != null;
      }

      @Override
      protected Aggregate instantiate() {
        return new Aggregate(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Operators extends BaseNamingIdentifyingFamily<Operator> {
      private final BasicMetaObject meta;

      private Operators(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.OPERATOR);
        assert meta != null;
      }

      @Override
      protected Operator instantiate() {
        return new Operator(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Collations extends BaseNamingIdentifyingFamily<Collation> {
      private final BasicMetaObject meta;

      private Collations(@NotNull Schema owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLLATION);
        assert meta != null;
      }

      @Override
      protected Collation instantiate() {
        return new Collation(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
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

    /**
     * An introspection state number kept apart from stateNumber. Each has its own setter and
     * default of 0.
     */
    private long myIntrospectionStateNumber = 0L;

    @Override
    public long getIntrospectionStateNumber() {
      return myIntrospectionStateNumber;
    }

    @Override
    public void setIntrospectionStateNumber(long introspectionStateNumber) {
      if (myIntrospectionStateNumber == introspectionStateNumber) return;
      modifying();
      myIntrospectionStateNumber = introspectionStateNumber;
    }

    /**
     * A mutable Date stored by reference. Callers must not change the object after passing it,
     * because in-place edits skip modifying().
     */
    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    /**
     * The comparison uses the Date's value through eq. An equal but distinct Date leaves the old
     * reference in place.
     */
    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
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

    private long myStateNumber = 0L;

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

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }
  }

  /**
   * A user mapping under a ForeignServer. Its parent is a ForeignServer, not a Schema or Database.
   */
  static final class UserMapping extends BaseRegularNamedElement implements PgModUserMapping {
    private UserMapping(@NotNull BaseFamily<? extends UserMapping> parentFamily) {
      super(parentFamily);
    }

    private UserMapping(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    /**
     * The cast holds because ForeignServer.UserMappings is the only family that creates
     * UserMapping.
     */
    @Override
    public @NotNull ForeignServer getParent() {
      return (ForeignServer)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<UserMapping> getParentFamily() {
      return (BaseNamingIdentifyingFamily<UserMapping>)super.getParentFamily();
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * The Database is found by walking up through ForeignServer and ForeignDataWrapper. The
     * mapping's id goes into that database's map.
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

    private @NotNull List<String> myOptions = Collections.emptyList();

    @Override
    public @NotNull List<String> getOptions() {
      return myOptions;
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      List<String> value = options != null ? ImmutableList.copyOf(options) : Collections.emptyList();
      if (value.equals(myOptions)) return;
      modifying();
      myOptions = value;
    }

    private @Nullable String myUser = null;

    @Override
    public @Nullable String getUser() {
      return myUser;
    }

    @Override
    public void setUser(@Nullable String user) {
      if (eq(myUser, user)) return;
      modifying();
      myUser = StringUtil.nullize(user);
    }
  }

  /**
   * A foreign server under a ForeignDataWrapper, owning the user mappings.
   */
  static final class ForeignServer extends BaseRegularNamedElement implements PgModForeignServer {
    private ForeignServer(@NotNull BaseFamily<? extends ForeignServer> parentFamily) {
      super(parentFamily);
    }

    private ForeignServer(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull ForeignDataWrapper getParent() {
      return (ForeignDataWrapper)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignServer> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignServer>)super.getParentFamily();
    }

    private final UserMappings myUserMappings = new UserMappings(this);

    @Override
    public @NotNull UserMappings getUserMappings() {
      return myUserMappings;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.USER_MAPPING) return myUserMappings;
      return null;
    }

    private static final class UserMappings extends BaseNamingIdentifyingFamily<UserMapping> {
      private final BasicMetaObject meta;

      private UserMappings(@NotNull ForeignServer owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.USER_MAPPING);
        assert meta != null;
      }

      @Override
      protected UserMapping instantiate() {
        return new UserMapping(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private @NotNull List<String> myOptions = Collections.emptyList();

    @Override
    public @NotNull List<String> getOptions() {
      return myOptions;
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      List<String> value = options != null ? ImmutableList.copyOf(options) : Collections.emptyList();
      if (value.equals(myOptions)) return;
      modifying();
      myOptions = value;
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

    private long myStateNumber = 0L;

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

    private @Nullable String myType = null;

    @Override
    public @Nullable String getType() {
      return myType;
    }

    @Override
    public void setType(@Nullable String type) {
      if (eq(myType, type)) return;
      modifying();
      myType = StringUtil.nullize(type);
    }

    private @Nullable String myVersion = null;

    @Override
    public @Nullable String getVersion() {
      return myVersion;
    }

    @Override
    public void setVersion(@Nullable String version) {
      if (eq(myVersion, version)) return;
      modifying();
      myVersion = StringUtil.nullize(version);
    }
  }

  /**
   * A foreign-data wrapper directly under a Database. Its handler and validator are each kept as a
   * name plus a schema name.
   */
  static final class ForeignDataWrapper extends BaseRegularNamedElement implements PgModForeignDataWrapper {
    private ForeignDataWrapper(@NotNull BaseFamily<? extends ForeignDataWrapper> parentFamily) {
      super(parentFamily);
    }

    private ForeignDataWrapper(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignDataWrapper> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignDataWrapper>)super.getParentFamily();
    }

    private final ForeignServers myForeignServers = new ForeignServers(this);

    @Override
    public @NotNull ForeignServers getForeignServers() {
      return myForeignServers;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SERVER) return myForeignServers;
      return null;
    }

    private static final class ForeignServers extends BaseNamingIdentifyingFamily<ForeignServer> {
      private final BasicMetaObject meta;

      private ForeignServers(@NotNull ForeignDataWrapper owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SERVER);
        assert meta != null;
      }

      @Override
      protected ForeignServer instantiate() {
        return new ForeignServer(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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

    private @Nullable String myHandler = null;

    @Override
    public @Nullable String getHandler() {
      return myHandler;
    }

    @Override
    public void setHandler(@Nullable String handler) {
      if (eq(myHandler, handler)) return;
      modifying();
      myHandler = StringUtil.nullize(handler);
    }

    private @Nullable String myHandlerSchema = null;

    @Override
    public @Nullable String getHandlerSchema() {
      return myHandlerSchema;
    }

    @Override
    public void setHandlerSchema(@Nullable String handlerSchema) {
      if (eq(myHandlerSchema, handlerSchema)) return;
      modifying();
      myHandlerSchema = StringUtil.nullize(handlerSchema);
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private @NotNull List<String> myOptions = Collections.emptyList();

    @Override
    public @NotNull List<String> getOptions() {
      return myOptions;
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      List<String> value = options != null ? ImmutableList.copyOf(options) : Collections.emptyList();
      if (value.equals(myOptions)) return;
      modifying();
      myOptions = value;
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

    private long myStateNumber = 0L;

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

    private @Nullable String myValidator = null;

    @Override
    public @Nullable String getValidator() {
      return myValidator;
    }

    @Override
    public void setValidator(@Nullable String validator) {
      if (eq(myValidator, validator)) return;
      modifying();
      myValidator = StringUtil.nullize(validator);
    }

    private @Nullable String myValidatorSchema = null;

    @Override
    public @Nullable String getValidatorSchema() {
      return myValidatorSchema;
    }

    @Override
    public void setValidatorSchema(@Nullable String validatorSchema) {
      if (eq(myValidatorSchema, validatorSchema)) return;
      modifying();
      myValidatorSchema = StringUtil.nullize(validatorSchema);
    }
  }

  /**
   * An access method under a Database. Its handler is kept both as a name and as an id.
   */
  static final class AccessMethod extends BaseRegularNamedElement implements PgModAccessMethod {
    private AccessMethod(@NotNull BaseFamily<? extends AccessMethod> parentFamily) {
      super(parentFamily);
    }

    private AccessMethod(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<AccessMethod> getParentFamily() {
      return (BaseNamingIdentifyingFamily<AccessMethod>)super.getParentFamily();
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

    private @Nullable String myHandler = null;

    @Override
    public @Nullable String getHandler() {
      return myHandler;
    }

    @Override
    public void setHandler(@Nullable String handler) {
      if (eq(myHandler, handler)) return;
      modifying();
      myHandler = StringUtil.nullize(handler);
    }

    private long myHandlerId = 0L;

    @Override
    public long getHandlerId() {
      return myHandlerId;
    }

    @Override
    public void setHandlerId(long handlerId) {
      if (myHandlerId == handlerId) return;
      modifying();
      myHandlerId = handlerId;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private long myStateNumber = 0L;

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
     * Defaults to UNKNOWN.
     */
    private @NotNull PgAccessMethodType myType = PgAccessMethodType.UNKNOWN;

    @Override
    public @NotNull PgAccessMethodType getType() {
      return myType;
    }

    @Override
    public void setType(@NotNull PgAccessMethodType type) {
      if (eq(myType, type)) return;
      modifying();
      myType = type;
    }
  }

  /**
   * An extension under a Database. It refers to its schema by optional id and name rather than
   * living inside a Schema.
   */
  static final class Extension extends BaseRegularNamedElement implements PgModExtension {
    private Extension(@NotNull BaseFamily<? extends Extension> parentFamily) {
      super(parentFamily);
    }

    private Extension(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Extension> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Extension>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * An ordered list of update targets. Empty means none have been recorded.
     */
    private @NotNull List<String> myAvailableUpdates = Collections.emptyList();

    @Override
    public @NotNull List<String> getAvailableUpdates() {
      return myAvailableUpdates;
    }

    @Override
    public void setAvailableUpdates(@Nullable List<String> availableUpdates) {
      List<String> value = availableUpdates != null ? ImmutableList.copyOf(availableUpdates) : Collections.emptyList();
      if (value.equals(myAvailableUpdates)) return;
      modifying();
      myAvailableUpdates = value;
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

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * A boxed Long, so it can be null, unlike the other ids in this model, which are primitives
     * defaulting to 0 or Long.MIN_VALUE.
     */
    private @Nullable Long mySchemaId = null;

    @Override
    public @Nullable Long getSchemaId() {
      return mySchemaId;
    }

    /**
     * Compared as objects through eq, so null and 0L are different values.
     */
    @Override
    public void setSchemaId(@Nullable Long schemaId) {
      if (eq(mySchemaId, schemaId)) return;
      modifying();
      mySchemaId = schemaId;
    }

    private @Nullable String mySchemaName = null;

    @Override
    public @Nullable String getSchemaName() {
      return mySchemaName;
    }

    @Override
    public void setSchemaName(@Nullable String schemaName) {
      if (eq(mySchemaName, schemaName)) return;
      modifying();
      mySchemaName = StringUtil.nullize(schemaName);
    }

    private long myStateNumber = 0L;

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

    private @Nullable String myVersion = null;

    @Override
    public @Nullable String getVersion() {
      return myVersion;
    }

    @Override
    public void setVersion(@Nullable String version) {
      if (eq(myVersion, version)) return;
      modifying();
      myVersion = StringUtil.nullize(version);
    }
  }

  /**
   * A database under Root. Besides its child families, it owns the objectId lookup map for every
   * identified element registered below it.
   */
  static final class Database extends BaseRegularNamedElement implements PgModDatabase {
    private Database(@NotNull BaseFamily<? extends Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Database> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Database>)super.getParentFamily();
    }

    /**
     * Four family fields are created after super(parentFamily). The identified-element map is
     * declared further down, but it is also a field initializer, so it exists before the
     * constructor returns.
     */
    private final Schemas mySchemas = new Schemas(this);

    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    private final ForeignDataWrappers myForeignDataWrappers = new ForeignDataWrappers(this);

    @Override
    public @NotNull ForeignDataWrappers getForeignDataWrappers() {
      return myForeignDataWrappers;
    }

    private final AccessMethods myAccessMethods = new AccessMethods(this);

    @Override
    public @NotNull AccessMethods getAccessMethods() {
      return myAccessMethods;
    }

    private final Extensions myExtensions = new Extensions(this);

    @Override
    public @NotNull Extensions getExtensions() {
      return myExtensions;
    }

    /**
     * SCHEMA, FOREIGN_DATA_WRAPPER, ACCESS_METHOD and EXTENSION only. Roles live under Root, not
     * here.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.FOREIGN_DATA_WRAPPER) return myForeignDataWrappers;
      if (kind == ObjectKind.ACCESS_METHOD) return myAccessMethods;
      if (kind == ObjectKind.EXTENSION) return myExtensions;
      return null;
    }

    private static final class Schemas extends BaseNamingIdentifyingFamily<Schema> {
      private final BasicMetaObject meta;

      private Schemas(@NotNull Database owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert meta != null;
      }

      @Override
      protected Schema instantiate() {
        return new Schema(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ForeignDataWrappers extends BaseNamingIdentifyingFamily<ForeignDataWrapper> {
      private final BasicMetaObject meta;

      private ForeignDataWrappers(@NotNull Database owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_DATA_WRAPPER);
        assert meta != null;
      }

      @Override
      protected ForeignDataWrapper instantiate() {
        return new ForeignDataWrapper(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class AccessMethods extends BaseNamingIdentifyingFamily<AccessMethod> {
      private final BasicMetaObject meta;

      private AccessMethods(@NotNull Database owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ACCESS_METHOD);
        assert meta != null;
      }

      @Override
      protected AccessMethod instantiate() {
        return new AccessMethod(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Extensions extends BaseNamingIdentifyingFamily<Extension> {
      private final BasicMetaObject meta;

      private Extensions(@NotNull Database owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.EXTENSION);
        assert meta != null;
      }

      @Override
      protected Extension instantiate() {
        return new Extension(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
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

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(boolean current) {
      if (myCurrent == current) return;
      modifying();
      myCurrent = current;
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

    private long myIntrospectionStateNumber = 0L;

    @Override
    public long getIntrospectionStateNumber() {
      return myIntrospectionStateNumber;
    }

    @Override
    public void setIntrospectionStateNumber(long introspectionStateNumber) {
      if (myIntrospectionStateNumber == introspectionStateNumber) return;
      modifying();
      myIntrospectionStateNumber = introspectionStateNumber;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * The database registers itself in its own map, so findIdentifiedElement can return the
     * database by its own id. It calls its own methods rather than parent(Database.class).
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      registerIdentifiedElement(myObjectId, this);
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

    private @NotNull Set<PgRelation> myRelations = Collections.emptySet();

    @Override
    public @NotNull Set<PgRelation> getRelations() {
      return myRelations;
    }

    /**
     * Stored as an immutable set. Duplicate relations collapse, and null clears the set.
     */
    @Override
    public void setRelations(@Nullable Set<PgRelation> relations) {
      Set<PgRelation> value = relations != null ? ImmutableSet.copyOf(relations) : Collections.emptySet();
      if (value.equals(myRelations)) return;
      modifying();
      myRelations = value;
    }

    private long myStateNumber = 0L;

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

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    @Override
    public void setVisible(boolean visible) {
      if (myVisible == visible) return;
      modifying();
      myVisible = visible;
    }

    /**
     * Keyed by objectId. Entries are added and removed only through the setObjectId methods of
     * elements under this database.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    /**
     * Long.MIN_VALUE, the unset marker, is never stored. Two elements with the same id share one
     * key, and the element registered last is the one found.
     */
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.put(objectId, identifiedElement);
    }

    /**
     * Removes the key no matter which element now holds it. Example: A and B both use id 7, with B
     * registered last. If A moves to id 8, key 7 is removed and B can no longer be found by 7.
     */
    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.remove(objectId);
    }

    /**
     * Returns null for an id that is not in the map, including Long.MIN_VALUE, which is never
     * registered.
     */
    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      return myIdentifiedElements.get(objectId);
    }
  }

  /**
   * A role held directly by Root, outside any Database.
   */
  static final class Role extends BaseRegularNamedElement implements PgModRole {
    private Role(@NotNull BaseFamily<? extends Role> parentFamily) {
      super(parentFamily);
    }

    private Role(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return (PgImplModel)getParentFamily().owner.getModel();
    }

    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Role> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Role>)super.getParentFamily();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    private boolean myBypassRls = false;

    @Override
    public boolean isBypassRls() {
      return myBypassRls;
    }

    @Override
    public void setBypassRls(boolean bypassRls) {
      if (myBypassRls == bypassRls) return;
      modifying();
      myBypassRls = bypassRls;
    }

    private boolean myCanLogin = false;

    @Override
    public boolean isCanLogin() {
      return myCanLogin;
    }

    @Override
    public void setCanLogin(boolean canLogin) {
      if (myCanLogin == canLogin) return;
      modifying();
      myCanLogin = canLogin;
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

    private @NotNull List<String> myConfig = Collections.emptyList();

    @Override
    public @NotNull List<String> getConfig() {
      return myConfig;
    }

    @Override
    public void setConfig(@Nullable List<String> config) {
      List<String> value = config != null ? ImmutableList.copyOf(config) : Collections.emptyList();
      if (value.equals(myConfig)) return;
      modifying();
      myConfig = value;
    }

    /**
     * A connection limit stored as a long, with a default of 0. No range is checked here.
     */
    private long myConnectionLimit = 0L;

    @Override
    public long getConnectionLimit() {
      return myConnectionLimit;
    }

    @Override
    public void setConnectionLimit(long connectionLimit) {
      if (myConnectionLimit == connectionLimit) return;
      modifying();
      myConnectionLimit = connectionLimit;
    }

    private boolean myCreateDb = false;

    @Override
    public boolean isCreateDb() {
      return myCreateDb;
    }

    @Override
    public void setCreateDb(boolean createDb) {
      if (myCreateDb == createDb) return;
      modifying();
      myCreateDb = createDb;
    }

    private boolean myCreateRole = false;

    @Override
    public boolean isCreateRole() {
      return myCreateRole;
    }

    @Override
    public void setCreateRole(boolean createRole) {
      if (myCreateRole == createRole) return;
      modifying();
      myCreateRole = createRole;
    }

    private boolean myInherit = false;

    @Override
    public boolean isInherit() {
      return myInherit;
    }

    @Override
    public void setInherit(boolean inherit) {
      if (myInherit == inherit) return;
      modifying();
      myInherit = inherit;
    }

    private long myObjectId = -9223372036854775808L;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Only stores the id. A role has no Database ancestor, so it is not registered in any
     * findIdentifiedElement map.
     */
    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      myObjectId = objectId;
    }

    private boolean myReplication = false;

    @Override
    public boolean isReplication() {
      return myReplication;
    }

    @Override
    public void setReplication(boolean replication) {
      if (myReplication == replication) return;
      modifying();
      myReplication = replication;
    }

    private boolean mySuperRole = false;

    @Override
    public boolean isSuperRole() {
      return mySuperRole;
    }

    @Override
    public void setSuperRole(boolean superRole) {
      if (mySuperRole == superRole) return;
      modifying();
      mySuperRole = superRole;
    }

    /**
     * Kept as a string, not a Date. Empty input is stored as null.
     */
    private @Nullable String myValidUntil = null;

    @Override
    public @Nullable String getValidUntil() {
      return myValidUntil;
    }

    @Override
    public void setValidUntil(@Nullable String validUntil) {
      if (eq(myValidUntil, validUntil)) return;
      modifying();
      myValidUntil = StringUtil.nullize(validUntil);
    }
  }

  /**
   * The top of the tree. It is the only element that keeps the model directly; every other
   * getModel() call ends here.
   */
  static final class Root extends BaseRoot implements PgModRoot {
    private final PgImplModel myModel;

    /**
     * The dbms comes from the static metamodel, which can be read even though the model passed in
     * is still being built.
     */
    private Root(@NotNull PgImplModel model) {
      super(model.getMetaModel().dbms);
      // Assigned after the Databases and Roles field initializers have run. myModel is still null
      // while those constructors execute, so they must not call getModel().
      myModel = model;
    }

    @Override
    public @NotNull PgImplModel getModel() {
      return myModel;
    }

    /**
     * Returns the static root meta object, independent of myModel. The family constructors below
     * rely on this during construction.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return PgMetaModel.MODEL.root;
    }

    private final Databases myDatabases = new Databases(this);

    @Override
    public @NotNull Databases getDatabases() {
      return myDatabases;
    }

    private final Roles myRoles = new Roles(this);

    @Override
    public @NotNull Roles getRoles() {
      return myRoles;
    }

    /**
     * DATABASE and ROLE are the only top-level kinds. Everything else is reached through a
     * database.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATABASE) return myDatabases;
      if (kind == ObjectKind.ROLE) return myRoles;
      return null;
    }

    private static final class Databases extends BaseNamingIdentifyingFamily<Database> {
      private final BasicMetaObject meta;

      /**
       * Runs before myModel is set. It reads only getMetaObject(), which does not depend on the
       * model field.
       */
      private Databases(@NotNull Root owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert meta != null;
      }

      @Override
      protected Database instantiate() {
        return new Database(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Roles extends BaseNamingIdentifyingFamily<Role> {
      private final BasicMetaObject meta;

      /**
       * Same timing as Databases: it uses only the owner's static meta object while the Root
       * constructor is still running.
       */
      private Roles(@NotNull Root owner) {
        super(owner);
      meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ROLE);
        assert meta != null;
      }

      @Override
      protected Role instantiate() {
        return new Role(this);
      }

      @Override
      public @NotNull BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }
}
