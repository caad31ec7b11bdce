/*
 * Declares SQL Server model objects as a tree of static BasicMetaObject descriptors. For each kind
 * it records which Java types stand for it, which named and typed properties it carries, and which
 * kinds nest under it. Each descriptor pairs an ObjectKind with three classes: an Ms interface,
 * its MsMod counterpart and an MsImplModel nested class. It also holds a property table and either
 * null or an array of child descriptors. The tree runs from root to database to schema, then to
 * schema members such as sequences, tables, views, routines and synonyms, with columns, indexes,
 * keys, constraints, triggers and arguments below them. Leaves are built first so that each parent
 * can list them, and MODEL wraps the root for use outside the package.
 */
package com.intellij.database.dialects.mssql.model;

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
import com.intellij.database.model.properties.MsRoutineType;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds only static state: twenty-seven descriptor fields and MODEL. Each is assigned once, in
 * textual order, during class initialization, which runs the first time the class is touched, for
 * example when MODEL is read. A field whose initializer names another field by simple name must be
 * declared after it, because the compiler rejects a forward reference in a static initializer.
 */
public final class MsMetaModel {

  /**
   * Leaf descriptor for sequences, one of the seven children that SCHEMA_D lists; the null last
   * argument gives it no child kinds. Every property entry in this file has the shape name, Java
   * type, third-argument value, owning MsMod class. The owning class repeats the descriptor's own
   * MsMod class, here MsModSequence. Entries are listed alphabetically by name in every table
   * here. Identity has the same SequenceIdentity type as the columns' SequenceIdentity entry.
   */
  static BasicMetaObject SEQUENCE_SD = new BasicMetaObject(
    ObjectKind.SEQUENCE, MsSequence.class, MsModSequence.class, MsImplModel.Sequence.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModSequence.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModSequence.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MsModSequence.class),
    BasicMetaProperty.create("Identity", SequenceIdentity.class, null, MsModSequence.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModSequence.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModSequence.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModSequence.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModSequence.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModSequence.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModSequence.class),
  }, null);
  /**
   * Alias types carry DataType, a NotNull flag and a TypeId int with 0 as third argument, the same
   * entry TABLE_TYPE_SD has. Of the schema-level descriptors this is the only one without
   * CreatedTimestamp and ModifiedTimestamp entries. DataType takes ModelConsts.NO_DATA_TYPE rather
   * than null, as every DataType entry in this file does.
   */
  static BasicMetaObject ALIAS_TYPE_SD = new BasicMetaObject(
    ObjectKind.ALIAS_TYPE, MsAliasType.class, MsModAliasType.class, MsImplModel.AliasType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModAliasType.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MsModAliasType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModAliasType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModAliasType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModAliasType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModAliasType.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, MsModAliasType.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModAliasType.class),
    BasicMetaProperty.create("TypeId", int.class, 0, MsModAliasType.class),
  }, null);
  /**
   * Column descriptor used only under TABLE_TYPE_SD. Its entries match COLUMN_TSD one for one, but
   * it binds MsTableTypeColumn and its counterparts, so table-type columns and table columns stay
   * separate Java types with one property shape. An entry added to one is not picked up by the
   * other. Position is short.class with (short)0: without the cast, 0 would box to an Integer
   * rather than the Short that matches short.class.
   */
  static BasicMetaObject COLUMN_TTSD = new BasicMetaObject(
    ObjectKind.COLUMN, MsTableTypeColumn.class, MsModTableTypeColumn.class, MsImplModel.TableTypeColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModTableTypeColumn.class),
    BasicMetaProperty.create("Computed", boolean.class, false, MsModTableTypeColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MsModTableTypeColumn.class),
    BasicMetaProperty.create("DefaultConstraintName", String.class, null, MsModTableTypeColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, MsModTableTypeColumn.class),
    BasicMetaProperty.create("Hidden", boolean.class, false, MsModTableTypeColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModTableTypeColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModTableTypeColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModTableTypeColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModTableTypeColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, MsModTableTypeColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MsModTableTypeColumn.class),
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, MsModTableTypeColumn.class),
  }, null);
  /**
   * Index descriptor for table types. INDEX_TSD and INDEX_VSD have the same entries and the same
   * four class bindings but are separate objects, so an index change must be made in all three.
   * ColNames and IncludeColNames are ordered Lists while ReverseColNames is a Set. Each starts
   * from the shared immutable empty collection from Collections, and because List.class and
   * Set.class are raw, element types are not recorded here.
   */
  static BasicMetaObject INDEX_TTSD = new BasicMetaObject(
    ObjectKind.INDEX, MsIndex.class, MsModIndex.class, MsImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Clustering", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModIndex.class),
    BasicMetaProperty.create("Condition", String.class, null, MsModIndex.class),
    BasicMetaProperty.create("IncludeColNames", List.class, Collections.emptyList(), MsModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MsModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), MsModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, false, MsModIndex.class),
  }, null);
  /**
   * Keys under table types; the entries are the same as KEY_TSD. UnderlyingIndexName is a plain
   * nullable String, so the link to an index is by name only, not by descriptor. Deferrable and
   * InitiallyDeferred take false here, as on checks, foreign keys and default constraints.
   */
  static BasicMetaObject KEY_TTSD = new BasicMetaObject(
    ObjectKind.KEY, MsKey.class, MsModKey.class, MsImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModKey.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("UnderlyingIndexName", String.class, null, MsModKey.class),
  }, null);
  /**
   * Check constraints under table types, with a nullable String Predicate and a ColNames list. The
   * entries match CHECK_TSD, so edits belong in both.
   */
  static BasicMetaObject CHECK_TTSD = new BasicMetaObject(
    ObjectKind.CHECK, MsCheck.class, MsModCheck.class, MsImplModel.Check.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModCheck.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModCheck.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModCheck.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModCheck.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModCheck.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModCheck.class),
    BasicMetaProperty.create("Predicate", String.class, null, MsModCheck.class),
  }, null);
  /**
   * Default constraints under table types, with the same entries as DEFAULT_TSD. Both this
   * descriptor and the column descriptors carry a nullable DefaultExpression String, and columns
   * also carry DefaultConstraintName. Nothing in this file links the two beyond those values.
   */
  static BasicMetaObject DEFAULT_TTSD = new BasicMetaObject(
    ObjectKind.DEFAULT, MsDefaultConstraint.class, MsModDefaultConstraint.class, MsImplModel.DefaultConstraint.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModDefaultConstraint.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModDefaultConstraint.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModDefaultConstraint.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, MsModDefaultConstraint.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModDefaultConstraint.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModDefaultConstraint.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModDefaultConstraint.class),
  }, null);
  /**
   * Table types list five child kinds: column, index, key, check and default, all declared just
   * above so the array can name them. Compared with TABLE_SD it has no foreign-key or trigger
   * children and adds TypeId, an int with 0 as third argument.
   */
  static BasicMetaObject TABLE_TYPE_SD = new BasicMetaObject(
    ObjectKind.TABLE_TYPE, MsTableType.class, MsModTableType.class, MsImplModel.TableType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModTableType.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModTableType.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModTableType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModTableType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModTableType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModTableType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModTableType.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModTableType.class),
    BasicMetaProperty.create("TypeId", int.class, 0, MsModTableType.class),
  }, new BasicMetaObject[]{COLUMN_TTSD, INDEX_TTSD, KEY_TTSD, CHECK_TTSD, DEFAULT_TTSD, });
  /**
   * Table columns: besides the DataType, NotNull and Position that view and routine columns also
   * have, they carry Computed, Hidden, DefaultExpression, DefaultConstraintName and
   * SequenceIdentity. Computed and Hidden take false; DefaultExpression, DefaultConstraintName and
   * SequenceIdentity take null.
   */
  static BasicMetaObject COLUMN_TSD = new BasicMetaObject(
    ObjectKind.COLUMN, MsTableColumn.class, MsModTableColumn.class, MsImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModTableColumn.class),
    BasicMetaProperty.create("Computed", boolean.class, false, MsModTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MsModTableColumn.class),
    BasicMetaProperty.create("DefaultConstraintName", String.class, null, MsModTableColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, MsModTableColumn.class),
    BasicMetaProperty.create("Hidden", boolean.class, false, MsModTableColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModTableColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, MsModTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MsModTableColumn.class),
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, MsModTableColumn.class),
  }, null);
  /**
   * Indexes on tables, bound to the same MsIndex, MsModIndex and MsImplModel.Index classes as the
   * table-type and view index descriptors. Clustering and Unique are independent booleans, and
   * Condition is a nullable String. Position is short with (short)0, boxed as a Short to match
   * short.class.
   */
  static BasicMetaObject INDEX_TSD = new BasicMetaObject(
    ObjectKind.INDEX, MsIndex.class, MsModIndex.class, MsImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Clustering", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModIndex.class),
    BasicMetaProperty.create("Condition", String.class, null, MsModIndex.class),
    BasicMetaProperty.create("IncludeColNames", List.class, Collections.emptyList(), MsModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MsModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), MsModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, false, MsModIndex.class),
  }, null);
  /**
   * Keys under tables, identical in content to KEY_TTSD. ObjectId takes Long.MIN_VALUE here, as in
   * every descriptor with an ObjectId entry. FOREIGN_KEY_TSD's RefTableId, also a long, takes 0L
   * instead, so code comparing the two must not assume one starting value.
   */
  static BasicMetaObject KEY_TSD = new BasicMetaObject(
    ObjectKind.KEY, MsKey.class, MsModKey.class, MsImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModKey.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, MsModKey.class),
    BasicMetaProperty.create("UnderlyingIndexName", String.class, null, MsModKey.class),
  }, null);
  /**
   * Only tables have foreign keys. The referenced side is stored as plain values: RefSchemaName,
   * RefTableName and RefKeyName as nullable Strings, RefColNames as a List, and RefTableId as a
   * long whose third argument is 0L, not Long.MIN_VALUE. OnDelete and OnUpdate both take
   * CascadeRule.no_action. The literals match their types exactly, since 0L boxes to a Long while
   * a bare 0 would box to an Integer.
   */
  static BasicMetaObject FOREIGN_KEY_TSD = new BasicMetaObject(
    ObjectKind.FOREIGN_KEY, MsForeignKey.class, MsModForeignKey.class, MsImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModForeignKey.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModForeignKey.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModForeignKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MsModForeignKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MsModForeignKey.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModForeignKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModForeignKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModForeignKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModForeignKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModForeignKey.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModForeignKey.class),
    BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, MsModForeignKey.class),
    BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, MsModForeignKey.class),
    BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), MsModForeignKey.class),
    BasicMetaProperty.create("RefKeyName", String.class, null, MsModForeignKey.class),
    BasicMetaProperty.create("RefSchemaName", String.class, null, MsModForeignKey.class),
    BasicMetaProperty.create("RefTableId", long.class, 0L, MsModForeignKey.class),
    BasicMetaProperty.create("RefTableName", String.class, null, MsModForeignKey.class),
  }, null);
  /**
   * Check constraints on tables; same entries and class bindings as CHECK_TTSD, declared again so
   * each parent owns its own descriptor object.
   */
  static BasicMetaObject CHECK_TSD = new BasicMetaObject(
    ObjectKind.CHECK, MsCheck.class, MsModCheck.class, MsImplModel.Check.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModCheck.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModCheck.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModCheck.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModCheck.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModCheck.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModCheck.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModCheck.class),
    BasicMetaProperty.create("Predicate", String.class, null, MsModCheck.class),
  }, null);
  /**
   * Default constraints on tables; same entries and class bindings as DEFAULT_TTSD.
   * DefaultExpression sorts before Deferrable, which keeps the table in alphabetical order.
   */
  static BasicMetaObject DEFAULT_TSD = new BasicMetaObject(
    ObjectKind.DEFAULT, MsDefaultConstraint.class, MsModDefaultConstraint.class, MsImplModel.DefaultConstraint.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModDefaultConstraint.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModDefaultConstraint.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModDefaultConstraint.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, MsModDefaultConstraint.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModDefaultConstraint.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModDefaultConstraint.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModDefaultConstraint.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModDefaultConstraint.class),
  }, null);
  /**
   * Triggers on tables; TRIGGER_VSD lists the same sixteen entries for views. Events, FirstEvents
   * and LastEvents are raw Sets that start from the shared empty set. Turn is a TrigTurn and takes
   * null. SourceTextLength is an int with 0, the same entry VIEW_SD and ROUTINE_SD carry.
   */
  static BasicMetaObject TRIGGER_TSD = new BasicMetaObject(
    ObjectKind.TRIGGER, MsTrigger.class, MsModTrigger.class, MsImplModel.Trigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModTrigger.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModTrigger.class),
    BasicMetaProperty.create("Disabled", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("Encrypted", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), MsModTrigger.class),
    BasicMetaProperty.create("FirstEvents", Set.class, Collections.emptySet(), MsModTrigger.class),
    BasicMetaProperty.create("LastEvents", Set.class, Collections.emptySet(), MsModTrigger.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("NotForReplication", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, MsModTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, MsModTrigger.class),
  }, null);
  /**
   * Tables nest seven child kinds, in this array order: column, index, key, foreign key, check,
   * default, trigger. Each is declared above. The table's own entries are the name flags, Comment,
   * the two timestamps and ObjectId. Every schema-level descriptor except ALIAS_TYPE_SD carries
   * these, and TABLE_TYPE_SD adds TypeId to them.
   */
  static BasicMetaObject TABLE_SD = new BasicMetaObject(
    ObjectKind.TABLE, MsTable.class, MsModTable.class, MsImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModTable.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModTable.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModTable.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModTable.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModTable.class),
  }, new BasicMetaObject[]{COLUMN_TSD, INDEX_TSD, KEY_TSD, FOREIGN_KEY_TSD, CHECK_TSD, DEFAULT_TSD, TRIGGER_TSD, });
  /**
   * View columns keep only DataType, NotNull and Position beyond name and comment, and bind
   * MsViewColumn types. COLUMN_RSD has the same entries bound to routine-column types.
   */
  static BasicMetaObject COLUMN_VSD = new BasicMetaObject(
    ObjectKind.COLUMN, MsViewColumn.class, MsModViewColumn.class, MsImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MsModViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModViewColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, MsModViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MsModViewColumn.class),
  }, null);
  /**
   * Indexes on views; the same entries and classes as INDEX_TSD and INDEX_TTSD, held as a third
   * separate object.
   */
  static BasicMetaObject INDEX_VSD = new BasicMetaObject(
    ObjectKind.INDEX, MsIndex.class, MsModIndex.class, MsImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Clustering", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), MsModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModIndex.class),
    BasicMetaProperty.create("Condition", String.class, null, MsModIndex.class),
    BasicMetaProperty.create("IncludeColNames", List.class, Collections.emptyList(), MsModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModIndex.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MsModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), MsModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, false, MsModIndex.class),
  }, null);
  /**
   * Triggers on views, matching TRIGGER_TSD entry for entry with the same MsTrigger bindings. A
   * change to trigger properties has to be made in both.
   */
  static BasicMetaObject TRIGGER_VSD = new BasicMetaObject(
    ObjectKind.TRIGGER, MsTrigger.class, MsModTrigger.class, MsImplModel.Trigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModTrigger.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModTrigger.class),
    BasicMetaProperty.create("Disabled", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("Encrypted", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), MsModTrigger.class),
    BasicMetaProperty.create("FirstEvents", Set.class, Collections.emptySet(), MsModTrigger.class),
    BasicMetaProperty.create("LastEvents", Set.class, Collections.emptySet(), MsModTrigger.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("NotForReplication", boolean.class, false, MsModTrigger.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, MsModTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, MsModTrigger.class),
  }, null);
  /**
   * Views list columns, indexes and triggers, but no keys or constraints. Their own entries add
   * Encrypted, a boolean with false, and SourceTextLength, an int with 0; routines carry the same
   * two entries.
   */
  static BasicMetaObject VIEW_SD = new BasicMetaObject(
    ObjectKind.VIEW, MsView.class, MsModView.class, MsImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModView.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModView.class),
    BasicMetaProperty.create("Encrypted", boolean.class, false, MsModView.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModView.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, MsModView.class),
  }, new BasicMetaObject[]{COLUMN_VSD, INDEX_VSD, TRIGGER_VSD, });
  /**
   * Routine arguments. ArgumentDirection takes DasArgument.Direction.IN as its third argument.
   * Arguments carry DefaultExpression and Position but, unlike routines, no ObjectId or
   * timestamps.
   */
  static BasicMetaObject ARGUMENT_RSD = new BasicMetaObject(
    ObjectKind.ARGUMENT, MsArgument.class, MsModArgument.class, MsImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, MsModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MsModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, MsModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MsModArgument.class),
  }, null);
  /**
   * Columns under routines, with the same entries as COLUMN_VSD but bound to MsRoutineColumn and
   * its counterparts.
   */
  static BasicMetaObject COLUMN_RSD = new BasicMetaObject(
    ObjectKind.COLUMN, MsRoutineColumn.class, MsModRoutineColumn.class, MsImplModel.RoutineColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModRoutineColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, MsModRoutineColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModRoutineColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModRoutineColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModRoutineColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModRoutineColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, MsModRoutineColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, MsModRoutineColumn.class),
  }, null);
  /**
   * Routines carry two type-like entries: RoutineKind, a DasRoutine.Kind that takes NONE, and
   * RoutineType, an MsRoutineType that takes null. Their children are arguments, then columns,
   * both declared just above.
   */
  static BasicMetaObject ROUTINE_SD = new BasicMetaObject(
    ObjectKind.ROUTINE, MsRoutine.class, MsModRoutine.class, MsImplModel.Routine.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModRoutine.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModRoutine.class),
    BasicMetaProperty.create("Encrypted", boolean.class, false, MsModRoutine.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModRoutine.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModRoutine.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModRoutine.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModRoutine.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModRoutine.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModRoutine.class),
    BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, MsModRoutine.class),
    BasicMetaProperty.create("RoutineType", MsRoutineType.class, null, MsModRoutine.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, MsModRoutine.class),
  }, new BasicMetaObject[]{ARGUMENT_RSD, COLUMN_RSD, });
  /**
   * Synonyms describe their target by value only: TargetSchemaName and TargetObjectName are
   * nullable Strings, and TargetObjectKind is an ObjectKind taking ObjectKind.NONE. They hold no
   * link to another descriptor. Invalid is a boolean with false, and the null last argument gives
   * no children.
   */
  static BasicMetaObject SYNONYM_SD = new BasicMetaObject(
    ObjectKind.SYNONYM, MsSynonym.class, MsModSynonym.class, MsImplModel.Synonym.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, MsModSynonym.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, MsModSynonym.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, MsModSynonym.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, MsModSynonym.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModSynonym.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModSynonym.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModSynonym.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModSynonym.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModSynonym.class),
    BasicMetaProperty.create("TargetObjectKind", ObjectKind.class, ObjectKind.NONE, MsModSynonym.class),
    BasicMetaProperty.create("TargetObjectName", String.class, null, MsModSynonym.class),
    BasicMetaProperty.create("TargetSchemaName", String.class, null, MsModSynonym.class),
  }, null);
  /**
   * Schemas own seven child kinds, all declared earlier: sequence, alias type, table type, table,
   * view, routine, synonym. Besides the common entries they have AliasTypesCheckSum,
   * DescriptionsCheckSum and TableTypesCheckSum as longs with 0L. They also have an
   * IntrospectionTimestamp Date, plus Current and Visible flags that DATABASE_R also carries.
   */
  static BasicMetaObject SCHEMA_D = new BasicMetaObject(
    ObjectKind.SCHEMA, MsSchema.class, MsModSchema.class, MsImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("AliasTypesCheckSum", long.class, 0L, MsModSchema.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModSchema.class),
    BasicMetaProperty.create("Current", boolean.class, false, MsModSchema.class),
    BasicMetaProperty.create("DescriptionsCheckSum", long.class, 0L, MsModSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, MsModSchema.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModSchema.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModSchema.class),
    BasicMetaProperty.create("TableTypesCheckSum", long.class, 0L, MsModSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, false, MsModSchema.class),
  }, new BasicMetaObject[]{SEQUENCE_SD, ALIAS_TYPE_SD, TABLE_TYPE_SD, TABLE_SD, VIEW_SD, ROUTINE_SD, SYNONYM_SD, });
  /**
   * Databases hold one child kind, schemas, and add Collation and Fingerprint as nullable Strings.
   * Current and Visible take false, as on schemas.
   */
  static BasicMetaObject DATABASE_R = new BasicMetaObject(
    ObjectKind.DATABASE, MsDatabase.class, MsModDatabase.class, MsImplModel.Database.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Collation", String.class, null, MsModDatabase.class),
    BasicMetaProperty.create("Comment", String.class, null, MsModDatabase.class),
    BasicMetaProperty.create("Current", boolean.class, false, MsModDatabase.class),
    BasicMetaProperty.create("Fingerprint", String.class, null, MsModDatabase.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, MsModDatabase.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, MsModDatabase.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, MsModDatabase.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, MsModDatabase.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, MsModDatabase.class),
    BasicMetaProperty.create("Visible", boolean.class, false, MsModDatabase.class),
  }, new BasicMetaObject[]{SCHEMA_D, });
  /**
   * Top of the tree, with no name or id entries: only Dbms, which takes Dbms.MSSQL, and
   * ServerVersion, a Version that takes null. It comes last among the descriptors because its
   * child array needs DATABASE_R, and through it every other descriptor, already assigned. Moving
   * it higher would be rejected as a forward reference.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(
    ObjectKind.ROOT, MsRoot.class, MsModRoot.class, MsImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.MSSQL, MsModRoot.class),
    BasicMetaProperty.create("ServerVersion", Version.class, null, MsModRoot.class),
  }, new BasicMetaObject[]{DATABASE_R, });

  /**
   * The only public member: it passes Dbms.MSSQL, the root descriptor and the MsModel and
   * MsModModel classes to BasicMetaModel. It must stay after ROOT_. The Dbms given here equals the
   * third argument of ROOT_'s Dbms entry, so changing one without the other would leave them out
   * of step.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.MSSQL, ROOT_, MsModel.class, MsModModel.class);
}
