package com.intellij.database.dialects.redshift.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.properties.RsExternalTableStorageType;
import com.intellij.database.model.properties.RsTableBackupMode;
import com.intellij.database.model.properties.RsTableDistStyle;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RsImplModel extends BaseModel implements RsModModel {

  static final class ExternalTable extends BaseRegularNamedElement implements RsModExternalTable {
    /**
     * The parent family's owner is always an ExternalSchema. The cast fails if this element is
     * placed under another kind of family.
     */
    @Override
    public @NotNull ExternalSchema getParent() {
      return (ExternalSchema)getParentFamily().owner;
    }

    private ExternalTable(@NotNull BaseFamily<? extends ExternalTable> parentFamily) {
      super(parentFamily);
    }

    private ExternalTable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ExternalTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ExternalTable>)super.getParentFamily();
    }

    /**
     * The model is reached through the parent chain rather than stored on the element.
     */
    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * Built during field initialisation, so the metaObject must already be available to the
     * Columns constructor.
     */
    private final Columns myColumns = new Columns(this);

    /**
     * Only COLUMN has a child family here. Every other kind yields null, so callers must handle a
     * missing family.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    /**
     * Column family of an external table. Its meta object is the COLUMN child of the owner's meta.
     * The family keeps its members in order as well as by name.
     */
    private static final class Columns extends BasePositioningNamingFamily<ExternalTableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull ExternalTable owner) {
        super(owner);
        // The owner's meta must declare a COLUMN child. If it does not, the assert fails at
        // construction with assertions enabled, and getMetaObject returns null otherwise.
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected ExternalTableColumn instantiate() {
        return new ExternalTableColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * The equality check runs on the raw argument, before nullize. Empty text is therefore stored
     * as null, so getters never return an empty string that nullize would have removed.
     */
    @Override
    public void setComment(@Nullable String v) {
      // modifying() is called only after the no-change check and before the field is written.
      // Every setter in this class follows that order.
      if (eq(myComment, v)) return;
      modifying();
      myComment = StringUtil.nullize(v);
    }

    private @Nullable String mySerializationLib = null;

    @Override
    public @Nullable String getSerializationLib() {
      return mySerializationLib;
    }

    @Override
    public void setSerializationLib(@Nullable String v) {
      if (eq(mySerializationLib, v)) return;
      modifying();
      mySerializationLib = StringUtil.nullize(v);
    }

    private @Nullable String myInputFormat = null;

    @Override
    public @Nullable String getInputFormat() {
      return myInputFormat;
    }

    @Override
    public void setInputFormat(@Nullable String v) {
      if (eq(myInputFormat, v)) return;
      modifying();
      myInputFormat = StringUtil.nullize(v);
    }

    private @Nullable String myOutputFormat = null;

    @Override
    public @Nullable String getOutputFormat() {
      return myOutputFormat;
    }

    @Override
    public void setOutputFormat(@Nullable String v) {
      if (eq(myOutputFormat, v)) return;
      modifying();
      myOutputFormat = StringUtil.nullize(v);
    }

    private @Nullable String myLocation = null;

    @Override
    public @Nullable String getLocation() {
      return myLocation;
    }

    @Override
    public void setLocation(@Nullable String v) {
      if (eq(myLocation, v)) return;
      modifying();
      myLocation = StringUtil.nullize(v);
    }

    /**
     * UNKNOWN is the default until a storage type is assigned.
     */
    private @NotNull RsExternalTableStorageType myStorageType = RsExternalTableStorageType.UNKNOWN;

    @Override
    public @NotNull RsExternalTableStorageType getStorageType() {
      return myStorageType;
    }

    @Override
    public void setStorageType(@NotNull RsExternalTableStorageType v) {
      // Enum values are compared with equals, so setting the current value again does not mark the
      // element as modified.
      if (myStorageType.equals(v)) return;
      modifying();
      myStorageType = v;
    }

    private @NotNull List<String> mySerdeProperties = Collections.emptyList();

    @Override
    public @NotNull List<String> getSerdeProperties() {
      return mySerdeProperties;
    }

    /**
     * Stores an immutable copy, so later changes to the caller's list do not reach the model, and
     * null becomes an empty list. The early return fires only when both old and new are empty.
     * Equal non-empty lists still call modifying() and replace the field.
     */
    @Override
    public void setSerdeProperties(@Nullable List<String> v) {
      List<String> x = v != null? ImmutableList.copyOf(v) : Collections.emptyList();
      if (x.isEmpty() && mySerdeProperties.isEmpty()) return;
      modifying();
      mySerdeProperties = x;
    }

    private @NotNull List<String> myProps = Collections.emptyList();

    @Override
    public @NotNull List<String> getProps() {
      return myProps;
    }

    /**
     * Same contract as setSerdeProperties: null becomes empty, the value is stored as an immutable
     * copy, and only an empty-to-empty update is skipped.
     */
    @Override
    public void setProps(@Nullable List<String> v) {
      List<String> x = v != null? ImmutableList.copyOf(v) : Collections.emptyList();
      if (x.isEmpty() && myProps.isEmpty()) return;
      modifying();
      myProps = x;
    }

    /**
     * Long.MIN_VALUE marks an id that has not been set yet. The first setObjectId call therefore
     * deregisters this value before registering the real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Re-keys this table in the database-wide id registry. The old id is dropped before the field
     * changes and the new one added after, so the registry never keeps an entry under a stale id.
     * Reordering these steps would leave the element registered under the wrong key.
     */
    @Override
    public void setObjectId(long v) {
      if (myObjectId == v) return;
      modifying();
      Database p = parent(Database.class);
      p.deregisterIdentifiedElement(myObjectId);
      myObjectId = v;
      p.registerIdentifiedElement(myObjectId, this);
    }
  }

  static final class Table extends BaseRegularNamedElement implements RsModTable {
    /**
     * The owning family must belong to a Schema, otherwise this cast throws.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    private Table(@NotNull BaseFamily<? extends Table> parentFamily) {
      super(parentFamily);
    }

    private Table(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Table> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Table>)super.getParentFamily();
    }

    @Override
    public RsImplModel getModel() {
      return getParent().getModel();
    }

    /**
     * All three families read the owner's meta object while the fields initialise, so that meta
     * must already be set by the super constructor.
     */
    private final Columns myColumns = new Columns(this);
    private final Keys myKeys = new Keys(this);
    private final ForeignKeys myForeignKeys = new ForeignKeys(this);

    /**
     * Maps each child kind to its family. COLUMN, KEY and FOREIGN_KEY are the only kinds with a
     * family; any other kind returns null.
     */
    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      return null;
    }

    private static final class Columns extends BasePositioningNamingFamily<TableColumn> {
      private final BasicMetaObject meta;

      private Columns(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.COLUMN);
        assert meta != null;
      }

      @Override
      protected TableColumn instantiate() {
        return new TableColumn(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class Keys extends BaseNamingIdentifyingFamily<Key> {
      private final BasicMetaObject meta;

      private Keys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.KEY);
        assert meta != null;
      }

      @Override
      protected Key instantiate() {
        return new Key(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    private static final class ForeignKeys extends BaseNamingIdentifyingFamily<ForeignKey> {
      private final BasicMetaObject meta;

      private ForeignKeys(@NotNull Table owner) {
        super(owner);
        meta = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.FOREIGN_KEY);
        assert meta != null;
      }

      @Override
      protected ForeignKey instantiate() {
        return new ForeignKey(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    @Override
    public @NotNull Columns getColumns() {
      return myColumns;
    }

    @Override
    public @NotNull Keys getKeys() {
      return myKeys;
    }

    @Override
    public @NotNull ForeignKeys getForeignKeys() {
      return myForeignKeys;
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    /**
     * The equality check uses the raw argument; the stored value goes through nullize, so empty
     * input is kept as null.
     */
    @Override
    public void setComment(@Nullable String v) {
      if (eq(myComment, v)) return;
      modifying();
      myComment = StringUtil.nullize(v);
    }

    private @Nullable String myOwner = null;

    @Override
    public @Nullable String getOwner() {
      return myOwner;
    }

    @Override
    public void setOwner(@Nullable String v) {
      if (eq(myOwner, v)) return;
      modifying();
      myOwner = StringUtil.nullize(v);
    }

    private boolean myFaceless = false;

    @Override
    public boolean isFaceless() {
      return myFaceless;
    }

    @Override
    public void setFaceless(boolean v) {
      if (myFaceless == v) return;
      modifying();
      myFaceless = v;
    }

    private boolean mySystem = false;

    @Override
    public boolean isSystem() {
      return mySystem;
    }

    @Override
    public void setSystem(boolean v) {
      if (mySystem == v) return;
      modifying();
      mySystem = v;
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long v) {
      if (myStateNumber == v) return;
      modifying();
      myStateNumber = v;
    }

    /**
     * Tables start with EVEN distribution and backup ON until they are set otherwise.
     */
    private @NotNull RsTableDistStyle myDistStyle = RsTableDistStyle.EVEN;

    @Override
    public @NotNull RsTableDistStyle getDistStyle() {
      return myDistStyle;
    }

    @Override
    public void setDistStyle(@NotNull RsTableDistStyle v) {
      if (myDistStyle.equals(v)) return;
      modifying();
      myDistStyle = v;
    }

    private @NotNull RsTableBackupMode myBackupMode = RsTableBackupMode.ON;

    @Override
    public @NotNull RsTableBackupMode getBackupMode() {
      return myBackupMode;
    }

    @Override
    public void setBackupMode(@NotNull RsTableBackupMode v) {
      if (myBackupMode.equals(v)) return;
      modifying();
      myBackupMode = v;
    }

    private boolean myTemporary = false;

    @Override
    public boolean isTemporary() {
      return myTemporary;
    }

    @Override
    public void setTemporary(boolean v) {
      if (myTemporary == v) return;
      modifying();
      myTemporary = v;
    }

    /**
     * Long.MIN_VALUE marks an id that has not been set yet; the first setObjectId deregisters this
     * value before registering the real one.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    /**
     * Re-keys this table in the database-wide id registry. Deregistration must use the old id, so
     * it runs before the assignment and registration after it; swapping them leaves a stale entry.
     */
    @Override
    public void setObjectId(long v) {
      if (myObjectId == v) return;
      modifying();
      Database p = parent(Database.class);
      p.deregisterIdentifiedElement(myObjectId);
      myObjectId = v;
      p.registerIdentifiedElement(myObjectId, this);
    }
  }
}
