/*
 * Builds the metadata tree that describes the object kinds of the Spark model and their
 * properties. Each BasicMetaObject binds an ObjectKind to its read interface, its Mod interface
 * and its SparkImplModel class. It also lists its properties with name, Java type, default and
 * owning Mod interface, and names its child meta objects, or passes null for a leaf. The tree runs
 * from ROOT_ to SCHEMA_R, then to TABLE_S, VIEW_S and ROUTINE_S, and on down to keys, columns,
 * foreign keys and arguments. Because static initializers run top to bottom, each child is
 * declared above the parent whose array lists it, and MODEL comes last to wrap ROOT_.
 */
package com.intellij.database.dialects.spark.model;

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

public final class SparkMetaModel {
  /**
   * Key metadata for keys under a table: a column-name list defaulting to an empty list, a
   * nullable comment, the name with its three flags, and Primary defaulting to false. It is a
   * leaf, so the children argument is null. In this and every other array the properties are
   * listed alphabetically by name.
   */
  static BasicMetaObject KEY_TS = new BasicMetaObject(ObjectKind.KEY, SparkKey.class, SparkModKey.class, SparkImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SparkModKey.class), BasicMetaProperty
    .create("Comment", String.class, null, SparkModKey.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModKey.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModKey.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModKey.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModKey.class), BasicMetaProperty
    .create("Primary", boolean.class, Boolean.valueOf(false), SparkModKey.class)
  }, null);
  /**
   * Table column metadata. Besides the shared name fields it carries DataType (default
   * ModelConsts.NO_DATA_TYPE), Position (default 0), Sorting (default
   * HiveTableColumnSortingOrder.NONE) and Type (default HiveTableColumnType.REGULAR); COLUMN_VS
   * lacks the last two. Primitive properties take boxed defaults such as Short.valueOf((short)0).
   */
  static BasicMetaObject COLUMN_TS = new BasicMetaObject(ObjectKind.COLUMN, SparkTableColumn.class, SparkModTableColumn.class, SparkImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, SparkModTableColumn.class), BasicMetaProperty
    .create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, SparkModTableColumn.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModTableColumn.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModTableColumn.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModTableColumn.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModTableColumn.class), BasicMetaProperty
    .create("Position", short.class, Short.valueOf((short)0), SparkModTableColumn.class), BasicMetaProperty
    .create("Sorting", HiveTableColumnSortingOrder.class, HiveTableColumnSortingOrder.NONE, SparkModTableColumn.class), BasicMetaProperty
    .create("Type", HiveTableColumnType.class, HiveTableColumnType.REGULAR, SparkModTableColumn.class)
  }, null);
  /**
   * Foreign key metadata: the same as KEY_TS but without Primary, and with three nullable string
   * properties, RefKeyName, RefSchemaName and RefTableName.
   */
  static BasicMetaObject FOREIGN_KEY_TS = new BasicMetaObject(ObjectKind.FOREIGN_KEY, SparkForeignKey.class, SparkModForeignKey.class, SparkImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SparkModForeignKey.class), BasicMetaProperty
    .create("Comment", String.class, null, SparkModForeignKey.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModForeignKey.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModForeignKey.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModForeignKey.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModForeignKey.class), BasicMetaProperty
    .create("RefKeyName", String.class, null, SparkModForeignKey.class), BasicMetaProperty
    .create("RefSchemaName", String.class, null, SparkModForeignKey.class), BasicMetaProperty
    .create("RefTableName", String.class, null, SparkModForeignKey.class)
  }, null);
  /**
   * Table metadata: string properties such as InputFormat, Location and RowFormatSerde default to
   * null, BucketsNum to 0, and Properties and SerdeProperties to empty lists. The children array
   * makes KEY_TS, COLUMN_TS and FOREIGN_KEY_TS the kinds a table can contain, so those three
   * fields have to be initialized before this one.
   */
  static BasicMetaObject TABLE_S = new BasicMetaObject(ObjectKind.TABLE, SparkTable.class, SparkModTable.class, SparkImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("BucketsNum", int.class, Integer.valueOf(0), SparkModTable.class), BasicMetaProperty
    .create("Comment", String.class, null, SparkModTable.class), BasicMetaProperty
    .create("InputDriver", String.class, null, SparkModTable.class), BasicMetaProperty
    .create("InputFormat", String.class, null, SparkModTable.class), BasicMetaProperty
    .create("Location", String.class, null, SparkModTable.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModTable.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModTable.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModTable.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModTable.class), BasicMetaProperty
    .create("OutputDriver", String.class, null, SparkModTable.class), BasicMetaProperty
    .create("OutputFormat", String.class, null, SparkModTable.class), BasicMetaProperty
    .create("Properties", List.class, Collections.emptyList(), SparkModTable.class), BasicMetaProperty
    .create("RowFormatSerde", String.class, null, SparkModTable.class), BasicMetaProperty
    .create("SerdeProperties", List.class, Collections.emptyList(), SparkModTable.class)},
                                          new BasicMetaObject[]{KEY_TS, COLUMN_TS, FOREIGN_KEY_TS});
  /**
   * Same kind, classes and properties as KEY_TS, but a separate object because VIEW_S lists it,
   * not TABLE_S.
   */
  static BasicMetaObject KEY_VS = new BasicMetaObject(ObjectKind.KEY, SparkKey.class, SparkModKey.class, SparkImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), SparkModKey.class), BasicMetaProperty
    .create("Comment", String.class, null, SparkModKey.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModKey.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModKey.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModKey.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModKey.class), BasicMetaProperty
    .create("Primary", boolean.class, Boolean.valueOf(false), SparkModKey.class)
  }, null);
  /**
   * View column metadata using the SparkViewColumn family of classes, with the properties of
   * COLUMN_TS minus Sorting and Type.
   */
  static BasicMetaObject COLUMN_VS = new BasicMetaObject(ObjectKind.COLUMN, SparkViewColumn.class, SparkModViewColumn.class, SparkImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, SparkModViewColumn.class), BasicMetaProperty
    .create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, SparkModViewColumn.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModViewColumn.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModViewColumn.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModViewColumn.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModViewColumn.class), BasicMetaProperty
    .create("Position", short.class, Short.valueOf((short)0), SparkModViewColumn.class)
  }, null);
  /**
   * View metadata: the name fields, a nullable comment, Properties defaulting to an empty list and
   * SourceTextLength defaulting to 0. Its only children are KEY_VS and COLUMN_VS, so views have no
   * foreign keys in this model.
   */
  static BasicMetaObject VIEW_S = new BasicMetaObject(ObjectKind.VIEW, SparkView.class, SparkModView.class, SparkImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, SparkModView.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModView.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModView.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModView.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModView.class), BasicMetaProperty
    .create("Properties", List.class, Collections.emptyList(), SparkModView.class), BasicMetaProperty
    .create("SourceTextLength", int.class, Integer.valueOf(0), SparkModView.class)
  }, new BasicMetaObject[]{KEY_VS, COLUMN_VS});
  /**
   * Argument metadata, with ArgumentDirection defaulting to DasArgument.Direction.IN. These
   * defaults are the same fallbacks SparkModArgument.importProperties uses for absent keys, so a
   * change here should be mirrored there.
   */
  static BasicMetaObject ARGUMENT_RS = new BasicMetaObject(ObjectKind.ARGUMENT, SparkArgument.class, SparkModArgument.class, SparkImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, SparkModArgument.class), BasicMetaProperty
    .create("Comment", String.class, null, SparkModArgument.class), BasicMetaProperty
    .create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, SparkModArgument.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModArgument.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModArgument.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModArgument.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModArgument.class), BasicMetaProperty
    .create("Position", short.class, Short.valueOf((short)0), SparkModArgument.class)
  }, null);
  /**
   * Routine metadata for SparkFunction, holding only the name fields and a comment; ARGUMENT_RS is
   * its only child kind.
   */
  static BasicMetaObject ROUTINE_S = new BasicMetaObject(ObjectKind.ROUTINE, SparkFunction.class, SparkModFunction.class, SparkImplModel.Function.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, SparkModFunction.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModFunction.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModFunction.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModFunction.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModFunction.class)
  }, new BasicMetaObject[]{ARGUMENT_RS});
  /**
   * Schema metadata: the Current and Visible flags default to false, IntrospectionTimestamp is a
   * java.util.Date defaulting to null, Owner and Location default to null, and Properties defaults
   * to an empty list. Its children are tables, views and routines, in that order.
   */
  static BasicMetaObject SCHEMA_R = new BasicMetaObject(ObjectKind.SCHEMA, SparkSchema.class, SparkModSchema.class, SparkImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, SparkModSchema.class), BasicMetaProperty
    .create("Current", boolean.class, Boolean.valueOf(false), SparkModSchema.class), BasicMetaProperty
    .create("IntrospectionTimestamp", Date.class, null, SparkModSchema.class), BasicMetaProperty
    .create("Location", String.class, null, SparkModSchema.class), BasicMetaProperty
    .create("Name", String.class, ModelConsts.NO_NAME, SparkModSchema.class), BasicMetaProperty
    .create("NameQuoted", boolean.class, Boolean.valueOf(false), SparkModSchema.class), BasicMetaProperty
    .create("NameScripted", boolean.class, Boolean.valueOf(false), SparkModSchema.class), BasicMetaProperty
    .create("NameSurrogate", boolean.class, Boolean.valueOf(false), SparkModSchema.class), BasicMetaProperty
    .create("Owner", String.class, null, SparkModSchema.class), BasicMetaProperty
    .create("Properties", List.class, Collections.emptyList(), SparkModSchema.class), BasicMetaProperty
    .create("Visible", boolean.class, Boolean.valueOf(false), SparkModSchema.class)
  }, new BasicMetaObject[]{TABLE_S, VIEW_S, ROUTINE_S});
  /**
   * Root metadata: Dbms defaults to Dbms.SPARK and ServerVersion to null. SCHEMA_R is its only
   * child, so every other node in the tree is reached through schemas.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, SparkRoot.class, SparkModRoot.class, SparkImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.SPARK, SparkModRoot.class), BasicMetaProperty
    .create("ServerVersion", Version.class, null, SparkModRoot.class)
  }, new BasicMetaObject[]{SCHEMA_R});
  /**
   * The only public field: it pairs Dbms.SPARK and the ROOT_ tree with the SparkModel and
   * SparkModModel classes. It has to stay last because it reads ROOT_, which holds null until its
   * own initializer has run.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.SPARK, ROOT_, SparkModel.class, SparkModModel.class);
}
