package com.intellij.database.dialects.db2.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Db2ImplModel extends BaseModel implements Db2ModModel {

  /**
   * Index of a table: the column names in order, a separate set of reverse column names, a unique
   * flag and an optional schema name. Each setter returns early when nothing changes and calls
   * modifying() only otherwise.
   */
  static final class Index extends BaseRegularNamedElement implements Db2ModIndex {
    @Nullable private String myComment = null;
    @NotNull private List<String> myColNames = Collections.emptyList();
    @NotNull private Set<String> myReverseColNames = Collections.emptySet();
    private boolean myUnique = false;
    @Nullable private String mySchemaName = null;

    private Index(@NotNull BaseModel.BaseFamily<? extends Index> parentFamily) {
      super(parentFamily);
    }

    private Index(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Table getParent() {
      // The owner of the family holding this index is cast to Table; putting an index into a
      // family owned by anything else fails here with ClassCastException.
      return (Table) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingFamily<Index> getParentFamily() {
      return (BaseNamingFamily<Index>) super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      // The model is reached through the parent table, so an index always belongs to the same
      // model as its table.
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      // An index holds no child families, so every kind yields null.
      return null;
    }

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The check runs on the raw value, before nullize, so replacing null with an empty string
      // still passes and calls modifying() although the stored value stays null.
      if (Db2ImplModel.eq(myComment, comment)) return;
      // modifying() is called before the field changes, so it runs while the old value is still in
      // place.
      modifying();
      // An empty comment is stored as null, keeping the field either null or non-empty.
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    @Override
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // The list is copied into an immutable one so later changes to the caller's list cannot
      // alter the model, and the getter can hand out the field directly; null becomes an empty
      // list.
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      // An empty input never replaces an empty list, so clearing an already empty index fires no
      // modification; any non-empty input always counts as a change, even if it equals the current
      // list, because contents are not compared.
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

    @NotNull
    @Override
    public Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // Copied into an immutable set; null becomes an empty set.
      Set<String> x = reverseColNames != null ? ImmutableSet.copyOf(reverseColNames) : Collections.<String>emptySet();
      // Same rule as for column names: only empty-to-empty is skipped, and equal non-empty sets
      // still count as a change.
      if (x.isEmpty() && myReverseColNames.isEmpty()) return;
      modifying();
      myReverseColNames = x;
    }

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

    @Nullable
    @Override
    public String getSchemaName() {
      return mySchemaName;
    }

    @Override
    public void setSchemaName(@Nullable String schemaName) {
      if (Db2ImplModel.eq(mySchemaName, schemaName)) return;
      modifying();
      // As with comments, an empty schema name is stored as null.
      mySchemaName = StringUtil.nullize(schemaName);
    }
  }

  /**
   * Key of a table, with its ordered column names and a primary flag; setters follow the same
   * change rules as Index.
   */
  static final class Key extends BaseRegularNamedElement implements Db2ModKey {
    @Nullable private String myComment = null;
    @NotNull private List<String> myColNames = Collections.emptyList();
    private boolean myPrimary = false;

    private Key(@NotNull BaseModel.BaseFamily<? extends Key> parentFamily) {
      super(parentFamily);
    }

    private Key(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public Table getParent() {
      return (Table) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingFamily<Key> getParentFamily() {
      return (BaseNamingFamily<Key>) super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    @Override
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      List<String> x = colNames != null ? ImmutableList.copyOf(colNames) : Collections.<String>emptyList();
      // Same rule as in Index: only empty-to-empty is skipped.
      if (x.isEmpty() && myColNames.isEmpty()) return;
      modifying();
      myColNames = x;
    }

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
  }

  /**
   * Column of a materialized view. It lives in a positioning family, so its position is kept with
   * its name.
   */
  static final class MatViewColumn extends BaseRegularNamedElement implements Db2ModMatViewColumn {
    private short myPosition = 0;
    @Nullable private String myComment = null;
    @NotNull private DataType myDataType = ModelConsts.NO_DATA_TYPE;
    private boolean myNotNull = false;

    private MatViewColumn(@NotNull BaseModel.BaseFamily<? extends MatViewColumn> parentFamily) {
      super(parentFamily);
    }

    private MatViewColumn(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @NotNull
    @Override
    public MatView getParent() {
      // The owner must be a MatView; any other owner fails the cast.
      return (MatView) getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<MatViewColumn>) super.getParentFamily();
    }

    @Override
    public Db2ImplModel getModel() {
      return getParent().getModel();
    }

    @Nullable
    @Override
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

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

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (Db2ImplModel.eq(myComment, comment)) return;
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    @NotNull
    @Override
    public DataType getDataType() {
      return myDataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The data type is compared with equals, so an equal but distinct DataType does not count as
      // a change.
      if (myDataType.equals(dataType)) return;
      modifying();
      myDataType = dataType;
    }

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
  }
}
