/*
 * Builds a fixed, static tree of descriptors for the Exasol database model. Each BasicMetaObject
 * pairs an ObjectKind with an interface, a Mod type and an ExaImplModel class. It lists its
 * properties by name, value type, default and declaring Mod type, and names its child descriptors
 * or passes null when it has none. The tree starts at ROOT_ with databases, users, roles and
 * connections, and runs through schemas and virtual schemas down to tables, views, routines,
 * scripts and their columns, keys and arguments. Java runs these static initializers in textual
 * order, so every child descriptor must be declared above the parent whose array names it. MODEL,
 * the only public member, wraps ROOT_ together with the model and Mod model classes under
 * Dbms.EXASOL.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.ExaScriptType;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.intellij.database.model.ModelConsts.NO_DATA_TYPE;
import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.ObjectKind.ARGUMENT;
import static com.intellij.database.model.ObjectKind.COLUMN;
import static com.intellij.database.model.ObjectKind.CONNECTION;
import static com.intellij.database.model.ObjectKind.DATABASE;
import static com.intellij.database.model.ObjectKind.EXTERNAL_SCHEMA;
import static com.intellij.database.model.ObjectKind.FOREIGN_KEY;
import static com.intellij.database.model.ObjectKind.FOREIGN_TABLE;
import static com.intellij.database.model.ObjectKind.KEY;
import static com.intellij.database.model.ObjectKind.ROLE;
import static com.intellij.database.model.ObjectKind.ROUTINE;
import static com.intellij.database.model.ObjectKind.SCHEMA;
import static com.intellij.database.model.ObjectKind.SCRIPT;
import static com.intellij.database.model.ObjectKind.TABLE;
import static com.intellij.database.model.ObjectKind.USER;
import static com.intellij.database.model.ObjectKind.VIEW;

/**
 * The suppression applies to every initializer in the class. Any unchecked warning from these
 * property definitions stays hidden, including any the raw List.class property types may cause, so
 * a new generic misuse here would also go unreported.
 */
@SuppressWarnings("unchecked")
public final class ExaMetaModel {

