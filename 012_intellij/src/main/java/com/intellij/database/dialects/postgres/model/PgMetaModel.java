/*
 * Builds a static tree of metadata that describes the PostgreSQL objects the model can hold, and
 * exposes that tree as MODEL. Each BasicMetaObject ties an ObjectKind to three Java types (a Pg
 * type, its PgMod counterpart and a PgImplModel nested class), lists its typed properties with
 * their default values, and names the child meta-objects that sit beneath it. The tree runs ROOT_
 * to DATABASE_R and ROLE_R, DATABASE_R to SCHEMA_D and three other kinds, and SCHEMA_D to ten
 * schema-level kinds with their own children. The static block builds leaves before parents,
 * because a parent copies its children's field values into its array when it is constructed. MODEL
 * is created last from ROOT_.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PgAccessMethodType;
import com.intellij.database.model.properties.PgAggregateKind;
import com.intellij.database.model.properties.PgCheckOption;
import com.intellij.database.model.properties.PgDataTypeSubCategory;
import com.intellij.database.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.properties.PgFireMode;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Final and holding only static state, filled once when the class is initialized. Everything
 * outside the package reaches it through MODEL; the other fields are package-visible handles on
 * nodes of the same tree.
 */
public final class PgMetaModel {
  /**
   * These fields are declared without initializers and are not final, so each stays null until its
   * assignment in the static block runs. Their declaration order differs from their build order,
   * and only the build order decides whether a child reference is already set when a parent
   * captures it.
   */
  static BasicMetaObject SEQUENCE_SD;
  static BasicMetaObject OBJECT_ATTRIBUTE_OTSD;
  static BasicMetaObject CHECK_OTSD;
  static BasicMetaObject OBJECT_TYPE_SD;
  static BasicMetaObject TABLE_SD;
  static BasicMetaObject INDEX_TSD;
  static BasicMetaObject COLUMN_TSD;
  static BasicMetaObject KEY_TSD;
  static BasicMetaObject FOREIGN_KEY_TSD;
  static BasicMetaObject CHECK_TSD;
  static BasicMetaObject RULE_TSD;
  static BasicMetaObject TRIGGER_TSD;
  static BasicMetaObject FOREIGN_TABLE_SD;
  static BasicMetaObject COLUMN_FTSD;
  static BasicMetaObject CHECK_FTSD;
  static BasicMetaObject VIEW_SD;
  static BasicMetaObject COLUMN_VSD;
  static BasicMetaObject RULE_VSD;
  static BasicMetaObject TRIGGER_VSD;
  /**
   * Declared among the schema-level fields, but it is a child of DATABASE_R, not SCHEMA_D.
   * SERVER_FDWD and USER_MAPPING_SFDWD sit one and two levels below it.
   */
  static BasicMetaObject FOREIGN_DATA_WRAPPER_D;
  static BasicMetaObject SERVER_FDWD;
  static BasicMetaObject USER_MAPPING_SFDWD;
  /**
   * Although declared after the foreign data wrapper fields, this one and TRIGGER_FTSD both belong
   * to FOREIGN_TABLE_SD.
   */
  static BasicMetaObject RULE_FTSD;
  static BasicMetaObject TRIGGER_FTSD;
  /**
   * Belongs to ROUTINE_SD. ARGUMENT_ASD below is a separate argument descriptor with different
   * classes that belongs to AGGREGATE_SD.
   */
  static BasicMetaObject ARGUMENT_RSD;
  static BasicMetaObject ROUTINE_SD;
  static BasicMetaObject AGGREGATE_SD;
  static BasicMetaObject ARGUMENT_ASD;
  static BasicMetaObject OPERATOR_SD;
  static BasicMetaObject COLLATION_SD;
  /**
   * DATABASE_R and ROLE_R are the only two children of ROOT_.
   */
  static BasicMetaObject DATABASE_R;
  static BasicMetaObject ROLE_R;
  /**
   * The top of the tree and the only meta-object handed to BasicMetaModel. Every other node in
   * this class can be reached from it through the child arrays.
   */
  static BasicMetaObject ROOT_;
  /**
   * Declared after ROOT_ but built well before SCHEMA_D, which captures it as one of its children.
   */
  static BasicMetaObject MAT_VIEW_SD;
  static BasicMetaObject COLUMN_MVSD;
  static BasicMetaObject INDEX_MVSD;
  static BasicMetaObject RULE_MVSD;
  static BasicMetaObject TRIGGER_MVSD;
  static BasicMetaObject SCHEMA_D;
  /**
   * ACCESS_METHOD_D and EXTENSION_D are leaves directly under DATABASE_R, built just before it.
   */
  static BasicMetaObject ACCESS_METHOD_D;
  static BasicMetaObject EXTENSION_D;
  static {
    // Built first because it is a leaf: the null last argument means no child kinds. SCHEMA_D
    // later captures this reference as its first child. The arguments run kind, Pg type, PgMod
    // type, PgImplModel class, property array, children. Each property gets a name, a Java type, a
    // default and the PgMod class. Here DataType is a plain String defaulting to null, unlike the
    // DataType-typed column property, and SequenceIdentity also defaults to null. The ObjectId
    // literal equals Long.MIN_VALUE, so it differs from the 0L that CacheSize and StateNumber
    // default to.
    SEQUENCE_SD = new BasicMetaObject(
      ObjectKind.SEQUENCE,
      PgSequence.class,
      PgModSequence.class,
      PgImplModel.Sequence.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("CacheSize", long.class, 0L, PgModSequence.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModSequence.class),
        BasicMetaProperty.create("Cycled", boolean.class, false, PgModSequence.class),
        BasicMetaProperty.create("DataType", String.class, null, PgModSequence.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModSequence.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModSequence.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModSequence.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModSequence.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModSequence.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModSequence.class),
        BasicMetaProperty.create("OwnedByColumn", boolean.class, false, PgModSequence.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModSequence.class),
        BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, PgModSequence.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModSequence.class)
      },
      null
    );
    // A leaf that must be assigned before OBJECT_TYPE_SD captures it. Its properties include
    // neither ObjectId nor StateNumber, unlike its sibling CHECK_OTSD. Position is declared with
    // short.class, and its default is written as (short)0 so the literal boxes to Short rather
    // than Integer; a bare 0 would be an int. DataType defaults to ModelConsts.NO_DATA_TYPE rather
    // than null.
    OBJECT_ATTRIBUTE_OTSD = new BasicMetaObject(
      ObjectKind.OBJECT_ATTRIBUTE,
      PgDefTypeAttribute.class,
      PgModDefTypeAttribute.class,
      PgImplModel.DefTypeAttribute.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModDefTypeAttribute.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModDefTypeAttribute.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModDefTypeAttribute.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModDefTypeAttribute.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModDefTypeAttribute.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModDefTypeAttribute.class),
        BasicMetaProperty.create("Position", short.class, ((short)0), PgModDefTypeAttribute.class)
      },
      null
    );
    // Uses the same ObjectKind.CHECK as CHECK_TSD and CHECK_FTSD, but with its own PgDefTypeCheck
    // classes. Its property list has no ColNames, Deferrable or InitiallyDeferred, so these checks
    // carry only a predicate, a name and ids.
    CHECK_OTSD = new BasicMetaObject(
      ObjectKind.CHECK,
      PgDefTypeCheck.class,
      PgModDefTypeCheck.class,
      PgImplModel.DefTypeCheck.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModDefTypeCheck.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModDefTypeCheck.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModDefTypeCheck.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModDefTypeCheck.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModDefTypeCheck.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModDefTypeCheck.class),
        BasicMetaProperty.create("Predicate", String.class, null, PgModDefTypeCheck.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModDefTypeCheck.class)
      },
      null
    );
    // The first node with children. The array {OBJECT_ATTRIBUTE_OTSD, CHECK_OTSD} is evaluated at
    // this point, so both must already be assigned. If this statement were moved above them, the
    // array would hold two nulls. Labels defaults to Collections.emptyList(), the JDK's shared
    // immutable empty list, so that default cannot be added to in place. SubCategory and SubKind
    // default to their NONE constants rather than to null.
    OBJECT_TYPE_SD = new BasicMetaObject(
      ObjectKind.OBJECT_TYPE,
      PgDefType.class,
      PgModDefType.class,
      PgImplModel.DefType.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModDefType.class),
        BasicMetaProperty.create("DefaultExpression", String.class, null, PgModDefType.class),
        BasicMetaProperty.create("Definition", String.class, null, PgModDefType.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModDefType.class),
        BasicMetaProperty.create("Labels", List.class, Collections.emptyList(), PgModDefType.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModDefType.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModDefType.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModDefType.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModDefType.class),
        BasicMetaProperty.create("NotNull", boolean.class, false, PgModDefType.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModDefType.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModDefType.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModDefType.class),
        BasicMetaProperty.create("SubCategory", PgDataTypeSubCategory.class, PgDataTypeSubCategory.NONE, PgModDefType.class),
        BasicMetaProperty.create("SubKind", PgDataTypeSubKind.class, PgDataTypeSubKind.NONE, PgModDefType.class)
      },
      new BasicMetaObject[]{OBJECT_ATTRIBUTE_OTSD, CHECK_OTSD}
    );
    // Column descriptor for ordinary tables. It is one of four column descriptors, each with its
    // own classes. Only this one has BelongingSequenceName, and none of the four has an ObjectId
    // property. TypeId defaults to 0L, DataType to ModelConsts.NO_DATA_TYPE, and Position to
    // (short)0. Inherited and DefaultExpression appear here and in COLUMN_FTSD, but not in the
    // view and materialized view columns.
    COLUMN_TSD = new BasicMetaObject(
      ObjectKind.COLUMN,
      PgLocalTableColumn.class,
      PgModLocalTableColumn.class,
      PgImplModel.LocalTableColumn.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("BelongingSequenceName", String.class, null, PgModLocalTableColumn.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModLocalTableColumn.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModLocalTableColumn.class),
        BasicMetaProperty.create("DefaultExpression", String.class, null, PgModLocalTableColumn.class),
        BasicMetaProperty.create("Inherited", boolean.class, false, PgModLocalTableColumn.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModLocalTableColumn.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModLocalTableColumn.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModLocalTableColumn.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModLocalTableColumn.class),
        BasicMetaProperty.create("NotNull", boolean.class, false, PgModLocalTableColumn.class),
        BasicMetaProperty.create("Position", short.class, ((short)0), PgModLocalTableColumn.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModLocalTableColumn.class),
        BasicMetaProperty.create("TypeId", long.class, 0L, PgModLocalTableColumn.class)
      },
      null
    );
    // Has the same classes and the same thirteen properties as INDEX_MVSD, but it is a separate
    // object because each parent gets its own child instance. A property added here is not added
    // to INDEX_MVSD. ColNames is an ordered List, while ReverseColNames is a Set defaulting to
    // Collections.emptySet().
    INDEX_TSD = new BasicMetaObject(
      ObjectKind.INDEX,
      PgIndex.class,
      PgModIndex.class,
      PgImplModel.Index.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), PgModIndex.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModIndex.class),
        BasicMetaProperty.create("Condition", String.class, null, PgModIndex.class),
        BasicMetaProperty.create("FunctionBased", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModIndex.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModIndex.class),
        BasicMetaProperty.create("Primary", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), PgModIndex.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModIndex.class),
        BasicMetaProperty.create("Unique", boolean.class, false, PgModIndex.class)
      },
      null
    );
    // Key descriptor for ordinary tables. Primary, Deferrable and InitiallyDeferred all default to
    // false, and UnderlyingIndexName defaults to null. Unlike an index, it has no Unique,
    // Condition or ReverseColNames property.
    KEY_TSD = new BasicMetaObject(
      ObjectKind.KEY,
      PgKey.class,
      PgModKey.class,
      PgImplModel.Key.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), PgModKey.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModKey.class),
        BasicMetaProperty.create("Deferrable", boolean.class, false, PgModKey.class),
        BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, PgModKey.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModKey.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModKey.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModKey.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModKey.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModKey.class),
        BasicMetaProperty.create("Primary", boolean.class, false, PgModKey.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModKey.class),
        BasicMetaProperty.create("UnderlyingIndexName", String.class, null, PgModKey.class)
      },
      null
    );
    // OnDelete and OnUpdate default to CascadeRule.no_action rather than null, so a foreign key
    // with nothing set still reports a rule. The target is described by names (RefSchemaName,
    // RefTableName, RefKeyName, RefColNames), by RefColPositions, and by RefTableId. RefTableId
    // defaults to 0L, while the key's own ObjectId defaults to Long.MIN_VALUE.
    FOREIGN_KEY_TSD = new BasicMetaObject(
      ObjectKind.FOREIGN_KEY,
      PgForeignKey.class,
      PgModForeignKey.class,
      PgImplModel.ForeignKey.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), PgModForeignKey.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModForeignKey.class),
        BasicMetaProperty.create("Deferrable", boolean.class, false, PgModForeignKey.class),
        BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, PgModForeignKey.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModForeignKey.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModForeignKey.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModForeignKey.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModForeignKey.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModForeignKey.class),
        BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, PgModForeignKey.class),
        BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, PgModForeignKey.class),
        BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), PgModForeignKey.class),
        BasicMetaProperty.create("RefColPositions", List.class, Collections.emptyList(), PgModForeignKey.class),
        BasicMetaProperty.create("RefKeyName", String.class, null, PgModForeignKey.class),
        BasicMetaProperty.create("RefSchemaName", String.class, null, PgModForeignKey.class),
        BasicMetaProperty.create("RefTableId", long.class, 0L, PgModForeignKey.class),
        BasicMetaProperty.create("RefTableName", String.class, null, PgModForeignKey.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModForeignKey.class)
      },
      null
    );
    // Has the same PgCheck classes and property list as CHECK_FTSD. The two are separate
    // instances, so they must be edited together to stay alike. ColNames and the deferral flags
    // set this apart from CHECK_OTSD.
    CHECK_TSD = new BasicMetaObject(
      ObjectKind.CHECK,
      PgCheck.class,
      PgModCheck.class,
      PgImplModel.Check.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), PgModCheck.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModCheck.class),
        BasicMetaProperty.create("Deferrable", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModCheck.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModCheck.class),
        BasicMetaProperty.create("Predicate", String.class, null, PgModCheck.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModCheck.class)
      },
      null
    );
    // The first of four rule descriptors (RULE_TSD, RULE_FTSD, RULE_VSD, RULE_MVSD) with the same
    // PgRule classes and the same property list, one per parent. FireMode and Turn default to null
    // rather than to an enum constant. Errors is a List and Events a Set, both defaulting to the
    // JDK's immutable empty instances. SourceTextLength is an int defaulting to 0.
    RULE_TSD = new BasicMetaObject(
      ObjectKind.RULE,
      PgRule.class,
      PgModRule.class,
      PgImplModel.Rule.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModRule.class),
        BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), PgModRule.class),
        BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), PgModRule.class),
        BasicMetaProperty.create("FireMode", PgFireMode.class, null, PgModRule.class),
        BasicMetaProperty.create("Invalid", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModRule.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModRule.class),
        BasicMetaProperty.create("SourceTextLength", int.class, 0, PgModRule.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModRule.class),
        BasicMetaProperty.create("Turn", TrigTurn.class, null, PgModRule.class)
      },
      null
    );
    // The first of four trigger descriptors, one each for tables, foreign tables, views and
    // materialized views, with the same PgTrigger classes and property list. It refers to its
    // routine by CallRoutineId, a long defaulting to 0L. By contrast, OPERATOR_SD names its
    // routine with a String. FireMode and Turn default to null here too.
    TRIGGER_TSD = new BasicMetaObject(
      ObjectKind.TRIGGER,
      PgTrigger.class,
      PgModTrigger.class,
      PgImplModel.Trigger.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("CallRoutineId", long.class, 0L, PgModTrigger.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModTrigger.class),
        BasicMetaProperty.create("Condition", String.class, null, PgModTrigger.class),
        BasicMetaProperty.create("Deferrable", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), PgModTrigger.class),
        BasicMetaProperty.create("FireMode", PgFireMode.class, null, PgModTrigger.class),
        BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModTrigger.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModTrigger.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModTrigger.class),
        BasicMetaProperty.create("Turn", TrigTurn.class, null, PgModTrigger.class)
      },
      null
    );
    // Captures its seven children (column, index, key, foreign key, check, rule, trigger), all
    // assigned above, and is itself captured later by SCHEMA_D. AncestorIds is a List, while
    // SuccessorIds is a Set. Partition and Partitioned are separate flags, and PartitionKey and
    // PartitionExpression default to null. WithOids appears here but not in FOREIGN_TABLE_SD.
    TABLE_SD = new BasicMetaObject(
      ObjectKind.TABLE,
      PgLocalTable.class,
      PgModLocalTable.class,
      PgImplModel.LocalTable.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("AncestorIds", List.class, Collections.emptyList(), PgModLocalTable.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModLocalTable.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModLocalTable.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModLocalTable.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModLocalTable.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModLocalTable.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModLocalTable.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModLocalTable.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModLocalTable.class),
        BasicMetaProperty.create("Partition", boolean.class, false, PgModLocalTable.class),
        BasicMetaProperty.create("PartitionExpression", String.class, null, PgModLocalTable.class),
        BasicMetaProperty.create("PartitionKey", String.class, null, PgModLocalTable.class),
        BasicMetaProperty.create("Partitioned", boolean.class, false, PgModLocalTable.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModLocalTable.class),
        BasicMetaProperty.create("SuccessorIds", Set.class, Collections.emptySet(), PgModLocalTable.class),
        BasicMetaProperty.create("System", boolean.class, false, PgModLocalTable.class),
        BasicMetaProperty.create("Temporary", boolean.class, false, PgModLocalTable.class),
        BasicMetaProperty.create("WithOids", boolean.class, false, PgModLocalTable.class)
      },
      new BasicMetaObject[]{COLUMN_TSD, INDEX_TSD, KEY_TSD, FOREIGN_KEY_TSD, CHECK_TSD, RULE_TSD, TRIGGER_TSD}
    );
    // Built after TABLE_SD, which is harmless because only its own parent, FOREIGN_TABLE_SD, needs
    // it already assigned. Its properties and classes match RULE_TSD.
    RULE_FTSD = new BasicMetaObject(
      ObjectKind.RULE,
      PgRule.class,
      PgModRule.class,
      PgImplModel.Rule.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModRule.class),
        BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), PgModRule.class),
        BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), PgModRule.class),
        BasicMetaProperty.create("FireMode", PgFireMode.class, null, PgModRule.class),
        BasicMetaProperty.create("Invalid", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModRule.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModRule.class),
        BasicMetaProperty.create("SourceTextLength", int.class, 0, PgModRule.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModRule.class),
        BasicMetaProperty.create("Turn", TrigTurn.class, null, PgModRule.class)
      },
      null
    );
    // Column descriptor for foreign tables, with its own PgForeignTableColumn classes. It adds an
    // Options list, defaulting to emptyList, and lacks BelongingSequenceName. Otherwise it matches
    // COLUMN_TSD, including TypeId 0L and Inherited false.
    COLUMN_FTSD = new BasicMetaObject(
      ObjectKind.COLUMN,
      PgForeignTableColumn.class,
      PgModForeignTableColumn.class,
      PgImplModel.ForeignTableColumn.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModForeignTableColumn.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModForeignTableColumn.class),
        BasicMetaProperty.create("DefaultExpression", String.class, null, PgModForeignTableColumn.class),
        BasicMetaProperty.create("Inherited", boolean.class, false, PgModForeignTableColumn.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModForeignTableColumn.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModForeignTableColumn.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModForeignTableColumn.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModForeignTableColumn.class),
        BasicMetaProperty.create("NotNull", boolean.class, false, PgModForeignTableColumn.class),
        BasicMetaProperty.create("Options", List.class, Collections.emptyList(), PgModForeignTableColumn.class),
        BasicMetaProperty.create("Position", short.class, ((short)0), PgModForeignTableColumn.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModForeignTableColumn.class),
        BasicMetaProperty.create("TypeId", long.class, 0L, PgModForeignTableColumn.class)
      },
      null
    );
    // A separate instance with the same classes and properties as CHECK_TSD, captured only by
    // FOREIGN_TABLE_SD.
    CHECK_FTSD = new BasicMetaObject(
      ObjectKind.CHECK,
      PgCheck.class,
      PgModCheck.class,
      PgImplModel.Check.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), PgModCheck.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModCheck.class),
        BasicMetaProperty.create("Deferrable", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModCheck.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModCheck.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModCheck.class),
        BasicMetaProperty.create("Predicate", String.class, null, PgModCheck.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModCheck.class)
      },
      null
    );
    // A separate instance with the same classes and properties as TRIGGER_TSD, captured only by
    // FOREIGN_TABLE_SD.
    TRIGGER_FTSD = new BasicMetaObject(
      ObjectKind.TRIGGER,
      PgTrigger.class,
      PgModTrigger.class,
      PgImplModel.Trigger.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("CallRoutineId", long.class, 0L, PgModTrigger.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModTrigger.class),
        BasicMetaProperty.create("Condition", String.class, null, PgModTrigger.class),
        BasicMetaProperty.create("Deferrable", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), PgModTrigger.class),
        BasicMetaProperty.create("FireMode", PgFireMode.class, null, PgModTrigger.class),
        BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModTrigger.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModTrigger.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModTrigger.class),
        BasicMetaProperty.create("Turn", TrigTurn.class, null, PgModTrigger.class)
      },
      null
    );
    // Its four children come in the order rule, column, check, trigger, which differs from
    // TABLE_SD's order, and there are no index, key or foreign key children. It adds Server, a
    // String defaulting to null, and an Options list. It drops WithOids but keeps the partition
    // and inheritance properties of TABLE_SD. All four children are assigned above, as the array
    // requires.
    FOREIGN_TABLE_SD = new BasicMetaObject(
      ObjectKind.FOREIGN_TABLE,
      PgForeignTable.class,
      PgModForeignTable.class,
      PgImplModel.ForeignTable.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("AncestorIds", List.class, Collections.emptyList(), PgModForeignTable.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModForeignTable.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModForeignTable.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModForeignTable.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModForeignTable.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModForeignTable.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModForeignTable.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModForeignTable.class),
        BasicMetaProperty.create("Options", List.class, Collections.emptyList(), PgModForeignTable.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModForeignTable.class),
        BasicMetaProperty.create("Partition", boolean.class, false, PgModForeignTable.class),
        BasicMetaProperty.create("PartitionExpression", String.class, null, PgModForeignTable.class),
        BasicMetaProperty.create("PartitionKey", String.class, null, PgModForeignTable.class),
        BasicMetaProperty.create("Partitioned", boolean.class, false, PgModForeignTable.class),
        BasicMetaProperty.create("Server", String.class, null, PgModForeignTable.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModForeignTable.class),
        BasicMetaProperty.create("SuccessorIds", Set.class, Collections.emptySet(), PgModForeignTable.class),
        BasicMetaProperty.create("System", boolean.class, false, PgModForeignTable.class),
        BasicMetaProperty.create("Temporary", boolean.class, false, PgModForeignTable.class)
      },
      new BasicMetaObject[]{RULE_FTSD, COLUMN_FTSD, CHECK_FTSD, TRIGGER_FTSD}
    );
    // Column descriptor for views, with the smallest column property list: no DefaultExpression,
    // Inherited or TypeId. Its properties match COLUMN_MVSD, but its classes are PgViewColumn
    // rather than PgMatViewColumn.
    COLUMN_VSD = new BasicMetaObject(
      ObjectKind.COLUMN,
      PgViewColumn.class,
      PgModViewColumn.class,
      PgImplModel.ViewColumn.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModViewColumn.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModViewColumn.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModViewColumn.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModViewColumn.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModViewColumn.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModViewColumn.class),
        BasicMetaProperty.create("NotNull", boolean.class, false, PgModViewColumn.class),
        BasicMetaProperty.create("Position", short.class, ((short)0), PgModViewColumn.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModViewColumn.class)
      },
      null
    );
    // Same classes and properties as RULE_TSD, captured only by VIEW_SD.
    RULE_VSD = new BasicMetaObject(
      ObjectKind.RULE,
      PgRule.class,
      PgModRule.class,
      PgImplModel.Rule.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModRule.class),
        BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), PgModRule.class),
        BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), PgModRule.class),
        BasicMetaProperty.create("FireMode", PgFireMode.class, null, PgModRule.class),
        BasicMetaProperty.create("Invalid", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModRule.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModRule.class),
        BasicMetaProperty.create("SourceTextLength", int.class, 0, PgModRule.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModRule.class),
        BasicMetaProperty.create("Turn", TrigTurn.class, null, PgModRule.class)
      },
      null
    );
    // Same classes and properties as TRIGGER_TSD, captured only by VIEW_SD.
    TRIGGER_VSD = new BasicMetaObject(
      ObjectKind.TRIGGER,
      PgTrigger.class,
      PgModTrigger.class,
      PgImplModel.Trigger.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("CallRoutineId", long.class, 0L, PgModTrigger.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModTrigger.class),
        BasicMetaProperty.create("Condition", String.class, null, PgModTrigger.class),
        BasicMetaProperty.create("Deferrable", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), PgModTrigger.class),
        BasicMetaProperty.create("FireMode", PgFireMode.class, null, PgModTrigger.class),
        BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModTrigger.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModTrigger.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModTrigger.class),
        BasicMetaProperty.create("Turn", TrigTurn.class, null, PgModTrigger.class)
      },
      null
    );
    // Children are column, rule and trigger only, with no index. CheckOption defaults to
    // PgCheckOption.NONE rather than null. SourceTextLength defaults to 0. Errors defaults to an
    // empty list while Invalid defaults to false, so both need setting to describe a broken view.
    // System also defaults to false.
    VIEW_SD = new BasicMetaObject(
      ObjectKind.VIEW,
      PgView.class,
      PgModView.class,
      PgImplModel.View.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("CheckOption", PgCheckOption.class, PgCheckOption.NONE, PgModView.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModView.class),
        BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), PgModView.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModView.class),
        BasicMetaProperty.create("Invalid", boolean.class, false, PgModView.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModView.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModView.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModView.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModView.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModView.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModView.class),
        BasicMetaProperty.create("SourceTextLength", int.class, 0, PgModView.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModView.class),
        BasicMetaProperty.create("System", boolean.class, false, PgModView.class)
      },
      new BasicMetaObject[]{COLUMN_VSD, RULE_VSD, TRIGGER_VSD}
    );
    // The materialized view column has the same properties as COLUMN_VSD but its own
    // PgMatViewColumn classes.
    COLUMN_MVSD = new BasicMetaObject(
      ObjectKind.COLUMN,
      PgMatViewColumn.class,
      PgModMatViewColumn.class,
      PgImplModel.MatViewColumn.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModMatViewColumn.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModMatViewColumn.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModMatViewColumn.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModMatViewColumn.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModMatViewColumn.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModMatViewColumn.class),
        BasicMetaProperty.create("NotNull", boolean.class, false, PgModMatViewColumn.class),
        BasicMetaProperty.create("Position", short.class, ((short)0), PgModMatViewColumn.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModMatViewColumn.class)
      },
      null
    );
    // A separate instance with the same classes and thirteen properties as INDEX_TSD, captured
    // only by MAT_VIEW_SD.
    INDEX_MVSD = new BasicMetaObject(
      ObjectKind.INDEX,
      PgIndex.class,
      PgModIndex.class,
      PgImplModel.Index.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), PgModIndex.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModIndex.class),
        BasicMetaProperty.create("Condition", String.class, null, PgModIndex.class),
        BasicMetaProperty.create("FunctionBased", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModIndex.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModIndex.class),
        BasicMetaProperty.create("Primary", boolean.class, false, PgModIndex.class),
        BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), PgModIndex.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModIndex.class),
        BasicMetaProperty.create("Unique", boolean.class, false, PgModIndex.class)
      },
      null
    );
    // Same classes and properties as RULE_TSD, captured only by MAT_VIEW_SD.
    RULE_MVSD = new BasicMetaObject(
      ObjectKind.RULE,
      PgRule.class,
      PgModRule.class,
      PgImplModel.Rule.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModRule.class),
        BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), PgModRule.class),
        BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), PgModRule.class),
        BasicMetaProperty.create("FireMode", PgFireMode.class, null, PgModRule.class),
        BasicMetaProperty.create("Invalid", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModRule.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModRule.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModRule.class),
        BasicMetaProperty.create("SourceTextLength", int.class, 0, PgModRule.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModRule.class),
        BasicMetaProperty.create("Turn", TrigTurn.class, null, PgModRule.class)
      },
      null
    );
    // Same classes and properties as TRIGGER_TSD; the last of the four trigger descriptors,
    // captured only by MAT_VIEW_SD.
    TRIGGER_MVSD = new BasicMetaObject(
      ObjectKind.TRIGGER,
      PgTrigger.class,
      PgModTrigger.class,
      PgImplModel.Trigger.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("CallRoutineId", long.class, 0L, PgModTrigger.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModTrigger.class),
        BasicMetaProperty.create("Condition", String.class, null, PgModTrigger.class),
        BasicMetaProperty.create("Deferrable", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), PgModTrigger.class),
        BasicMetaProperty.create("FireMode", PgFireMode.class, null, PgModTrigger.class),
        BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModTrigger.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModTrigger.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModTrigger.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModTrigger.class),
        BasicMetaProperty.create("Turn", TrigTurn.class, null, PgModTrigger.class)
      },
      null
    );
    // Matches VIEW_SD except that it has no CheckOption property and adds INDEX_MVSD as a child.
    // Its children come in the order column, index, rule, trigger. All four are assigned directly
    // above, so the array holds no nulls.
    MAT_VIEW_SD = new BasicMetaObject(
      ObjectKind.MAT_VIEW,
      PgMatView.class,
      PgModMatView.class,
      PgImplModel.MatView.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModMatView.class),
        BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), PgModMatView.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModMatView.class),
        BasicMetaProperty.create("Invalid", boolean.class, false, PgModMatView.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModMatView.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModMatView.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModMatView.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModMatView.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModMatView.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModMatView.class),
        BasicMetaProperty.create("SourceTextLength", int.class, 0, PgModMatView.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModMatView.class),
        BasicMetaProperty.create("System", boolean.class, false, PgModMatView.class)
      },
      new BasicMetaObject[]{COLUMN_MVSD, INDEX_MVSD, RULE_MVSD, TRIGGER_MVSD}
    );
    // ArgumentDirection defaults to DasArgument.Direction.IN, so an argument with no direction set
    // counts as an input. It has DefaultExpression, which ARGUMENT_ASD lacks. Like the other
    // argument and attribute descriptors, it has neither ObjectId nor StateNumber, and Position is
    // a short starting at (short)0.
    ARGUMENT_RSD = new BasicMetaObject(
      ObjectKind.ARGUMENT,
      PgRoutineArgument.class,
      PgModRoutineArgument.class,
      PgImplModel.RoutineArgument.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, PgModRoutineArgument.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModRoutineArgument.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModRoutineArgument.class),
        BasicMetaProperty.create("DefaultExpression", String.class, null, PgModRoutineArgument.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModRoutineArgument.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModRoutineArgument.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModRoutineArgument.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModRoutineArgument.class),
        BasicMetaProperty.create("Position", short.class, ((short)0), PgModRoutineArgument.class)
      },
      null
    );
    // Cost and Rows are floats whose defaults are written 0f, so they box to Float and match
    // float.class. ConcurrencyKind defaults to PgRoutineConcurrencyKind.UNSAFE and RoutineKind to
    // DasRoutine.Kind.NONE, but VolatilityKind defaults to null. Code that reads it must allow for
    // no value. ArgumentsDefinition and ResultsDefinition are Strings defaulting to null, and its
    // only child is ARGUMENT_RSD.
    ROUTINE_SD = new BasicMetaObject(
      ObjectKind.ROUTINE,
      PgRoutine.class,
      PgModRoutine.class,
      PgImplModel.Routine.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ArgumentsDefinition", String.class, null, PgModRoutine.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModRoutine.class),
        BasicMetaProperty.create("ConcurrencyKind", PgRoutineConcurrencyKind.class, PgRoutineConcurrencyKind.UNSAFE, PgModRoutine.class),
        BasicMetaProperty.create("ConfigurationParameters", List.class, Collections.emptyList(), PgModRoutine.class),
        BasicMetaProperty.create("Cost", float.class, 0f, PgModRoutine.class),
        BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), PgModRoutine.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("Invalid", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("LanguageName", String.class, null, PgModRoutine.class),
        BasicMetaProperty.create("Leakproof", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModRoutine.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModRoutine.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModRoutine.class),
        BasicMetaProperty.create("ResultsDefinition", String.class, null, PgModRoutine.class),
        BasicMetaProperty.create("ReturnsSet", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, PgModRoutine.class),
        BasicMetaProperty.create("Rows", float.class, 0f, PgModRoutine.class),
        BasicMetaProperty.create("SecurityDefiner", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("SourceTextLength", int.class, 0, PgModRoutine.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModRoutine.class),
        BasicMetaProperty.create("Strict", boolean.class, false, PgModRoutine.class),
        BasicMetaProperty.create("VolatilityKind", PgVolatilityKind.class, null, PgModRoutine.class),
        BasicMetaProperty.create("Window", boolean.class, false, PgModRoutine.class)
      },
      new BasicMetaObject[]{ARGUMENT_RSD}
    );
    // Aggregate argument descriptor, built just before AGGREGATE_SD, which captures it. It has the
    // same properties as ARGUMENT_RSD except DefaultExpression, and its classes are
    // PgAggregateArgument rather than PgRoutineArgument.
    ARGUMENT_ASD = new BasicMetaObject(
      ObjectKind.ARGUMENT,
      PgAggregateArgument.class,
      PgModAggregateArgument.class,
      PgImplModel.AggregateArgument.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, PgModAggregateArgument.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModAggregateArgument.class),
        BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModAggregateArgument.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModAggregateArgument.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModAggregateArgument.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModAggregateArgument.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModAggregateArgument.class),
        BasicMetaProperty.create("Position", short.class, ((short)0), PgModAggregateArgument.class)
      },
      null
    );
    // Nine support functions each appear as a pair: a String name defaulting to null and a long id
    // defaulting to 0L. For example, Transition pairs with TransitionId, and the same holds for
    // Combine, Final, Serialization, Deserialization, InverseTransition, MovingTransition,
    // MovingFinal and SortOperator. AggregateKind defaults to NORMAL and ConcurrencyKind to
    // UNSAFE, as in ROUTINE_SD. TransitionDataType and MovingStateType default to
    // ModelConsts.NO_DATA_TYPE. DirectArgs is an int, while StateSize and MovingStateSize are
    // longs.
    AGGREGATE_SD = new BasicMetaObject(
      ObjectKind.AGGREGATE,
      PgAggregate.class,
      PgModAggregate.class,
      PgImplModel.Aggregate.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("AggregateKind", PgAggregateKind.class, PgAggregateKind.NORMAL, PgModAggregate.class),
        BasicMetaProperty.create("Combine", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("CombineId", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("ConcurrencyKind", PgRoutineConcurrencyKind.class, PgRoutineConcurrencyKind.UNSAFE, PgModAggregate.class),
        BasicMetaProperty.create("Deserialization", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("DeserializationId", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("DirectArgs", int.class, 0, PgModAggregate.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModAggregate.class),
        BasicMetaProperty.create("Final", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("FinalExtra", boolean.class, false, PgModAggregate.class),
        BasicMetaProperty.create("FinalId", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("InitialValue", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("InverseTransition", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("InverseTransitionId", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("MovingFinal", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("MovingFinalExtra", boolean.class, false, PgModAggregate.class),
        BasicMetaProperty.create("MovingFinalId", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("MovingInitialValue", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("MovingStateSize", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("MovingStateType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModAggregate.class),
        BasicMetaProperty.create("MovingTransition", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("MovingTransitionId", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModAggregate.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModAggregate.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModAggregate.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModAggregate.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModAggregate.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("Serialization", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("SerializationId", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("SortOperator", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("SortOperatorId", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("StateSize", long.class, 0L, PgModAggregate.class),
        BasicMetaProperty.create("Transition", String.class, null, PgModAggregate.class),
        BasicMetaProperty.create("TransitionDataType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModAggregate.class),
        BasicMetaProperty.create("TransitionId", long.class, 0L, PgModAggregate.class)
      },
      new BasicMetaObject[]{ARGUMENT_ASD}
    );
    // LeftType, RightType and ResultType all default to ModelConsts.NO_DATA_TYPE rather than null.
    // OperatorKind defaults to PgOperatorKind.UNKNOWN. Unlike a trigger, it names its routine
    // through CallRoutineName, a String, with no id property. It is a leaf.
    OPERATOR_SD = new BasicMetaObject(
      ObjectKind.OPERATOR,
      PgOperator.class,
      PgModOperator.class,
      PgImplModel.Operator.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("CallRoutineName", String.class, null, PgModOperator.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModOperator.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModOperator.class),
        BasicMetaProperty.create("LeftType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModOperator.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModOperator.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModOperator.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModOperator.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModOperator.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModOperator.class),
        BasicMetaProperty.create("OperatorKind", PgOperatorKind.class, PgOperatorKind.UNKNOWN, PgModOperator.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModOperator.class),
        BasicMetaProperty.create("ResultType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModOperator.class),
        BasicMetaProperty.create("RightType", DataType.class, ModelConsts.NO_DATA_TYPE, PgModOperator.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModOperator.class)
      },
      null
    );
    // The last schema-level leaf built before SCHEMA_D. CType and Collate are Strings defaulting
    // to null. It has Owner and Faceless like the other schema members.
    COLLATION_SD = new BasicMetaObject(
      ObjectKind.COLLATION,
      PgCollation.class,
      PgModCollation.class,
      PgImplModel.Collation.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("CType", String.class, null, PgModCollation.class),
        BasicMetaProperty.create("Collate", String.class, null, PgModCollation.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModCollation.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModCollation.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModCollation.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModCollation.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModCollation.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModCollation.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModCollation.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModCollation.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModCollation.class)
      },
      null
    );
    // Captures all ten schema-level kinds, from SEQUENCE_SD to COLLATION_SD, so every one of them
    // must be assigned above. A node added to this array has to be built before this statement.
    // IntrospectionStateNumber defaults to 0L and IntrospectionTimestamp, a java.util.Date, to
    // null. Current and Visible default to false. DATABASE_R later captures this node.
    SCHEMA_D = new BasicMetaObject(
      ObjectKind.SCHEMA,
      PgSchema.class,
      PgModSchema.class,
      PgImplModel.Schema.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModSchema.class),
        BasicMetaProperty.create("Current", boolean.class, false, PgModSchema.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModSchema.class),
        BasicMetaProperty.create("IntrospectionStateNumber", long.class, 0L, PgModSchema.class),
        BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, PgModSchema.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModSchema.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModSchema.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModSchema.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModSchema.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModSchema.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModSchema.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModSchema.class),
        BasicMetaProperty.create("Visible", boolean.class, false, PgModSchema.class)
      },
      new BasicMetaObject[]{SEQUENCE_SD, OBJECT_TYPE_SD, TABLE_SD, FOREIGN_TABLE_SD, VIEW_SD, MAT_VIEW_SD, ROUTINE_SD, AGGREGATE_SD, OPERATOR_SD, COLLATION_SD}
    );
    // The bottom of the three-level foreign data wrapper chain, and the first of the three to be
    // built. It has ObjectId but no StateNumber. User is a String defaulting to null, and Options
    // a List.
    USER_MAPPING_SFDWD = new BasicMetaObject(
      ObjectKind.USER_MAPPING,
      PgUserMapping.class,
      PgModUserMapping.class,
      PgImplModel.UserMapping.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModUserMapping.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModUserMapping.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModUserMapping.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModUserMapping.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModUserMapping.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModUserMapping.class),
        BasicMetaProperty.create("Options", List.class, Collections.emptyList(), PgModUserMapping.class),
        BasicMetaProperty.create("User", String.class, null, PgModUserMapping.class)
      },
      null
    );
    // Its only child, USER_MAPPING_SFDWD, was assigned just above. Type and Version are free
    // Strings defaulting to null, and Options defaults to an empty list.
    SERVER_FDWD = new BasicMetaObject(
      ObjectKind.SERVER,
      PgForeignServer.class,
      PgModForeignServer.class,
      PgImplModel.ForeignServer.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModForeignServer.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModForeignServer.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModForeignServer.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModForeignServer.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModForeignServer.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModForeignServer.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModForeignServer.class),
        BasicMetaProperty.create("Options", List.class, Collections.emptyList(), PgModForeignServer.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModForeignServer.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModForeignServer.class),
        BasicMetaProperty.create("Type", String.class, null, PgModForeignServer.class),
        BasicMetaProperty.create("Version", String.class, null, PgModForeignServer.class)
      },
      new BasicMetaObject[]{USER_MAPPING_SFDWD}
    );
    // Completes the chain bottom-up: user mapping, then server, then this wrapper, which
    // DATABASE_R captures. Handler and Validator each come with a separate schema-name String
    // (HandlerSchema, ValidatorSchema). All four default to null.
    FOREIGN_DATA_WRAPPER_D = new BasicMetaObject(
      ObjectKind.FOREIGN_DATA_WRAPPER,
      PgForeignDataWrapper.class,
      PgModForeignDataWrapper.class,
      PgImplModel.ForeignDataWrapper.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("Handler", String.class, null, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("HandlerSchema", String.class, null, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModForeignDataWrapper.class),
        BasicMetaProperty.create("Options", List.class, Collections.emptyList(), PgModForeignDataWrapper.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("Validator", String.class, null, PgModForeignDataWrapper.class),
        BasicMetaProperty.create("ValidatorSchema", String.class, null, PgModForeignDataWrapper.class)
      },
      new BasicMetaObject[]{SERVER_FDWD}
    );
    // A leaf under DATABASE_R. It names its handler both as a String and as HandlerId, a long
    // defaulting to 0L. Type defaults to PgAccessMethodType.UNKNOWN rather than null.
    ACCESS_METHOD_D = new BasicMetaObject(
      ObjectKind.ACCESS_METHOD,
      PgAccessMethod.class,
      PgModAccessMethod.class,
      PgImplModel.AccessMethod.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModAccessMethod.class),
        BasicMetaProperty.create("Handler", String.class, null, PgModAccessMethod.class),
        BasicMetaProperty.create("HandlerId", long.class, 0L, PgModAccessMethod.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModAccessMethod.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModAccessMethod.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModAccessMethod.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModAccessMethod.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModAccessMethod.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModAccessMethod.class),
        BasicMetaProperty.create("Type", PgAccessMethodType.class, PgAccessMethodType.UNKNOWN, PgModAccessMethod.class)
      },
      null
    );
    // SchemaId is the one property in this class declared with the boxed Long.class, and it
    // defaults to null rather than 0L. Reading it into a primitive long while it is unset would
    // throw NullPointerException on unboxing. SchemaName and Version are Strings defaulting to
    // null, and AvailableUpdates is a List.
    EXTENSION_D = new BasicMetaObject(
      ObjectKind.EXTENSION,
      PgExtension.class,
      PgModExtension.class,
      PgImplModel.Extension.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("AvailableUpdates", List.class, Collections.emptyList(), PgModExtension.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModExtension.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModExtension.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModExtension.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModExtension.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModExtension.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModExtension.class),
        BasicMetaProperty.create("SchemaId", Long.class, null, PgModExtension.class),
        BasicMetaProperty.create("SchemaName", String.class, null, PgModExtension.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModExtension.class),
        BasicMetaProperty.create("Version", String.class, null, PgModExtension.class)
      },
      null
    );
    // Captures SCHEMA_D, FOREIGN_DATA_WRAPPER_D, ACCESS_METHOD_D and EXTENSION_D, all built above,
    // and is captured in turn by ROOT_. Relations is a Set defaulting to Collections.emptySet().
    // It shares Current, Visible and IntrospectionStateNumber with SCHEMA_D but has no
    // IntrospectionTimestamp.
    DATABASE_R = new BasicMetaObject(
      ObjectKind.DATABASE,
      PgDatabase.class,
      PgModDatabase.class,
      PgImplModel.Database.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Comment", String.class, null, PgModDatabase.class),
        BasicMetaProperty.create("Current", boolean.class, false, PgModDatabase.class),
        BasicMetaProperty.create("Faceless", boolean.class, false, PgModDatabase.class),
        BasicMetaProperty.create("IntrospectionStateNumber", long.class, 0L, PgModDatabase.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModDatabase.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModDatabase.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModDatabase.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModDatabase.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModDatabase.class),
        BasicMetaProperty.create("Owner", String.class, null, PgModDatabase.class),
        BasicMetaProperty.create("Relations", Set.class, Collections.emptySet(), PgModDatabase.class),
        BasicMetaProperty.create("StateNumber", long.class, 0L, PgModDatabase.class),
        BasicMetaProperty.create("Visible", boolean.class, false, PgModDatabase.class)
      },
      new BasicMetaObject[]{SCHEMA_D, FOREIGN_DATA_WRAPPER_D, ACCESS_METHOD_D, EXTENSION_D}
    );
    // A leaf under ROOT_, alongside DATABASE_R rather than inside it. It has no StateNumber. Its
    // boolean flags, CanLogin, CreateDb, CreateRole, Inherit, Replication, SuperRole and
    // BypassRls, all default to false. ConnectionLimit is a long defaulting to 0L, ValidUntil is a
    // String rather than a Date, and Config is a List.
    ROLE_R = new BasicMetaObject(
      ObjectKind.ROLE,
      PgRole.class,
      PgModRole.class,
      PgImplModel.Role.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("BypassRls", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("CanLogin", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("Comment", String.class, null, PgModRole.class),
        BasicMetaProperty.create("Config", List.class, Collections.emptyList(), PgModRole.class),
        BasicMetaProperty.create("ConnectionLimit", long.class, 0L, PgModRole.class),
        BasicMetaProperty.create("CreateDb", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("CreateRole", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("Inherit", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, PgModRole.class),
        BasicMetaProperty.create("NameQuoted", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("NameScripted", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("NameSurrogate", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("ObjectId", long.class, (-9223372036854775808L), PgModRole.class),
        BasicMetaProperty.create("Replication", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("SuperRole", boolean.class, false, PgModRole.class),
        BasicMetaProperty.create("ValidUntil", String.class, null, PgModRole.class)
      },
      null
    );
    // The last assignment in the static block, so DATABASE_R, ROLE_R and everything beneath them
    // are already set when this array is evaluated. Dbms defaults to Dbms.POSTGRES, and
    // ServerVersion, a Version, defaults to null. Its only children are DATABASE_R and ROLE_R.
    ROOT_ = new BasicMetaObject(
      ObjectKind.ROOT,
      PgRoot.class,
      PgModRoot.class,
      PgImplModel.Root.class,
      new BasicMetaProperty[]{
        BasicMetaProperty.create("Dbms", Dbms.class, Dbms.POSTGRES, PgModRoot.class),
        BasicMetaProperty.create("ServerVersion", Version.class, null, PgModRoot.class)
      },
      new BasicMetaObject[]{DATABASE_R, ROLE_R}
    );
  }
  /**
   * A static field initializer that comes after the static block in the text, so Java runs it
   * after the block and ROOT_ is already assigned. Moved above the block, it would be passed a
   * null root. It pairs the tree with Dbms.POSTGRES, the same constant as the root's Dbms default,
   * and with the PgModel and PgModModel classes.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.POSTGRES, ROOT_, PgModel.class, PgModModel.class);
}
