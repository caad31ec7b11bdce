package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.openapi.util.text.StringUtil;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GPlumImplModel extends BaseModel implements GPlumModModel {
  /**
   * Schema node of the Greenplum model. It holds eight named child families and scalar properties.
   * Every setter returns early when the value is unchanged, and otherwise calls modifying() before
   * it writes.
   */
  static final class Schema extends BaseModel.BaseRegularNamedElement implements GPlumModSchema {
    @Nullable
    private String myComment = null;
    private long myStateNumber = 0L;
    @Nullable
    private String myOwner = null;
    private boolean myFaceless = false;
    @Nullable
    private Date myIntrospectionTimestamp = null;
    private long myIntrospectionStateNumber = 0L;
    private boolean myCurrent = false;
    private boolean myVisible = false;
    /**
     * Each family takes this schema as owner and reads its meta object in its constructor. These
     * fields must therefore stay after construction of the base element, and they are created once
     * per schema.
     */
    private final Sequences mySequences = new Sequences(this);
    private final DefTypes myDefTypes = new DefTypes(this);
    private final Tables myTables = new Tables(this);
    private final ExternalTables myExternalTables = new ExternalTables(this);
    private final Views myViews = new Views(this);
    private final Routines myRoutines = new Routines(this);
    private final Aggregates myAggregates = new Aggregates(this);
    private final Operators myOperators = new Operators(this);
    /**
     * Long.MIN_VALUE stays here until setObjectId runs; setObjectId keeps the parent database's id
     * registry in step with it.
     */
    private long myObjectId = Long.MIN_VALUE;

    /**
     * Used when the schema is created as a member of its database's schema family.
     */
    private Schema(@NotNull BaseModel.BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    /**
     * Builds a schema directly from a meta object, outside any parent family.
     */
    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Database getParent() {
      // The parent family's owner is always the Database. An instance built with the meta-object
      // constructor has no such family, so this cast and getModel depend on that family.
      return (Database)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      // Narrows the inherited family type. This holds only while schemas are created through a
      // naming-identifying family.
      return (BaseModel.BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      // The model is taken from the parent database, not stored on the schema.
      return getParent().getModel();
    }

    @Override
    @NotNull
    public Sequences getSequences() {
      return mySequences;
    }

    @Override
    @NotNull
    public DefTypes getDefTypes() {
      return myDefTypes;
    }

    @Override
    @NotNull
    public Tables getTables() {
      return myTables;
    }

    @Override
    @NotNull
    public ExternalTables getExternalTables() {
      return myExternalTables;
    }

    @Override
    @NotNull
    public Views getViews() {
      return myViews;
    }

    @Override
    @NotNull
    public Routines getRoutines() {
      return myRoutines;
    }

    @Override
    @NotNull
    public Aggregates getAggregates() {
      return myAggregates;
    }

    @Override
    @NotNull
    public Operators getOperators() {
      return myOperators;
    }

    /**
     * Maps an object kind to the child family that holds it. Any kind not listed, including kinds
     * owned by the database level, gives null, so callers must handle null.
     */
    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.FOREIGN_TABLE) return myExternalTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.AGGREGATE) return myAggregates;
      if (kind == ObjectKind.OPERATOR) return myOperators;
      return null;
    }

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // No-op on an equal value, so modifying() only runs for a real change. The check uses the
      // raw argument, so an empty string against a null comment still counts as a change and is
      // then stored as null.
      if (GPlumImplModel.eq(myComment, comment)) return;
      modifying();
      // An empty comment is stored as null, so getComment returns null rather than "".
      myComment = StringUtil.nullize(comment);
    }

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      // Same change-only guard as the other setters, so modifying() is not triggered by repeated
      // introspection writes of an equal value.
      if (myStateNumber == stateNumber) return;
      modifying();
      myStateNumber = stateNumber;
    }

    @Nullable
    @Override
    public String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (GPlumImplModel.eq(myOwner, owner)) return;
      modifying();
      // An empty owner is stored as null, like the comment.
      myOwner = StringUtil.nullize(owner);
    }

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

    @Nullable
    @Override
    public Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      // A Date is mutable and the reference is kept as passed, not copied. Changing the Date later
      // bypasses modifying() and this equality check.
      if (GPlumImplModel.eq(myIntrospectionTimestamp, introspectionTimestamp)) return;
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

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

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) return;
      modifying();
      // Looked up before the id changes, so deregistration below still finds this schema under its
      // old id.
      Database d = parent(Database.class);
      // Drops the old id first, then registers the new one, so the database never holds this
      // schema under two ids. The first call deregisters the initial Long.MIN_VALUE.
      d.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      d.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Child family for sequences. The remaining families below follow the same pattern, each for
     * its own object kind.
     */
    private static final class Sequences extends BaseModel.BaseNamingIdentifyingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
        // The meta object must declare this child kind. Without it, meta is null and the assert
        // fails only when assertions are enabled. Otherwise the family works with a null meta
        // object.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
      }

      /**
       * Called by the family to create a new, empty member that belongs to this family.
       */
      @Override
      protected Sequence instantiate() {
        return new Sequence(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class DefTypes extends BaseModel.BaseNamingIdentifyingFamily<DefType> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Tables extends BaseModel.BaseNamingIdentifyingFamily<LocalTable> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ExternalTables extends BaseModel.BaseNamingIdentifyingFamily<ExternalTable> {
      private final BasicMetaObject meta;

      private ExternalTables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_TABLE);
        assert meta != null;
      }

      @Override
      protected ExternalTable instantiate() {
        return new ExternalTable(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Views extends BaseModel.BaseNamingIdentifyingFamily<View> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Routines extends BaseModel.BaseNamingIdentifyingFamily<Routine> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Aggregates extends BaseModel.BaseNamingIdentifyingFamily<Aggregate> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Operators extends BaseModel.BaseNamingIdentifyingFamily<Operator> {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

}
