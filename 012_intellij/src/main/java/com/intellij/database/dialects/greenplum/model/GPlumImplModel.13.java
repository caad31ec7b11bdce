package com.intellij.database.dialects.greenplum.model;

import com.google.common.collect.ImmutableList;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.properties.GPlumPartitionKind;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Greenplum model implementation holding extension and partition elements. Each setter returns
 * early on an unchanged value and otherwise calls modifying() before writing.
 */
public final class GPlumImplModel extends BaseModel implements GPlumModModel {

  /**
   * An extension element owned by a Database. It tracks a comment, state number, version, schema,
   * available updates and an object id that is registered with the owning Database.
   */
  static final class Extension extends BaseRegularNamedElement implements GPlumModExtension {

    private Extension(@NotNull BaseFamily<? extends Extension> parentFamily) {
      super(parentFamily);
    }

    private Extension(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public Database getParent() {
      // The owner of the parent family is cast to Database; a null owner fails here with
      // IllegalStateException instead of surfacing later as a NullPointerException.
      Database owner = (Database)getParentFamily().owner;
      if (owner == null) {
        $$$reportNull$$$0(2);
      }
      return owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Extension> getParentFamily() {
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily)super.getParentFamily();
      if (parentFamily == null) {
        $$$reportNull$$$0(3);
      }
      return parentFamily;
    }

    @Override
    public GPlumImplModel getModel() {
      // The model is reached through the parent chain, so it is only available once the element is
      // attached to a Database.
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(4);
      }
      return null;
    }

    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      // An unchanged value returns early so no modification is recorded.
      if (GPlumImplModel.eq(myComment, comment)) {
        return;
      }
      // modifying() is called before the field changes, so the model sees the change while the old
      // value is still in place; every setter here keeps this order.
      modifying();
      // Empty strings are stored as null, so "" and null read back the same. The equality check
      // above compares the raw argument, so setting "" over null still calls modifying().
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

    private String myVersion = null;

    @Override
    @Nullable
    public String getVersion() {
      return myVersion;
    }

    @Override
    public void setVersion(@Nullable String version) {
      if (GPlumImplModel.eq(myVersion, version)) {
        return;
      }
      modifying();
      myVersion = StringUtil.nullize(version);
    }

    private String mySchemaName = null;

    @Override
    @Nullable
    public String getSchemaName() {
      return mySchemaName;
    }

    @Override
    public void setSchemaName(@Nullable String schemaName) {
      if (GPlumImplModel.eq(mySchemaName, schemaName)) {
        return;
      }
      modifying();
      mySchemaName = StringUtil.nullize(schemaName);
    }

    private Long mySchemaId = null;

    @Override
    @Nullable
    public Long getSchemaId() {
      return mySchemaId;
    }

    @Override
    public void setSchemaId(@Nullable Long schemaId) {
      if (GPlumImplModel.eq(mySchemaId, schemaId)) {
        return;
      }
      modifying();
      mySchemaId = schemaId;
    }

    @NotNull
    private List<String> myAvailableUpdates = Collections.emptyList();

    @Override
    @NotNull
    public List<String> getAvailableUpdates() {
      List myAvailableUpdates = this.myAvailableUpdates;
      if (myAvailableUpdates == null) {
        $$$reportNull$$$0(5);
      }
      return myAvailableUpdates;
    }

    @Override
    public void setAvailableUpdates(@Nullable List<String> availableUpdates) {
      // The incoming list is copied into an immutable list, so later changes by the caller cannot
      // alter the model behind modifying(), and null is stored as an empty list so the getter
      // never returns null.
      List<String> x = availableUpdates != null ? ImmutableList.copyOf(availableUpdates) : Collections.emptyList();
      // Only the both-empty case short-circuits; any non-empty list always counts as a
      // modification, even when equal to the current one, because list contents are not compared.
      if (x.isEmpty() && myAvailableUpdates.isEmpty()) {
        return;
      }
      modifying();
      myAvailableUpdates = x;
    }

