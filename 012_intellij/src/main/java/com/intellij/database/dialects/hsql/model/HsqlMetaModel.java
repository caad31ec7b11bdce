/*
 * Builds a fixed, tree-shaped description of an HSQL database model. Each BasicMetaObject pairs an
 * ObjectKind with three model classes, a list of named, typed properties with a value for each,
 * and the child descriptors that hang beneath it. The tree runs from ROOT_ through DATABASE_R and
 * SCHEMA_D down to the schema objects, and tables, views and routines hold children of their own.
 * Each child is declared above its parent, as Java requires for these simple-name references in
 * static initializers. MODEL, declared last, wraps ROOT_ after the whole tree exists, and the
 * first access to the class builds every descriptor at once.
 */
package com.intellij.database.dialects.hsql.model;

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
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holder of static descriptors only. Every field except MODEL is package-private, so it is
 * reachable only from com.intellij.database.dialects.hsql.model. In every property array the
 * entries are in alphabetical order by name. Every descriptor other than ROOT_ carries Comment
 * plus the Name, NameQuoted, NameScripted and NameSurrogate entries.
 */
public final class HsqlMetaModel {

  /**
   * Sequence descriptor, a leaf (its child array is null) listed under SCHEMA_D. Identity is typed
   * SequenceIdentity and passed null, as Comment is. Name gets ModelConsts.NO_NAME, while the
   * three name flags get Boolean.FALSE, a boxed value that matches boolean.class.
   */
  static BasicMetaObject SEQUENCE_SD = new BasicMetaObject(
    ObjectKind.SEQUENCE,
    HsqlSequence.class,
    HsqlModSequence.class,
    HsqlImplModel.Sequence.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModSequence.class),
    BasicMetaProperty.create("Identity", SequenceIdentity.class, null, HsqlModSequence.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModSequence.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModSequence.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModSequence.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModSequence.class),},
    null
  );

  /**
   * Table column descriptor, the first child of TABLE_SD. Position is typed short.class and given
   * (short) 0; the cast makes the autoboxed value a Short, whereas a bare 0 would box to Integer
   * and not match the declared type. Compared with COLUMN_VSD, it adds DefaultExpression and
   * SequenceIdentity, for ten properties in all.
   */
  static BasicMetaObject COLUMN_TSD = new BasicMetaObject(
    ObjectKind.COLUMN,
    HsqlTableColumn.class,
    HsqlModTableColumn.class,
    HsqlImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HsqlModTableColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, HsqlModTableColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModTableColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, Boolean.FALSE, HsqlModTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, HsqlModTableColumn.class),
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, HsqlModTableColumn.class),},
    null
  );

  /**
   * Index descriptor under TABLE_SD. ColNames pairs raw List.class with Collections.emptyList(),
   * and ReverseColNames pairs raw Set.class with Collections.emptySet(). Both are shared immutable
   * instances, so adding to those exact objects throws UnsupportedOperationException. ObjectId is
   * long.class with Long.MIN_VALUE, the same pairing used in VIEW_SD and ALIAS_TYPE_SD.
   */
  static BasicMetaObject INDEX_TSD = new BasicMetaObject(
    ObjectKind.INDEX,
    HsqlIndex.class,
    HsqlModIndex.class,
    HsqlImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HsqlModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, HsqlModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModIndex.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, HsqlModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), HsqlModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, Boolean.FALSE, HsqlModIndex.class),},
    null
  );

  /**
   * Key descriptor under TABLE_SD. It has the same ColNames, Comment and name entries as
   * INDEX_TSD, plus a Primary flag passed Boolean.FALSE. It lacks the ObjectId, ReverseColNames
   * and Unique entries of the index.
   */
  static BasicMetaObject KEY_TSD = new BasicMetaObject(
    ObjectKind.KEY,
    HsqlKey.class,
    HsqlModKey.class,
    HsqlImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HsqlModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, HsqlModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, Boolean.FALSE, HsqlModKey.class),},
    null
  );

  /**
   * Foreign key descriptor under TABLE_SD, with twelve entries, the longest property list here.
   * OnDelete and OnUpdate are typed CascadeRule and both passed CascadeRule.no_action. RefColNames
   * is a List passed Collections.emptyList(), while RefKeyName, RefSchemaName and RefTableName are
   * Strings passed null.
   */
  static BasicMetaObject FOREIGN_KEY_TSD = new BasicMetaObject(
    ObjectKind.FOREIGN_KEY,
    HsqlForeignKey.class,
    HsqlModForeignKey.class,
    HsqlImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HsqlModForeignKey.class),
    BasicMetaProperty.create("Comment", String.class, null, HsqlModForeignKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModForeignKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModForeignKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModForeignKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModForeignKey.class),
    BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, HsqlModForeignKey.class),
    BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, HsqlModForeignKey.class),
    BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), HsqlModForeignKey.class),
    BasicMetaProperty.create("RefKeyName", String.class, null, HsqlModForeignKey.class),
    BasicMetaProperty.create("RefSchemaName", String.class, null, HsqlModForeignKey.class),
    BasicMetaProperty.create("RefTableName", String.class, null, HsqlModForeignKey.class),},
    null
  );

  /**
   * Check constraint descriptor under TABLE_SD. Predicate is a String passed null, and ColNames
   * follows the same List and emptyList pattern as keys and indexes.
   */
  static BasicMetaObject CHECK_TSD = new BasicMetaObject(
    ObjectKind.CHECK,
    HsqlCheck.class,
    HsqlModCheck.class,
    HsqlImplModel.Check.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HsqlModCheck.class),
    BasicMetaProperty.create("Comment", String.class, null, HsqlModCheck.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModCheck.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModCheck.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModCheck.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModCheck.class),
    BasicMetaProperty.create("Predicate", String.class, null, HsqlModCheck.class),},
    null
  );

  /**
   * Trigger descriptor, the last child of TABLE_SD. Events is a raw Set passed
   * Collections.emptySet(). Turn is typed TrigTurn and passed null rather than an enum constant,
   * unlike OnDelete in FOREIGN_KEY_TSD. SourceTextLength is int.class with 0, which autoboxes to
   * Integer to match.
   */
  static BasicMetaObject TRIGGER_TSD = new BasicMetaObject(
    ObjectKind.TRIGGER,
    HsqlTrigger.class,
    HsqlModTrigger.class,
    HsqlImplModel.Trigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), HsqlModTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, HsqlModTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, HsqlModTrigger.class),},
    null
  );

  /**
   * Table descriptor under SCHEMA_D. Its child array lists COLUMN_TSD, INDEX_TSD, KEY_TSD,
   * FOREIGN_KEY_TSD, CHECK_TSD and TRIGGER_TSD in that order. Naming any of them by simple name
   * before its declaration is an illegal forward reference at compile time, so this declaration
   * must stay below all six. Of all the descriptors, only this one has a Temporary flag.
   */
  static BasicMetaObject TABLE_SD = new BasicMetaObject(
    ObjectKind.TABLE,
    HsqlTable.class,
    HsqlModTable.class,
    HsqlImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModTable.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModTable.class),
    BasicMetaProperty.create("System", boolean.class, Boolean.FALSE, HsqlModTable.class),
    BasicMetaProperty.create("Temporary", boolean.class, Boolean.FALSE, HsqlModTable.class),},
    new BasicMetaObject[]{
      COLUMN_TSD,
      INDEX_TSD,
      KEY_TSD,
      FOREIGN_KEY_TSD,
      CHECK_TSD,
      TRIGGER_TSD}
  );

  /**
   * Column descriptor for views. It uses the same ObjectKind.COLUMN as COLUMN_TSD but with the
   * HsqlViewColumn classes instead. It has eight properties, lacking the DefaultExpression and
   * SequenceIdentity of table columns, and it keeps the (short) 0 cast for Position.
   */
  static BasicMetaObject COLUMN_VSD = new BasicMetaObject(
    ObjectKind.COLUMN,
    HsqlViewColumn.class,
    HsqlModViewColumn.class,
    HsqlImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HsqlModViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModViewColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, Boolean.FALSE, HsqlModViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, HsqlModViewColumn.class),},
    null
  );

  /**
   * View descriptor under SCHEMA_D, whose only child is COLUMN_VSD, so it must come after that
   * field. It shares the System flag with TABLE_SD but not Temporary. It adds ObjectId with
   * Long.MIN_VALUE and SourceTextLength with 0.
   */
  static BasicMetaObject VIEW_SD = new BasicMetaObject(
    ObjectKind.VIEW,
    HsqlView.class,
    HsqlModView.class,
    HsqlImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModView.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, HsqlModView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, HsqlModView.class),
    BasicMetaProperty.create("System", boolean.class, Boolean.FALSE, HsqlModView.class),},
    new BasicMetaObject[]{
      COLUMN_VSD}
  );

  /**
   * Routine argument descriptor, the only child of ROUTINE_SD. ArgumentDirection is typed
   * DasArgument.Direction and passed IN. Position uses the same (short) 0 cast as the column
   * descriptors, and DataType gets the shared ModelConsts.NO_DATA_TYPE.
   */
  static BasicMetaObject ARGUMENT_RSD = new BasicMetaObject(
    ObjectKind.ARGUMENT,
    HsqlArgument.class,
    HsqlModArgument.class,
    HsqlImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, HsqlModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, HsqlModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HsqlModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, HsqlModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, HsqlModArgument.class),},
    null
  );

  /**
   * Routine descriptor under SCHEMA_D, with ARGUMENT_RSD as its sole child. RoutineKind is typed
   * DasRoutine.Kind and passed NONE, and SpecificName is a String passed null alongside the usual
   * Name entry.
   */
  static BasicMetaObject ROUTINE_SD = new BasicMetaObject(
    ObjectKind.ROUTINE,
    HsqlRoutine.class,
    HsqlModRoutine.class,
    HsqlImplModel.Routine.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModRoutine.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModRoutine.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModRoutine.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModRoutine.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModRoutine.class),
    BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, HsqlModRoutine.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, HsqlModRoutine.class),
    BasicMetaProperty.create("SpecificName", String.class, null, HsqlModRoutine.class),},
    new BasicMetaObject[]{
      ARGUMENT_RSD}
  );

  /**
   * Synonym descriptor, a leaf under SCHEMA_D. TargetObjectKind is typed ObjectKind and passed
   * ObjectKind.NONE. TargetObjectName and TargetSchemaName are Strings passed null.
   */
  static BasicMetaObject SYNONYM_SD = new BasicMetaObject(
    ObjectKind.SYNONYM,
    HsqlSynonym.class,
    HsqlModSynonym.class,
    HsqlImplModel.Synonym.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModSynonym.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModSynonym.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModSynonym.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModSynonym.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModSynonym.class),
    BasicMetaProperty.create("TargetObjectKind", ObjectKind.class, ObjectKind.NONE, HsqlModSynonym.class),
    BasicMetaProperty.create("TargetObjectName", String.class, null, HsqlModSynonym.class),
    BasicMetaProperty.create("TargetSchemaName", String.class, null, HsqlModSynonym.class),},
    null
  );

  /**
   * Descriptor registered under ObjectKind.ALIAS_TYPE but built from the HsqlDefType classes. It
   * is a leaf under SCHEMA_D whose only entry beyond Comment and the name group is ObjectId with
   * Long.MIN_VALUE.
   */
  static BasicMetaObject ALIAS_TYPE_SD = new BasicMetaObject(
    ObjectKind.ALIAS_TYPE,
    HsqlDefType.class,
    HsqlModDefType.class,
    HsqlImplModel.DefType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModDefType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModDefType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModDefType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModDefType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModDefType.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, HsqlModDefType.class),},
    null
  );

  /**
   * Schema descriptor, the sole child of DATABASE_R. It parents six kinds in the order
   * SEQUENCE_SD, TABLE_SD, VIEW_SD, ROUTINE_SD, SYNONYM_SD, ALIAS_TYPE_SD, so all six must be
   * declared above it. Alone among the descriptors it has IntrospectionTimestamp, typed
   * java.util.Date and passed null. Its Current and Visible flags recur on DATABASE_R.
   */
  static BasicMetaObject SCHEMA_D = new BasicMetaObject(
    ObjectKind.SCHEMA,
    HsqlSchema.class,
    HsqlModSchema.class,
    HsqlImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModSchema.class),
    BasicMetaProperty.create("Current", boolean.class, Boolean.FALSE, HsqlModSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, HsqlModSchema.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, Boolean.FALSE, HsqlModSchema.class),},
    new BasicMetaObject[]{
      SEQUENCE_SD,
      TABLE_SD,
      VIEW_SD,
      ROUTINE_SD,
      SYNONYM_SD,
      ALIAS_TYPE_SD}
  );

  /**
   * Database descriptor, the single child of ROOT_ and the only parent of SCHEMA_D. Its properties
   * are those of SCHEMA_D without IntrospectionTimestamp: Comment, Current, the name group and
   * Visible.
   */
  static BasicMetaObject DATABASE_R = new BasicMetaObject(
    ObjectKind.DATABASE,
    HsqlDatabase.class,
    HsqlModDatabase.class,
    HsqlImplModel.Database.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HsqlModDatabase.class),
    BasicMetaProperty.create("Current", boolean.class, Boolean.FALSE, HsqlModDatabase.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HsqlModDatabase.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.FALSE, HsqlModDatabase.class),
    BasicMetaProperty.create("NameScripted", boolean.class, Boolean.FALSE, HsqlModDatabase.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.FALSE, HsqlModDatabase.class),
    BasicMetaProperty.create("Visible", boolean.class, Boolean.FALSE, HsqlModDatabase.class),},
    new BasicMetaObject[]{
      SCHEMA_D}
  );

  /**
   * Root of the tree, and the only descriptor without Comment or the name group. Dbms is passed
   * Dbms.HSQL, the same constant MODEL hands to BasicMetaModel. ServerVersion is typed Version and
   * passed null.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(
    ObjectKind.ROOT,
    HsqlRoot.class,
    HsqlModRoot.class,
    HsqlImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.HSQL, HsqlModRoot.class),
    BasicMetaProperty.create("ServerVersion", Version.class, null, HsqlModRoot.class),},
    new BasicMetaObject[]{
      DATABASE_R}
  );

  /**
   * Public entry point and the last initializer in the class, so it runs only after ROOT_ and,
   * through it, every descriptor above exist. It binds Dbms.HSQL, the root descriptor, and the
   * HsqlModel and HsqlModModel classes. Because it is final and assigned once during class
   * initialization, every reader sees the same instance.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.HSQL, ROOT_, HsqlModel.class, HsqlModModel.class);
}
