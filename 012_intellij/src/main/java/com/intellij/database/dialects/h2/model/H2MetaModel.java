/*
 * Builds a fixed tree of descriptors for the H2 database model when the class initializes. Each
 * BasicMetaObject pairs an ObjectKind with three classes, a list of named properties with their
 * Java type and default value, and its child descriptors, or null where the kind has none. The
 * tree runs from ROOT_ through DATABASE_R and SCHEMA_D to sequences, tables, views and routines.
 * Tables hold columns, indexes, keys, foreign keys, checks and triggers, views hold their own
 * columns, and routines hold arguments. Java rejects a static initializer that names, by simple
 * name, a field declared below it. So every child descriptor sits above the parent whose array
 * lists it, and MODEL, which wraps ROOT_, comes last.
 */
package com.intellij.database.dialects.h2.model;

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
 * Holds only static descriptors and no instance state; MODEL is the public entry point, while
 * every other field is package-visible.
 */
public final class H2MetaModel {

  /**
   * Sequence descriptor, a leaf under SCHEMA_D. Like every property list here, its entries are
   * sorted alphabetically by name, and each entry ends with the same H2ModSequence.class given as
   * the descriptor's second class. Name defaults to ModelConsts.NO_NAME rather than null, while
   * Comment and Identity default to null.
   */
  static BasicMetaObject SEQUENCE_SD = new BasicMetaObject(ObjectKind.SEQUENCE, H2Sequence.class, H2ModSequence.class, H2ImplModel.Sequence.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModSequence.class),
      BasicMetaProperty.create("Identity", SequenceIdentity.class, null, H2ModSequence.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModSequence.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModSequence.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModSequence.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModSequence.class),
    }, null);

  /**
   * Table-column descriptor; it shares ObjectKind.COLUMN with COLUMN_VSD but has its own classes
   * and adds DefaultExpression and SequenceIdentity, which view columns lack. The Position default
   * is written as (short)0 because a bare 0 would box to Integer, not to the Short that matches
   * short.class.
   */
  static BasicMetaObject COLUMN_TSD = new BasicMetaObject(ObjectKind.COLUMN, H2TableColumn.class, H2ModTableColumn.class, H2ImplModel.TableColumn.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModTableColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, H2ModTableColumn.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, H2ModTableColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModTableColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModTableColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModTableColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModTableColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, false, H2ModTableColumn.class),
      BasicMetaProperty.create("Position", short.class, (short)0, H2ModTableColumn.class),
      BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, H2ModTableColumn.class),
    }, null);

  /**
   * Index descriptor: ColNames is an ordered List defaulting to an empty list, while
   * ReverseColNames is a Set defaulting to an empty set. ObjectId defaults to Long.MIN_VALUE
   * rather than 0, so a stored id of zero stays distinct from the unset value.
   */
  static BasicMetaObject INDEX_TSD = new BasicMetaObject(ObjectKind.INDEX, H2Index.class, H2ModIndex.class, H2ImplModel.Index.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), H2ModIndex.class),
      BasicMetaProperty.create("Comment", String.class, null, H2ModIndex.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModIndex.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModIndex.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModIndex.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModIndex.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, H2ModIndex.class),
      BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), H2ModIndex.class),
      BasicMetaProperty.create("Unique", boolean.class, false, H2ModIndex.class),
    }, null);

  /**
   * Key descriptor; UnderlyingIndexName is a plain nullable String rather than a reference to an
   * INDEX_TSD object, and Primary defaults to false.
   */
  static BasicMetaObject KEY_TSD = new BasicMetaObject(ObjectKind.KEY, H2Key.class, H2ModKey.class, H2ImplModel.Key.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), H2ModKey.class),
      BasicMetaProperty.create("Comment", String.class, null, H2ModKey.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModKey.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModKey.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModKey.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModKey.class),
      BasicMetaProperty.create("Primary", boolean.class, false, H2ModKey.class),
      BasicMetaProperty.create("UnderlyingIndexName", String.class, null, H2ModKey.class),
    }, null);

  /**
   * Foreign-key descriptor, the longest property list in the tree with twelve entries. The
   * referenced side is kept as names: schema, table, key and a column list. OnDelete and OnUpdate
   * both default to CascadeRule.no_action instead of null.
   */
  static BasicMetaObject FOREIGN_KEY_TSD = new BasicMetaObject(ObjectKind.FOREIGN_KEY, H2ForeignKey.class, H2ModForeignKey.class, H2ImplModel.ForeignKey.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), H2ModForeignKey.class),
      BasicMetaProperty.create("Comment", String.class, null, H2ModForeignKey.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModForeignKey.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModForeignKey.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModForeignKey.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModForeignKey.class),
      BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, H2ModForeignKey.class),
      BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, H2ModForeignKey.class),
      BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), H2ModForeignKey.class),
      BasicMetaProperty.create("RefKeyName", String.class, null, H2ModForeignKey.class),
      BasicMetaProperty.create("RefSchemaName", String.class, null, H2ModForeignKey.class),
      BasicMetaProperty.create("RefTableName", String.class, null, H2ModForeignKey.class),
    }, null);

  /**
   * Check descriptor; besides the shared name flags it has a ColNames list and a Predicate String
   * whose default is null.
   */
  static BasicMetaObject CHECK_TSD = new BasicMetaObject(ObjectKind.CHECK, H2Check.class, H2ModCheck.class, H2ImplModel.Check.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), H2ModCheck.class),
      BasicMetaProperty.create("Comment", String.class, null, H2ModCheck.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModCheck.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModCheck.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModCheck.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModCheck.class),
      BasicMetaProperty.create("Predicate", String.class, null, H2ModCheck.class),
    }, null);

  /**
   * Trigger descriptor: Events is a Set defaulting to empty and Turn a TrigTurn defaulting to
   * null, so an unset trigger has neither. SourceTextLength is an int defaulting to 0, a property
   * views and routines also carry.
   */
  static BasicMetaObject TRIGGER_TSD = new BasicMetaObject(ObjectKind.TRIGGER, H2Trigger.class, H2ModTrigger.class, H2ImplModel.Trigger.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModTrigger.class),
      BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), H2ModTrigger.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModTrigger.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModTrigger.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModTrigger.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModTrigger.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, H2ModTrigger.class),
      BasicMetaProperty.create("Turn", TrigTurn.class, null, H2ModTrigger.class),
    }, null);

  /**
   * Table descriptor, the only one with six child kinds; its children array lists columns first
   * and triggers last. System and Temporary both default to false.
   */
  static BasicMetaObject TABLE_SD = new BasicMetaObject(ObjectKind.TABLE, H2Table.class, H2ModTable.class, H2ImplModel.Table.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModTable.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModTable.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModTable.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModTable.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModTable.class),
      BasicMetaProperty.create("System", boolean.class, false, H2ModTable.class),
      BasicMetaProperty.create("Temporary", boolean.class, false, H2ModTable.class),
    }, new BasicMetaObject[]{
      COLUMN_TSD,
      INDEX_TSD,
      KEY_TSD,
      FOREIGN_KEY_TSD,
      CHECK_TSD,
      TRIGGER_TSD,
    });

  /**
   * View-column descriptor: same kind as COLUMN_TSD but with the H2ViewColumn classes, and without
   * DefaultExpression or SequenceIdentity.
   */
  static BasicMetaObject COLUMN_VSD = new BasicMetaObject(ObjectKind.COLUMN, H2ViewColumn.class, H2ModViewColumn.class, H2ImplModel.ViewColumn.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModViewColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, H2ModViewColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModViewColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModViewColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModViewColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModViewColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, false, H2ModViewColumn.class),
      BasicMetaProperty.create("Position", short.class, (short)0, H2ModViewColumn.class),
    }, null);

  /**
   * View descriptor with COLUMN_VSD as its only child; unlike TABLE_SD it carries ObjectId and
   * SourceTextLength but no Temporary flag.
   */
  static BasicMetaObject VIEW_SD = new BasicMetaObject(ObjectKind.VIEW, H2View.class, H2ModView.class, H2ImplModel.View.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModView.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModView.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModView.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModView.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModView.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, H2ModView.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, H2ModView.class),
      BasicMetaProperty.create("System", boolean.class, false, H2ModView.class),
    }, new BasicMetaObject[]{
      COLUMN_VSD,
    });

  /**
   * Routine-argument descriptor with no children; ArgumentDirection defaults to
   * DasArgument.Direction.IN, the same value H2ModArgument.importProperties falls back on when
   * that key is missing.
   */
  static BasicMetaObject ARGUMENT_RSD = new BasicMetaObject(ObjectKind.ARGUMENT, H2Argument.class, H2ModArgument.class, H2ImplModel.Argument.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, H2ModArgument.class),
      BasicMetaProperty.create("Comment", String.class, null, H2ModArgument.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, H2ModArgument.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, H2ModArgument.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModArgument.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModArgument.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModArgument.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModArgument.class),
      BasicMetaProperty.create("Position", short.class, (short)0, H2ModArgument.class),
    }, null);

  /**
   * Routine descriptor whose only child is ARGUMENT_RSD; RoutineKind defaults to
   * DasRoutine.Kind.NONE instead of null.
   */
  static BasicMetaObject ROUTINE_SD = new BasicMetaObject(ObjectKind.ROUTINE, H2Routine.class, H2ModRoutine.class, H2ImplModel.Routine.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModRoutine.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModRoutine.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModRoutine.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModRoutine.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModRoutine.class),
      BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, H2ModRoutine.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, H2ModRoutine.class),
    }, new BasicMetaObject[]{
      ARGUMENT_RSD,
    });

  /**
   * Schema descriptor holding sequences, tables, views and routines. IntrospectionTimestamp is a
   * java.util.Date with a null default, and Current and Visible both default to false.
   */
  static BasicMetaObject SCHEMA_D = new BasicMetaObject(ObjectKind.SCHEMA, H2Schema.class, H2ModSchema.class, H2ImplModel.Schema.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModSchema.class),
      BasicMetaProperty.create("Current", boolean.class, false, H2ModSchema.class),
      BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, H2ModSchema.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModSchema.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModSchema.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModSchema.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModSchema.class),
      BasicMetaProperty.create("Visible", boolean.class, false, H2ModSchema.class),
    }, new BasicMetaObject[]{
      SEQUENCE_SD,
      TABLE_SD,
      VIEW_SD,
      ROUTINE_SD,
    });

  /**
   * Database descriptor, sole child of ROOT_ and sole parent of SCHEMA_D; it has the same Current
   * and Visible flags as a schema but no timestamp.
   */
  static BasicMetaObject DATABASE_R = new BasicMetaObject(ObjectKind.DATABASE, H2Database.class, H2ModDatabase.class, H2ImplModel.Database.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, H2ModDatabase.class),
      BasicMetaProperty.create("Current", boolean.class, false, H2ModDatabase.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, H2ModDatabase.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, H2ModDatabase.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, H2ModDatabase.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, H2ModDatabase.class),
      BasicMetaProperty.create("Visible", boolean.class, false, H2ModDatabase.class),
    }, new BasicMetaObject[]{
      SCHEMA_D,
    });

  /**
   * Root descriptor: it has no Name properties at all, only Dbms defaulting to Dbms.H2 and a
   * nullable ServerVersion.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, H2Root.class, H2ModRoot.class, H2ImplModel.Root.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Dbms", Dbms.class, Dbms.H2, H2ModRoot.class),
      BasicMetaProperty.create("ServerVersion", Version.class, null, H2ModRoot.class),
    }, new BasicMetaObject[]{
      DATABASE_R,
    });

  /**
   * Binds the descriptor tree to Dbms.H2 and to the H2Model and H2ModModel classes; it is the only
   * field here that is both public and final.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.H2, ROOT_, H2Model.class, H2ModModel.class);
}
