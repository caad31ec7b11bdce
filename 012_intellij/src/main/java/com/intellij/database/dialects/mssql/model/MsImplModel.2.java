package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.openapi.util.text.StringUtil;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MsImplModel extends BaseModel implements MsModModel {

  /**
   * A named schema inside a database, holding families for sequences, alias types, table types,
   * tables, views, routines and synonyms, plus change-tracked properties.
   */
  static final class Schema extends BaseRegularNamedElement implements MsModSchema {
    private Schema(@NotNull BaseFamily<? extends Schema> parentFamily) {
      super(parentFamily);
    }

    private Schema(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Database getParent() {
      // The owner of a schema's family is always a Database; the cast fails if a schema is placed
      // under any other owner.
      return (Database)getParentFamily().owner;
    }

    // covariant override
    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      // The model is reached through the parent chain rather than stored on each element.
      return getParent().getModel();
    }

    /**
     * The child families are created in field initializers, so they exist before any constructor
     * body runs and are never reassigned.
     */
    private final Sequences mySequences = new Sequences(this);

    @NotNull
    @Override
    public Sequences getSequences() {
      return mySequences;
    }


    private final AliasTypes myAliasTypes = new AliasTypes(this);

    @NotNull
    @Override
    public AliasTypes getAliasTypes() {
      return myAliasTypes;
    }


    private final TableTypes myTableTypes = new TableTypes(this);

    @NotNull
    @Override
    public TableTypes getTableTypes() {
      return myTableTypes;
    }


    private final Tables myTables = new Tables(this);

    @NotNull
    @Override
    public Tables getTables() {
      return myTables;
    }


    private final Views myViews = new Views(this);

    @NotNull
    @Override
    public Views getViews() {
      return myViews;
    }


    private final Routines myRoutines = new Routines(this);

    @NotNull
    @Override
    public Routines getRoutines() {
      return myRoutines;
    }


    private final Synonyms mySynonyms = new Synonyms(this);

    @NotNull
    @Override
    public Synonyms getSynonyms() {
      return mySynonyms;
    }

    /**
     * Maps an object kind to the schema's child family that holds it; kinds a schema does not
     * contain give null.
     */
    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.ALIAS_TYPE) return myAliasTypes;
      if (kind == ObjectKind.TABLE_TYPE) return myTableTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.SYNONYM) return mySynonyms;
      return null;
    }

    @Nullable
    private String myComment = null;

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable final String comment) {
      if (MsImplModel.eq(myComment, comment)) {
        return;
      }
      // Every setter calls modifying() only after the equality check, so assigning an equal value
      // never marks the model as changed.
      modifying();
      // An empty string is stored as null, so "" and null read back the same; a later set("")
      // after null is skipped by the equality check above.
      myComment = StringUtil.nullize(comment);
    }

    private @Nullable Date myIntrospectionTimestamp = null;

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return myIntrospectionTimestamp;
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (MsImplModel.eq(myIntrospectionTimestamp, introspectionTimestamp)) {
        return;
      }
      modifying();
      myIntrospectionTimestamp = introspectionTimestamp;
    }

    private boolean myCurrent = false;

    @Override
    public boolean isCurrent() {
      return myCurrent;
    }

    @Override
    public void setCurrent(final boolean current) {
      if (myCurrent == current) {
        return;
      }
      modifying();
      myCurrent = current;
    }

    private boolean myVisible = false;

    @Override
    public boolean isVisible() {
      return myVisible;
    }

    @Override
    public void setVisible(final boolean visible) {
      if (myVisible == visible) {
        return;
      }
      modifying();
      myVisible = visible;
    }

    /**
     * Stored checksums start at 0 and, like the other properties, only signal a change when the
     * new value differs.
     */
    private long myAliasTypesCheckSum = 0L;

    @Override
    public long getAliasTypesCheckSum() {
      return myAliasTypesCheckSum;
    }

    @Override
    public void setAliasTypesCheckSum(final long aliasTypesCheckSum) {
      if (myAliasTypesCheckSum == aliasTypesCheckSum) {
        return;
      }
      modifying();
      myAliasTypesCheckSum = aliasTypesCheckSum;
    }

    private long myTableTypesCheckSum = 0L;

    @Override
    public long getTableTypesCheckSum() {
      return myTableTypesCheckSum;
    }

    @Override
    public void setTableTypesCheckSum(final long tableTypesCheckSum) {
      if (myTableTypesCheckSum == tableTypesCheckSum) {
        return;
      }
      modifying();
      myTableTypesCheckSum = tableTypesCheckSum;
    }

    private long myDescriptionsCheckSum = 0L;

    @Override
    public long getDescriptionsCheckSum() {
      return myDescriptionsCheckSum;
    }

    @Override
    public void setDescriptionsCheckSum(final long descriptionsCheckSum) {
      if (myDescriptionsCheckSum == descriptionsCheckSum) {
        return;
      }
      modifying();
      myDescriptionsCheckSum = descriptionsCheckSum;
    }

    private static final class Sequences extends BaseNamingIdentifyingFamily<Sequence> {
      private final BasicMetaObject meta;

      private Sequences(@NotNull Schema owner) {
        super(owner);
        // Each family takes its meta object from the schema's meta tree; the assert expects the
        // schema meta to declare a child for this kind, otherwise getMetaObject would return null.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SEQUENCE);
        assert meta != null;
      }

      @Override
      protected Sequence instantiate() {
        return new Sequence(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class AliasTypes extends BaseNamingIdentifyingFamily<AliasType> {
      private final BasicMetaObject meta;

      private AliasTypes(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.ALIAS_TYPE);
        assert meta != null;
      }

      @Override
      protected AliasType instantiate() {
        return new AliasType(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class TableTypes extends BaseNamingIdentifyingFamily<TableType> {
      private final BasicMetaObject meta;

      private TableTypes(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE_TYPE);
        assert meta != null;
      }

      @Override
      protected TableType instantiate() {
        return new TableType(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Tables extends BaseNamingIdentifyingFamily<Table> {
      private final BasicMetaObject meta;

      private Tables(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.TABLE);
        assert meta != null;
      }

      @Override
      protected Table instantiate() {
        return new Table(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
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
      public BasicMetaObject getMetaObject() {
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
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Synonyms extends BaseNamingIdentifyingFamily<Synonym> {
      private final BasicMetaObject meta;

      private Synonyms(@NotNull Schema owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SYNONYM);
        assert meta != null;
      }

      @Override
      protected Synonym instantiate() {
        return new Synonym(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    /**
     * Long.MIN_VALUE marks an element whose object id has not been set yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(final long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      // The database keys elements by object id, so the old id must be released before the new one
      // is registered; reversing the order would drop the entry just added whenever the id is
      // unchanged in the registry. A fresh element starts at Long.MIN_VALUE, so its first call
      // deregisters that starting value.
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A sequence in a schema; it has no children and tracks its comment, timestamps, data type,
   * identity and object id.
   */
  static final class Sequence extends BaseRegularNamedElement implements MsModSequence {
    private Sequence(@NotNull BaseFamily<? extends Sequence> parentFamily) {
      super(parentFamily);
    }

    private Sequence(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Schema getParent() {
      // The owner of a sequence's family is always a Schema.
      return (Schema)getParentFamily().owner;
    }

    // covariant override
    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Sequence>)super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * A sequence has no child families, so every kind gives null.
     */
    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    private String myComment = null;

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable final String comment) {
      if (MsImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      // Empty comments are stored as null, matching Schema.setComment.
      myComment = StringUtil.nullize(comment);
    }

    @Nullable
    private Date myCreatedTimestamp = null;

    @Nullable
    @Override
    public Date getCreatedTimestamp() {
      return myCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(@Nullable Date createdTimestamp) {
      if (MsImplModel.eq(myCreatedTimestamp, createdTimestamp)) {
        return;
      }
      modifying();
      myCreatedTimestamp = createdTimestamp;
    }

    @Nullable
    private Date myModifiedTimestamp = null;

    @Nullable
    @Override
    public Date getModifiedTimestamp() {
      return myModifiedTimestamp;
    }

    @Override
    public void setModifiedTimestamp(@Nullable Date modifiedTimestamp) {
      if (MsImplModel.eq(myModifiedTimestamp, modifiedTimestamp)) {
        return;
      }
      modifying();
      myModifiedTimestamp = modifiedTimestamp;
    }

    @NotNull
    private DataType myDataType = ModelConsts.NO_DATA_TYPE;

    @NotNull
    @Override
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull final DataType dataType) {
      // myDataType is never null, starting at ModelConsts.NO_DATA_TYPE, so equals can be called on
      // it directly.
      if (myDataType.equals(dataType)) {
        return;
      }
      modifying();
      myDataType = dataType;
    }

    @Nullable
    private SequenceIdentity myIdentity = null;

    @Nullable
    @Override
    public SequenceIdentity getIdentity() {
      return myIdentity;
    }

    @Override
    public void setIdentity(@Nullable final SequenceIdentity identity) {
      // Identity may be null; eq compares it with the new value so that a repeated null or equal
      // identity is not treated as a change.
      if (MsImplModel.eq(myIdentity, identity)) {
        return;
      }
      modifying();
      myIdentity = identity;
    }

    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(final long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      // The same re-keying as in Schema: deregister the old id, store the new one, then register
      // under it, after modifying() has been signalled.
      final Database database = parent(Database.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

}
