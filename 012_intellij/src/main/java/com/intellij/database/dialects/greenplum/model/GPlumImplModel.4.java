package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  /**
   * A check attached to a DefType; getParent, getModel and the object-id setter depend on its
   * parent family being owned by a DefType inside a Database.
   */
  final static class DefTypeCheck extends BaseModel.BaseRegularNamedElement implements GPlumModDefTypeCheck {
    private DefTypeCheck(@NotNull BaseModel.BaseFamily<? extends DefTypeCheck> parentFamily) {
      super(parentFamily);
    }

    private DefTypeCheck(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public DefType getParent() {
      return (DefType)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<DefTypeCheck> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefTypeCheck>)super.getParentFamily();
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // A check owns no child families, so every kind yields null.
      return null;
    }

    @Nullable private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The comparison runs on the raw argument, but an empty string is stored as null. Setting ""
      // over null therefore still calls modifying().
      if (eq(myComment, comment)) {
        return;
      }
      // modifying() runs before the field changes and only when the value differs, so setting an
      // equal value leaves the model untouched.
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (myStateNumber == stateNumber) {
        return;
      }
      modifying();
      myStateNumber = stateNumber;
    }

    @Nullable private String myPredicate = null;

    @Override
    @Nullable
    public String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      if (eq(myPredicate, predicate)) {
        return;
      }
      modifying();
      myPredicate = StringUtil.nullize(predicate);
    }

    /**
     * Long.MIN_VALUE marks an element that has not been given an object id yet.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      if (myObjectId == objectId) {
        return;
      }
      modifying();
      // the owning database indexes elements by object id, so re-register under the new id
      Database database = parent(Database.class);
      // Deregistration uses the old id, so it must come before the field is overwritten.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }
  }
}
