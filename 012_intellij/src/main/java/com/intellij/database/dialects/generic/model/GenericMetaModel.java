/*
 * Describes, as a fixed tree of static metadata, every object kind that the generic dialect model
 * can hold, from the root down through databases, schemas, schema objects and their parts. Each
 * BasicMetaObject pairs an ObjectKind with three classes, a table of BasicMetaProperty entries,
 * and an array of child metaobjects (or null where the kind has no children). Each property entry
 * gives a name, a value type, a default value and the class it is tied to. Java runs static field
 * initializers in text order, so the tree is built from the bottom up, and every child must be
 * declared before the parent that lists it. The finished root is wrapped into MODEL, the only
 * public member.
 */
package com.intellij.database.dialects.generic.model;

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
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Has no instance state and no methods, so the tree is reached only through its static fields. The
 * metaobject fields have package access, so other classes in this package can reach any single
 * node, while code outside the package sees only MODEL. The class is final, so the tree cannot be
 * changed by subclassing.
 */
public final class GenericMetaModel {
   /**
    * Sequence metaobject. It is a leaf under the schema: the null final argument means it lists no
    * child kinds. Its six properties are in alphabetical order by name, and every property table
    * in this class keeps that order. Name defaults to ModelConsts.NO_NAME instead of null. Comment
    * and Identity default to null, and the three Name flags default to false. Each property is
    * tied to GenericModSequence, the same class passed second to the constructor, which is the
    * pattern every node here follows.
    */
   static BasicMetaObject SEQUENCE_SD    = new BasicMetaObject(ObjectKind.SEQUENCE, GenericSequence.class, GenericModSequence.class, GenericImplModel.Sequence.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModSequence.class),
                                                               BasicMetaProperty.create("Identity", SequenceIdentity.class, null, GenericModSequence.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModSequence.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModSequence.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModSequence.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModSequence.class)},
                                                               null);
   /**
    * Column metaobject for table columns, the first child of TABLE_SD and declared above it for
    * that reason. Position is given the default (short)0 because its type is short.class. A bare 0
    * would autobox to an Integer, not a Short. DataType defaults to ModelConsts.NO_DATA_TYPE, not
    * null. COLUMN_VSD uses the same ObjectKind.COLUMN, but this node uses the GenericTableColumn
    * classes and also has DefaultExpression and SequenceIdentity, which view columns lack.
    */
   static BasicMetaObject COLUMN_TSD     = new BasicMetaObject(ObjectKind.COLUMN, GenericTableColumn.class, GenericModTableColumn.class, GenericImplModel.TableColumn.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("DefaultExpression", String.class, null, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("NotNull", boolean.class, false, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("Position", short.class, (short)0, GenericModTableColumn.class),
                                                               BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, GenericModTableColumn.class)},
                                                               null);
   /**
    * Index metaobject, a table child. ColNames is typed by the raw List.class and ReverseColNames
    * by Set.class, because a class literal cannot carry type arguments, so this table does not
    * record element types. Their defaults come from Collections.emptyList() and
    * Collections.emptySet(), which return shared immutable empty collections. Unique defaults to
    * false. Unlike the key, foreign key and check nodes, an index has no Deferrable or
    * InitiallyDeferred flags.
    */
   static BasicMetaObject INDEX_TSD      = new BasicMetaObject(ObjectKind.INDEX, GenericIndex.class, GenericModIndex.class, GenericImplModel.Index.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), GenericModIndex.class),
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModIndex.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModIndex.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModIndex.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModIndex.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModIndex.class),
                                                               BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), GenericModIndex.class),
                                                               BasicMetaProperty.create("Unique", boolean.class, false, GenericModIndex.class)},
                                                               null);
   /**
    * Key metaobject, a table child. It shares ColNames, Deferrable and InitiallyDeferred with the
    * foreign key and check nodes that follow. Its one distinct property is Primary, which defaults
    * to false, so a key is non-primary unless that property is set. ColNames again defaults to the
    * immutable Collections.emptyList().
    */
   static BasicMetaObject KEY_TSD        = new BasicMetaObject(ObjectKind.KEY, GenericKey.class, GenericModKey.class, GenericImplModel.Key.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), GenericModKey.class),
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModKey.class),
                                                               BasicMetaProperty.create("Deferrable", boolean.class, false, GenericModKey.class),
                                                               BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, GenericModKey.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModKey.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModKey.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModKey.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModKey.class),
                                                               BasicMetaProperty.create("Primary", boolean.class, false, GenericModKey.class)},
                                                               null);
   /**
    * Foreign key metaobject, a table child, with fourteen properties, the largest table in this
    * class. The referenced side is described only by values: RefSchemaName, RefTableName and
    * RefKeyName are strings that default to null, and RefColNames is a list that defaults to an
    * empty list. The node holds no link to another metaobject. OnDelete and OnUpdate both default
    * to CascadeRule.no_action, not null, so an unset rule still reads as a concrete CascadeRule
    * constant.
    */
   static BasicMetaObject FOREIGN_KEY_TSD= new BasicMetaObject(ObjectKind.FOREIGN_KEY, GenericForeignKey.class, GenericModForeignKey.class, GenericImplModel.ForeignKey.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), GenericModForeignKey.class),
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("Deferrable", boolean.class, false, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), GenericModForeignKey.class),
                                                               BasicMetaProperty.create("RefKeyName", String.class, null, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("RefSchemaName", String.class, null, GenericModForeignKey.class),
                                                               BasicMetaProperty.create("RefTableName", String.class, null, GenericModForeignKey.class)},
                                                               null);
   /**
    * Check constraint metaobject, a table child. Its property set matches KEY_TSD, except that
    * Predicate, a string defaulting to null, takes the place of Primary. Like the key and foreign
    * key nodes, it carries ColNames plus the Deferrable and InitiallyDeferred flags, all
    * defaulting to an empty list or false.
    */
   static BasicMetaObject CHECK_TSD      = new BasicMetaObject(ObjectKind.CHECK, GenericCheck.class, GenericModCheck.class, GenericImplModel.Check.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), GenericModCheck.class),
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModCheck.class),
                                                               BasicMetaProperty.create("Deferrable", boolean.class, false, GenericModCheck.class),
                                                               BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, GenericModCheck.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModCheck.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModCheck.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModCheck.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModCheck.class),
                                                               BasicMetaProperty.create("Predicate", String.class, null, GenericModCheck.class)},
                                                               null);
   /**
    * Trigger metaobject, the last of the six table children. Events is a raw Set defaulting to the
    * immutable Collections.emptySet(). Turn is a TrigTurn whose default is null, not an enum
    * constant, so reads of an unset Turn must allow for null. SourceTextLength is typed int.class
    * with default 0. No cast is needed there, because an int literal autoboxes to Integer, which
    * matches int, unlike the short Position fields.
    */
   static BasicMetaObject TRIGGER_TSD    = new BasicMetaObject(ObjectKind.TRIGGER, GenericTrigger.class, GenericModTrigger.class, GenericImplModel.Trigger.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModTrigger.class),
                                                               BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), GenericModTrigger.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModTrigger.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModTrigger.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModTrigger.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModTrigger.class),
                                                               BasicMetaProperty.create("SourceTextLength", int.class, 0, GenericModTrigger.class),
                                                               BasicMetaProperty.create("Turn", TrigTurn.class, null, GenericModTrigger.class)},
                                                               null);
   /**
    * Table metaobject, a schema child. Its child array lists column, index, key, foreign key,
    * check and trigger nodes, in that order. All six are declared above, so their initializers
    * have already run when this array is built. If any of them were moved below this line, its
    * slot would hold null here, because a static field stays null until its own initializer runs.
    * System and Temporary default to false.
    */
   static BasicMetaObject TABLE_SD       = new BasicMetaObject(ObjectKind.TABLE, GenericTable.class, GenericModTable.class, GenericImplModel.Table.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModTable.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModTable.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModTable.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModTable.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModTable.class),
                                                               BasicMetaProperty.create("System", boolean.class, false, GenericModTable.class),
                                                               BasicMetaProperty.create("Temporary", boolean.class, false, GenericModTable.class)},
                                                               new BasicMetaObject[]{COLUMN_TSD, INDEX_TSD, KEY_TSD, FOREIGN_KEY_TSD, CHECK_TSD, TRIGGER_TSD});
   /**
    * Column metaobject for view columns, the only child of VIEW_SD. It is a separate node from
    * COLUMN_TSD even though both use ObjectKind.COLUMN. This node is tied to the GenericViewColumn
    * classes and has eight properties, without DefaultExpression or SequenceIdentity. Position
    * uses the same (short)0 default for the same autoboxing reason.
    */
   static BasicMetaObject COLUMN_VSD     = new BasicMetaObject(ObjectKind.COLUMN, GenericViewColumn.class, GenericModViewColumn.class, GenericImplModel.ViewColumn.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModViewColumn.class),
                                                               BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, GenericModViewColumn.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModViewColumn.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModViewColumn.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModViewColumn.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModViewColumn.class),
                                                               BasicMetaProperty.create("NotNull", boolean.class, false, GenericModViewColumn.class),
                                                               BasicMetaProperty.create("Position", short.class, (short)0, GenericModViewColumn.class)},
                                                               null);
   /**
    * View metaobject, a schema child. Its only child kind is COLUMN_VSD, so views carry no
    * indexes, keys, checks or triggers in this model. Compared with TABLE_SD, it has
    * SourceTextLength (int, default 0) and System, but no Temporary flag.
    */
   static BasicMetaObject VIEW_SD        = new BasicMetaObject(ObjectKind.VIEW, GenericView.class, GenericModView.class, GenericImplModel.View.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModView.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModView.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModView.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModView.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModView.class),
                                                               BasicMetaProperty.create("SourceTextLength", int.class, 0, GenericModView.class),
                                                               BasicMetaProperty.create("System", boolean.class, false, GenericModView.class)},
                                                               new BasicMetaObject[]{COLUMN_VSD});
   /**
    * Argument metaobject under schema-level routines, the single child of ROUTINE_SD.
    * ArgumentDirection defaults to DasArgument.Direction.IN, so an argument with no direction set
    * reads as an input. Position defaults to (short)0 and DataType defaults to
    * ModelConsts.NO_DATA_TYPE. ARGUMENT_RPSD below has the same kind, classes and property list,
    * but it is a separate object.
    */
   static BasicMetaObject ARGUMENT_RSD   = new BasicMetaObject(ObjectKind.ARGUMENT, GenericArgument.class, GenericModArgument.class, GenericImplModel.Argument.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, GenericModArgument.class),
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModArgument.class),
                                                               BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, GenericModArgument.class),
                                                               BasicMetaProperty.create("DefaultExpression", String.class, null, GenericModArgument.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModArgument.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModArgument.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModArgument.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModArgument.class),
                                                               BasicMetaProperty.create("Position", short.class, (short)0, GenericModArgument.class)},
                                                               null);
   /**
    * Routine metaobject, a schema child, with ARGUMENT_RSD as its only child kind. RoutineKind
    * defaults to DasRoutine.Kind.NONE, not null, so an unset routine still reports a concrete
    * kind. SourceTextLength is an int defaulting to 0, as in the view, trigger and package nodes.
    */
   static BasicMetaObject ROUTINE_SD     = new BasicMetaObject(ObjectKind.ROUTINE, GenericRoutine.class, GenericModRoutine.class, GenericImplModel.Routine.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModRoutine.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModRoutine.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModRoutine.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModRoutine.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModRoutine.class),
                                                               BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, GenericModRoutine.class),
                                                               BasicMetaProperty.create("SourceTextLength", int.class, 0, GenericModRoutine.class)},
                                                               new BasicMetaObject[]{ARGUMENT_RSD});
   /**
    * Second argument metaobject, used under package routines. Its property table is identical to
    * ARGUMENT_RSD, and it even uses the same GenericArgument classes. Because it is a distinct
    * BasicMetaObject, each routine node owns its own child entry, so changing one table here
    * leaves the other unchanged. It must stay above ROUTINE_PSD, which lists it.
    */
   static BasicMetaObject ARGUMENT_RPSD  = new BasicMetaObject(ObjectKind.ARGUMENT, GenericArgument.class, GenericModArgument.class, GenericImplModel.Argument.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, GenericModArgument.class),
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModArgument.class),
                                                               BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, GenericModArgument.class),
                                                               BasicMetaProperty.create("DefaultExpression", String.class, null, GenericModArgument.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModArgument.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModArgument.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModArgument.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModArgument.class),
                                                               BasicMetaProperty.create("Position", short.class, (short)0, GenericModArgument.class)},
                                                               null);
   /**
    * Routine metaobject for routines inside a package, the only child of PACKAGE_SD. It has the
    * same properties and defaults as ROUTINE_SD, but it is tied to the GenericPackageRoutine
    * classes and lists ARGUMENT_RPSD as its child. So routines appear twice in the tree: directly
    * under a schema, and under a package.
    */
   static BasicMetaObject ROUTINE_PSD    = new BasicMetaObject(ObjectKind.ROUTINE, GenericPackageRoutine.class, GenericModPackageRoutine.class, GenericImplModel.PackageRoutine.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModPackageRoutine.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModPackageRoutine.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModPackageRoutine.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModPackageRoutine.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModPackageRoutine.class),
                                                               BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, GenericModPackageRoutine.class),
                                                               BasicMetaProperty.create("SourceTextLength", int.class, 0, GenericModPackageRoutine.class)},
                                                               new BasicMetaObject[]{ARGUMENT_RPSD});
   /**
    * Package metaobject, a schema child, whose only child kind is ROUTINE_PSD. It is the only node
    * with an ObjectId property, typed long, whose default is Long.MIN_VALUE instead of 0.
    * SourceTextLength defaults to 0, like the other nodes that carry source text.
    */
   static BasicMetaObject PACKAGE_SD     = new BasicMetaObject(ObjectKind.PACKAGE, GenericPackage.class, GenericModPackage.class, GenericImplModel.Package.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModPackage.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModPackage.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModPackage.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModPackage.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModPackage.class),
                                                               BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, GenericModPackage.class),
                                                               BasicMetaProperty.create("SourceTextLength", int.class, 0, GenericModPackage.class)},
                                                               new BasicMetaObject[]{ROUTINE_PSD});
   /**
    * Schema metaobject, the only child of DATABASE_R. Its child array lists sequence, table, view,
    * routine and package nodes, all declared above, so each slot is filled when this array is
    * built. IntrospectionTimestamp is a java.util.Date defaulting to null, so an unset timestamp
    * reads as null. Current and Visible default to false.
    */
   static BasicMetaObject SCHEMA_D       = new BasicMetaObject(ObjectKind.SCHEMA, GenericSchema.class, GenericModSchema.class, GenericImplModel.Schema.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModSchema.class),
                                                               BasicMetaProperty.create("Current", boolean.class, false, GenericModSchema.class),
                                                               BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, GenericModSchema.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModSchema.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModSchema.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModSchema.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModSchema.class),
                                                               BasicMetaProperty.create("Visible", boolean.class, false, GenericModSchema.class)},
                                                               new BasicMetaObject[]{SEQUENCE_SD, TABLE_SD, VIEW_SD, ROUTINE_SD, PACKAGE_SD});
   /**
    * Database metaobject, the only child of ROOT_, with SCHEMA_D as its one child kind. Its
    * properties match the schema node except that it has no IntrospectionTimestamp. Current and
    * Visible default to false, and Name defaults to ModelConsts.NO_NAME.
    */
   static BasicMetaObject DATABASE_R     = new BasicMetaObject(ObjectKind.DATABASE, GenericDatabase.class, GenericModDatabase.class, GenericImplModel.Database.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Comment", String.class, null, GenericModDatabase.class),
                                                               BasicMetaProperty.create("Current", boolean.class, false, GenericModDatabase.class),
                                                               BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, GenericModDatabase.class),
                                                               BasicMetaProperty.create("NameQuoted", boolean.class, false, GenericModDatabase.class),
                                                               BasicMetaProperty.create("NameScripted", boolean.class, false, GenericModDatabase.class),
                                                               BasicMetaProperty.create("NameSurrogate", boolean.class, false, GenericModDatabase.class),
                                                               BasicMetaProperty.create("Visible", boolean.class, false, GenericModDatabase.class)},
                                                               new BasicMetaObject[]{SCHEMA_D});
   /**
    * Root metaobject at the top of the tree, declared after every node below it so that DATABASE_R
    * is already built. Unlike every other node, it has no Name, Comment or Name flags. Dbms
    * defaults to Dbms.UNKNOWN, DefaultCasing defaults to BasicNamespace.UNKNOWN_CASING, and
    * ServerVersion defaults to null.
    */
   static BasicMetaObject ROOT_          = new BasicMetaObject(ObjectKind.ROOT, GenericRoot.class, GenericModRoot.class, GenericImplModel.Root.class,
                                                               new BasicMetaProperty[]{
                                                               BasicMetaProperty.create("Dbms", Dbms.class, Dbms.UNKNOWN, GenericModRoot.class),
                                                               BasicMetaProperty.create("DefaultCasing", Casing.class, BasicNamespace.UNKNOWN_CASING, GenericModRoot.class),
                                                               BasicMetaProperty.create("ServerVersion", Version.class, null, GenericModRoot.class)},
                                                               new BasicMetaObject[]{DATABASE_R});

   /**
    * Wraps the finished tree together with Dbms.UNKNOWN and the GenericModel and GenericModModel
    * classes. Being the last initializer, it runs only after ROOT_ and every node under it exist,
    * so the model it builds sees the full tree. It is public, static and final, making it the
    * single stable reference that outside code uses to reach this metadata.
    */
   public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.UNKNOWN, ROOT_, GenericModel.class, GenericModModel.class);
}
