/*
 * Builds, in static initializers, a tree of BasicMetaObject descriptors for the Redshift model and
 * wraps its root in one BasicMetaModel. Each descriptor gives four things: an ObjectKind; three
 * model classes; an array of BasicMetaProperty entries, each with a property's name, value type,
 * default and owning Mod class; and the descriptors of its child kinds, or null for a leaf.
 * Children are declared before the parents that list them, because Java rejects a simple-name read
 * of a static field in an initializer that comes earlier in the text. Initializing the class
 * builds the whole chain once, from the leaves up to the root.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.RsExternalTableStorageType;
import com.intellij.database.model.properties.RsTableBackupMode;
import com.intellij.database.model.properties.RsTableDistStyle;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Suppresses unchecked warnings for every initializer below, where raw class literals such as
 * List.class serve as value types for properties whose defaults are generic lists.
 */
@SuppressWarnings("unchecked")
public final class RsMetaModel {
  /**
   * Leaf descriptor for attributes of an object type; it passes null for children and is declared
   * first so that OBJECT_TYPE_SD can list it. As in every table in this class, the properties are
   * in alphabetical order by name, and each is tagged with the same Mod class as its descriptor.
   * The three Name flags default to false and Position to 0, while DataType defaults to
   * ModelConsts.NO_DATA_TYPE rather than null.
   */
  static BasicMetaObject OBJECT_ATTRIBUTE_OTSD = new BasicMetaObject(ObjectKind.OBJECT_ATTRIBUTE, RsDefTypeAttribute.class, RsModDefTypeAttribute.class, RsImplModel.DefTypeAttribute.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModDefTypeAttribute.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModDefTypeAttribute.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModDefTypeAttribute.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModDefTypeAttribute.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModDefTypeAttribute.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModDefTypeAttribute.class),
      BasicMetaProperty.create("Position", short.class, Short.valueOf((short) 0), RsModDefTypeAttribute.class)
      },
      null
  );

  /**
   * Object type descriptor whose only child is OBJECT_ATTRIBUTE_OTSD, which is why that field sits
   * above it. ObjectId defaults to Long.MIN_VALUE while StateNumber defaults to 0, a split found
   * in every descriptor here that has both properties. SubKind starts at PgDataTypeSubKind.NONE,
   * NotNull at false, and Definition and DefaultExpression at null.
   */
  static BasicMetaObject OBJECT_TYPE_SD = new BasicMetaObject(ObjectKind.OBJECT_TYPE, RsDefType.class, RsModDefType.class, RsImplModel.DefType.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModDefType.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, RsModDefType.class),
      BasicMetaProperty.create("Definition", String.class, null, RsModDefType.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModDefType.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModDefType.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModDefType.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModDefType.class),
      BasicMetaProperty.create("NotNull", boolean.class, Boolean.valueOf(false), RsModDefType.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModDefType.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModDefType.class),
      BasicMetaProperty.create("SubKind", PgDataTypeSubKind.class, PgDataTypeSubKind.NONE, RsModDefType.class)
      },
      new BasicMetaObject[]{OBJECT_ATTRIBUTE_OTSD}
  );

  /**
   * Column descriptor listed only by TABLE_SD; view columns and external table columns have their
   * own descriptors of the same ObjectKind.COLUMN, with different classes and property sets. Among
   * the three column descriptors, only this one carries DistKey, Encoding, SortKeyOrder and
   * DefaultExpression. DistKey defaults to false, SortKeyOrder to 0, and Encoding and
   * DefaultExpression to null.
   */
  static BasicMetaObject COLUMN_TSD = new BasicMetaObject(ObjectKind.COLUMN, RsTableColumn.class, RsModTableColumn.class, RsImplModel.TableColumn.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModTableColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModTableColumn.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, RsModTableColumn.class),
      BasicMetaProperty.create("DistKey", boolean.class, Boolean.valueOf(false), RsModTableColumn.class),
      BasicMetaProperty.create("Encoding", String.class, null, RsModTableColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModTableColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModTableColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModTableColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModTableColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, Boolean.valueOf(false), RsModTableColumn.class),
      BasicMetaProperty.create("Position", short.class, Short.valueOf((short) 0), RsModTableColumn.class),
      BasicMetaProperty.create("SortKeyOrder", int.class, Integer.valueOf(0), RsModTableColumn.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModTableColumn.class)
      },
      null
  );

  /**
   * Key descriptor, one of the three leaves under TABLE_SD. ColNames defaults to
   * Collections.emptyList(), so the default itself is an immutable empty list rather than a fresh
   * mutable one. Primary defaults to false and UnderlyingIndexName to null.
   */
  static BasicMetaObject KEY_TSD = new BasicMetaObject(ObjectKind.KEY, RsKey.class, RsModKey.class, RsImplModel.Key.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), RsModKey.class),
      BasicMetaProperty.create("Comment", String.class, null, RsModKey.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModKey.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModKey.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModKey.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModKey.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModKey.class),
      BasicMetaProperty.create("Primary", boolean.class, Boolean.valueOf(false), RsModKey.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModKey.class),
      BasicMetaProperty.create("UnderlyingIndexName", String.class, null, RsModKey.class)
      },
      null
  );

  /**
   * Foreign key descriptor, the third leaf under TABLE_SD. Besides its own ColNames it has six
   * Ref-prefixed properties. RefColNames and RefColPositions default to empty lists. RefKeyName,
   * RefSchemaName and RefTableName default to null. RefTableId defaults to 0, unlike ObjectId,
   * which starts at Long.MIN_VALUE.
   */
  static BasicMetaObject FOREIGN_KEY_TSD = new BasicMetaObject(ObjectKind.FOREIGN_KEY, RsForeignKey.class, RsModForeignKey.class, RsImplModel.ForeignKey.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), RsModForeignKey.class),
      BasicMetaProperty.create("Comment", String.class, null, RsModForeignKey.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModForeignKey.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModForeignKey.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModForeignKey.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModForeignKey.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModForeignKey.class),
      BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), RsModForeignKey.class),
      BasicMetaProperty.create("RefColPositions", List.class, Collections.emptyList(), RsModForeignKey.class),
      BasicMetaProperty.create("RefKeyName", String.class, null, RsModForeignKey.class),
      BasicMetaProperty.create("RefSchemaName", String.class, null, RsModForeignKey.class),
      BasicMetaProperty.create("RefTableId", long.class, Long.valueOf(0L), RsModForeignKey.class),
      BasicMetaProperty.create("RefTableName", String.class, null, RsModForeignKey.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModForeignKey.class)
      },
      null
  );

  /**
   * Table descriptor under SCHEMA_D whose children are COLUMN_TSD, KEY_TSD and FOREIGN_KEY_TSD in
   * that order, so all three must be declared above it. BackupMode defaults to
   * RsTableBackupMode.ON and DistStyle to RsTableDistStyle.EVEN. Faceless, System and Temporary
   * default to false, and Owner and Comment to null.
   */
  static BasicMetaObject TABLE_SD = new BasicMetaObject(ObjectKind.TABLE, RsTable.class, RsModTable.class, RsImplModel.Table.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("BackupMode", RsTableBackupMode.class, RsTableBackupMode.ON, RsModTable.class),
      BasicMetaProperty.create("Comment", String.class, null, RsModTable.class),
      BasicMetaProperty.create("DistStyle", RsTableDistStyle.class, RsTableDistStyle.EVEN, RsModTable.class),
      BasicMetaProperty.create("Faceless", boolean.class, Boolean.valueOf(false), RsModTable.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModTable.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModTable.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModTable.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModTable.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModTable.class),
      BasicMetaProperty.create("Owner", String.class, null, RsModTable.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModTable.class),
      BasicMetaProperty.create("System", boolean.class, Boolean.valueOf(false), RsModTable.class),
      BasicMetaProperty.create("Temporary", boolean.class, Boolean.valueOf(false), RsModTable.class)
      },
      new BasicMetaObject[]{COLUMN_TSD, KEY_TSD, FOREIGN_KEY_TSD}
  );

  /**
   * View column descriptor, the only child of VIEW_SD. Compared with COLUMN_TSD it keeps DataType,
   * NotNull, Position and StateNumber, but it has no DefaultExpression, Encoding, DistKey or
   * SortKeyOrder entry.
   */
  static BasicMetaObject COLUMN_VSD = new BasicMetaObject(ObjectKind.COLUMN, RsViewColumn.class, RsModViewColumn.class, RsImplModel.ViewColumn.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModViewColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModViewColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModViewColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModViewColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModViewColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModViewColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, Boolean.valueOf(false), RsModViewColumn.class),
      BasicMetaProperty.create("Position", short.class, Short.valueOf((short) 0), RsModViewColumn.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModViewColumn.class)
      },
      null
  );

  /**
   * View descriptor under SCHEMA_D with COLUMN_VSD as its single child. Errors defaults to an
   * empty list and Invalid to false, a pair it shares with ROUTINE_SD. SourceTextLength defaults
   * to 0, Boundless, Faceless and System start false, and Owner starts null.
   */
  static BasicMetaObject VIEW_SD = new BasicMetaObject(ObjectKind.VIEW, RsView.class, RsModView.class, RsImplModel.View.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Boundless", boolean.class, Boolean.valueOf(false), RsModView.class),
      BasicMetaProperty.create("Comment", String.class, null, RsModView.class),
      BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), RsModView.class),
      BasicMetaProperty.create("Faceless", boolean.class, Boolean.valueOf(false), RsModView.class),
      BasicMetaProperty.create("Invalid", boolean.class, Boolean.valueOf(false), RsModView.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModView.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModView.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModView.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModView.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModView.class),
      BasicMetaProperty.create("Owner", String.class, null, RsModView.class),
      BasicMetaProperty.create("SourceTextLength", int.class, Integer.valueOf(0), RsModView.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModView.class),
      BasicMetaProperty.create("System", boolean.class, Boolean.valueOf(false), RsModView.class)
      },
      new BasicMetaObject[]{COLUMN_VSD}
  );

  /**
   * Argument descriptor listed only by ROUTINE_SD. ARGUMENT_ASD has the same property names, types
   * and defaults but different model classes, so the two are separate descriptors that share
   * ObjectKind.ARGUMENT. ArgumentDirection defaults to DasArgument.Direction.IN and Position to 0.
   */
  static BasicMetaObject ARGUMENT_RSD = new BasicMetaObject(ObjectKind.ARGUMENT, RsRoutineArgument.class, RsModRoutineArgument.class, RsImplModel.RoutineArgument.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, RsModRoutineArgument.class),
      BasicMetaProperty.create("Comment", String.class, null, RsModRoutineArgument.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModRoutineArgument.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModRoutineArgument.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModRoutineArgument.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModRoutineArgument.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModRoutineArgument.class),
      BasicMetaProperty.create("Position", short.class, Short.valueOf((short) 0), RsModRoutineArgument.class)
      },
      null
  );

  /**
   * Routine descriptor under SCHEMA_D with ARGUMENT_RSD as its child. RoutineKind defaults to
   * DasRoutine.Kind.NONE. VolatilityKind defaults to null, unlike the other Pg- and Rs-typed kind
   * properties in this class, which all have named constants as defaults. ArgumentsDefinition,
   * ResultsDefinition and LanguageName start null, ReturnsSet starts false, and SourceTextLength
   * starts at 0.
   */
  static BasicMetaObject ROUTINE_SD = new BasicMetaObject(ObjectKind.ROUTINE, RsRoutine.class, RsModRoutine.class, RsImplModel.Routine.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("ArgumentsDefinition", String.class, null, RsModRoutine.class),
      BasicMetaProperty.create("Comment", String.class, null, RsModRoutine.class),
      BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), RsModRoutine.class),
      BasicMetaProperty.create("Invalid", boolean.class, Boolean.valueOf(false), RsModRoutine.class),
      BasicMetaProperty.create("LanguageName", String.class, null, RsModRoutine.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModRoutine.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModRoutine.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModRoutine.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModRoutine.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModRoutine.class),
      BasicMetaProperty.create("ResultsDefinition", String.class, null, RsModRoutine.class),
      BasicMetaProperty.create("ReturnsSet", boolean.class, Boolean.valueOf(false), RsModRoutine.class),
      BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, RsModRoutine.class),
      BasicMetaProperty.create("SourceTextLength", int.class, Integer.valueOf(0), RsModRoutine.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModRoutine.class),
      BasicMetaProperty.create("VolatilityKind", PgVolatilityKind.class, null, RsModRoutine.class)
      },
      new BasicMetaObject[]{ARGUMENT_RSD}
  );

  /**
   * Argument descriptor listed only by AGGREGATE_SD and declared just above it. Its property list
   * matches ARGUMENT_RSD entry for entry; the two differ only in their model classes and in the
   * Mod class each property is tagged with.
   */
  static BasicMetaObject ARGUMENT_ASD = new BasicMetaObject(ObjectKind.ARGUMENT, RsAggregateArgument.class, RsModAggregateArgument.class, RsImplModel.AggregateArgument.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, RsModAggregateArgument.class),
      BasicMetaProperty.create("Comment", String.class, null, RsModAggregateArgument.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModAggregateArgument.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModAggregateArgument.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModAggregateArgument.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModAggregateArgument.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModAggregateArgument.class),
      BasicMetaProperty.create("Position", short.class, Short.valueOf((short) 0), RsModAggregateArgument.class)
      },
      null
  );

  /**
   * Aggregate descriptor under SCHEMA_D with ARGUMENT_ASD as its child. Final and Transition are
   * String values with null defaults, declared alongside the long properties FinalId and
   * TransitionId, which default to 0. TransitionDataType defaults to ModelConsts.NO_DATA_TYPE and
   * InitialValue to null.
   */
  static BasicMetaObject AGGREGATE_SD = new BasicMetaObject(ObjectKind.AGGREGATE, RsAggregate.class, RsModAggregate.class, RsImplModel.Aggregate.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModAggregate.class),
      BasicMetaProperty.create("Final", String.class, null, RsModAggregate.class),
      BasicMetaProperty.create("FinalId", long.class, Long.valueOf(0L), RsModAggregate.class),
      BasicMetaProperty.create("InitialValue", String.class, null, RsModAggregate.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModAggregate.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModAggregate.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModAggregate.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModAggregate.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModAggregate.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModAggregate.class),
      BasicMetaProperty.create("Transition", String.class, null, RsModAggregate.class),
      BasicMetaProperty.create("TransitionDataType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModAggregate.class),
      BasicMetaProperty.create("TransitionId", long.class, Long.valueOf(0L), RsModAggregate.class)
      },
      new BasicMetaObject[]{ARGUMENT_ASD}
  );

  /**
   * Operator descriptor, a leaf under SCHEMA_D. LeftType, RightType and ResultType all default to
   * ModelConsts.NO_DATA_TYPE rather than null. OperatorKind defaults to PgOperatorKind.UNKNOWN and
   * CallRoutineName to null.
   */
  static BasicMetaObject OPERATOR_SD = new BasicMetaObject(ObjectKind.OPERATOR, RsOperator.class, RsModOperator.class, RsImplModel.Operator.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("CallRoutineName", String.class, null, RsModOperator.class),
      BasicMetaProperty.create("Comment", String.class, null, RsModOperator.class),
      BasicMetaProperty.create("LeftType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModOperator.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModOperator.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModOperator.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModOperator.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModOperator.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModOperator.class),
      BasicMetaProperty.create("OperatorKind", PgOperatorKind.class, PgOperatorKind.UNKNOWN, RsModOperator.class),
      BasicMetaProperty.create("ResultType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModOperator.class),
      BasicMetaProperty.create("RightType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModOperator.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModOperator.class)
      },
      null
  );

  /**
   * Schema descriptor with six child kinds: OBJECT_TYPE_SD, TABLE_SD, VIEW_SD, ROUTINE_SD,
   * AGGREGATE_SD and OPERATOR_SD. It must therefore follow all of them and must itself precede
   * DATABASE_R. IntrospectionStateNumber defaults to 0 and IntrospectionTimestamp, a
   * java.util.Date, to null. Current, Faceless and Visible default to false.
   */
  static BasicMetaObject SCHEMA_D = new BasicMetaObject(ObjectKind.SCHEMA, RsSchema.class, RsModSchema.class, RsImplModel.Schema.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModSchema.class),
      BasicMetaProperty.create("Current", boolean.class, Boolean.valueOf(false), RsModSchema.class),
      BasicMetaProperty.create("Faceless", boolean.class, Boolean.valueOf(false), RsModSchema.class),
      BasicMetaProperty.create("IntrospectionStateNumber", long.class, Long.valueOf(0L), RsModSchema.class),
      BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, RsModSchema.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModSchema.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModSchema.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModSchema.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModSchema.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModSchema.class),
      BasicMetaProperty.create("Owner", String.class, null, RsModSchema.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModSchema.class),
      BasicMetaProperty.create("Visible", boolean.class, Boolean.valueOf(false), RsModSchema.class)
      },
      new BasicMetaObject[]{OBJECT_TYPE_SD, TABLE_SD, VIEW_SD, ROUTINE_SD, AGGREGATE_SD, OPERATOR_SD}
  );

  /**
   * External table column descriptor, the only child of FOREIGN_TABLE_ESD. Where COLUMN_TSD has
   * SortKeyOrder, it has PartitionKeyOrder, defaulting to 0. Unlike the other two column
   * descriptors it has no StateNumber or NotNull property.
   */
  static BasicMetaObject COLUMN_FTESD = new BasicMetaObject(ObjectKind.COLUMN, RsExternalTableColumn.class, RsModExternalTableColumn.class, RsImplModel.ExternalTableColumn.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModExternalTableColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, RsModExternalTableColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModExternalTableColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModExternalTableColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModExternalTableColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModExternalTableColumn.class),
      BasicMetaProperty.create("PartitionKeyOrder", int.class, Integer.valueOf(0), RsModExternalTableColumn.class),
      BasicMetaProperty.create("Position", short.class, Short.valueOf((short) 0), RsModExternalTableColumn.class)
      },
      null
  );

  /**
   * Descriptor of ObjectKind.FOREIGN_TABLE built on the RsExternalTable classes and listed by
   * EXTERNAL_SCHEMA_D, with COLUMN_FTESD as its child. Props and SerdeProperties default to empty
   * lists, and InputFormat, OutputFormat, Location and SerializationLib default to null.
   * StorageType defaults to RsExternalTableStorageType.UNKNOWN. It has ObjectId but no
   * StateNumber.
   */
  static BasicMetaObject FOREIGN_TABLE_ESD = new BasicMetaObject(ObjectKind.FOREIGN_TABLE, RsExternalTable.class, RsModExternalTable.class, RsImplModel.ExternalTable.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModExternalTable.class),
      BasicMetaProperty.create("InputFormat", String.class, null, RsModExternalTable.class),
      BasicMetaProperty.create("Location", String.class, null, RsModExternalTable.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModExternalTable.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModExternalTable.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModExternalTable.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModExternalTable.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModExternalTable.class),
      BasicMetaProperty.create("OutputFormat", String.class, null, RsModExternalTable.class),
      BasicMetaProperty.create("Props", List.class, Collections.emptyList(), RsModExternalTable.class),
      BasicMetaProperty.create("SerdeProperties", List.class, Collections.emptyList(), RsModExternalTable.class),
      BasicMetaProperty.create("SerializationLib", String.class, null, RsModExternalTable.class),
      BasicMetaProperty.create("StorageType", RsExternalTableStorageType.class, RsExternalTableStorageType.UNKNOWN, RsModExternalTable.class)
      },
      new BasicMetaObject[]{COLUMN_FTESD}
  );

  /**
   * External schema descriptor whose only child is FOREIGN_TABLE_ESD. It has every property of
   * SCHEMA_D, including the introspection pair and the Current, Faceless and Visible flags. It
   * adds DatabaseName, IamRole, Port, Region and Uri, all Strings defaulting to null, plus
   * SchemaKind, an int defaulting to 0. Port is held as a String, not a number.
   */
  static BasicMetaObject EXTERNAL_SCHEMA_D = new BasicMetaObject(ObjectKind.EXTERNAL_SCHEMA, RsExternalSchema.class, RsModExternalSchema.class, RsImplModel.ExternalSchema.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModExternalSchema.class),
      BasicMetaProperty.create("Current", boolean.class, Boolean.valueOf(false), RsModExternalSchema.class),
      BasicMetaProperty.create("DatabaseName", String.class, null, RsModExternalSchema.class),
      BasicMetaProperty.create("Faceless", boolean.class, Boolean.valueOf(false), RsModExternalSchema.class),
      BasicMetaProperty.create("IamRole", String.class, null, RsModExternalSchema.class),
      BasicMetaProperty.create("IntrospectionStateNumber", long.class, Long.valueOf(0L), RsModExternalSchema.class),
      BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, RsModExternalSchema.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModExternalSchema.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModExternalSchema.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModExternalSchema.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModExternalSchema.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModExternalSchema.class),
      BasicMetaProperty.create("Owner", String.class, null, RsModExternalSchema.class),
      BasicMetaProperty.create("Port", String.class, null, RsModExternalSchema.class),
      BasicMetaProperty.create("Region", String.class, null, RsModExternalSchema.class),
      BasicMetaProperty.create("SchemaKind", int.class, Integer.valueOf(0), RsModExternalSchema.class),
      BasicMetaProperty.create("StateNumber", long.class, Long.valueOf(0L), RsModExternalSchema.class),
      BasicMetaProperty.create("Uri", String.class, null, RsModExternalSchema.class),
      BasicMetaProperty.create("Visible", boolean.class, Boolean.valueOf(false), RsModExternalSchema.class)
      },
      new BasicMetaObject[]{FOREIGN_TABLE_ESD}
  );

  /**
   * Database descriptor listing SCHEMA_D and EXTERNAL_SCHEMA_D, which is why both schema subtrees
   * are built before it. It has ObjectId, Owner and the Current, Faceless and Visible flags, but
   * no StateNumber.
   */
  static BasicMetaObject DATABASE_R = new BasicMetaObject(ObjectKind.DATABASE, RsDatabase.class, RsModDatabase.class, RsImplModel.Database.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModDatabase.class),
      BasicMetaProperty.create("Current", boolean.class, Boolean.valueOf(false), RsModDatabase.class),
      BasicMetaProperty.create("Faceless", boolean.class, Boolean.valueOf(false), RsModDatabase.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModDatabase.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModDatabase.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModDatabase.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModDatabase.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModDatabase.class),
      BasicMetaProperty.create("Owner", String.class, null, RsModDatabase.class),
      BasicMetaProperty.create("Visible", boolean.class, Boolean.valueOf(false), RsModDatabase.class)
      },
      new BasicMetaObject[]{SCHEMA_D, EXTERNAL_SCHEMA_D}
  );

  /**
   * User descriptor, a leaf that sits beside DATABASE_R under the root. Config defaults to an
   * empty list and ConnectionLimit, a long, to 0. CreateDb and SuperUser default to false.
   * ValidUntil is kept as a String with a null default rather than as a date type.
   */
  static BasicMetaObject USER_R = new BasicMetaObject(ObjectKind.USER, RsUser.class, RsModUser.class, RsImplModel.User.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, RsModUser.class),
      BasicMetaProperty.create("Config", List.class, Collections.emptyList(), RsModUser.class),
      BasicMetaProperty.create("ConnectionLimit", long.class, Long.valueOf(0L), RsModUser.class),
      BasicMetaProperty.create("CreateDb", boolean.class, Boolean.valueOf(false), RsModUser.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, RsModUser.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), RsModUser.class),
      BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), RsModUser.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), RsModUser.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.valueOf(Long.MIN_VALUE), RsModUser.class),
      BasicMetaProperty.create("SuperUser", boolean.class, Boolean.valueOf(false), RsModUser.class),
      BasicMetaProperty.create("ValidUntil", String.class, null, RsModUser.class)
      },
      null
  );

  /**
   * Root descriptor and top of the tree, declared after DATABASE_R and USER_R so that it can list
   * them. It has just two properties: Dbms, defaulting to Dbms.REDSHIFT, and ServerVersion, a
   * Version with a null default.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, RsRoot.class, RsModRoot.class, RsImplModel.Root.class,
      new BasicMetaProperty[]{
      BasicMetaProperty.create("Dbms", Dbms.class, Dbms.REDSHIFT, RsModRoot.class),
      BasicMetaProperty.create("ServerVersion", Version.class, null, RsModRoot.class)
      },
      new BasicMetaObject[]{DATABASE_R, USER_R}
  );

  /**
   * Built last because it reads ROOT_, which by then reaches every other descriptor through the
   * child arrays; placing it above ROOT_ would be rejected as an illegal forward reference. It
   * also takes Dbms.REDSHIFT and the RsModel and RsModModel classes. It is the only public field,
   * so code in other packages reaches this tree only through it.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.REDSHIFT, ROOT_, RsModel.class, RsModModel.class);
}
