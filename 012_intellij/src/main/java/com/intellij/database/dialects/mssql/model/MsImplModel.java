package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.openapi.util.text.StringUtil;

import gnu.trove.TLongObjectHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MsImplModel extends BaseModel implements MsModModel {
  @Override
  public @NotNull BasicMetaModel getMetaModel() {
    return MsMetaModel.MODEL;
  }

  private final Root myRoot = new Root(this);
  @Override
  public @NotNull MsRoot getRoot() {
    return myRoot;
  }

  static final class Root extends BaseModel.BaseRoot implements MsModRoot {
    private Root(@NotNull MsImplModel model) {
      // The root takes its dbms from the meta model of the owning model; myModel is set only after
      // the super call.
      super(model.getMetaModel().dbms);
      myModel = model;
    }

    MsImplModel myModel;
    @Override
    public MsImplModel getModel() {
      return myModel;
    }

    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return MsMetaModel.MODEL.root;
    }

    private final Databases myDatabases = new Databases(this);
    @Override
    public @NotNull Databases getDatabases() {
      return myDatabases;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Only databases hang directly under the root; every other kind yields null.
      if (kind == ObjectKind.DATABASE) return myDatabases;
      return null;
    }

    private static final class Databases extends BaseModel.BaseNamingIdentifyingFamily<Database> {
      private final BasicMetaObject meta;
      private Databases(@NotNull Root owner) {
        super(owner);
        // The meta model must declare DATABASE as a child kind of the root; the assert enforces
        // this only when assertions are enabled.
        final BasicMetaObject tmp = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.DATABASE);
        assert tmp != null;
        this.meta = tmp;
      }

      @Override
      protected Database instantiate() {
        return new Database(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }
  }

  static final class Database extends BaseModel.BaseRegularNamedElement implements MsModDatabase {
    @Override
    public @NotNull Root getParent() {
      // The owner of a database family is always the Root, since Root builds the only Databases
      // family.
      return (Root) getParentFamily().owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Database> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily<Database>) super.getParentFamily();
    }

    @Override
    public MsImplModel getModel() {
      return getParent().getModel();
    }

    private Database(@NotNull BaseFamily<? extends Database> parentFamily) {
      super(parentFamily);
    }

    private Database(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    private final Schemas mySchemas = new Schemas(this);
    @Override
    public @NotNull Schemas getSchemas() {
      return mySchemas;
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // Schemas are the only child family of a database; other kinds yield null.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      return null;
    }

    private static final class Schemas extends BaseModel.BaseNamingIdentifyingFamily<Schema> {
      private final BasicMetaObject meta;
      private Schemas(@NotNull Database owner) {
        super(owner);
        // The database meta object must declare a SCHEMA child kind, checked the same way as for
        // databases.
        final BasicMetaObject tmp = BasicMetaUtils.findChild(owner.getMetaObject(), ObjectKind.SCHEMA);
        assert tmp != null;
        this.meta = tmp;
      }

      @Override
      protected Schema instantiate() {
        return new Schema(this);
      }

      @Override
      public BasicMetaObject getMetaObject() {
        return meta;
      }
    }

    @Nullable private String myComment = null;
    @Override
    public @Nullable String getComment() {
      return myComment;
    }
    @Override
    public void setComment(@Nullable String comment) {
      // Equality is checked against the raw argument, but an empty string is stored as null, so
      // setting "" over null still counts as a change and stores null.
      if (MsImplModel.eq(myComment, comment)) return;
      modifying();
      // Empty strings are normalized to null so an unset comment has one representation.
      myComment = StringUtil.nullize(comment);
    }

    private boolean myCurrent = false;
    @Override
    public boolean isCurrent() {
      return myCurrent;
    }
    @Override
    public void setCurrent(boolean current) {
      if (this.myCurrent == current) return;
      // modifying() runs before the field changes, so it sees the old state.
      modifying();
      this.myCurrent = current;
    }

    private boolean myVisible = false;
    @Override
    public boolean isVisible() {
      return myVisible;
    }
    @Override
    public void setVisible(boolean visible) {
      if (this.myVisible == visible) return;
      modifying();
      this.myVisible = visible;
    }

    @Nullable private String myCollation = null;
    @Override
    public @Nullable String getCollation() {
      return myCollation;
    }
    @Override
    public void setCollation(@Nullable String collation) {
      if (MsImplModel.eq(myCollation, collation)) return;
      modifying();
      myCollation = StringUtil.nullize(collation);
    }

    @Nullable private String myFingerprint = null;
    @Override
    public @Nullable String getFingerprint() {
      return myFingerprint;
    }
    @Override
    public void setFingerprint(@Nullable String fingerprint) {
      if (MsImplModel.eq(myFingerprint, fingerprint)) return;
      modifying();
      myFingerprint = StringUtil.nullize(fingerprint);
    }

    /** Registers an element under its object id; Long.MIN_VALUE means "no id" and is ignored. */
    void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.put(objectId, identifiedElement);
    }

    /**
     * Maps object ids to elements registered in this database; a second registration under the
     * same id replaces the first.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    /** Removes the element registered under the given object id; Long.MIN_VALUE is ignored. */
    void deregisterIdentifiedElement(long objectId) {
      if (objectId != Long.MIN_VALUE) myIdentifiedElements.remove(objectId);
    }

    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Returns null when nothing is registered under the id, including Long.MIN_VALUE, which is
      // never stored.
      return myIdentifiedElements.get(objectId);
    }

    /**
     * Long.MIN_VALUE marks an element with no object id; register and deregister ignore it.
     */
    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long objectId) {
      // Same-id calls return before modifying(), so no change is signalled and the map is left
      // alone.
      if (this.myObjectId == objectId) return;
      modifying();
      MsImplModel.Database $this = this;
      // The old id is dropped before the new one is stored, so the map never keeps this element
      // under a stale id; a Long.MIN_VALUE id on either side is skipped.
      $this.deregisterIdentifiedElement(myObjectId);
      this.myObjectId = objectId;
      $this.registerIdentifiedElement(myObjectId, this);
    }
  }
}