    /**
     * Long.MIN_VALUE marks an object id that has not been assigned.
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
      Database database = parent(Database.class);
      // The id is re-keyed in the Database's registry: the old id is dropped before the field
      // changes and the new one added after, so the registry never maps a stale id to this
      // element. The first call deregisters Long.MIN_VALUE, the unset default.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    private static void $$$reportNull$$$0(int i) {
      String s;
      switch (i) {
        case 2:
        case 3:
        case 5:
          s = "@NotNull method %s.%s must not return null";
          break;
        default:
          s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
      }
      int i1;
      switch (i) {
        case 2:
        case 3:
        case 5:
          i1 = 2;
          break;
        default:
          i1 = 3;
          break;
      }
      Object[] os = new Object[i1];
      switch (i) {
        case 1:
          os[0] = "metaObject";
          break;
        case 2:
        case 3:
        case 5:
          os[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Extension";
          break;
        case 4:
          os[0] = "kind";
          break;
        default:
          os[0] = "parentFamily";
          break;
      }
      switch (i) {
        case 2:
          os[1] = "getParent";
          break;
        case 3:
          os[1] = "getParentFamily";
          break;
        case 5:
          os[1] = "getAvailableUpdates";
          break;
        default:
          os[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Extension";
          break;
      }
      switch (i) {
        case 2:
        case 3:
        case 5:
          break;
        case 4:
          os[2] = "familyOf";
          break;
        default:
          os[2] = "<init>";
          break;
      }
      String s1 = String.format(s, os);
      RuntimeException e;
      switch (i) {
        case 2:
        case 3:
        case 5:
          e = new IllegalStateException(s1);
          break;
        default:
          e = new IllegalArgumentException(s1);
          break;
      }
      throw e;
    }
  }

  /**
   * A partition of a LocalTable, holding its kind, key column list, bound values, inclusivity
   * flags, default flag, order, level and object id.
   */
  static final class Partition extends BaseRegularNamedElement implements GPlumModPartition {

    private Partition(@NotNull BaseFamily<? extends Partition> parentFamily) {
      super(parentFamily);
    }

    private Partition(@NotNull BasicMetaObject metaObject) {
      super(metaObject);
    }

    @Override
    @NotNull
    public LocalTable getParent() {
      // A partition's parent is the LocalTable owning its family, but the object id is registered
      // with the enclosing Database found through parent(Database.class).
      LocalTable owner = (LocalTable)getParentFamily().owner;
      if (owner == null) {
        $$$reportNull$$$0(2);
      }
      return owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Partition> getParentFamily() {
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily)super.getParentFamily();
      if (parentFamily == null) {
        $$$reportNull$$$0(3);
      }
      return parentFamily;
    }

    @Override
    public GPlumImplModel getModel() {
      return getParent().getModel();
    }

    @Override
    @Nullable
    public ModFamily<? extends BasicModElement> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(4);
      }
      return null;
    }

