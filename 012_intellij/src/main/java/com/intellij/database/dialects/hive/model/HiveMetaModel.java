/*
 * Builds a fixed description of the Hive object model as a tree of BasicMetaObject nodes and
 * publishes it through MODEL. Each node pairs an ObjectKind with three classes (a Hive model type,
 * its HiveMod counterpart and an HiveImplModel inner class), a list of named, typed properties
 * with default values, and an array of child nodes, or null for a leaf. Children are always built
 * before the parents that receive them. The tree is therefore assembled bottom-up as the static
 * fields initialize, ending with ROOT_ and then MODEL. There are no methods; all behaviour lies in
 * these initializers.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.HiveTableColumnSortingOrder;
import com.intellij.database.model.properties.HiveTableColumnType;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds only static fields. The tree branches from the root to schemas, roles, macros and
 * root-level routines. Schemas hold tables, views, MAT_VIEW objects and schema routines, and those
 * hold the keys, columns, indexes, foreign keys or arguments named in their child arrays. Every
 * property list below is sorted alphabetically by property name, so new entries should keep that
 * order to match the rest.
 */
public final class HiveMetaModel {
  /**
   * Leaf node for keys under a table (the _TS suffix matches its parent TABLE_S). Every property
   * here, as in every node, passes the node's own Mod class (HiveModKey) as its last argument.
   * Name defaults to ModelConsts.NO_NAME rather than null, while Comment defaults to null.
   */
  static BasicMetaObject KEY_TS = new BasicMetaObject(ObjectKind.KEY, HiveKey.class, HiveModKey.class, HiveImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HiveModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, HiveModKey.class),
  }, null);

  /**
   * Table column node. Position is given as (short)0 because the default parameter boxes its
   * argument. A bare 0 would become an Integer and would not match short.class, whereas the cast
   * yields a Short. Sorting and Type start as NONE and REGULAR, so a column with no further data
   * is an unsorted regular column.
   */
  static BasicMetaObject COLUMN_TS = new BasicMetaObject(ObjectKind.COLUMN, HiveTableColumn.class, HiveModTableColumn.class, HiveImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HiveModTableColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, HiveModTableColumn.class),
    BasicMetaProperty.create("Sorting", HiveTableColumnSortingOrder.class, HiveTableColumnSortingOrder.NONE, HiveModTableColumn.class),
    BasicMetaProperty.create("Type", HiveTableColumnType.class, HiveTableColumnType.REGULAR, HiveModTableColumn.class),
  }, null);

  /**
   * Index node under a table. ColNames is an ordered List, but ReverseColNames is a Set that
   * defaults to Collections.emptySet(). Unique defaults to false, and IndexTableName and Type
   * default to null.
   */
  static BasicMetaObject INDEX_TS = new BasicMetaObject(ObjectKind.INDEX, HiveIndex.class, HiveModIndex.class, HiveImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HiveModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModIndex.class),
    BasicMetaProperty.create("IndexTableName", String.class, null, HiveModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), HiveModIndex.class),
    BasicMetaProperty.create("Type", String.class, null, HiveModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, false, HiveModIndex.class),
  }, null);

  /**
   * Foreign-key leaf. The referenced target is described by three plain names, RefSchemaName,
   * RefTableName and RefKeyName, rather than by node links, and each of them defaults to null.
   */
  static BasicMetaObject FOREIGN_KEY_TS = new BasicMetaObject(ObjectKind.FOREIGN_KEY, HiveForeignKey.class, HiveModForeignKey.class, HiveImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HiveModForeignKey.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModForeignKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModForeignKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModForeignKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModForeignKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModForeignKey.class),
    BasicMetaProperty.create("RefKeyName", String.class, null, HiveModForeignKey.class),
    BasicMetaProperty.create("RefSchemaName", String.class, null, HiveModForeignKey.class),
    BasicMetaProperty.create("RefTableName", String.class, null, HiveModForeignKey.class),
  }, null);

  /**
   * Table node with four leaf children, in this order: keys, columns, indexes and foreign keys.
   * Those four fields must be declared above, because a static initializer that names a field
   * declared later is rejected as an illegal forward reference. BucketsNum boxes its literal 0 to
   * an Integer, matching int.class. Properties, SerdeProperties and SkewedByColumns are Lists that
   * default to empty, while SkewedByValues is a single String.
   */
  static BasicMetaObject TABLE_S = new BasicMetaObject(ObjectKind.TABLE, HiveTable.class, HiveModTable.class, HiveImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("BucketsNum", int.class, 0, HiveModTable.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModTable.class),
    BasicMetaProperty.create("InputDriver", String.class, null, HiveModTable.class),
    BasicMetaProperty.create("InputFormat", String.class, null, HiveModTable.class),
    BasicMetaProperty.create("Location", String.class, null, HiveModTable.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModTable.class),
    BasicMetaProperty.create("OutputDriver", String.class, null, HiveModTable.class),
    BasicMetaProperty.create("OutputFormat", String.class, null, HiveModTable.class),
    BasicMetaProperty.create("Properties", List.class, Collections.emptyList(), HiveModTable.class),
    BasicMetaProperty.create("RowFormatSerde", String.class, null, HiveModTable.class),
    BasicMetaProperty.create("SerdeProperties", List.class, Collections.emptyList(), HiveModTable.class),
    BasicMetaProperty.create("SkewedByColumns", List.class, Collections.emptyList(), HiveModTable.class),
    BasicMetaProperty.create("SkewedByValues", String.class, null, HiveModTable.class),
    BasicMetaProperty.create("StoredAsDirictories", boolean.class, false, HiveModTable.class),
  }, new BasicMetaObject[]{KEY_TS, COLUMN_TS, INDEX_TS, FOREIGN_KEY_TS});

  /**
   * Key node for views. Its content matches KEY_TS, but the view node receives a separate
   * BasicMetaObject instance rather than sharing the table's.
   */
  static BasicMetaObject KEY_VS = new BasicMetaObject(ObjectKind.KEY, HiveKey.class, HiveModKey.class, HiveImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HiveModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, HiveModKey.class),
  }, null);

  /**
   * View column node. It uses the HiveViewColumn family of classes and has no Sorting or Type
   * properties, unlike the table column node. Position again needs the short cast for its default.
   */
  static BasicMetaObject COLUMN_VS = new BasicMetaObject(ObjectKind.COLUMN, HiveViewColumn.class, HiveModViewColumn.class, HiveImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HiveModViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, HiveModViewColumn.class),
  }, null);

  /**
   * View node, whose children are KEY_VS and COLUMN_VS only, so views carry no indexes or foreign
   * keys. SourceTextLength is an int that defaults to 0.
   */
  static BasicMetaObject VIEW_S = new BasicMetaObject(ObjectKind.VIEW, HiveView.class, HiveModView.class, HiveImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModView.class),
    BasicMetaProperty.create("Properties", List.class, Collections.emptyList(), HiveModView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, HiveModView.class),
  }, new BasicMetaObject[]{KEY_VS, COLUMN_VS});

  /**
   * Key node under MAT_VIEW_S. Its property list is the same as KEY_TS and KEY_VS, and it is again
   * a distinct instance.
   */
  static BasicMetaObject KEY_MVS = new BasicMetaObject(ObjectKind.KEY, HiveKey.class, HiveModKey.class, HiveImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), HiveModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, HiveModKey.class),
  }, null);

  /**
   * Column node for MAT_VIEW objects, built on the HiveMatViewColumn classes with the same
   * properties as COLUMN_VS.
   */
  static BasicMetaObject COLUMN_MVS = new BasicMetaObject(ObjectKind.COLUMN, HiveMatViewColumn.class, HiveModMatViewColumn.class, HiveImplModel.MatViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModMatViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HiveModMatViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModMatViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModMatViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModMatViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModMatViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, HiveModMatViewColumn.class),
  }, null);

  /**
   * MAT_VIEW node. Its property names and defaults match VIEW_S, and only the kind and the three
   * classes differ. Its children are KEY_MVS and COLUMN_MVS.
   */
  static BasicMetaObject MAT_VIEW_S = new BasicMetaObject(ObjectKind.MAT_VIEW, HiveMatView.class, HiveModMatView.class, HiveImplModel.MatView.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModMatView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModMatView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModMatView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModMatView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModMatView.class),
    BasicMetaProperty.create("Properties", List.class, Collections.emptyList(), HiveModMatView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, HiveModMatView.class),
  }, new BasicMetaObject[]{KEY_MVS, COLUMN_MVS});

  /**
   * Argument leaf for schema-level routines (the _RS suffix matches ROUTINE_S). It has no
   * ArgumentDirection property, unlike ARGUMENT_M.
   */
  static BasicMetaObject ARGUMENT_RS = new BasicMetaObject(ObjectKind.ARGUMENT, HiveArgument.class, HiveModArgument.class, HiveImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HiveModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, HiveModArgument.class),
  }, null);

  /**
   * Schema-level routine node, built on the HivePersistentFunction classes. It has ClassName but
   * no Temporary flag, which sets it apart from ROUTINE_R at the root. Its only child is
   * ARGUMENT_RS.
   */
  static BasicMetaObject ROUTINE_S = new BasicMetaObject(ObjectKind.ROUTINE, HivePersistentFunction.class, HiveModPersistentFunction.class, HiveImplModel.PersistentFunction.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ClassName", String.class, null, HiveModPersistentFunction.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModPersistentFunction.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModPersistentFunction.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModPersistentFunction.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModPersistentFunction.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModPersistentFunction.class),
  }, new BasicMetaObject[]{ARGUMENT_RS});

  /**
   * Schema node, the parent of all four schema-level kinds: tables, views, MAT_VIEW objects and
   * routines. IntrospectionTimestamp is a java.util.Date defaulting to null. Current and Visible
   * both default to false.
   */
  static BasicMetaObject SCHEMA_R = new BasicMetaObject(ObjectKind.SCHEMA, HiveSchema.class, HiveModSchema.class, HiveImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModSchema.class),
    BasicMetaProperty.create("Current", boolean.class, false, HiveModSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, HiveModSchema.class),
    BasicMetaProperty.create("Location", String.class, null, HiveModSchema.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModSchema.class),
    BasicMetaProperty.create("Owner", String.class, null, HiveModSchema.class),
    BasicMetaProperty.create("Properties", List.class, Collections.emptyList(), HiveModSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, false, HiveModSchema.class),
  }, new BasicMetaObject[]{TABLE_S, VIEW_S, MAT_VIEW_S, ROUTINE_S});

  /**
   * Role leaf under the root. CanLogin and SuperRole are plain booleans that default to false.
   */
  static BasicMetaObject ROLE_R = new BasicMetaObject(ObjectKind.ROLE, HiveRole.class, HiveModRole.class, HiveImplModel.Role.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("CanLogin", boolean.class, false, HiveModRole.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModRole.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModRole.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModRole.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModRole.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModRole.class),
    BasicMetaProperty.create("SuperRole", boolean.class, false, HiveModRole.class),
  }, null);

  /**
   * Macro argument leaf. It uses the HiveMacroArgument classes and is the only argument node with
   * ArgumentDirection, which defaults to DasArgument.Direction.IN. As in the other argument nodes,
   * Position defaults to (short)0.
   */
  static BasicMetaObject ARGUMENT_M = new BasicMetaObject(ObjectKind.ARGUMENT, HiveMacroArgument.class, HiveModMacroArgument.class, HiveImplModel.MacroArgument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, HiveModMacroArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModMacroArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HiveModMacroArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModMacroArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModMacroArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModMacroArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModMacroArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, HiveModMacroArgument.class),
  }, null);

  /**
   * Macro node under the root. Apart from ARGUMENT_M, its only properties are the shared Comment
   * and name fields.
   */
  static BasicMetaObject MACRO_R = new BasicMetaObject(ObjectKind.MACRO, HiveMacro.class, HiveModMacro.class, HiveImplModel.Macro.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModMacro.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModMacro.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModMacro.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModMacro.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModMacro.class),
  }, new BasicMetaObject[]{ARGUMENT_M});

  /**
   * Argument leaf for root-level routines. Its content matches ARGUMENT_RS and it uses the same
   * HiveArgument classes, but ROUTINE_R gets this separate instance.
   */
  static BasicMetaObject ARGUMENT_R = new BasicMetaObject(ObjectKind.ARGUMENT, HiveArgument.class, HiveModArgument.class, HiveImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, HiveModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, HiveModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, HiveModArgument.class),
  }, null);

  /**
   * Root-level routine node, built on the HiveFunction classes. It shares ObjectKind.ROUTINE with
   * ROUTINE_S but adds a Temporary flag defaulting to false. Its only child is ARGUMENT_R.
   */
  static BasicMetaObject ROUTINE_R = new BasicMetaObject(ObjectKind.ROUTINE, HiveFunction.class, HiveModFunction.class, HiveImplModel.Function.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ClassName", String.class, null, HiveModFunction.class),
    BasicMetaProperty.create("Comment", String.class, null, HiveModFunction.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, HiveModFunction.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, HiveModFunction.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, HiveModFunction.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, HiveModFunction.class),
    BasicMetaProperty.create("Temporary", boolean.class, false, HiveModFunction.class),
  }, new BasicMetaObject[]{ARGUMENT_R});

  /**
   * Top of the tree, so it must come after all four of its children. It has no name properties of
   * its own. Dbms defaults to Dbms.HIVE and ServerVersion to null.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, HiveRoot.class, HiveModRoot.class, HiveImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.HIVE, HiveModRoot.class),
    BasicMetaProperty.create("ServerVersion", Version.class, null, HiveModRoot.class),
  }, new BasicMetaObject[]{SCHEMA_R, ROLE_R, MACRO_R, ROUTINE_R});

  /**
   * The only public member and the entry point to the tree. It binds Dbms.HIVE, the root node and
   * the HiveModel and HiveModModel classes. It must stay last, because its initializer reads
   * ROOT_, which would still be null if it ran first.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.HIVE, ROOT_, HiveModel.class, HiveModModel.class);
}
