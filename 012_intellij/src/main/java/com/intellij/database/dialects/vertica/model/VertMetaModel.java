/*
 * Describes, as static data, the shape of a Vertica metadata model: which object kinds exist, how
 * they nest, and which typed properties with default values each one carries. Every
 * BasicMetaObject pairs an ObjectKind with three classes named VertX, VertModX and
 * VertImplModel.X. It also takes an array of properties and an array of child descriptors, which
 * is null where the kind has no children. The descriptors form one tree whose top is ROOT_, and
 * MODEL wraps that root together with the model classes. Each parent's child array reads fields
 * that must already be initialized, so children are declared above their parents and MODEL comes
 * last.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.VerticaRoutineType;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds only static descriptor fields and no methods, and all of them are built once, in
 * declaration order, when the class is initialized. Only MODEL is public and final; the other
 * fields are package-private, and the tree under MODEL refers to the same objects they hold.
 */
public final class VertMetaModel {
  /**
   * Column of a table, one of four descriptors here with ObjectKind.COLUMN. The table, projection,
   * view and foreign-table columns differ in their classes and in which parent lists them, not in
   * kind. Each BasicMetaProperty.create call gives a property name, its value type, its default
   * and the owning VertMod class. Position is a short defaulting to 0, so it holds at most 32767.
   * Name defaults to ModelConsts.NO_NAME rather than null, and the trailing null means no child
   * descriptors.
   */
  static BasicMetaObject COLUMN_TSD = new BasicMetaObject(ObjectKind.COLUMN, VertTableColumn.class, VertModTableColumn.class, VertImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("AutoInc", boolean.class, false, VertModTableColumn.class), 
    BasicMetaProperty.create("Comment", String.class, null, VertModTableColumn.class), 
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, VertModTableColumn.class), 
    BasicMetaProperty.create("DefaultExpression", String.class, null, VertModTableColumn.class), 
    BasicMetaProperty.create("DistKey", boolean.class, false, VertModTableColumn.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModTableColumn.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModTableColumn.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModTableColumn.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModTableColumn.class), 
    BasicMetaProperty.create("NotNull", boolean.class, false, VertModTableColumn.class), 
    BasicMetaProperty.create("Position", short.class, (short)0, VertModTableColumn.class), 
  }, null);

  /**
   * Key of a table. ColNames defaults to Collections.emptyList(), an immutable shared list, so
   * adding to a default value in place throws UnsupportedOperationException. ObjectId defaults to
   * Long.MIN_VALUE here and on every descriptor that declares it. Reference ids such as RefTableId
   * and OwnerTableId instead default to 0, so the two sorts of id have different unset values.
   */
  static BasicMetaObject KEY_TSD = new BasicMetaObject(ObjectKind.KEY, VertKey.class, VertModKey.class, VertImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), VertModKey.class), 
    BasicMetaProperty.create("Comment", String.class, null, VertModKey.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModKey.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModKey.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModKey.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModKey.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModKey.class), 
    BasicMetaProperty.create("Primary", boolean.class, false, VertModKey.class), 
  }, null);

  /**
   * Index of a table. It has the same name, comment, ObjectId and ColNames properties as a key but
   * no Primary flag, and it adds Stemmer and Tokenizer strings, both null by default.
   */
  static BasicMetaObject INDEX_TSD = new BasicMetaObject(ObjectKind.INDEX, VertIndex.class, VertModIndex.class, VertImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), VertModIndex.class), 
    BasicMetaProperty.create("Comment", String.class, null, VertModIndex.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModIndex.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModIndex.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModIndex.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModIndex.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModIndex.class), 
    BasicMetaProperty.create("Stemmer", String.class, null, VertModIndex.class), 
    BasicMetaProperty.create("Tokenizer", String.class, null, VertModIndex.class), 
  }, null);

  /**
   * Foreign key. Besides the ColNames list shared with keys, it adds RefColNames (also an empty
   * list by default) and RefTableId, a long defaulting to 0. It also adds three strings,
   * RefKeyName, RefSchemaName and RefTableName, each defaulting to null, so twelve properties in
   * all.
   */
  static BasicMetaObject FOREIGN_KEY_TSD = new BasicMetaObject(ObjectKind.FOREIGN_KEY, VertForeignKey.class, VertModForeignKey.class, VertImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), VertModForeignKey.class), 
    BasicMetaProperty.create("Comment", String.class, null, VertModForeignKey.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModForeignKey.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModForeignKey.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModForeignKey.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModForeignKey.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModForeignKey.class), 
    BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), VertModForeignKey.class), 
    BasicMetaProperty.create("RefKeyName", String.class, null, VertModForeignKey.class), 
    BasicMetaProperty.create("RefSchemaName", String.class, null, VertModForeignKey.class), 
    BasicMetaProperty.create("RefTableId", long.class, (long)0, VertModForeignKey.class), 
    BasicMetaProperty.create("RefTableName", String.class, null, VertModForeignKey.class), 
  }, null);

  /**
   * Check constraint. It has the key-like name, id and ColNames properties plus Predicate, a
   * String defaulting to null, and no Primary flag.
   */
  static BasicMetaObject CHECK_TSD = new BasicMetaObject(ObjectKind.CHECK, VertCheck.class, VertModCheck.class, VertImplModel.Check.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), VertModCheck.class), 
    BasicMetaProperty.create("Comment", String.class, null, VertModCheck.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModCheck.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModCheck.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModCheck.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModCheck.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModCheck.class), 
    BasicMetaProperty.create("Predicate", String.class, null, VertModCheck.class), 
  }, null);

  /**
   * Column of a projection, declared before PROJECTION_TSD, which lists it as its only child. It
   * lacks the AutoInc, DefaultExpression, DistKey and NotNull properties of a table column. It
   * keeps only comment, data type, the name flags and position.
   */
  static BasicMetaObject COLUMN_PTSD = new BasicMetaObject(ObjectKind.COLUMN, VertProjectionColumn.class, VertModProjectionColumn.class, VertImplModel.ProjectionColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModProjectionColumn.class), 
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, VertModProjectionColumn.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModProjectionColumn.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModProjectionColumn.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModProjectionColumn.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModProjectionColumn.class), 
    BasicMetaProperty.create("Position", short.class, (short)0, VertModProjectionColumn.class), 
  }, null);

  /**
   * Projection, a child of TABLE_SD whose one child is COLUMN_PTSD. The path ROOT_, DATABASE_R,
   * SCHEMA_D, TABLE_SD, PROJECTION_TSD, COLUMN_PTSD puts a projection column five levels below the
   * root. SourceTextLength is an int defaulting to 0, and SuperProjection is a flag defaulting to
   * false.
   */
  static BasicMetaObject PROJECTION_TSD = new BasicMetaObject(ObjectKind.PROJECTION, VertProjection.class, VertModProjection.class, VertImplModel.Projection.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModProjection.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModProjection.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModProjection.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModProjection.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModProjection.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModProjection.class), 
    BasicMetaProperty.create("SourceTextLength", int.class, 0, VertModProjection.class), 
    BasicMetaProperty.create("SuperProjection", boolean.class, false, VertModProjection.class), 
  }, new BasicMetaObject[] {
    COLUMN_PTSD, 
  });

  /**
   * Table, the descriptor with the most children: six, listed as columns, keys, indexes, foreign
   * keys, checks, projections. All six are declared above it. In Java, an initializer that names a
   * static field declared further down by its simple name does not compile, and a qualified
   * reference would read null. Flex and Temporary are flags defaulting to false.
   */
  static BasicMetaObject TABLE_SD = new BasicMetaObject(ObjectKind.TABLE, VertTable.class, VertModTable.class, VertImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModTable.class), 
    BasicMetaProperty.create("Flex", boolean.class, false, VertModTable.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModTable.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModTable.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModTable.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModTable.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModTable.class), 
    BasicMetaProperty.create("Temporary", boolean.class, false, VertModTable.class), 
  }, new BasicMetaObject[] {
    COLUMN_TSD, 
    KEY_TSD, 
    INDEX_TSD, 
    FOREIGN_KEY_TSD, 
    CHECK_TSD, 
    PROJECTION_TSD, 
  });

  /**
   * Column of a view. It has the same seven properties as a projection column, but its own
   * VertViewColumn, VertModViewColumn and VertImplModel.ViewColumn classes.
   */
  static BasicMetaObject COLUMN_VSD = new BasicMetaObject(ObjectKind.COLUMN, VertViewColumn.class, VertModViewColumn.class, VertImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModViewColumn.class), 
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, VertModViewColumn.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModViewColumn.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModViewColumn.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModViewColumn.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModViewColumn.class), 
    BasicMetaProperty.create("Position", short.class, (short)0, VertModViewColumn.class), 
  }, null);

  /**
   * View, a child of SCHEMA_D with COLUMN_VSD as its one child. Alongside the common name and id
   * properties it carries InheritPrivileges, Temporary and SourceTextLength. SourceTextLength is
   * an int starting at 0, as on projections and routines.
   */
  static BasicMetaObject VIEW_SD = new BasicMetaObject(ObjectKind.VIEW, VertView.class, VertModView.class, VertImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModView.class), 
    BasicMetaProperty.create("InheritPrivileges", boolean.class, false, VertModView.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModView.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModView.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModView.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModView.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModView.class), 
    BasicMetaProperty.create("SourceTextLength", int.class, 0, VertModView.class), 
    BasicMetaProperty.create("Temporary", boolean.class, false, VertModView.class), 
  }, new BasicMetaObject[] {
    COLUMN_VSD, 
  });

  /**
   * Routine argument. ArgumentDirection is typed DasArgument.Direction and defaults to
   * Direction.IN, so an argument whose direction is never set reports IN. DefaultExpression is a
   * nullable string, and Position is a short starting at 0, as on columns.
   */
  static BasicMetaObject ARGUMENT_RSD = new BasicMetaObject(ObjectKind.ARGUMENT, VertRoutineArgument.class, VertModRoutineArgument.class, VertImplModel.RoutineArgument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, VertModRoutineArgument.class), 
    BasicMetaProperty.create("Comment", String.class, null, VertModRoutineArgument.class), 
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, VertModRoutineArgument.class), 
    BasicMetaProperty.create("DefaultExpression", String.class, null, VertModRoutineArgument.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModRoutineArgument.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModRoutineArgument.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModRoutineArgument.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModRoutineArgument.class), 
    BasicMetaProperty.create("Position", short.class, (short)0, VertModRoutineArgument.class), 
  }, null);

  /**
   * Routine, with ARGUMENT_RSD as its one child. RoutineType is a VerticaRoutineType whose default
   * is null, unlike the boolean and numeric properties that default to false or 0, so code reading
   * it has to allow for null. ClassName, Language and LibraryName are strings that also default to
   * null.
   */
  static BasicMetaObject ROUTINE_SD = new BasicMetaObject(ObjectKind.ROUTINE, VertRoutine.class, VertModRoutine.class, VertImplModel.Routine.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ClassName", String.class, null, VertModRoutine.class), 
    BasicMetaProperty.create("Comment", String.class, null, VertModRoutine.class), 
    BasicMetaProperty.create("Language", String.class, null, VertModRoutine.class), 
    BasicMetaProperty.create("LibraryName", String.class, null, VertModRoutine.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModRoutine.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModRoutine.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModRoutine.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModRoutine.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModRoutine.class), 
    BasicMetaProperty.create("RoutineType", VerticaRoutineType.class, null, VertModRoutine.class), 
    BasicMetaProperty.create("SourceTextLength", int.class, 0, VertModRoutine.class), 
  }, new BasicMetaObject[] {
    ARGUMENT_RSD, 
  });

  /**
   * Sequence, a leaf under SCHEMA_D. CacheSize and OwnerTableId are longs defaulting to 0, while
   * the sequence's own ObjectId defaults to Long.MIN_VALUE. SequenceIdentity defaults to null, and
   * Cycled is a flag defaulting to false.
   */
  static BasicMetaObject SEQUENCE_SD = new BasicMetaObject(ObjectKind.SEQUENCE, VertSequence.class, VertModSequence.class, VertImplModel.Sequence.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("CacheSize", long.class, (long)0, VertModSequence.class), 
    BasicMetaProperty.create("Comment", String.class, null, VertModSequence.class), 
    BasicMetaProperty.create("Cycled", boolean.class, false, VertModSequence.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModSequence.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModSequence.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModSequence.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModSequence.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModSequence.class), 
    BasicMetaProperty.create("OwnerTableId", long.class, (long)0, VertModSequence.class), 
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, VertModSequence.class), 
  }, null);

  /**
   * Schema, with four children declared above it, listed as tables, views, routines and sequences.
   * It has both Current and Visible flags, and IntrospectionTimestamp is a java.util.Date
   * defaulting to null. Owner is a string and System a flag.
   */
  static BasicMetaObject SCHEMA_D = new BasicMetaObject(ObjectKind.SCHEMA, VertSchema.class, VertModSchema.class, VertImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModSchema.class), 
    BasicMetaProperty.create("Current", boolean.class, false, VertModSchema.class), 
    BasicMetaProperty.create("InheritPrivileges", boolean.class, false, VertModSchema.class), 
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, VertModSchema.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModSchema.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModSchema.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModSchema.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModSchema.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModSchema.class), 
    BasicMetaProperty.create("Owner", String.class, null, VertModSchema.class), 
    BasicMetaProperty.create("System", boolean.class, false, VertModSchema.class), 
    BasicMetaProperty.create("Visible", boolean.class, false, VertModSchema.class), 
  }, new BasicMetaObject[] {
    TABLE_SD, 
    VIEW_SD, 
    ROUTINE_SD, 
    SEQUENCE_SD, 
  });

  /**
   * Column of a foreign table. Its seven properties match those of projection and view columns,
   * and it is declared before FOREIGN_TABLE_ESD, its only parent here.
   */
  static BasicMetaObject COLUMN_FTESD = new BasicMetaObject(ObjectKind.COLUMN, VertForeignTableColumn.class, VertModForeignTableColumn.class, VertImplModel.ForeignTableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModForeignTableColumn.class), 
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, VertModForeignTableColumn.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModForeignTableColumn.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModForeignTableColumn.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModForeignTableColumn.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModForeignTableColumn.class), 
    BasicMetaProperty.create("Position", short.class, (short)0, VertModForeignTableColumn.class), 
  }, null);

  /**
   * Foreign table, the one child kind of EXTERNAL_SCHEMA_D. It carries Temporary like TABLE_SD,
   * but its only child is COLUMN_FTESD, with no keys, indexes, checks or projections.
   */
  static BasicMetaObject FOREIGN_TABLE_ESD = new BasicMetaObject(ObjectKind.FOREIGN_TABLE, VertForeignTable.class, VertModForeignTable.class, VertImplModel.ForeignTable.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModForeignTable.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModForeignTable.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModForeignTable.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModForeignTable.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModForeignTable.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModForeignTable.class), 
    BasicMetaProperty.create("Temporary", boolean.class, false, VertModForeignTable.class), 
  }, new BasicMetaObject[] {
    COLUMN_FTESD, 
  });

  /**
   * External schema, which sits beside SCHEMA_D under DATABASE_R with kind EXTERNAL_SCHEMA and the
   * VertHSchema classes. Compared with SCHEMA_D, it keeps Current, Visible and
   * IntrospectionTimestamp but has no InheritPrivileges, Owner or System property. Its only child
   * is FOREIGN_TABLE_ESD.
   */
  static BasicMetaObject EXTERNAL_SCHEMA_D = new BasicMetaObject(ObjectKind.EXTERNAL_SCHEMA, VertHSchema.class, VertModHSchema.class, VertImplModel.HSchema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModHSchema.class), 
    BasicMetaProperty.create("Current", boolean.class, false, VertModHSchema.class), 
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, VertModHSchema.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModHSchema.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModHSchema.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModHSchema.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModHSchema.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModHSchema.class), 
    BasicMetaProperty.create("Visible", boolean.class, false, VertModHSchema.class), 
  }, new BasicMetaObject[] {
    FOREIGN_TABLE_ESD, 
  });

  /**
   * User, a leaf under DATABASE_R with the longest property list here: fourteen entries.
   * MemoryCap, RuntimeCap, TempSpaceCap, DefaultRoles, Profile, ResourcePool and SearchPath are
   * all typed only as String, with null defaults. Locked is a flag defaulting to false.
   */
  static BasicMetaObject USER_D = new BasicMetaObject(ObjectKind.USER, VertUser.class, VertModUser.class, VertImplModel.User.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModUser.class), 
    BasicMetaProperty.create("DefaultRoles", String.class, null, VertModUser.class), 
    BasicMetaProperty.create("Locked", boolean.class, false, VertModUser.class), 
    BasicMetaProperty.create("MemoryCap", String.class, null, VertModUser.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModUser.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModUser.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModUser.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModUser.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModUser.class), 
    BasicMetaProperty.create("Profile", String.class, null, VertModUser.class), 
    BasicMetaProperty.create("ResourcePool", String.class, null, VertModUser.class), 
    BasicMetaProperty.create("RuntimeCap", String.class, null, VertModUser.class), 
    BasicMetaProperty.create("SearchPath", String.class, null, VertModUser.class), 
    BasicMetaProperty.create("TempSpaceCap", String.class, null, VertModUser.class), 
  }, null);

  /**
   * Role, a leaf under DATABASE_R. It has just the six properties that recur on most descriptors
   * here: Comment, Name, the three Name flags and ObjectId.
   */
  static BasicMetaObject ROLE_D = new BasicMetaObject(ObjectKind.ROLE, VertRole.class, VertModRole.class, VertImplModel.Role.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModRole.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModRole.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModRole.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModRole.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModRole.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModRole.class), 
  }, null);

  /**
   * Database, the single child of ROOT_, with four children: SCHEMA_D, EXTERNAL_SCHEMA_D, USER_D
   * and ROLE_D. Current and Visible default to false here, as they do on schemas.
   */
  static BasicMetaObject DATABASE_R = new BasicMetaObject(ObjectKind.DATABASE, VertDatabase.class, VertModDatabase.class, VertImplModel.Database.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, VertModDatabase.class), 
    BasicMetaProperty.create("Current", boolean.class, false, VertModDatabase.class), 
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, VertModDatabase.class), 
    BasicMetaProperty.create("NameQuoted", boolean.class, false, VertModDatabase.class), 
    BasicMetaProperty.create("NameScripted", boolean.class, false, VertModDatabase.class), 
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, VertModDatabase.class), 
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, VertModDatabase.class), 
    BasicMetaProperty.create("Visible", boolean.class, false, VertModDatabase.class), 
  }, new BasicMetaObject[] {
    SCHEMA_D, 
    EXTERNAL_SCHEMA_D, 
    USER_D, 
    ROLE_D, 
  });

  /**
   * Root of the tree and the only descriptor without Name or Comment. Dbms defaults to
   * Dbms.VERTICA, the same value passed to BasicMetaModel below, and ServerVersion is a Version
   * defaulting to null. Its one child, DATABASE_R, links every other descriptor into the tree. A
   * descriptor left out of all child arrays would therefore not be reachable from here.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, VertRoot.class, VertModRoot.class, VertImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.VERTICA, VertModRoot.class), 
    BasicMetaProperty.create("ServerVersion", Version.class, null, VertModRoot.class), 
  }, new BasicMetaObject[] {
    DATABASE_R, 
  });

  /**
   * Built last because it needs ROOT_ and, through it, every descriptor above. It pairs
   * Dbms.VERTICA with the root descriptor and the VertModel and VertModModel classes. Being static
   * final, this reference cannot be reassigned after class initialization.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.VERTICA, ROOT_, VertModel.class, VertModModel.class);

}