    private String myComment = null;

    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(myComment, comment)) {
        return;
      }
      modifying();
      myComment = StringUtil.nullize(comment);
    }

    private int myTableId = 0;

    @Override
    public int getTableId() {
      return myTableId;
    }

    @Override
    public void setTableId(int tableId) {
      if (myTableId == tableId) {
        return;
      }
      modifying();
      myTableId = tableId;
    }

    @NotNull
    private GPlumPartitionKind myPartitionKind = GPlumPartitionKind.LIST;

    @Override
    @NotNull
    public GPlumPartitionKind getPartitionKind() {
      GPlumPartitionKind myPartitionKind = this.myPartitionKind;
      if (myPartitionKind == null) {
        $$$reportNull$$$0(5);
      }
      return myPartitionKind;
    }

    @Override
    public void setPartitionKind(@NotNull GPlumPartitionKind partitionKind) {
      // A null kind is rejected with IllegalArgumentException before equals() is reached.
      if (partitionKind == null) {
        $$$reportNull$$$0(6);
      }
      if (myPartitionKind.equals(partitionKind)) {
        return;
      }
      modifying();
      myPartitionKind = partitionKind;
    }

    @NotNull
    private List<Integer> myColumns = Collections.emptyList();

    @Override
    @NotNull
    public List<Integer> getColumns() {
      List myColumns = this.myColumns;
      if (myColumns == null) {
        $$$reportNull$$$0(7);
      }
      return myColumns;
    }

    @Override
    public void setColumns(@Nullable List<Integer> columns) {
      // Null becomes an empty list and non-null input is copied immutably; as with available
      // updates, two equal non-empty lists still trigger modifying().
      List<Integer> x = columns != null ? ImmutableList.copyOf(columns) : Collections.emptyList();
      if (x.isEmpty() && myColumns.isEmpty()) {
        return;
      }
      modifying();
      myColumns = x;
    }

    private String myValues = null;

    @Override
    @Nullable
    public String getValues() {
      return myValues;
    }

    @Override
    public void setValues(@Nullable String values) {
      if (GPlumImplModel.eq(myValues, values)) {
        return;
      }
      modifying();
      myValues = StringUtil.nullize(values);
    }

    private String myStartValue = null;

    @Override
    @Nullable
    public String getStartValue() {
      return myStartValue;
    }

    @Override
    public void setStartValue(@Nullable String startValue) {
      if (GPlumImplModel.eq(myStartValue, startValue)) {
        return;
      }
      modifying();
      myStartValue = StringUtil.nullize(startValue);
    }

    private String myEndValue = null;

    @Override
    @Nullable
    public String getEndValue() {
      return myEndValue;
    }

    @Override
    public void setEndValue(@Nullable String endValue) {
      if (GPlumImplModel.eq(myEndValue, endValue)) {
        return;
      }
      modifying();
      myEndValue = StringUtil.nullize(endValue);
    }

    private String myEveryValue = null;

    @Override
    @Nullable
    public String getEveryValue() {
      return myEveryValue;
    }

    @Override
    public void setEveryValue(@Nullable String everyValue) {
      if (GPlumImplModel.eq(myEveryValue, everyValue)) {
        return;
      }
      modifying();
      myEveryValue = StringUtil.nullize(everyValue);
    }

    private boolean myStartInclusive = false;

    @Override
    public boolean isStartInclusive() {
      return myStartInclusive;
    }

    @Override
    public void setStartInclusive(boolean startInclusive) {
      if (myStartInclusive == startInclusive) {
        return;
      }
      modifying();
      myStartInclusive = startInclusive;
    }

    private boolean myEndInclusive = false;

    @Override
    public boolean isEndInclusive() {
      return myEndInclusive;
    }

    @Override
    public void setEndInclusive(boolean endInclusive) {
      if (myEndInclusive == endInclusive) {
        return;
      }
      modifying();
      myEndInclusive = endInclusive;
    }

    private boolean myDefaultPartition = false;

    @Override
    public boolean isDefaultPartition() {
      return myDefaultPartition;
    }

    @Override
    public void setDefaultPartition(boolean defaultPartition) {
      if (myDefaultPartition == defaultPartition) {
        return;
      }
      modifying();
      myDefaultPartition = defaultPartition;
    }

    private int myOrder = 0;

    @Override
    public int getOrder() {
      return myOrder;
    }

    @Override
    public void setOrder(int order) {
      if (myOrder == order) {
        return;
      }
      modifying();
      myOrder = order;
    }

    private int myLevel = 0;

    @Override
    public int getLevel() {
      return myLevel;
    }

    @Override
    public void setLevel(int level) {
      if (myLevel == level) {
        return;
      }
      modifying();
      myLevel = level;
    }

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
      Database database = parent(Database.class);
      // Same re-keying as in Extension: deregister the old id, assign, then register the new one,
      // so lookups by id follow the change.
      database.deregisterIdentifiedElement(myObjectId);
      myObjectId = objectId;
      database.registerIdentifiedElement(myObjectId, this);
    }

    /**
     * Same scheme as in Extension, plus code 6 for a null argument to setPartitionKind and code 7
     * for a null return from getColumns.
     */
    private static void $$$reportNull$$$0(int i) {
      String s;
      switch (i) {
        case 2:
        case 3:
        case 5:
        case 7:
          s = "@NotNull method %s.%s must not return null";
          break;
        default:
          s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
      }
      int i1;
      switch (i) {
        case 2:
        case 3:
        case 5:
        case 7:
          i1 = 2;
          break;
        default:
          i1 = 3;
          break;
      }
      Object[] os = new Object[i1];
      switch (i) {
        case 1:
          os[0] = "metaObject";
          break;
        case 2:
        case 3:
        case 5:
        case 7:
          os[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Partition";
          break;
        case 4:
          os[0] = "kind";
          break;
        case 6:
          os[0] = "partitionKind";
          break;
        default:
          os[0] = "parentFamily";
          break;
      }
      switch (i) {
        case 2:
          os[1] = "getParent";
          break;
        case 3:
          os[1] = "getParentFamily";
          break;
        case 5:
          os[1] = "getPartitionKind";
          break;
        case 7:
          os[1] = "getColumns";
          break;
        default:
          os[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Partition";
          break;
      }
      switch (i) {
        case 2:
        case 3:
        case 5:
        case 7:
          break;
        case 4:
          os[2] = "familyOf";
          break;
        case 6:
          os[2] = "setPartitionKind";
          break;
        default:
          os[2] = "<init>";
          break;
      }
      String s1 = String.format(s, os);
      RuntimeException e;
      switch (i) {
        case 2:
        case 3:
        case 5:
        case 7:
          e = new IllegalStateException(s1);
          break;
        default:
          e = new IllegalArgumentException(s1);
          break;
      }
      throw e;
    }
  }
}
