/*
 * Describes, as a static tree of descriptors, every kind of object a SQLite database model can
 * hold and the properties each kind carries. Each BasicMetaObject pairs an ObjectKind with three
 * classes and an array of properties. Each property is given by name, value type, default value
 * and owning class. Each descriptor also takes an array of child descriptors, or null. The tree
 * runs from ROOT_ to schemas and collations, from schemas to tables, virtual tables and views, and
 * from those to their columns, triggers, indexes, keys, foreign keys and checks. Static fields
 * initialize top to bottom, so every child is declared above the parent that lists it, and MODEL
 * is built last from the finished root.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds only static descriptors and no instance members; the descriptor fields are
 * package-visible, leaving MODEL as the only public member.
 */
public final class SqliteMetaModel {
  /**
   * Trigger descriptor for triggers under a table. In this array, as in every property array here,
   * names are in alphabetical order, and each property's owner is the Mod class passed as the
   * second constructor argument. ColNames defaults to Collections.emptyList and Events to
   * Collections.emptySet rather than null. Condition, Comment and Turn default to null, and
   * SourceTextLength starts at 0.
   */
  static BasicMetaObject TRIGGER_TS = new BasicMetaObject(ObjectKind.TRIGGER, SqliteTrigger.class, SqliteModTrigger.class, SqliteImplModel.Trigger.class, new BasicMetaProperty[] {BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SqliteModTrigger.class), BasicMetaProperty.create("Comment", String.class, null, SqliteModTrigger.class), BasicMetaProperty.create("Condition", String.class, null, SqliteModTrigger.class), BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), SqliteModTrigger.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModTrigger.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModTrigger.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModTrigger.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModTrigger.class), BasicMetaProperty.create("SourceTextLength", int.class, Integer.valueOf(0), SqliteModTrigger.class), BasicMetaProperty.create("Turn", TrigTurn.class, null, SqliteModTrigger.class)}, null);
  /**
   * Table column descriptor, which carries more than the virtual-table or view column descriptors:
   * Collation, DefaultExpression, OnNullConflict and SequenceIdentity appear only here. Position
   * has type short.class, so its default is built as Short.valueOf((short)0); without the cast the
   * int literal would not match the short parameter and the line would not compile. DataType
   * defaults to ModelConsts.NO_DATA_TYPE rather than null.
   */
  static BasicMetaObject COLUMN_TS = new BasicMetaObject(ObjectKind.COLUMN, SqliteTableColumn.class, SqliteModTableColumn.class, SqliteImplModel.TableColumn.class, new BasicMetaProperty[] {BasicMetaProperty.create("Collation", String.class, null, SqliteModTableColumn.class), BasicMetaProperty.create("Comment", String.class, null, SqliteModTableColumn.class), BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, SqliteModTableColumn.class), BasicMetaProperty.create("DefaultExpression", String.class, null, SqliteModTableColumn.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModTableColumn.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModTableColumn.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModTableColumn.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModTableColumn.class), BasicMetaProperty.create("NotNull", boolean.class, Boolean.valueOf(false), SqliteModTableColumn.class), BasicMetaProperty.create("OnNullConflict", SqliteOnConflictAlgorithm.class, null, SqliteModTableColumn.class), BasicMetaProperty.create("Position", short.class, Short.valueOf((short)0), SqliteModTableColumn.class), BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, SqliteModTableColumn.class)}, null);
  /**
   * Index descriptor. ColNames and ColumnCollations are lists defaulting to empty, ReverseColNames
   * is a Set defaulting to empty, Unique defaults to false and Condition to null.
   */
  static BasicMetaObject INDEX_TS = new BasicMetaObject(ObjectKind.INDEX, SqliteIndex.class, SqliteModIndex.class, SqliteImplModel.Index.class, new BasicMetaProperty[] {BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SqliteModIndex.class), BasicMetaProperty.create("ColumnCollations", List.class, Collections.emptyList(), SqliteModIndex.class), BasicMetaProperty.create("Comment", String.class, null, SqliteModIndex.class), BasicMetaProperty.create("Condition", String.class, null, SqliteModIndex.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModIndex.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModIndex.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModIndex.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModIndex.class), BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), SqliteModIndex.class), BasicMetaProperty.create("Unique", boolean.class, Boolean.valueOf(false), SqliteModIndex.class)}, null);
  /**
   * Key descriptor; Primary defaults to false, so a key is non-primary unless set, while
   * OnConflict and UnderlyingIndexName default to null.
   */
  static BasicMetaObject KEY_TS = new BasicMetaObject(ObjectKind.KEY, SqliteKey.class, SqliteModKey.class, SqliteImplModel.Key.class, new BasicMetaProperty[] {BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SqliteModKey.class), BasicMetaProperty.create("Comment", String.class, null, SqliteModKey.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModKey.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModKey.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModKey.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModKey.class), BasicMetaProperty.create("OnConflict", SqliteOnConflictAlgorithm.class, null, SqliteModKey.class), BasicMetaProperty.create("Primary", boolean.class, Boolean.valueOf(false), SqliteModKey.class), BasicMetaProperty.create("UnderlyingIndexName", String.class, null, SqliteModKey.class)}, null);
  /**
   * Foreign key descriptor, the largest here with fourteen properties. OnDelete and OnUpdate are
   * the only CascadeRule properties in the file, and both default to CascadeRule.no_action instead
   * of null. The referenced side is kept as plain names in RefSchemaName, RefTableName, RefKeyName
   * and RefColNames, not as links to other descriptors. Deferrable and InitiallyDeferred both
   * start at false.
   */
  static BasicMetaObject FOREIGN_KEY_TS = new BasicMetaObject(ObjectKind.FOREIGN_KEY, SqliteForeignKey.class, SqliteModForeignKey.class, SqliteImplModel.ForeignKey.class, new BasicMetaProperty[] {BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SqliteModForeignKey.class), BasicMetaProperty.create("Comment", String.class, null, SqliteModForeignKey.class), BasicMetaProperty.create("Deferrable", boolean.class, Boolean.valueOf(false), SqliteModForeignKey.class), BasicMetaProperty.create("InitiallyDeferred", boolean.class, Boolean.valueOf(false), SqliteModForeignKey.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModForeignKey.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModForeignKey.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModForeignKey.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModForeignKey.class), BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, SqliteModForeignKey.class), BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, SqliteModForeignKey.class), BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), SqliteModForeignKey.class), BasicMetaProperty.create("RefKeyName", String.class, null, SqliteModForeignKey.class), BasicMetaProperty.create("RefSchemaName", String.class, null, SqliteModForeignKey.class), BasicMetaProperty.create("RefTableName", String.class, null, SqliteModForeignKey.class)}, null);
  /**
   * Check descriptor; Predicate is a String that defaults to null, as does OnConflict, and
   * ColNames starts as an empty list.
   */
  static BasicMetaObject CHECK_TS = new BasicMetaObject(ObjectKind.CHECK, SqliteCheck.class, SqliteModCheck.class, SqliteImplModel.Check.class, new BasicMetaProperty[] {BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SqliteModCheck.class), BasicMetaProperty.create("Comment", String.class, null, SqliteModCheck.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModCheck.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModCheck.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModCheck.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModCheck.class), BasicMetaProperty.create("OnConflict", SqliteOnConflictAlgorithm.class, null, SqliteModCheck.class), BasicMetaProperty.create("Predicate", String.class, null, SqliteModCheck.class)}, null);
  /**
   * Table descriptor, the first one with children: its child array names the six descriptors
   * above, which is why they are declared first. In an initializer, a forward reference by simple
   * name to a later static field does not compile. WithoutRowId, System and Temporary all default
   * to false.
   */
  static BasicMetaObject TABLE_S = new BasicMetaObject(ObjectKind.TABLE, SqliteTable.class, SqliteModTable.class, SqliteImplModel.Table.class, new BasicMetaProperty[] {BasicMetaProperty.create("Comment", String.class, null, SqliteModTable.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModTable.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModTable.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModTable.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModTable.class), BasicMetaProperty.create("System", boolean.class, Boolean.valueOf(false), SqliteModTable.class), BasicMetaProperty.create("Temporary", boolean.class, Boolean.valueOf(false), SqliteModTable.class), BasicMetaProperty.create("WithoutRowId", boolean.class, Boolean.valueOf(false), SqliteModTable.class)}, new BasicMetaObject[] {TRIGGER_TS, COLUMN_TS, INDEX_TS, KEY_TS, FOREIGN_KEY_TS, CHECK_TS});
  
  /**
   * Virtual table column descriptor with its own three classes. Its properties are the table
   * column set minus Collation, DefaultExpression, OnNullConflict and SequenceIdentity.
   */
  static BasicMetaObject COLUMN_VTS = new BasicMetaObject(ObjectKind.COLUMN, SqliteVirtualTableColumn.class, SqliteModVirtualTableColumn.class, SqliteImplModel.VirtualTableColumn.class, new BasicMetaProperty[] {BasicMetaProperty.create("Comment", String.class, null, SqliteModVirtualTableColumn.class), BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, SqliteModVirtualTableColumn.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModVirtualTableColumn.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModVirtualTableColumn.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModVirtualTableColumn.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModVirtualTableColumn.class), BasicMetaProperty.create("NotNull", boolean.class, Boolean.valueOf(false), SqliteModVirtualTableColumn.class), BasicMetaProperty.create("Position", short.class, Short.valueOf((short)0), SqliteModVirtualTableColumn.class)}, null);
  /**
   * Virtual table descriptor; Arguments is a list defaulting to empty and Module a String
   * defaulting to null. Its only child is COLUMN_VTS, so no triggers, indexes, keys or checks are
   * described under a virtual table.
   */
  static BasicMetaObject VIRTUAL_TABLE_S = new BasicMetaObject(ObjectKind.VIRTUAL_TABLE, SqliteVirtualTable.class, SqliteModVirtualTable.class, SqliteImplModel.VirtualTable.class, new BasicMetaProperty[] {BasicMetaProperty.create("Arguments", List.class, Collections.emptyList(), SqliteModVirtualTable.class), BasicMetaProperty.create("Comment", String.class, null, SqliteModVirtualTable.class), BasicMetaProperty.create("Module", String.class, null, SqliteModVirtualTable.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModVirtualTable.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModVirtualTable.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModVirtualTable.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModVirtualTable.class), BasicMetaProperty.create("Temporary", boolean.class, Boolean.valueOf(false), SqliteModVirtualTable.class)}, new BasicMetaObject[] {COLUMN_VTS});
  
  /**
   * View trigger descriptor with the same classes, property names, types and defaults as
   * TRIGGER_TS, but built as a separate object. The table and the view each list their own trigger
   * descriptor instance, and editing the property array of one does not change the other.
   */
  static BasicMetaObject TRIGGER_VS = new BasicMetaObject(ObjectKind.TRIGGER, SqliteTrigger.class, SqliteModTrigger.class, SqliteImplModel.Trigger.class, new BasicMetaProperty[] {BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SqliteModTrigger.class), BasicMetaProperty.create("Comment", String.class, null, SqliteModTrigger.class), BasicMetaProperty.create("Condition", String.class, null, SqliteModTrigger.class), BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), SqliteModTrigger.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModTrigger.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModTrigger.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModTrigger.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModTrigger.class), BasicMetaProperty.create("SourceTextLength", int.class, Integer.valueOf(0), SqliteModTrigger.class), BasicMetaProperty.create("Turn", TrigTurn.class, null, SqliteModTrigger.class)}, null);
  
  /**
   * View column descriptor with the same property names, types and defaults as COLUMN_VTS, but
   * with view column classes as the object and owner types.
   */
  static BasicMetaObject COLUMN_VS = new BasicMetaObject(ObjectKind.COLUMN, SqliteViewColumn.class, SqliteModViewColumn.class, SqliteImplModel.ViewColumn.class, new BasicMetaProperty[] {BasicMetaProperty.create("Comment", String.class, null, SqliteModViewColumn.class), BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, SqliteModViewColumn.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModViewColumn.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModViewColumn.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModViewColumn.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModViewColumn.class), BasicMetaProperty.create("NotNull", boolean.class, Boolean.valueOf(false), SqliteModViewColumn.class), BasicMetaProperty.create("Position", short.class, Short.valueOf((short)0), SqliteModViewColumn.class)}, null);
  /**
   * View descriptor; SourceTextLength starts at 0, while Invalid and System start at false. Its
   * children are limited to TRIGGER_VS and COLUMN_VS, so no indexes, keys or checks appear under a
   * view.
   */
  static BasicMetaObject VIEW_S = new BasicMetaObject(ObjectKind.VIEW, SqliteView.class, SqliteModView.class, SqliteImplModel.View.class, new BasicMetaProperty[] {BasicMetaProperty.create("Comment", String.class, null, SqliteModView.class), BasicMetaProperty.create("Invalid", boolean.class, Boolean.valueOf(false), SqliteModView.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModView.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModView.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModView.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModView.class), BasicMetaProperty.create("SourceTextLength", int.class, Integer.valueOf(0), SqliteModView.class), BasicMetaProperty.create("System", boolean.class, Boolean.valueOf(false), SqliteModView.class)}, new BasicMetaObject[] {TRIGGER_VS, COLUMN_VS});
  
  /**
   * Schema descriptor; IntrospectionTimestamp is a java.util.Date defaulting to null, and Current
   * and Visible both default to false. Its children TABLE_S, VIRTUAL_TABLE_S and VIEW_S are
   * initialized above it, as the field order requires.
   */
  static BasicMetaObject SCHEMA_R = new BasicMetaObject(ObjectKind.SCHEMA, SqliteSchema.class, SqliteModSchema.class, SqliteImplModel.Schema.class, new BasicMetaProperty[] {BasicMetaProperty.create("Comment", String.class, null, SqliteModSchema.class), BasicMetaProperty.create("Current", boolean.class, Boolean.valueOf(false), SqliteModSchema.class), BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, SqliteModSchema.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModSchema.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModSchema.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModSchema.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModSchema.class), BasicMetaProperty.create("Visible", boolean.class, Boolean.valueOf(false), SqliteModSchema.class)}, new BasicMetaObject[] {TABLE_S, VIRTUAL_TABLE_S, VIEW_S});
  
  /**
   * Collation descriptor with only Comment and the naming properties, and null instead of a child
   * array; it sits under the root beside schemas, not inside a schema.
   */
  static BasicMetaObject COLLATION_R = new BasicMetaObject(ObjectKind.COLLATION, SqliteCollation.class, SqliteModCollation.class, SqliteImplModel.Collation.class, new BasicMetaProperty[] {BasicMetaProperty.create("Comment", String.class, null, SqliteModCollation.class), BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, SqliteModCollation.class), BasicMetaProperty.create("NameQuoted", boolean.class, Boolean.valueOf(false), SqliteModCollation.class), BasicMetaProperty.create("NameScripted", boolean.class, Boolean.valueOf(false), SqliteModCollation.class), BasicMetaProperty.create("NameSurrogate", boolean.class, Boolean.valueOf(false), SqliteModCollation.class)}, null);
  
  /**
   * Root descriptor at the top of the tree; Dbms defaults to Dbms.SQLITE rather than null, and
   * ServerVersion is a Version defaulting to null. It is declared after its two children, SCHEMA_R
   * and COLLATION_R.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, SqliteRoot.class, SqliteModRoot.class, SqliteImplModel.Root.class, new BasicMetaProperty[] {BasicMetaProperty.create("Dbms", Dbms.class, Dbms.SQLITE, SqliteModRoot.class), BasicMetaProperty.create("ServerVersion", Version.class, null, SqliteModRoot.class)}, new BasicMetaObject[] {SCHEMA_R, COLLATION_R});
  
  /**
   * Public model built from Dbms.SQLITE, ROOT_ and the two model classes. Because it is declared
   * last, every descriptor it reaches through ROOT_ is already built when this initializer runs.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.SQLITE, ROOT_, SqliteModel.class, SqliteModModel.class);
}