  /**
   * Describes columns of ordinary tables and is a leaf, since its children argument is null.
   * Properties are kept in alphabetical order, as in every descriptor below. This is the only
   * column descriptor with DefaultExpression, DistKey, NotNull and SequenceIdentity. Position is a
   * short defaulting to (short)0, so positions above 32767 cannot be stored in it.
   */
  static BasicMetaObject COLUMN_TSD = new BasicMetaObject(COLUMN, ExaTableColumn.class, ExaModTableColumn.class, ExaImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, NO_DATA_TYPE, ExaModTableColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, ExaModTableColumn.class),
    BasicMetaProperty.create("DistKey", boolean.class, false, ExaModTableColumn.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModTableColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, ExaModTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, ExaModTableColumn.class),
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, ExaModTableColumn.class)},
    null);

  /**
   * Describes table keys and is a leaf. ColNames defaults to Collections.emptyList(), which is
   * immutable and shared by every key that never sets it. Primary defaults to false, so a key
   * counts as non-primary until the flag is set.
   */
  static BasicMetaObject KEY_TSD = new BasicMetaObject(KEY, ExaKey.class, ExaModKey.class, ExaImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), ExaModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, ExaModKey.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, ExaModKey.class)},
    null);

  /**
   * Describes foreign keys and is a leaf. The referenced side is held only as strings and a name
   * list: RefSchemaName, RefTableName, RefKeyName and RefColNames. The string properties default
   * to null and RefColNames defaults to the shared empty list, just as ColNames does.
   */
  static BasicMetaObject FOREIGN_KEY_TSD = new BasicMetaObject(FOREIGN_KEY, ExaForeignKey.class, ExaModForeignKey.class, ExaImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), ExaModForeignKey.class),
    BasicMetaProperty.create("Comment", String.class, null, ExaModForeignKey.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModForeignKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModForeignKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModForeignKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModForeignKey.class),
    BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), ExaModForeignKey.class),
    BasicMetaProperty.create("RefKeyName", String.class, null, ExaModForeignKey.class),
    BasicMetaProperty.create("RefSchemaName", String.class, null, ExaModForeignKey.class),
    BasicMetaProperty.create("RefTableName", String.class, null, ExaModForeignKey.class)},
    null);

  /**
   * Describes ordinary tables, with children in the order columns, keys, foreign keys. All three
   * child descriptors are initialized above this line; moving any of them below it would leave
   * null in this array when the class loads. ObjectId defaults to Long.MIN_VALUE rather than 0, as
   * in every descriptor that has ObjectId.
   */
  static BasicMetaObject TABLE_SD = new BasicMetaObject(TABLE, ExaTable.class, ExaModTable.class, ExaImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModTable.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModTable.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, ExaModTable.class)},
    new BasicMetaObject[]{COLUMN_TSD, KEY_TSD, FOREIGN_KEY_TSD});

  /**
   * Uses the same COLUMN kind as table columns but its own interface, Mod and implementation
   * classes. Its property list is the table-column list without DefaultExpression, DistKey,
   * NotNull and SequenceIdentity. Adding a property to one column descriptor does not add it to
   * the others.
   */
  static BasicMetaObject COLUMN_VSD = new BasicMetaObject(COLUMN, ExaViewColumn.class, ExaModViewColumn.class, ExaImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, NO_DATA_TYPE, ExaModViewColumn.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, ExaModViewColumn.class)},
    null);

  /**
   * Describes views, whose only child is the view-column descriptor above. SourceTextLength is an
   * int defaulting to 0, a property views share with routines and scripts.
   */
  static BasicMetaObject VIEW_SD = new BasicMetaObject(VIEW, ExaView.class, ExaModView.class, ExaImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModView.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModView.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, ExaModView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, ExaModView.class)},
    new BasicMetaObject[]{COLUMN_VSD});

  /**
   * Describes arguments of routines and is a leaf. ArgumentDirection defaults to
   * DasArgument.Direction.IN, so an argument whose direction is never set reads as an input.
   * Position follows the same short, zero-default rule as the column descriptors.
   */
  static BasicMetaObject ARGUMENT_RSD = new BasicMetaObject(ARGUMENT, ExaRoutineArgument.class, ExaModRoutineArgument.class, ExaImplModel.RoutineArgument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, ExaModRoutineArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, ExaModRoutineArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, NO_DATA_TYPE, ExaModRoutineArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, ExaModRoutineArgument.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModRoutineArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModRoutineArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModRoutineArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModRoutineArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, ExaModRoutineArgument.class)},
    null);

  /**
   * Describes routines, whose only child is the routine-argument descriptor above. Its properties
   * match the view descriptor's, with the same Long.MIN_VALUE ObjectId default and 0
   * SourceTextLength default.
   */
  static BasicMetaObject ROUTINE_SD = new BasicMetaObject(ROUTINE, ExaRoutine.class, ExaModRoutine.class, ExaImplModel.Routine.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModRoutine.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModRoutine.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModRoutine.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModRoutine.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModRoutine.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, ExaModRoutine.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, ExaModRoutine.class)},
    new BasicMetaObject[]{ARGUMENT_RSD});

  /**
   * Describes script arguments under the same ARGUMENT kind as routine arguments. It has exactly
   * the same nine properties and defaults as ARGUMENT_RSD, but is bound to the script-argument
   * classes, so the two lists must be edited separately to stay alike.
   */
  static BasicMetaObject ARGUMENT_SSD = new BasicMetaObject(ARGUMENT, ExaScriptArgument.class, ExaModScriptArgument.class, ExaImplModel.ScriptArgument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, ExaModScriptArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, ExaModScriptArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, NO_DATA_TYPE, ExaModScriptArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, ExaModScriptArgument.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModScriptArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModScriptArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModScriptArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModScriptArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, ExaModScriptArgument.class)},
    null);

  /**
   * Describes scripts, whose only child is the script-argument descriptor. Beyond the routine
   * properties it carries RoutineKind, defaulting to DasRoutine.Kind.NONE, and ScriptType, whose
   * default is null. Any reader of ScriptType therefore has to handle an unset value.
   */
  static BasicMetaObject SCRIPT_SD = new BasicMetaObject(SCRIPT, ExaScript.class, ExaModScript.class, ExaImplModel.Script.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModScript.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModScript.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModScript.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModScript.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModScript.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, ExaModScript.class),
    BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, ExaModScript.class),
    BasicMetaProperty.create("ScriptType", ExaScriptType.class, null, ExaModScript.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, ExaModScript.class)},
    new BasicMetaObject[]{ARGUMENT_SSD});

  /**
   * Describes schemas, with children in the order tables, views, routines, scripts; all four are
   * declared above. Current and Visible default to false. IntrospectionTimestamp is a Date and
   * Owner a String, both defaulting to null.
   */
  static BasicMetaObject SCHEMA_D = new BasicMetaObject(SCHEMA, ExaSchema.class, ExaModSchema.class, ExaImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModSchema.class),
    BasicMetaProperty.create("Current", boolean.class, false, ExaModSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, ExaModSchema.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModSchema.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, ExaModSchema.class),
    BasicMetaProperty.create("Owner", String.class, null, ExaModSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, false, ExaModSchema.class)},
    new BasicMetaObject[]{TABLE_SD, VIEW_SD, ROUTINE_SD, SCRIPT_SD});

  /**
   * Describes columns of foreign tables and is a leaf. It has the same seven properties and
   * defaults as the view-column descriptor, bound to the foreign-table-column classes under the
   * shared COLUMN kind.
   */
  static BasicMetaObject COLUMN_FTESD = new BasicMetaObject(COLUMN, ExaForeignTableColumn.class, ExaModForeignTableColumn.class, ExaImplModel.ForeignTableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModForeignTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, NO_DATA_TYPE, ExaModForeignTableColumn.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModForeignTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModForeignTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModForeignTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModForeignTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, ExaModForeignTableColumn.class)},
    null);

  /**
   * Describes foreign tables, whose only child is the foreign-table-column descriptor above.
   * Foreign tables have no key or foreign-key children, unlike ordinary tables.
   */
  static BasicMetaObject FOREIGN_TABLE_ESD = new BasicMetaObject(FOREIGN_TABLE, ExaForeignTable.class, ExaModForeignTable.class, ExaImplModel.ForeignTable.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModForeignTable.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModForeignTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModForeignTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModForeignTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModForeignTable.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, ExaModForeignTable.class)},
    new BasicMetaObject[]{COLUMN_FTESD});

  /**
   * Describes schemas of kind EXTERNAL_SCHEMA, bound to the ExaVirtualSchema classes, whose only
   * child is the foreign-table descriptor. It repeats the schema properties and adds AdapterName,
   * AdapterSchema, LastRefresh, LastRefreshBy and Properties. Properties is a List defaulting to
   * the shared immutable empty list, and the two Date properties default to null.
   */
  static BasicMetaObject EXTERNAL_SCHEMA_D = new BasicMetaObject(EXTERNAL_SCHEMA, ExaVirtualSchema.class, ExaModVirtualSchema.class, ExaImplModel.VirtualSchema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("AdapterName", String.class, null, ExaModVirtualSchema.class),
    BasicMetaProperty.create("AdapterSchema", String.class, null, ExaModVirtualSchema.class),
    BasicMetaProperty.create("Comment", String.class, null, ExaModVirtualSchema.class),
    BasicMetaProperty.create("Current", boolean.class, false, ExaModVirtualSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, ExaModVirtualSchema.class),
    BasicMetaProperty.create("LastRefresh", Date.class, null, ExaModVirtualSchema.class),
    BasicMetaProperty.create("LastRefreshBy", String.class, null, ExaModVirtualSchema.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModVirtualSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModVirtualSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModVirtualSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModVirtualSchema.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, ExaModVirtualSchema.class),
    BasicMetaProperty.create("Owner", String.class, null, ExaModVirtualSchema.class),
    BasicMetaProperty.create("Properties", List.class, Collections.emptyList(), ExaModVirtualSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, false, ExaModVirtualSchema.class)},
    new BasicMetaObject[]{FOREIGN_TABLE_ESD});

  /**
   * Describes databases, which hold both ordinary schemas and external schemas as sibling child
   * kinds. This descriptor therefore has to stay below both SCHEMA_D and EXTERNAL_SCHEMA_D. It has
   * the Current and Visible flags, both defaulting to false, but no ObjectId.
   */
  static BasicMetaObject DATABASE_R = new BasicMetaObject(DATABASE, ExaDatabase.class, ExaModDatabase.class, ExaImplModel.Database.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModDatabase.class),
    BasicMetaProperty.create("Current", boolean.class, false, ExaModDatabase.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModDatabase.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModDatabase.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModDatabase.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModDatabase.class),
    BasicMetaProperty.create("Visible", boolean.class, false, ExaModDatabase.class)},
    new BasicMetaObject[]{SCHEMA_D, EXTERNAL_SCHEMA_D});

  /**
   * Describes users and is a leaf. Password is a String with a null default and System a boolean
   * with a false default.
   */
  static BasicMetaObject USER_R = new BasicMetaObject(USER, ExaUser.class, ExaModUser.class, ExaImplModel.User.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModUser.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModUser.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModUser.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModUser.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModUser.class),
    BasicMetaProperty.create("Password", String.class, null, ExaModUser.class),
    BasicMetaProperty.create("System", boolean.class, false, ExaModUser.class)},
    null);

  /**
   * Describes roles and is a leaf. Its properties are the user properties without Password.
   */
  static BasicMetaObject ROLE_R = new BasicMetaObject(ROLE, ExaRole.class, ExaModRole.class, ExaImplModel.Role.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModRole.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModRole.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModRole.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModRole.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModRole.class),
    BasicMetaProperty.create("System", boolean.class, false, ExaModRole.class)},
    null);

  /**
   * Describes connections and is a leaf. ConnectionString, User and Password are plain strings,
   * each defaulting to null.
   */
  static BasicMetaObject CONNECTION_R = new BasicMetaObject(CONNECTION, ExaConnection.class, ExaModConnection.class, ExaImplModel.Connection.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, ExaModConnection.class),
    BasicMetaProperty.create("ConnectionString", String.class, null, ExaModConnection.class),
    BasicMetaProperty.create("Name", String.class, NO_NAME, ExaModConnection.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, ExaModConnection.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, ExaModConnection.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, ExaModConnection.class),
    BasicMetaProperty.create("Password", String.class, null, ExaModConnection.class),
    BasicMetaProperty.create("User", String.class, null, ExaModConnection.class)},
    null);

  /**
   * Describes the model root, and is declared last among the descriptors because its child array
   * names the four top-level descriptors, through which every other descriptor above is reached.
   * The Dbms property defaults to Dbms.EXASOL, and ServerVersion has a null default until a
   * Version is set.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, ExaRoot.class, ExaModRoot.class, ExaImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.EXASOL, ExaModRoot.class),
    BasicMetaProperty.create("ServerVersion", Version.class, null, ExaModRoot.class)},
    new BasicMetaObject[]{DATABASE_R, USER_R, ROLE_R, CONNECTION_R});

  /**
   * MODEL is final, while the descriptor fields above are non-final and package-visible.
   * Reassigning one of those fields after class initialization would not change the child arrays
   * or this model, which keep the references taken when the class loaded.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.EXASOL, ROOT_, ExaModel.class, ExaModModel.class);
}
