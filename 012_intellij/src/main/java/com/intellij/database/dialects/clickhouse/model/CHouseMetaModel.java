/*
 * Declares the ClickHouse meta model as a tree of BasicMetaObject descriptors, each pairing an
 * object kind with its read-only interface, mutable interface and implementation class, a list of
 * typed properties with defaults, and the child meta objects that form its families. The tree runs
 * root to schema and routine, schema to table, view and materialized view, routine to argument,
 * and each table-like object to its own column kind. The static fields are built in declaration
 * order during class initialization, and MODEL wraps the root together with the dialect and the
 * model classes. The property defaults declared here match the fallbacks that the mutable
 * interfaces' importProperties methods use when a key is missing.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument.Direction;
import com.intellij.database.model.DataType;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.MysqlColumnKind;
import com.intellij.database.util.Version;

import java.util.Date;

import static com.intellij.database.model.ModelConsts.NO_DATA_TYPE;
import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.ObjectKind.ARGUMENT;
import static com.intellij.database.model.ObjectKind.COLUMN;
import static com.intellij.database.model.ObjectKind.MAT_VIEW;
import static com.intellij.database.model.ObjectKind.ROOT;
import static com.intellij.database.model.ObjectKind.ROUTINE;
import static com.intellij.database.model.ObjectKind.SCHEMA;
import static com.intellij.database.model.ObjectKind.TABLE;
import static com.intellij.database.model.ObjectKind.VIEW;
import static com.intellij.database.model.meta.BasicMetaProperty.create;

/**
 * @see CHouseModel
 */
public final class CHouseMetaModel {
  // Each object's families refer to meta objects declared above it, so the declaration order matters.

