/*
 * Declares the Cassandra database model's metadata as a tree of BasicMetaObject descriptors, one
 * per object kind. Each descriptor names its ObjectKind, its read interface, its modifiable Mod
 * interface, its CassImplModel implementation class, a property list and an array of child
 * descriptors, or null for a leaf. Each property entry gives a name, a Java type, a default value
 * and the Mod interface the property belongs to. Children are referenced by field, so the static
 * initializers build leaves first and finish with ROOT_ and then MODEL, the single public entry
 * point.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The class has no methods and holds only static fields. All of its work happens during class
 * initialization, which Java runs in textual order the first time the class is actively used, for
 * example when MODEL is read. A field initializer that named a field declared further down would
 * be an illegal forward reference.
 */
public final class CassMetaModel {

  /**
   * Key descriptor, listed as a child of TABLE_S. Its children argument is null, so keys are
   * leaves. Columns defaults to the immutable Collections.emptyList() rather than null. The Name,
   * NameQuoted, NameScripted and NameSurrogate entries here follow the same pattern as in every
   * other descriptor except ROOT_: Name defaults to ModelConsts.NO_NAME and the three flags
   * default to false.
   */
  static BasicMetaObject KEY_TS =
    new BasicMetaObject(
      ObjectKind.KEY,
      CassKey.class,
      CassModKey.class,
      CassImplModel.Key.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Columns", List.class, Collections.emptyList(), CassModKey.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModKey.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModKey.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModKey.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModKey.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModKey.class)
      },
      null);

  /**
   * Table column descriptor, a leaf under TABLE_S. Unlike COLUMN_MVS, it also carries
   * SequenceIdentity (default null) and StaticColumn (default false). The (short)0 cast on
   * Position makes the boxed default a Short that matches short.class; a bare 0 would box to
   * Integer.
   */
  static BasicMetaObject COLUMN_TS =
    new BasicMetaObject(ObjectKind.COLUMN, CassTableColumn.class, CassModTableColumn.class, CassImplModel.TableColumn.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, CassModTableColumn.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, CassModTableColumn.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModTableColumn.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModTableColumn.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModTableColumn.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModTableColumn.class),
        BasicMetaProperty.create("Position", short.class, (short)0, CassModTableColumn.class),
        BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, CassModTableColumn.class),
        BasicMetaProperty.create("StaticColumn", boolean.class, false, CassModTableColumn.class)
      },
      null);

  /**
   * Index descriptor under TABLE_S. ClassName and Options are free strings defaulting to null.
   * Custom defaults to false. Like keys, indexes hold a Columns list that defaults to an empty
   * list.
   */
  static BasicMetaObject INDEX_TS =
    new BasicMetaObject(
      ObjectKind.INDEX,
      CassIndex.class,
      CassModIndex.class,
      CassImplModel.Index.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ClassName", String.class, null, CassModIndex.class),
        BasicMetaProperty.create("Columns", List.class, Collections.emptyList(), CassModIndex.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModIndex.class),
        BasicMetaProperty.create("Custom", boolean.class, false, CassModIndex.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModIndex.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModIndex.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModIndex.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModIndex.class),
        BasicMetaProperty.create("Options", String.class, null, CassModIndex.class)
      },
      null);

  /**
   * Trigger descriptor under TABLE_S. It has a ClassName string (default null) but no Columns
   * property, and it has no children.
   */
  static BasicMetaObject TRIGGER_TS =
    new BasicMetaObject(
      ObjectKind.TRIGGER,
      CassTrigger.class,
      CassModTrigger.class,
      CassImplModel.Trigger.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ClassName", String.class, null, CassModTrigger.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModTrigger.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModTrigger.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModTrigger.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModTrigger.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModTrigger.class)
      },
      null);

  /**
   * Table descriptor under SCHEMA_R, with four child kinds in the order key, column, index,
   * trigger. All four must be declared above this field. The storage option defaults are plain
   * literals. For example, GcGraceSeconds is 864000 seconds, which is ten days, and the index
   * interval range runs from 128 up to 2048. DclocalReadRepairChance defaults to -1.0, whereas
   * ReadRepairChance defaults to 0.0. MAT_VIEW_S repeats these defaults as separate literals, so
   * editing one copy does not change the other.
   */
  static BasicMetaObject TABLE_S =
    new BasicMetaObject(ObjectKind.TABLE, CassTable.class, CassModTable.class, CassImplModel.Table.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("BloomFilterFpChance", double.class, 0.01, CassModTable.class),
        BasicMetaProperty.create("Caching", String.class, null, CassModTable.class),
        BasicMetaProperty.create("Cdc", boolean.class, false, CassModTable.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModTable.class),
        BasicMetaProperty.create("Compaction", String.class, null, CassModTable.class),
        BasicMetaProperty.create("Compression", String.class, null, CassModTable.class),
        BasicMetaProperty.create("CrcCheckChance", double.class, 1.0, CassModTable.class),
        BasicMetaProperty.create("DclocalReadRepairChance", double.class, -1.0, CassModTable.class),
        BasicMetaProperty.create("DefaultTimeToLive", int.class, 0, CassModTable.class),
        BasicMetaProperty.create("GcGraceSeconds", int.class, 864000, CassModTable.class),
        BasicMetaProperty.create("MaxIndexInterval", int.class, 2048, CassModTable.class),
        BasicMetaProperty.create("MemtableFlushPeriodInMs", int.class, 0, CassModTable.class),
        BasicMetaProperty.create("MinIndexInterval", int.class, 128, CassModTable.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModTable.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModTable.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModTable.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModTable.class),
        BasicMetaProperty.create("ReadRepairChance", double.class, 0.0, CassModTable.class)
      },
      new BasicMetaObject[]{
        KEY_TS,
        COLUMN_TS,
        INDEX_TS,
        TRIGGER_TS
      });

  /**
   * Its properties and defaults match KEY_TS exactly, but it is a separate BasicMetaObject. The
   * materialized view's key descriptor therefore does not share an instance with the table's key
   * descriptor.
   */
  static BasicMetaObject KEY_MVS =
    new BasicMetaObject(
      ObjectKind.KEY,
      CassKey.class,
      CassModKey.class,
      CassImplModel.Key.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Columns", List.class, Collections.emptyList(), CassModKey.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModKey.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModKey.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModKey.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModKey.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModKey.class)
      },
      null);

  /**
   * Materialized view column descriptor. It carries the same properties as COLUMN_TS minus
   * SequenceIdentity and StaticColumn. Position again needs the (short) cast so its boxed default
   * is a Short.
   */
  static BasicMetaObject COLUMN_MVS =
    new BasicMetaObject(ObjectKind.COLUMN, CassMatViewColumn.class, CassModMatViewColumn.class, CassImplModel.MatViewColumn.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, CassModMatViewColumn.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, CassModMatViewColumn.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModMatViewColumn.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModMatViewColumn.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModMatViewColumn.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModMatViewColumn.class),
        BasicMetaProperty.create("Position", short.class, (short)0, CassModMatViewColumn.class)
      },
      null);

  /**
   * Materialized view descriptor under SCHEMA_R. It repeats the table's storage options and adds
   * BaseTableName and WhereClause, both strings defaulting to null, and ObjectId. ObjectId
   * defaults to Long.MIN_VALUE rather than 0. Only keys and columns are listed as children, so no
   * index or trigger descriptor sits under a view.
   */
  static BasicMetaObject MAT_VIEW_S =
    new BasicMetaObject(ObjectKind.MAT_VIEW, CassMatView.class, CassModMatView.class, CassImplModel.MatView.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("BaseTableName", String.class, null, CassModMatView.class),
        BasicMetaProperty.create("BloomFilterFpChance", double.class, 0.01, CassModMatView.class),
        BasicMetaProperty.create("Caching", String.class, null, CassModMatView.class),
        BasicMetaProperty.create("Cdc", boolean.class, false, CassModMatView.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModMatView.class),
        BasicMetaProperty.create("Compaction", String.class, null, CassModMatView.class),
        BasicMetaProperty.create("Compression", String.class, null, CassModMatView.class),
        BasicMetaProperty.create("CrcCheckChance", double.class, 1.0, CassModMatView.class),
        BasicMetaProperty.create("DclocalReadRepairChance", double.class, -1.0, CassModMatView.class),
        BasicMetaProperty.create("DefaultTimeToLive", int.class, 0, CassModMatView.class),
        BasicMetaProperty.create("GcGraceSeconds", int.class, 864000, CassModMatView.class),
        BasicMetaProperty.create("MaxIndexInterval", int.class, 2048, CassModMatView.class),
        BasicMetaProperty.create("MemtableFlushPeriodInMs", int.class, 0, CassModMatView.class),
        BasicMetaProperty.create("MinIndexInterval", int.class, 128, CassModMatView.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModMatView.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModMatView.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModMatView.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModMatView.class),
        BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, CassModMatView.class),
        BasicMetaProperty.create("ReadRepairChance", double.class, 0.0, CassModMatView.class),
        BasicMetaProperty.create("WhereClause", String.class, null, CassModMatView.class)
      },
      new BasicMetaObject[]{
        KEY_MVS,
        COLUMN_MVS
      });

  /**
   * Argument descriptor listed under ROUTINE_S. ArgumentDirection defaults to
   * DasArgument.Direction.IN. Position is a short defaulting to (short)0, and the descriptor has
   * no children.
   */
  static BasicMetaObject ARGUMENT_RS =
    new BasicMetaObject(
      ObjectKind.ARGUMENT,
      CassArgument.class,
      CassModArgument.class,
      CassImplModel.Argument.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, CassModArgument.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModArgument.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, CassModArgument.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModArgument.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModArgument.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModArgument.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModArgument.class),
        BasicMetaProperty.create("Position", short.class, (short)0, CassModArgument.class)
      },
      null);

  /**
   * Descriptor for ObjectKind.ROUTINE, backed by the CassFunction interfaces, with ARGUMENT_RS as
   * its only child. The trailing comma in the children array is legal Java and adds no second
   * element. SourceTextLength defaults to 0, Language to null, CalledOnNullInput to false and
   * ObjectId to Long.MIN_VALUE.
   */
  static BasicMetaObject ROUTINE_S =
    new BasicMetaObject(ObjectKind.ROUTINE, CassFunction.class, CassModFunction.class, CassImplModel.Function.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("CalledOnNullInput", boolean.class, false, CassModFunction.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModFunction.class),
        BasicMetaProperty.create("Language", String.class, null, CassModFunction.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModFunction.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModFunction.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModFunction.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModFunction.class),
        BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, CassModFunction.class),
        BasicMetaProperty.create("SourceTextLength", int.class, 0, CassModFunction.class)
      },
      new BasicMetaObject[]{
        ARGUMENT_RS,
      });

  /**
   * Same properties and defaults as ARGUMENT_RS, kept as a separate instance so that AGGREGATE_S
   * gets its own argument descriptor.
   */
  static BasicMetaObject ARGUMENT_AS =
    new BasicMetaObject(ObjectKind.ARGUMENT, CassArgument.class, CassModArgument.class, CassImplModel.Argument.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, CassModArgument.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModArgument.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, CassModArgument.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModArgument.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModArgument.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModArgument.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModArgument.class),
        BasicMetaProperty.create("Position", short.class, (short)0, CassModArgument.class)
      },
      null);

  /**
   * Aggregate descriptor under SCHEMA_R, with ARGUMENT_AS as its single child. StateFunc,
   * FinalFunc and InitCond are strings defaulting to null. StateType is a DataType that starts as
   * ModelConsts.NO_DATA_TYPE, the same default used for the DataType properties of columns and
   * arguments.
   */
  static BasicMetaObject AGGREGATE_S =
    new BasicMetaObject(ObjectKind.AGGREGATE, CassAggregate.class, CassModAggregate.class, CassImplModel.Aggregate.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, CassModAggregate.class),
        BasicMetaProperty.create("FinalFunc", String.class, null, CassModAggregate.class),
        BasicMetaProperty.create("InitCond", String.class, null, CassModAggregate.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModAggregate.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModAggregate.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModAggregate.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModAggregate.class),
        BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, CassModAggregate.class),
        BasicMetaProperty.create("StateFunc", String.class, null, CassModAggregate.class),
        BasicMetaProperty.create("StateType", DataType.class, ModelConsts.NO_DATA_TYPE, CassModAggregate.class)
      },
      new BasicMetaObject[]{
        ARGUMENT_AS,
      });

  /**
   * Attribute descriptor, a leaf under OBJECT_TYPE_S. Like columns and arguments, it pairs a
   * DataType defaulting to ModelConsts.NO_DATA_TYPE with a short Position defaulting to (short)0.
   */
  static BasicMetaObject OBJECT_ATTRIBUTE_OTS =
    new BasicMetaObject(
      ObjectKind.OBJECT_ATTRIBUTE,
      CassDefTypeAttribute.class,
      CassModDefTypeAttribute.class,
      CassImplModel.DefTypeAttribute.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, CassModDefTypeAttribute.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, CassModDefTypeAttribute.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModDefTypeAttribute.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModDefTypeAttribute.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModDefTypeAttribute.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModDefTypeAttribute.class),
        BasicMetaProperty.create("Position", short.class, (short)0, CassModDefTypeAttribute.class)
      },
      null);

  /**
   * Descriptor for ObjectKind.OBJECT_TYPE, backed by the CassDefType interfaces. Apart from the
   * shared name entries, it adds only Comment and ObjectId (default Long.MIN_VALUE) and lists
   * OBJECT_ATTRIBUTE_OTS as its single child.
   */
  static BasicMetaObject OBJECT_TYPE_S =
    new BasicMetaObject(ObjectKind.OBJECT_TYPE, CassDefType.class, CassModDefType.class, CassImplModel.DefType.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, CassModDefType.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModDefType.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModDefType.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModDefType.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModDefType.class),
        BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, CassModDefType.class)
      },
      new BasicMetaObject[]{
        OBJECT_ATTRIBUTE_OTS,
      });

  /**
   * Schema descriptor, the only child of ROOT_ that has children of its own. Its five child kinds
   * (table, materialized view, routine, aggregate, object type) must all be declared above it.
   * DurableWrites is the only boolean property in this file whose default is true. Current and
   * Visible default to false, and IntrospectionTimestamp is a Date that starts as null.
   */
  static BasicMetaObject SCHEMA_R =
    new BasicMetaObject(ObjectKind.SCHEMA, CassSchema.class, CassModSchema.class, CassImplModel.Schema.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, CassModSchema.class),
        BasicMetaProperty.create("Current", boolean.class, false, CassModSchema.class),
        BasicMetaProperty.create("DurableWrites", boolean.class, true, CassModSchema.class),
        BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, CassModSchema.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModSchema.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModSchema.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModSchema.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModSchema.class),
        BasicMetaProperty.create("Replication", String.class, null, CassModSchema.class),
        BasicMetaProperty.create("Visible", boolean.class, false, CassModSchema.class)
      },
      new BasicMetaObject[]{
        TABLE_S,
        MAT_VIEW_S,
        ROUTINE_S,
        AGGREGATE_S,
        OBJECT_TYPE_S
      });

  /**
   * Role descriptor, attached directly to ROOT_ rather than to a schema. CanLogin and SuperRole
   * both default to false, and roles have no children.
   */
  static BasicMetaObject ROLE_R =
    new BasicMetaObject(ObjectKind.ROLE, CassRole.class, CassModRole.class, CassImplModel.Role.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("CanLogin", boolean.class, false, CassModRole.class),
        BasicMetaProperty.create("Comment", String.class, null, CassModRole.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, CassModRole.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, CassModRole.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, CassModRole.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, CassModRole.class),
        BasicMetaProperty.create("SuperRole", boolean.class, false, CassModRole.class)
      },
      null);

  /**
   * Top of the tree, with SCHEMA_R and ROLE_R as its children, so both must be initialized before
   * this line. Dbms defaults to Dbms.CASSANDRA, matching the value passed to MODEL. ServerVersion
   * is a Version that starts as null.
   */
  static BasicMetaObject ROOT_ =
    new BasicMetaObject(ObjectKind.ROOT, CassRoot.class, CassModRoot.class, CassImplModel.Root.class, new BasicMetaProperty[]{
        BasicMetaProperty.create("Dbms", Dbms.class, Dbms.CASSANDRA, CassModRoot.class),
        BasicMetaProperty.create("ServerVersion", Version.class, null, CassModRoot.class)
      },
      new BasicMetaObject[]{
        SCHEMA_R,
        ROLE_R
      });

  /**
   * Declared last, so every descriptor above is already built and non-null when this initializer
   * runs. It is the only public and the only final field. It combines the Dbms value, the ROOT_
   * tree and the CassModel and CassModModel interfaces into one BasicMetaModel.
   */
  public static final BasicMetaModel MODEL =
    new BasicMetaModel(Dbms.CASSANDRA, ROOT_, CassModel.class, CassModModel.class);
}
