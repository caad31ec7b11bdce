package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  /**
   * A schema-level variable. Every setter returns early when the value is unchanged, and otherwise
   * calls modifying() before writing the field.
   */
  static final class Variable extends BaseRegularNamedElement implements Db2ModVariable {
    private Variable(@NotNull BaseFamily<? extends Variable> parentFamily) {
      super(parentFamily);
    }

    private Variable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Schema getParent() {
      // The owner of the parent family is always a Schema for variables, so this cast holds only
      // while Variable families are created under Schema.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Variable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Variable>)super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    public @Nullable ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // A variable has no child families, so every kind gets null.
      return null;
    }

    private @Nullable String myComment = null;
    @Override
    public @Nullable String getComment() {
      return myComment;
    }
    @Override
    public void setComment(@Nullable String comment) {
      // The change check compares the raw argument, but nullize stores "" as null. Setting "" on a
      // null comment therefore calls modifying() while the stored value stays null.
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      // Empty strings are stored as null, so callers only ever read null for "no comment".
      myComment = StringUtil.nullize(comment);
    }

    /**
     * Defaults to NO_DATA_TYPE rather than null, keeping getDataType() non-null.
     */
    private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;
    @Override
    public @NotNull DataType getDataType() {
      return myDataType;
    }
    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Compares with equals rather than identity, so an equal but distinct DataType counts as no
      // change.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myReadOnly = false;
    @Override
    public boolean isReadOnly() {
      return myReadOnly;
    }
    @Override
    public void setReadOnly(boolean isReadOnly) {
      if (myReadOnly == isReadOnly) return;
      modifying();
      myReadOnly = isReadOnly;
    }

    private @Nullable String myDefaultExpression = null;
    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (Db2ImplModel.eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      // Same nullize rule as the comment, so an empty default expression reads back as null.
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    /**
     * Long.MIN_VALUE marks an element that has no object id yet.
     */
    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long value) {
      // Equal ids return early, so a repeated call neither calls modifying() nor touches the
      // registry.
      if (myObjectId == value) return;
      modifying();
      // Uses the Root ancestor as the id registry, so the element must already sit under a Root
      // when its id is set.
      Root database = parent(Root.class);
      // Deregister the old id before assigning the new one, or the database registry keeps an
      // entry for an id this element no longer carries. Long.MIN_VALUE is the id until one is set,
      // and it is deregistered like any other value.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = value;
      // Register only after myObjectId holds the new value, so the registry key always matches
      // getObjectId().
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A variable owned by a Module rather than a Schema. It follows the same setter pattern as
   * Variable and adds a published flag.
   */
  static final class ModuleVariable extends BaseRegularNamedElement implements Db2ModModuleVariable {
    private ModuleVariable(@NotNull BaseFamily<? extends ModuleVariable> parentFamily) {
      super(parentFamily);
    }

    private ModuleVariable(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Module getParent() {
      // The owner of the parent family must be a Module.
      return (Module)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ModuleVariable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ModuleVariable>)super.getParentFamily();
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
      if (Db2ImplModel.eq(myComment, comment)) return;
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
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

    private boolean myReadOnly = false;
    @Override
    public boolean isReadOnly() {
      return myReadOnly;
    }
    @Override
    public void setReadOnly(boolean isReadOnly) {
      if (myReadOnly == isReadOnly) return;
      modifying();
      myReadOnly = isReadOnly;
    }

    private @Nullable String myDefaultExpression = null;
    @Override
    public @Nullable String getDefaultExpression() {
      return myDefaultExpression;
    }
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (Db2ImplModel.eq(myDefaultExpression, defaultExpression)) return;
      modifying();
      myDefaultExpression = StringUtil.nullize(defaultExpression);
    }

    private boolean myPublished = false;
    @Override
    public boolean isPublished() {
      return myPublished;
    }
    @Override
    public void setPublished(boolean isPublished) {
      if (myPublished == isPublished) return;
      modifying();
      myPublished = isPublished;
    }

    /**
     * Ids share the Root registry with the other identified elements, and Long.MIN_VALUE again
     * means unset.
     */
    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long value) {
      if (myObjectId == value) return;
      modifying();
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = value;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }

  /**
   * A named condition inside a Module. Its SQL state goes through nullize, so an empty state reads
   * back as null.
   */
  static final class Condition extends BaseRegularNamedElement implements Db2ModCondition {
    private Condition(@NotNull BaseFamily<? extends Condition> parentFamily) {
      super(parentFamily);
    }

    private Condition(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    public @NotNull Module getParent() {
      return (Module)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Condition> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Condition>)super.getParentFamily();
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
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private boolean myPublished = false;
    @Override
    public boolean isPublished() {
      return myPublished;
    }
    @Override
    public void setPublished(boolean isPublished) {
      if (myPublished == isPublished) return;
      modifying();
      myPublished = isPublished;
    }

    private @Nullable String mySqlState = null;
    @Override
    public @Nullable String getSqlState() {
      return mySqlState;
    }
    @Override
    public void setSqlState(@Nullable String sqlState) {
      if (Db2ImplModel.eq(mySqlState, sqlState)) return;
      modifying();
      // A blank-free empty state is stored as null, the same as an unset one.
      mySqlState = StringUtil.nullize(sqlState);
    }

    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(long value) {
      if (myObjectId == value) return;
      modifying();
      Root database = parent(Root.class);
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = value;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
