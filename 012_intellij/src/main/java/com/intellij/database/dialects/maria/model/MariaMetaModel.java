/*
 * Describes the MariaDB metadata model as a tree of static descriptors. Each BasicMetaObject pairs
 * an ObjectKind with its interface, its Mod class and its MariaImplModel class. It also carries an
 * array of named, typed properties with default values and an array of child descriptors, or null
 * for a leaf. The tree runs from ROOT_ through SCHEMA_R and COLLATION_R down to tables, views,
 * routines and events, and from there to their columns, indexes, keys, foreign keys, triggers,
 * checks and arguments. MODEL wraps ROOT_ together with Dbms.MARIADB and the MariaModel and
 * MariaModModel classes, and it is the only public member.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.database.model.properties.MysqlEventStatus;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * All state lives in static fields that are set once, in textual order, when the class is
 * initialised. Each child descriptor is declared above the parent whose array names it. Reading a
 * static field by simple name before its declaration inside an initializer does not compile, so
 * moving a parent above its children breaks the build.
 */
public final class MariaMetaModel {
  /**
   * Descriptor for table columns; its properties, like every property list here, are in
   * alphabetical order by name. DataType defaults to ModelConsts.NO_DATA_TYPE and Name to
   * ModelConsts.NO_NAME rather than null, while Collation, Comment and DefaultExpression default
   * to null. Position is declared short, and its default is written (short)0 because a bare 0
   * would box to Integer rather than Short. OnUpdate here is a String, unlike the CascadeRule
   * property of the same name on FOREIGN_KEY_TS.
   */
  static BasicMetaObject COLUMN_TS = new BasicMetaObject(
    ObjectKind.COLUMN,
    MariaTableColumn.class,
    MariaModTableColumn.class,
    MariaImplModel.TableColumn.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Collation", String.class, null, MariaModTableColumn.class),
      BasicMetaProperty.create("ColumnKind", MysqlColumnKind.class, null, MariaModTableColumn.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModTableColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MariaModTableColumn.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, MariaModTableColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModTableColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModTableColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModTableColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModTableColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, false, MariaModTableColumn.class),
      BasicMetaProperty.create("OnUpdate", String.class, null, MariaModTableColumn.class),
      BasicMetaProperty.create("Position", short.class, (short)0, MariaModTableColumn.class),
      BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, MariaModTableColumn.class)
    },
    null
  );

  /**
   * ColNames and ReverseColNames are passed as the raw List and Set classes, so no element type is
   * recorded. Both default to the shared immutable empty collections from Collections, and calling
   * add on that default value itself throws UnsupportedOperationException. Type is a plain String
   * defaulting to null, and Unique defaults to false.
   */
  static BasicMetaObject INDEX_TS = new BasicMetaObject(
    ObjectKind.INDEX,
    MariaIndex.class,
    MariaModIndex.class,
    MariaImplModel.Index.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MariaModIndex.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModIndex.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModIndex.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModIndex.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModIndex.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModIndex.class),
      BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), MariaModIndex.class),
      BasicMetaProperty.create("Type", String.class, null, MariaModIndex.class),
      BasicMetaProperty.create("Unique", boolean.class, false, MariaModIndex.class)
    },
    null
  );

  /**
   * Key descriptor; it declares ColNames, Deferrable and InitiallyDeferred with the same types and
   * defaults as FOREIGN_KEY_TS and CHECK_TS, namely an empty list and false. Primary and
   * UnderlyingIndexName appear only here. UnderlyingIndexName is a null-default String, not a
   * reference to an INDEX_TS object.
   */
  static BasicMetaObject KEY_TS = new BasicMetaObject(
    ObjectKind.KEY,
    MariaKey.class,
    MariaModKey.class,
    MariaImplModel.Key.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MariaModKey.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModKey.class),
      BasicMetaProperty.create("Deferrable", boolean.class, false, MariaModKey.class),
      BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MariaModKey.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModKey.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModKey.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModKey.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModKey.class),
      BasicMetaProperty.create("Primary", boolean.class, false, MariaModKey.class),
      BasicMetaProperty.create("UnderlyingIndexName", String.class, null, MariaModKey.class)
    },
    null
  );

  /**
   * OnDelete and OnUpdate default to the constant CascadeRule.no_action rather than null, so an
   * unset rule still reads as a real enum value. The other side of the relation is held only as
   * values: RefSchemaName, RefTableName and RefKeyName are null-default Strings, and RefColNames
   * is a raw List defaulting to an empty immutable list.
   */
  static BasicMetaObject FOREIGN_KEY_TS = new BasicMetaObject(
    ObjectKind.FOREIGN_KEY,
    MariaForeignKey.class,
    MariaModForeignKey.class,
    MariaImplModel.ForeignKey.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MariaModForeignKey.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModForeignKey.class),
      BasicMetaProperty.create("Deferrable", boolean.class, false, MariaModForeignKey.class),
      BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MariaModForeignKey.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModForeignKey.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModForeignKey.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModForeignKey.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModForeignKey.class),
      BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, MariaModForeignKey.class),
      BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, MariaModForeignKey.class),
      BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), MariaModForeignKey.class),
      BasicMetaProperty.create("RefKeyName", String.class, null, MariaModForeignKey.class),
      BasicMetaProperty.create("RefSchemaName", String.class, null, MariaModForeignKey.class),
      BasicMetaProperty.create("RefTableName", String.class, null, MariaModForeignKey.class)
    },
    null
  );

  /**
   * FollowsTriggerName and PrecedesTriggerName are plain Strings defaulting to null, not links to
   * other descriptor objects. Events is a raw Set whose default is the immutable empty set. Turn,
   * of type TrigTurn, defaults to null instead of any enum constant. SourceTextLength is an int
   * defaulting to 0, the same declaration used by VIEW_S, ROUTINE_S and SCHEDULED_EVENT_S.
   */
  static BasicMetaObject TRIGGER_TS = new BasicMetaObject(
    ObjectKind.TRIGGER,
    MariaTrigger.class,
    MariaModTrigger.class,
    MariaImplModel.Trigger.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, MariaModTrigger.class),
      BasicMetaProperty.create("Definer", String.class, null, MariaModTrigger.class),
      BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), MariaModTrigger.class),
      BasicMetaProperty.create("FollowsTriggerName", String.class, null, MariaModTrigger.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModTrigger.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModTrigger.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModTrigger.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModTrigger.class),
      BasicMetaProperty.create("PrecedesTriggerName", String.class, null, MariaModTrigger.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, MariaModTrigger.class),
      BasicMetaProperty.create("Turn", TrigTurn.class, null, MariaModTrigger.class)
    },
    null
  );

  /**
   * Predicate is a String with a null default. ColNames, Deferrable and InitiallyDeferred repeat
   * the KEY_TS declarations with identical defaults, so the three constraint descriptors share
   * that part of their shape.
   */
  static BasicMetaObject CHECK_TS = new BasicMetaObject(
    ObjectKind.CHECK,
    MariaCheck.class,
    MariaModCheck.class,
    MariaImplModel.Check.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MariaModCheck.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModCheck.class),
      BasicMetaProperty.create("Deferrable", boolean.class, false, MariaModCheck.class),
      BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MariaModCheck.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModCheck.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModCheck.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModCheck.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModCheck.class),
      BasicMetaProperty.create("Predicate", String.class, null, MariaModCheck.class)
    },
    null
  );

  /**
   * Table descriptor and parent of the six descriptors above, listed in the order column, index,
   * key, foreign key, trigger, check. Those six fields must stay above this one because the child
   * array reads them while this initializer runs. Engine is a per-table String defaulting to null
   * and is separate from ROOT_'s DefaultEngine; System defaults to false.
   */
  static BasicMetaObject TABLE_S = new BasicMetaObject(
    ObjectKind.TABLE,
    MariaTable.class,
    MariaModTable.class,
    MariaImplModel.Table.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Collation", String.class, null, MariaModTable.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModTable.class),
      BasicMetaProperty.create("Engine", String.class, null, MariaModTable.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModTable.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModTable.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModTable.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModTable.class),
      BasicMetaProperty.create("System", boolean.class, false, MariaModTable.class)
    },
    new BasicMetaObject[]{COLUMN_TS, INDEX_TS, KEY_TS, FOREIGN_KEY_TS, TRIGGER_TS, CHECK_TS}
  );

  /**
   * Second descriptor of ObjectKind.COLUMN, bound to the view column classes, so the kind alone
   * does not tell the two column descriptors apart. Compared with COLUMN_TS it lacks Collation,
   * ColumnKind, OnUpdate and SequenceIdentity, so those four properties are declared only for
   * table columns.
   */
  static BasicMetaObject COLUMN_VS = new BasicMetaObject(
    ObjectKind.COLUMN,
    MariaViewColumn.class,
    MariaModViewColumn.class,
    MariaImplModel.ViewColumn.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, MariaModViewColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MariaModViewColumn.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, MariaModViewColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModViewColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModViewColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModViewColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModViewColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, false, MariaModViewColumn.class),
      BasicMetaProperty.create("Position", short.class, (short)0, MariaModViewColumn.class)
    },
    null
  );

  /**
   * View descriptor whose only child is COLUMN_VS. Definer and SourceTextLength match the routine
   * and event declarations, and System matches the table one, with defaults of null, 0 and false.
   */
  static BasicMetaObject VIEW_S = new BasicMetaObject(
    ObjectKind.VIEW,
    MariaView.class,
    MariaModView.class,
    MariaImplModel.View.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, MariaModView.class),
      BasicMetaProperty.create("Definer", String.class, null, MariaModView.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModView.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModView.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModView.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModView.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, MariaModView.class),
      BasicMetaProperty.create("System", boolean.class, false, MariaModView.class)
    },
    new BasicMetaObject[]{COLUMN_VS}
  );

  /**
   * ArgumentDirection defaults to DasArgument.Direction.IN, so an argument with no stored
   * direction reads as an input rather than null. Position uses the same short type and (short)0
   * default as the column descriptors.
   */
  static BasicMetaObject ARGUMENT_RS = new BasicMetaObject(
    ObjectKind.ARGUMENT,
    MariaArgument.class,
    MariaModArgument.class,
    MariaImplModel.Argument.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, MariaModArgument.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModArgument.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MariaModArgument.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, MariaModArgument.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModArgument.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModArgument.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModArgument.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModArgument.class),
      BasicMetaProperty.create("Position", short.class, (short)0, MariaModArgument.class)
    },
    null
  );

  /**
   * Routine descriptor whose single child is ARGUMENT_RS. RoutineKind defaults to
   * DasRoutine.Kind.NONE, a non-null constant, so an unset kind reads as NONE rather than null.
   */
  static BasicMetaObject ROUTINE_S = new BasicMetaObject(
    ObjectKind.ROUTINE,
    MariaRoutine.class,
    MariaModRoutine.class,
    MariaImplModel.Routine.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, MariaModRoutine.class),
      BasicMetaProperty.create("Definer", String.class, null, MariaModRoutine.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModRoutine.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModRoutine.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModRoutine.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModRoutine.class),
      BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, MariaModRoutine.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, MariaModRoutine.class)
    },
    new BasicMetaObject[]{ARGUMENT_RS}
  );

  /**
   * Scheduled event descriptor with no child kinds. Starts, Ends and Interval are Strings, while
   * LastExecuted is a java.util.Date, so only the last carries a typed time value; all four
   * default to null. Status defaults to null rather than a MysqlEventStatus constant, and Preserve
   * defaults to false.
   */
  static BasicMetaObject SCHEDULED_EVENT_S = new BasicMetaObject(
    ObjectKind.SCHEDULED_EVENT,
    MariaEvent.class,
    MariaModEvent.class,
    MariaImplModel.Event.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, MariaModEvent.class),
      BasicMetaProperty.create("Definer", String.class, null, MariaModEvent.class),
      BasicMetaProperty.create("Ends", String.class, null, MariaModEvent.class),
      BasicMetaProperty.create("Interval", String.class, null, MariaModEvent.class),
      BasicMetaProperty.create("LastExecuted", Date.class, null, MariaModEvent.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModEvent.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModEvent.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModEvent.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModEvent.class),
      BasicMetaProperty.create("Preserve", boolean.class, false, MariaModEvent.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, MariaModEvent.class),
      BasicMetaProperty.create("Starts", String.class, null, MariaModEvent.class),
      BasicMetaProperty.create("Status", MysqlEventStatus.class, null, MariaModEvent.class)
    },
    null
  );

  /**
   * Schema descriptor that parents TABLE_S, VIEW_S, ROUTINE_S and SCHEDULED_EVENT_S in that order,
   * so all four must be declared above it. IntrospectionTimestamp is a Date defaulting to null,
   * and Current and Visible are primitive booleans defaulting to false.
   */
  static BasicMetaObject SCHEMA_R = new BasicMetaObject(
    ObjectKind.SCHEMA,
    MariaSchema.class,
    MariaModSchema.class,
    MariaImplModel.Schema.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Collation", String.class, null, MariaModSchema.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModSchema.class),
      BasicMetaProperty.create("Current", boolean.class, false, MariaModSchema.class),
      BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, MariaModSchema.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModSchema.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModSchema.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModSchema.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModSchema.class),
      BasicMetaProperty.create("Visible", boolean.class, false, MariaModSchema.class)
    },
    new BasicMetaObject[]{TABLE_S, VIEW_S, ROUTINE_S, SCHEDULED_EVENT_S}
  );

  /**
   * DefaultForCharset is declared with the boxed Boolean class and a null default, unlike the
   * primitive boolean flags elsewhere, so it holds three states: null, true or false. Charset is a
   * String defaulting to null. This descriptor has no children.
   */
  static BasicMetaObject COLLATION_R = new BasicMetaObject(
    ObjectKind.COLLATION,
    MariaCollation.class,
    MariaModCollation.class,
    MariaImplModel.Collation.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Charset", String.class, null, MariaModCollation.class),
      BasicMetaProperty.create("Comment", String.class, null, MariaModCollation.class),
      BasicMetaProperty.create("DefaultForCharset", Boolean.class, null, MariaModCollation.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MariaModCollation.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MariaModCollation.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MariaModCollation.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MariaModCollation.class)
    },
    null
  );

  /**
   * Top of the tree, and the only descriptor without the Name, NameQuoted, NameScripted and
   * NameSurrogate properties that every other descriptor declares. Its Dbms property defaults to
   * Dbms.MARIADB, the same value MODEL passes. DefaultCasing defaults to
   * BasicNamespace.UNKNOWN_CASING, and DefaultEngine, DefaultTmpEngine and ServerVersion default
   * to null.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(
    ObjectKind.ROOT,
    MariaRoot.class,
    MariaModRoot.class,
    MariaImplModel.Root.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Dbms", Dbms.class, Dbms.MARIADB, MariaModRoot.class),
      BasicMetaProperty.create("DefaultCasing", Casing.class, BasicNamespace.UNKNOWN_CASING, MariaModRoot.class),
      BasicMetaProperty.create("DefaultEngine", String.class, null, MariaModRoot.class),
      BasicMetaProperty.create("DefaultTmpEngine", String.class, null, MariaModRoot.class),
      BasicMetaProperty.create("ServerVersion", Version.class, null, MariaModRoot.class)
    },
    new BasicMetaObject[]{SCHEMA_R, COLLATION_R}
  );

  /**
   * Declared last because it reads ROOT_ during initialisation. The Dbms passed here and the Dbms
   * default on ROOT_ are separate literals, so changing one without the other leaves them
   * disagreeing.
   */
  public final static BasicMetaModel MODEL = new BasicMetaModel(Dbms.MARIADB, ROOT_, MariaModel.class, MariaModModel.class);
}