  static BasicMetaObject COLUMN_TS = new BasicMetaObject (COLUMN, CHouseTableColumn.class, CHouseModTableColumn.class, CHouseImplModel.TableColumn.class,
    // Properties.
    new BasicMetaProperty[]{
    create("ColumnKind", MysqlColumnKind.class, null, CHouseModTableColumn.class),
    create("Comment", String.class, null, CHouseModTableColumn.class),
    create("DataType", DataType.class, NO_DATA_TYPE, CHouseModTableColumn.class),
    create("DefaultExpression", String.class, null, CHouseModTableColumn.class),
    create("Name", String.class, NO_NAME, CHouseModTableColumn.class),
    create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModTableColumn.class),
    create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModTableColumn.class),
    create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModTableColumn.class),
    create("Position", short.class, Short.valueOf((short)0), CHouseModTableColumn.class)},
    null);

  /**
   * Tables are the only owner of COLUMN_TS, the one column descriptor that carries ColumnKind.
   * Temporary is declared as a boxed Boolean with a null default, so it has three states (true,
   * false or null) instead of defaulting to false. A family array that names a field declared
   * further down would capture null at class initialization, because static fields are assigned in
   * textual order.
   */
  static BasicMetaObject TABLE_S = new BasicMetaObject (TABLE, CHouseTable.class, CHouseModTable.class, CHouseImplModel.Table.class,
    // Properties.
    new BasicMetaProperty[]{
    create("Comment", String.class, null, CHouseModTable.class),
    create("Engine", String.class, null, CHouseModTable.class),
    create("EngineParams", String.class, null, CHouseModTable.class),
    create("Name", String.class, NO_NAME, CHouseModTable.class),
    create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModTable.class),
    create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModTable.class),
    create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModTable.class),
    create("Temporary", Boolean.class, null, CHouseModTable.class)},
    // Families.
    new BasicMetaObject[]{COLUMN_TS});

  /**
   * View columns share the COLUMN kind with table columns but have their own classes and no
   * ColumnKind property. The null last argument means these columns own no child families.
   */
  static BasicMetaObject COLUMN_VS = new BasicMetaObject (COLUMN, CHouseViewColumn.class, CHouseModViewColumn.class, CHouseImplModel.ViewColumn.class,
    // Properties.
    new BasicMetaProperty[]{
    create("Comment", String.class, null, CHouseModViewColumn.class),
    create("DataType", DataType.class, NO_DATA_TYPE, CHouseModViewColumn.class),
    create("DefaultExpression", String.class, null, CHouseModViewColumn.class),
    create("Name", String.class, NO_NAME, CHouseModViewColumn.class),
    create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModViewColumn.class),
    create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModViewColumn.class),
    create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModViewColumn.class),
    create("Position", short.class, Short.valueOf((short)0), CHouseModViewColumn.class)},
    null);

  /**
   * Views have SourceTextLength, with an int default of 0, but no Engine or EngineParams. Their
   * only family is COLUMN_VS, so view columns never mix with table columns.
   */
  static BasicMetaObject VIEW_S = new BasicMetaObject (VIEW, CHouseView.class, CHouseModView.class, CHouseImplModel.View.class,
    // Properties.
    new BasicMetaProperty[]{
    create("Comment", String.class, null, CHouseModView.class),
    create("Name", String.class, NO_NAME, CHouseModView.class),
    create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModView.class),
    create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModView.class),
    create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModView.class),
    create("SourceTextLength", int.class, Integer.valueOf(0), CHouseModView.class),
    create("Temporary", Boolean.class, null, CHouseModView.class)},
    // Families.
    new BasicMetaObject[]{COLUMN_VS});

  /**
   * Materialized-view columns have the same property set as view columns but are bound to the
   * MatViewColumn classes. This lets CHouseModMatView.getColumns return the narrower
   * CHouseModMatViewColumn type.
   */
  static BasicMetaObject COLUMN_MVS = new BasicMetaObject (COLUMN, CHouseMatViewColumn.class, CHouseModMatViewColumn.class, CHouseImplModel.MatViewColumn.class,
    // Properties.
    new BasicMetaProperty[]{
    create("Comment", String.class, null, CHouseModMatViewColumn.class),
    create("DataType", DataType.class, NO_DATA_TYPE, CHouseModMatViewColumn.class),
    create("DefaultExpression", String.class, null, CHouseModMatViewColumn.class),
    create("Name", String.class, NO_NAME, CHouseModMatViewColumn.class),
    create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModMatViewColumn.class),
    create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModMatViewColumn.class),
    create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModMatViewColumn.class),
    create("Position", short.class, Short.valueOf((short)0), CHouseModMatViewColumn.class)},
    null);

  /**
   * Materialized views combine the table's Engine and EngineParams with the view's
   * SourceTextLength. They own the COLUMN_MVS family, which matches the single family returned by
   * CHouseModMatView.getFamilies.
   */
  static BasicMetaObject MAT_VIEW_S = new BasicMetaObject (MAT_VIEW, CHouseMatView.class, CHouseModMatView.class, CHouseImplModel.MatView.class,
      // Properties.
      new BasicMetaProperty[]{
      create("Comment", String.class, null, CHouseModMatView.class),
      create("Engine", String.class, null, CHouseModMatView.class),
      create("EngineParams", String.class, null, CHouseModMatView.class),
      create("Name", String.class, NO_NAME, CHouseModMatView.class),
      create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModMatView.class),
      create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModMatView.class),
      create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModMatView.class),
      create("SourceTextLength", int.class, Integer.valueOf(0), CHouseModMatView.class),
      create("Temporary", Boolean.class, null, CHouseModMatView.class)},
      // Families.
      new BasicMetaObject[]{COLUMN_MVS});

  /**
   * Schemas hold three families, in the order tables, views, materialized views. Current and
   * Visible are primitive booleans that default to false, while IntrospectionTimestamp is a Date
   * that stays null until it is set.
   */
  static BasicMetaObject SCHEMA_R = new BasicMetaObject (SCHEMA, CHouseSchema.class, CHouseModSchema.class, CHouseImplModel.Schema.class,
    // Properties.
    new BasicMetaProperty[]{
    create("Comment", String.class, null, CHouseModSchema.class),
    create("Current", boolean.class, Boolean.valueOf(false), CHouseModSchema.class),
    create("IntrospectionTimestamp", Date.class, null, CHouseModSchema.class),
    create("Name", String.class, NO_NAME, CHouseModSchema.class),
    create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModSchema.class),
    create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModSchema.class),
    create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModSchema.class),
    create("Visible", boolean.class, Boolean.valueOf(false), CHouseModSchema.class)},
    // Families.
    new BasicMetaObject[]{TABLE_S, VIEW_S, MAT_VIEW_S});

  /**
   * Arguments default ArgumentDirection to Direction.IN and DataType to NO_DATA_TYPE, the same
   * fallbacks CHouseModArgument.importProperties uses. The null families argument matches the
   * empty list returned by CHouseModArgument.getFamilies.
   */
  static BasicMetaObject ARGUMENT_R = new BasicMetaObject (ARGUMENT, CHouseArgument.class, CHouseModArgument.class, CHouseImplModel.Argument.class,
    // Properties.
    new BasicMetaProperty[]{
    create("ArgumentDirection", Direction.class, Direction.IN, CHouseModArgument.class),
    create("Comment", String.class, null, CHouseModArgument.class),
    create("DataType", DataType.class, NO_DATA_TYPE, CHouseModArgument.class),
    create("DefaultExpression", String.class, null, CHouseModArgument.class),
    create("Name", String.class, NO_NAME, CHouseModArgument.class),
    create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModArgument.class),
    create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModArgument.class),
    create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModArgument.class),
    create("Position", short.class, Short.valueOf((short)0), CHouseModArgument.class)},
    null);

  /**
   * Routines are children of the root, not of schemas, and own only ARGUMENT_R. Aggregate is a
   * boxed Boolean with a null default, so it can be left unset instead of false.
   */
  static BasicMetaObject ROUTINE_R = new BasicMetaObject (ROUTINE, CHouseRoutine.class, CHouseModRoutine.class, CHouseImplModel.Routine.class,
    // Properties.
    new BasicMetaProperty[]{
    create("Aggregate", Boolean.class, null, CHouseModRoutine.class),
    create("Comment", String.class, null, CHouseModRoutine.class),
    create("Name", String.class, NO_NAME, CHouseModRoutine.class),
    create("NameQuoted", boolean.class, Boolean.valueOf(false), CHouseModRoutine.class),
    create("NameScripted", boolean.class, Boolean.valueOf(false), CHouseModRoutine.class),
    create("NameSurrogate", boolean.class, Boolean.valueOf(false), CHouseModRoutine.class),
    create("SourceTextLength", int.class, Integer.valueOf(0), CHouseModRoutine.class)},
    // Families.
    new BasicMetaObject[]{ARGUMENT_R});

  /**
   * The root is declared last because its families reference both SCHEMA_R and ROUTINE_R. Dbms
   * defaults to CLICKHOUSE, the same value passed to MODEL, and ServerVersion defaults to null.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject (ROOT, CHouseRoot.class, CHouseModRoot.class, CHouseImplModel.Root.class,
    // Properties.
    new BasicMetaProperty[]{
    create("Dbms", Dbms.class, Dbms.CLICKHOUSE, CHouseModRoot.class),
    create("ServerVersion", Version.class, null, CHouseModRoot.class)},
    // Families.
    new BasicMetaObject[]{SCHEMA_R, ROUTINE_R});

  /**
   * Meta model of the ClickHouse dialect.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel (Dbms.CLICKHOUSE, ROOT_, CHouseModel.class, CHouseModModel.class);
}
