/*
 * Describes the MySQL object model as a tree of BasicMetaObject descriptors, each tying an
 * ObjectKind to its interface, modifiable and implementation classes and listing named, typed
 * properties with default values. The tree runs from ROOT_ to schemas and collations, from schemas
 * to tables, views, routines and events, from tables to columns, indexes, keys, foreign keys and
 * triggers, from views to view columns and from routines to arguments. Every node is a static
 * field built in textual order, leaves before parents, and MODEL wraps ROOT_ last. Each property
 * array is sorted by property name.
 */
package com.intellij.database.dialects.mysql.model;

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
 * Holds no instance state: every field is static and initialised in source order when the class
 * initialises, so the whole tree exists by the time MODEL is read. A node can only be passed to
 * its parent's child array if it is declared above that parent. Java rejects a simple-name forward
 * reference in a static initializer at compile time, so new nodes go above their parent and MODEL
 * stays last.
 */
public final class MysqlMetaModel {
  /**
   * Table column descriptor, with no children (null child array). It is the wider of the two
   * column shapes: Collation, ColumnKind, OnUpdate and SequenceIdentity appear here but not in
   * COLUMN_VS. Name defaults to ModelConsts.NO_NAME and DataType to ModelConsts.NO_DATA_TYPE
   * rather than null. Position needs the (short)0 cast because a bare 0 passed as an Object boxes
   * to Integer, which would not match short.class. OnUpdate here is a String, while the foreign
   * key's OnUpdate is a CascadeRule, so the same name can carry different types in different
   * nodes.
   */
  static BasicMetaObject COLUMN_TS = new BasicMetaObject(ObjectKind.COLUMN, MysqlTableColumn.class, MysqlModTableColumn.class,
                                                         MysqlImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Collation", String.class, null, MysqlModTableColumn.class),
    BasicMetaProperty.create("ColumnKind", MysqlColumnKind.class, null, MysqlModTableColumn.class),
    BasicMetaProperty.create("Comment", String.class, null, MysqlModTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MysqlModTableColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, MysqlModTableColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModTableColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, MysqlModTableColumn.class),
    BasicMetaProperty.create("OnUpdate", String.class, null, MysqlModTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MysqlModTableColumn.class),
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, MysqlModTableColumn.class)
  }, null);
  /**
   * Index descriptor. ColNames is a List and ReverseColNames a Set. Their defaults are the shared
   * immutable instances from Collections.emptyList() and Collections.emptySet(), so adding to a
   * default throws UnsupportedOperationException. A new value has to be stored as a fresh
   * collection. Type is a plain String defaulting to null, and Unique defaults to false.
   */
  static BasicMetaObject INDEX_TS = new BasicMetaObject(ObjectKind.INDEX, MysqlIndex.class, MysqlModIndex.class,
                                                        MysqlImplModel.Index.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MysqlModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, MysqlModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), MysqlModIndex.class),
    BasicMetaProperty.create("Type", String.class, null, MysqlModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, false, MysqlModIndex.class)
  }, null);
  /**
   * Key descriptor. It shares ColNames and the naming flags with INDEX_TS and adds Deferrable,
   * InitiallyDeferred and Primary, all false by default. UnderlyingIndexName is a String with a
   * null default, so a freshly created key refers to no index name until one is set.
   */
  static BasicMetaObject KEY_TS = new BasicMetaObject(ObjectKind.KEY, MysqlKey.class, MysqlModKey.class,
                                                      MysqlImplModel.Key.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MysqlModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, MysqlModKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MysqlModKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MysqlModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, MysqlModKey.class),
    BasicMetaProperty.create("UnderlyingIndexName", String.class, null, MysqlModKey.class)
  }, null);
  /**
   * Foreign key descriptor with the largest property list among the table children. OnDelete and
   * OnUpdate default to CascadeRule.no_action, not null, so an unset rule reads as no_action.
   * RefColNames repeats the empty-list default of ColNames, with the same immutability caveat.
   * RefKeyName, RefSchemaName and RefTableName are Strings with null defaults, so a reference is
   * held by name rather than by object.
   */
  static BasicMetaObject FOREIGN_KEY_TS = new BasicMetaObject(ObjectKind.FOREIGN_KEY, MysqlForeignKey.class, MysqlModForeignKey.class,
                                                              MysqlImplModel.ForeignKey.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MysqlModForeignKey.class),
    BasicMetaProperty.create("Comment", String.class, null, MysqlModForeignKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MysqlModForeignKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MysqlModForeignKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModForeignKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModForeignKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModForeignKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModForeignKey.class),
    BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, MysqlModForeignKey.class),
    BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, MysqlModForeignKey.class),
    BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), MysqlModForeignKey.class),
    BasicMetaProperty.create("RefKeyName", String.class, null, MysqlModForeignKey.class),
    BasicMetaProperty.create("RefSchemaName", String.class, null, MysqlModForeignKey.class),
    BasicMetaProperty.create("RefTableName", String.class, null, MysqlModForeignKey.class)
  }, null);
  /**
   * Trigger descriptor. Events is a Set defaulting to the immutable empty set, while Turn is a
   * TrigTurn defaulting to null. FollowsTriggerName and PrecedesTriggerName are plain String names
   * with null defaults. SourceTextLength is an int defaulting to 0, which boxes to Integer and so
   * matches int.class without a cast.
   */
  static BasicMetaObject TRIGGER_TS = new BasicMetaObject(ObjectKind.TRIGGER, MysqlTrigger.class, MysqlModTrigger.class,
                                                          MysqlImplModel.Trigger.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MysqlModTrigger.class),
    BasicMetaProperty.create("Definer", String.class, null, MysqlModTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), MysqlModTrigger.class),
    BasicMetaProperty.create("FollowsTriggerName", String.class, null, MysqlModTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModTrigger.class),
    BasicMetaProperty.create("PrecedesTriggerName", String.class, null, MysqlModTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, MysqlModTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, MysqlModTrigger.class)
  }, null);
  /**
   * Table descriptor and the first node with children. Its child array links five descriptors, and
   * that array is the only link from TABLE_S to them. A descriptor that is not listed in any
   * parent's child array is not reachable from ROOT_. Engine and Collation default to null, and
   * System defaults to false.
   */
  static BasicMetaObject TABLE_S = new BasicMetaObject(ObjectKind.TABLE, MysqlTable.class, MysqlModTable.class,
                                                       MysqlImplModel.Table.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("Collation", String.class, null, MysqlModTable.class),
    BasicMetaProperty.create("Comment", String.class, null, MysqlModTable.class),
    BasicMetaProperty.create("Engine", String.class, null, MysqlModTable.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModTable.class),
    BasicMetaProperty.create("System", boolean.class, false, MysqlModTable.class)
  }, new BasicMetaObject[]{COLUMN_TS, INDEX_TS, KEY_TS, FOREIGN_KEY_TS, TRIGGER_TS});
  /**
   * View column descriptor. It uses the same ObjectKind.COLUMN as COLUMN_TS, so the kind alone
   * does not tell the two apart; the MysqlViewColumn, MysqlModViewColumn and ViewColumn classes
   * do. Its properties are a subset of the table column's, with the same NO_NAME, NO_DATA_TYPE and
   * (short)0 defaults.
   */
  static BasicMetaObject COLUMN_VS = new BasicMetaObject(ObjectKind.COLUMN, MysqlViewColumn.class, MysqlModViewColumn.class,
                                                         MysqlImplModel.ViewColumn.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MysqlModViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MysqlModViewColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, MysqlModViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModViewColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, MysqlModViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MysqlModViewColumn.class)
  }, null);
  /**
   * View descriptor, whose single child is COLUMN_VS. Besides the common name flags it carries
   * Definer (null by default), SourceTextLength (0) and System (false), matching the corresponding
   * table and routine entries.
   */
  static BasicMetaObject VIEW_S = new BasicMetaObject(ObjectKind.VIEW, MysqlView.class, MysqlModView.class,
                                                      MysqlImplModel.View.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MysqlModView.class),
    BasicMetaProperty.create("Definer", String.class, null, MysqlModView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, MysqlModView.class),
    BasicMetaProperty.create("System", boolean.class, false, MysqlModView.class)
  }, new BasicMetaObject[]{COLUMN_VS});
  /**
   * Routine argument descriptor, a leaf under ROUTINE_S. ArgumentDirection defaults to
   * DasArgument.Direction.IN rather than null, so an argument with no recorded direction reads as
   * IN. Position needs the same (short)0 cast as the column descriptors, so the boxed default is a
   * Short.
   */
  static BasicMetaObject ARGUMENT_RS = new BasicMetaObject(ObjectKind.ARGUMENT, MysqlArgument.class, MysqlModArgument.class,
                                                           MysqlImplModel.Argument.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, MysqlModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, MysqlModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MysqlModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, MysqlModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MysqlModArgument.class)
  }, null);
  /**
   * Routine descriptor, whose only child is ARGUMENT_RS. RoutineKind defaults to
   * DasRoutine.Kind.NONE rather than null, so reading the kind of a fresh routine yields a usable
   * enum constant. Definer and SourceTextLength follow the same defaults as in views and triggers.
   */
  static BasicMetaObject ROUTINE_S = new BasicMetaObject(ObjectKind.ROUTINE, MysqlRoutine.class, MysqlModRoutine.class,
                                                         MysqlImplModel.Routine.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MysqlModRoutine.class),
    BasicMetaProperty.create("Definer", String.class, null, MysqlModRoutine.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModRoutine.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModRoutine.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModRoutine.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModRoutine.class),
    BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, MysqlModRoutine.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, MysqlModRoutine.class)
  }, new BasicMetaObject[]{ARGUMENT_RS});
  /**
   * Scheduled event descriptor, with no children. Starts, Ends and Interval are kept as Strings,
   * while LastExecuted is a java.util.Date; all four default to null. Status is a MysqlEventStatus
   * with a null default, and Preserve defaults to false.
   */
  static BasicMetaObject SCHEDULED_EVENT_S = new BasicMetaObject(ObjectKind.SCHEDULED_EVENT, MysqlEvent.class, MysqlModEvent.class,
                                                                 MysqlImplModel.Event.class,
    new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, MysqlModEvent.class),
      BasicMetaProperty.create("Definer", String.class, null, MysqlModEvent.class),
      BasicMetaProperty.create("Ends", String.class, null, MysqlModEvent.class),
      BasicMetaProperty.create("Interval", String.class, null, MysqlModEvent.class),
      BasicMetaProperty.create("LastExecuted", Date.class, null, MysqlModEvent.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModEvent.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModEvent.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModEvent.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModEvent.class),
      BasicMetaProperty.create("Preserve", boolean.class, false, MysqlModEvent.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, MysqlModEvent.class),
      BasicMetaProperty.create("Starts", String.class, null, MysqlModEvent.class),
      BasicMetaProperty.create("Status", MysqlEventStatus.class, null, MysqlModEvent.class)
    }, null);
  /**
   * Schema descriptor with four children: tables, views, routines and events. Current and Visible
   * default to false. IntrospectionTimestamp is a Date defaulting to null, so a schema with no
   * recorded timestamp yields null rather than a fixed date.
   */
  static BasicMetaObject SCHEMA_R = new BasicMetaObject(ObjectKind.SCHEMA, MysqlSchema.class, MysqlModSchema.class,
                                                        MysqlImplModel.Schema.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("Collation", String.class, null, MysqlModSchema.class),
    BasicMetaProperty.create("Comment", String.class, null, MysqlModSchema.class),
    BasicMetaProperty.create("Current", boolean.class, false, MysqlModSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, MysqlModSchema.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, false, MysqlModSchema.class)
  }, new BasicMetaObject[]{TABLE_S, VIEW_S, ROUTINE_S, SCHEDULED_EVENT_S});
  /**
   * Collation descriptor, a leaf directly under ROOT_. DefaultForCharset is the only property
   * declared with the boxed Boolean.class, which lets its null default be a third state distinct
   * from true and false. A boolean.class entry could not take null.
   */
  static BasicMetaObject COLLATION_R = new BasicMetaObject(ObjectKind.COLLATION, MysqlCollation.class, MysqlModCollation.class,
                                                           MysqlImplModel.Collation.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("Charset", String.class, null, MysqlModCollation.class),
    BasicMetaProperty.create("Comment", String.class, null, MysqlModCollation.class),
    BasicMetaProperty.create("DefaultForCharset", Boolean.class, null, MysqlModCollation.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MysqlModCollation.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MysqlModCollation.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MysqlModCollation.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MysqlModCollation.class)
  }, null);
  /**
   * Root descriptor with SCHEMA_R and COLLATION_R as children. Its Dbms property defaults to
   * Dbms.MYSQL, the same value MODEL passes as its first argument. DefaultCasing defaults to
   * BasicNamespace.UNKNOWN_CASING, and DefaultEngine, DefaultTmpEngine and ServerVersion default
   * to null.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, MysqlRoot.class, MysqlModRoot.class,
                                                     MysqlImplModel.Root.class,new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.MYSQL, MysqlModRoot.class),
    BasicMetaProperty.create("DefaultCasing", Casing.class, BasicNamespace.UNKNOWN_CASING, MysqlModRoot.class),
    BasicMetaProperty.create("DefaultEngine", String.class, null, MysqlModRoot.class),
    BasicMetaProperty.create("DefaultTmpEngine", String.class, null, MysqlModRoot.class),
    BasicMetaProperty.create("ServerVersion", Version.class, null, MysqlModRoot.class)
  }, new BasicMetaObject[]{SCHEMA_R, COLLATION_R});
  /**
   * The only public member, and the entry point to the tree. It pairs Dbms.MYSQL and ROOT_ with
   * the MysqlModel and MysqlModModel classes. It reads ROOT_ by name, so it must stay below every
   * descriptor, and it is final, unlike the other fields.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.MYSQL, ROOT_, MysqlModel.class, MysqlModModel.class);
}
