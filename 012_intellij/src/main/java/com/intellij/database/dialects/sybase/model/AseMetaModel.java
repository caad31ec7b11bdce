/*
 * Describes, as a fixed tree of metadata descriptors, which object kinds a model for Dbms.SYBASE
 * can hold and which properties each kind carries. Each BasicMetaObject pairs an ObjectKind with
 * an interface, a Mod class and an AseImplModel class, then lists its properties (name, value
 * type, default, owning Mod class) and the descriptors of its child kinds. Java runs static
 * initializers in textual order, so every child descriptor is declared above its parent, and the
 * chain ends with ROOT_ and then MODEL. The nesting runs root, database, schema, then tables,
 * views, functions, procedure groups and alias types, with their own children below.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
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
 * Holds only static descriptors, so nothing here is built per model instance; all of the work is
 * done once, when the class is initialized.
 */
public final class AseMetaModel {
  /**
   * Table column descriptor, a leaf because its child array is null. Its property array, like
   * every other one in this class, is kept in alphabetical order by property name, so a new
   * property slots in by name. It is the only descriptor with SequenceIdentity, whose default is
   * null, and Position defaults to (short) 0, so a column without a set position reads as 0.
   */
  static BasicMetaObject COLUMN_TSD = new BasicMetaObject(ObjectKind.COLUMN, AseTableColumn.class, AseModTableColumn.class, AseImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModTableColumn.class),
    BasicMetaProperty.create("Computed", boolean.class, false, AseModTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, AseModTableColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, AseModTableColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModTableColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, AseModTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, AseModTableColumn.class),
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, AseModTableColumn.class)
  }, null);
  /**
   * Index descriptor under a table. ColNames is an ordered List, while ReverseColNames is a Set
   * with an empty-set default; the empty defaults mean an index with no columns yields empty
   * collections rather than null. Unlike keys, indexes carry no ObjectId, only a Position.
   */
  static BasicMetaObject INDEX_TSD = new BasicMetaObject(ObjectKind.INDEX, AseIndex.class, AseModIndex.class, AseImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Clustering", boolean.class, false, AseModIndex.class),
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), AseModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, AseModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModIndex.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, AseModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), AseModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, false, AseModIndex.class)
  }, null);
  /**
   * Key descriptor under a table. UnderlyingIndexName (default null) and UnderlyingIndexPosition
   * (default 0) let a key point at an index of the same table by name and position. ObjectId
   * defaults to Long.MIN_VALUE here and in every other descriptor that has it, so an unset id is
   * never 0.
   */
  static BasicMetaObject KEY_TSD = new BasicMetaObject(ObjectKind.KEY, AseKey.class, AseModKey.class, AseImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), AseModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, AseModKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, AseModKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, AseModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModKey.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, AseModKey.class),
    BasicMetaProperty.create("UnderlyingIndexName", String.class, null, AseModKey.class),
    BasicMetaProperty.create("UnderlyingIndexPosition", short.class, (short) 0, AseModKey.class)
  }, null);
  /**
   * Foreign key descriptor under a table. It shares the key properties apart from Primary and the
   * underlying index, and adds the referenced side as RefSchemaName, RefTableName, RefKeyName and
   * RefColNames. OnDelete defaults to CascadeRule.no_action, so a foreign key read without a
   * delete rule behaves as no action rather than null.
   */
  static BasicMetaObject FOREIGN_KEY_TSD = new BasicMetaObject(ObjectKind.FOREIGN_KEY, AseForeignKey.class, AseModForeignKey.class, AseImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), AseModForeignKey.class),
    BasicMetaProperty.create("Comment", String.class, null, AseModForeignKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, AseModForeignKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, AseModForeignKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModForeignKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModForeignKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModForeignKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModForeignKey.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModForeignKey.class),
    BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, AseModForeignKey.class),
    BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), AseModForeignKey.class),
    BasicMetaProperty.create("RefKeyName", String.class, null, AseModForeignKey.class),
    BasicMetaProperty.create("RefSchemaName", String.class, null, AseModForeignKey.class),
    BasicMetaProperty.create("RefTableName", String.class, null, AseModForeignKey.class)
  }, null);
  /**
   * Check constraint descriptor under a table. It has the same constraint properties as a key
   * (ColNames, Deferrable, InitiallyDeferred, ObjectId) plus Predicate, which defaults to null,
   * while a check with no listed columns gets an empty ColNames list.
   */
  static BasicMetaObject CHECK_TSD = new BasicMetaObject(ObjectKind.CHECK, AseCheck.class, AseModCheck.class, AseImplModel.Check.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), AseModCheck.class),
    BasicMetaProperty.create("Comment", String.class, null, AseModCheck.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, AseModCheck.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, AseModCheck.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModCheck.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModCheck.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModCheck.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModCheck.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModCheck.class),
    BasicMetaProperty.create("Predicate", String.class, null, AseModCheck.class)
  }, null);
  /**
   * Trigger descriptor used under tables. Events is a Set defaulting to empty and Turn defaults to
   * null. StateNumber defaults to -1 and SourceTextLength to 0, so an unread trigger is told apart
   * from one with state number 0. TRIGGER_VSD repeats this exact list for views; a change here
   * that must apply to both needs to be made in both.
   */
  static BasicMetaObject TRIGGER_TSD = new BasicMetaObject(ObjectKind.TRIGGER, AseTrigger.class, AseModTrigger.class, AseImplModel.Trigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), AseModTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModTrigger.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, AseModTrigger.class),
    BasicMetaProperty.create("StateNumber", int.class, -1, AseModTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, AseModTrigger.class)
  }, null);
  /**
   * Table descriptor, the first with children. Its child array names the six table-owned kinds, so
   * each of them must already be initialized above this line; moving one of them below would pass
   * null into the array. The System flag defaults to false.
   */
  static BasicMetaObject TABLE_SD = new BasicMetaObject(ObjectKind.TABLE, AseTable.class, AseModTable.class, AseImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModTable.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModTable.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModTable.class),
    BasicMetaProperty.create("StateNumber", int.class, -1, AseModTable.class),
    BasicMetaProperty.create("System", boolean.class, false, AseModTable.class)
  }, new BasicMetaObject[]{
    COLUMN_TSD, INDEX_TSD, KEY_TSD, FOREIGN_KEY_TSD, CHECK_TSD, TRIGGER_TSD
  });
  /**
   * View column descriptor. It mirrors the table column list minus DefaultExpression and
   * SequenceIdentity, so view columns hold no default expression or identity data, and it uses its
   * own AseViewColumn classes rather than the table column ones.
   */
  static BasicMetaObject COLUMN_VSD = new BasicMetaObject(ObjectKind.COLUMN, AseViewColumn.class, AseModViewColumn.class, AseImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModViewColumn.class),
    BasicMetaProperty.create("Computed", boolean.class, false, AseModViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, AseModViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModViewColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, AseModViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, AseModViewColumn.class)
  }, null);
  /**
   * Trigger descriptor for views. It is a separate object from TRIGGER_TSD but uses the same
   * AseTrigger, AseModTrigger and AseImplModel.Trigger classes and an identical property list, so
   * triggers on tables and on views share one implementation.
   */
  static BasicMetaObject TRIGGER_VSD = new BasicMetaObject(ObjectKind.TRIGGER, AseTrigger.class, AseModTrigger.class, AseImplModel.Trigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), AseModTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModTrigger.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, AseModTrigger.class),
    BasicMetaProperty.create("StateNumber", int.class, -1, AseModTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, AseModTrigger.class)
  }, null);
  /**
   * View descriptor. Compared with a table it adds SourceTextLength (default 0) and has only two
   * child kinds, columns and triggers, both declared just above so they are set before this array
   * is built.
   */
  static BasicMetaObject VIEW_SD = new BasicMetaObject(ObjectKind.VIEW, AseView.class, AseModView.class, AseImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModView.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, AseModView.class),
    BasicMetaProperty.create("StateNumber", int.class, -1, AseModView.class),
    BasicMetaProperty.create("System", boolean.class, false, AseModView.class)
  }, new BasicMetaObject[]{
    COLUMN_VSD, TRIGGER_VSD
  });
  /**
   * Argument descriptor for functions. ArgumentDirection defaults to DasArgument.Direction.IN, so
   * an argument with no direction set reads as an input; Position defaults to 0 and
   * DefaultExpression to null.
   */
  static BasicMetaObject ARGUMENT_RSD = new BasicMetaObject(ObjectKind.ARGUMENT, AseArgument.class, AseModArgument.class, AseImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, AseModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, AseModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, AseModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, AseModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, AseModArgument.class)
  }, null);
  /**
   * Function descriptor, placed directly under the schema and typed as ObjectKind.ROUTINE. Its
   * only child kind is ARGUMENT_RSD, which is initialized on the line block above; it carries
   * ObjectId and StateNumber like tables and views.
   */
  static BasicMetaObject ROUTINE_SD = new BasicMetaObject(ObjectKind.ROUTINE, AseFunction.class, AseModFunction.class, AseImplModel.Function.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModFunction.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModFunction.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModFunction.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModFunction.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModFunction.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModFunction.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, AseModFunction.class),
    BasicMetaProperty.create("StateNumber", int.class, -1, AseModFunction.class)
  }, new BasicMetaObject[]{
    ARGUMENT_RSD
  });
  /**
   * Argument descriptor for procedures, a distinct object with the same classes and properties as
   * ARGUMENT_RSD, so editing one argument list leaves the other unchanged.
   */
  static BasicMetaObject ARGUMENT_RPSD = new BasicMetaObject(ObjectKind.ARGUMENT, AseArgument.class, AseModArgument.class, AseImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, AseModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, AseModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, AseModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, AseModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, AseModArgument.class)
  }, null);
  /**
   * Procedure descriptor, also of kind ROUTINE but backed by AseProcedure classes. Unlike
   * functions it has Position and lacks ObjectId and StateNumber, and it is reachable only as the
   * child of PACKAGE_SD, never directly from the schema.
   */
  static BasicMetaObject ROUTINE_PSD = new BasicMetaObject(ObjectKind.ROUTINE, AseProcedure.class, AseModProcedure.class, AseImplModel.Procedure.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModProcedure.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModProcedure.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModProcedure.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModProcedure.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModProcedure.class),
    BasicMetaProperty.create("Position", short.class, (short) 0, AseModProcedure.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, AseModProcedure.class)
  }, new BasicMetaObject[]{
    ARGUMENT_RPSD
  });
  /**
   * Procedure group descriptor, mapped to ObjectKind.PACKAGE, whose single child kind is the
   * procedure descriptor. The group owns ObjectId and StateNumber, which its procedures do not.
   */
  static BasicMetaObject PACKAGE_SD = new BasicMetaObject(ObjectKind.PACKAGE, AseProcedureGroup.class, AseModProcedureGroup.class, AseImplModel.ProcedureGroup.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModProcedureGroup.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModProcedureGroup.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModProcedureGroup.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModProcedureGroup.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModProcedureGroup.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModProcedureGroup.class),
    BasicMetaProperty.create("StateNumber", int.class, -1, AseModProcedureGroup.class)
  }, new BasicMetaObject[]{
    ROUTINE_PSD
  });
  /**
   * Alias type descriptor, a leaf with only the comment and name properties, so no data type or id
   * is stored for it here.
   */
  static BasicMetaObject ALIAS_TYPE_SD = new BasicMetaObject(ObjectKind.ALIAS_TYPE, AseDefType.class, AseModDefType.class, AseImplModel.DefType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModDefType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModDefType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModDefType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModDefType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModDefType.class)
  }, null);
  /**
   * Schema descriptor listing five child kinds; all five must be initialized above.
   * IntrospectionTimestamp is a Date defaulting to null, while Current and Visible both default to
   * false, so a new schema is neither current nor visible until set.
   */
  static BasicMetaObject SCHEMA_D = new BasicMetaObject(ObjectKind.SCHEMA, AseSchema.class, AseModSchema.class, AseImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModSchema.class),
    BasicMetaProperty.create("Current", boolean.class, false, AseModSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, AseModSchema.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModSchema.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, false, AseModSchema.class)
  }, new BasicMetaObject[]{
    TABLE_SD, VIEW_SD, ROUTINE_SD, PACKAGE_SD, ALIAS_TYPE_SD
  });
  /**
   * Database descriptor sitting between the root and schemas, with the schema descriptor as its
   * only child and the same Current and Visible flags as a schema.
   */
  static BasicMetaObject DATABASE_R = new BasicMetaObject(ObjectKind.DATABASE, AseDatabase.class, AseModDatabase.class, AseImplModel.Database.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, AseModDatabase.class),
    BasicMetaProperty.create("Current", boolean.class, false, AseModDatabase.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, AseModDatabase.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, AseModDatabase.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, AseModDatabase.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, AseModDatabase.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, AseModDatabase.class),
    BasicMetaProperty.create("Visible", boolean.class, false, AseModDatabase.class)
  }, new BasicMetaObject[]{
    SCHEMA_D
  });
  /**
   * Root descriptor. Dbms defaults to Dbms.SYBASE, matching the value passed to MODEL below, and
   * ServerVersion defaults to null until a version is stored.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, AseRoot.class, AseModRoot.class, AseImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.SYBASE, AseModRoot.class),
    BasicMetaProperty.create("ServerVersion", Version.class, null, AseModRoot.class)
  }, new BasicMetaObject[]{
    DATABASE_R
  });

  /**
   * The only public member and the entry point to the tree. It must be declared after ROOT_: with
   * textual initialization order, an earlier position would hand a null root to BasicMetaModel.
   * AseModel and AseModModel are the model-level counterparts of the per-kind classes above.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.SYBASE, ROOT_, AseModel.class, AseModModel.class);
}
