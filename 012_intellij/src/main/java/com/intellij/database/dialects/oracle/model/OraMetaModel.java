/*
 * Builds, during class initialization, a static tree of BasicMetaObject entries that describes the
 * Oracle object model. Each entry pairs an ObjectKind with an interface, a Mod class and an
 * OraImplModel class, a list of typed properties with defaults, and an optional array of child
 * entries. Children are declared above the parents whose arrays name them, so the tree is
 * assembled bottom-up: leaf kinds such as columns and arguments first, then tables, packages,
 * schemas and finally ROOT_. MODEL, built last, wraps ROOT_ together with Dbms.ORACLE and the two
 * model classes, and is the class's only public field. No methods are declared.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.ClusterType;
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
import com.intellij.database.model.properties.OraCollectionTypeKind;
import com.intellij.database.model.properties.OraMatViewRefreshMethod;
import com.intellij.database.model.properties.OraMatViewRefreshMode;
import com.intellij.database.model.properties.OraTableType;
import com.intellij.database.model.properties.OraTablespaceContentCategory;
import com.intellij.database.model.properties.TableOrganization;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance state; every member is a static field. Java runs static initializers in
 * textual order, and an initializer that names a later static field by its simple name is an
 * illegal forward reference. So a parent's child array can only list meta objects declared above
 * it, and any new kind must be placed before the parent that lists it.
 */
public final class OraMetaModel {
  /**
   * Sequences sit directly under SCHEMA_R and pass null in the last argument, so they list no
   * child kinds. Every property is registered against OraModSequence, the same class given as the
   * third constructor argument; that pairing holds for every entry in the file. ObjectId defaults
   * to Long.MIN_VALUE, so a stored id of 0 is not equal to the default. SequenceIdentity has no
   * default and starts null. Property names in each list here, as in the rest of the file, are in
   * case-sensitive alphabetical order.
   */
  static BasicMetaObject SEQUENCE_S = new BasicMetaObject(ObjectKind.SEQUENCE, OraSequence.class, OraModSequence.class, OraImplModel.Sequence.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("BelongsToColumn", boolean.class, false, OraModSequence.class),
    BasicMetaProperty.create("CacheSize", int.class, 0, OraModSequence.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModSequence.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModSequence.class),
    BasicMetaProperty.create("Cycled", boolean.class, false, OraModSequence.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModSequence.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModSequence.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModSequence.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModSequence.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModSequence.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModSequence.class),
    BasicMetaProperty.create("Ordered", boolean.class, false, OraModSequence.class),
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, OraModSequence.class),
  }, null);
  /**
   * Column of a cluster, the first of the two children of CLUSTER_S. Unlike table columns, it
   * carries a Sorted flag and has no NotNull, AutoInc or default-expression properties. Position
   * is a short, so its default is written (short)0. A bare 0 would box to Integer rather than
   * Short, which is a different type from the short.class declared beside it. DataType starts as
   * ModelConsts.NO_DATA_TYPE, not null.
   */
  static BasicMetaObject COLUMN_CS = new BasicMetaObject(ObjectKind.COLUMN, OraClusterColumn.class, OraModClusterColumn.class, OraImplModel.ClusterColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModClusterColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModClusterColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModClusterColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModClusterColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModClusterColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModClusterColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModClusterColumn.class),
    BasicMetaProperty.create("Sorted", boolean.class, false, OraModClusterColumn.class),
  }, null);
  /**
   * Index of a cluster, the second child of CLUSTER_S. ColNames defaults to
   * Collections.emptyList(), a shared immutable list. Code that fills in columns must therefore
   * set a new list rather than add to the default one, because add on that list throws
   * UnsupportedOperationException. Compared with INDEX_TS, it lacks Unique, Bitmap, Clustering,
   * FunctionBased and ReverseColNames.
   */
  static BasicMetaObject INDEX_CS = new BasicMetaObject(ObjectKind.INDEX, OraClusterIndex.class, OraModClusterIndex.class, OraImplModel.ClusterIndex.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), OraModClusterIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModClusterIndex.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModClusterIndex.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModClusterIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModClusterIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModClusterIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModClusterIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModClusterIndex.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModClusterIndex.class),
    BasicMetaProperty.create("TablespaceName", String.class, null, OraModClusterIndex.class),
  }, null);
  /**
   * Cluster under SCHEMA_R. Its child array holds COLUMN_CS and INDEX_CS, both declared above, so
   * the array receives built objects rather than an illegal forward reference. ClusterType has no
   * default and starts null, as does HashExpression. BlockSize and HashCardinality are ints
   * starting at 0, and SingleTable starts false like every boolean property in this class.
   */
  static BasicMetaObject CLUSTER_S = new BasicMetaObject(ObjectKind.CLUSTER, OraCluster.class, OraModCluster.class, OraImplModel.Cluster.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("BlockSize", int.class, 0, OraModCluster.class),
    BasicMetaProperty.create("ClusterType", ClusterType.class, null, OraModCluster.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModCluster.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModCluster.class),
    BasicMetaProperty.create("HashCardinality", int.class, 0, OraModCluster.class),
    BasicMetaProperty.create("HashExpression", String.class, null, OraModCluster.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModCluster.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModCluster.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModCluster.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModCluster.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModCluster.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModCluster.class),
    BasicMetaProperty.create("SingleTable", boolean.class, false, OraModCluster.class),
    BasicMetaProperty.create("TablespaceName", String.class, null, OraModCluster.class),
  }, new BasicMetaObject[]{COLUMN_CS, INDEX_CS});
  /**
   * Table column, the first entry in TABLE_S's child array. It is the only column kind here with
   * AutoInc, DefaultExpression and DefaultOnNull. It shares NotNull with view and materialized
   * view columns. Position defaults to (short)0, the same default used by every column, attribute,
   * argument and variable kind in the file.
   */
  static BasicMetaObject COLUMN_TS = new BasicMetaObject(ObjectKind.COLUMN, OraTableColumn.class, OraModTableColumn.class, OraImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("AutoInc", boolean.class, false, OraModTableColumn.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModTableColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, OraModTableColumn.class),
    BasicMetaProperty.create("DefaultOnNull", boolean.class, false, OraModTableColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModTableColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, OraModTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModTableColumn.class),
  }, null);
  /**
   * Table index. ColNames is typed as an ordered List, while ReverseColNames is typed as a Set and
   * defaults to the immutable Collections.emptySet(). The replace-rather-than-mutate rule applies
   * to both defaults. Unique, Bitmap, Clustering and FunctionBased all start false, and
   * TablespaceName is a plain string starting null.
   */
  static BasicMetaObject INDEX_TS = new BasicMetaObject(ObjectKind.INDEX, OraIndex.class, OraModIndex.class, OraImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Bitmap", boolean.class, false, OraModIndex.class),
    BasicMetaProperty.create("Clustering", boolean.class, false, OraModIndex.class),
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), OraModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModIndex.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModIndex.class),
    BasicMetaProperty.create("FunctionBased", boolean.class, false, OraModIndex.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModIndex.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), OraModIndex.class),
    BasicMetaProperty.create("TablespaceName", String.class, null, OraModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, false, OraModIndex.class),
  }, null);
  /**
   * Key constraint of a table. Primary starts false, so a newly created key reads as not primary
   * until the flag is set. UnderlyingIndexName is a String starting null, not a link to an
   * INDEX_TS object. Deferrable and InitiallyDeferred are the same pair of flags carried by
   * FOREIGN_KEY_TS and CHECK_TS.
   */
  static BasicMetaObject KEY_TS = new BasicMetaObject(ObjectKind.KEY, OraKey.class, OraModKey.class, OraImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), OraModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModKey.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, OraModKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, OraModKey.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModKey.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, OraModKey.class),
    BasicMetaProperty.create("UnderlyingIndexName", String.class, null, OraModKey.class),
  }, null);
  /**
   * Foreign key of a table. The referenced target is held as three strings, RefSchemaName,
   * RefTableName and RefKeyName, all null by default, rather than as links to other meta objects.
   * OnDelete is the only enum-typed property among the three constraint kinds, and its default is
   * CascadeRule.no_action rather than null. The remaining properties are the constraint set shared
   * with KEY_TS and CHECK_TS.
   */
  static BasicMetaObject FOREIGN_KEY_TS = new BasicMetaObject(ObjectKind.FOREIGN_KEY, OraForeignKey.class, OraModForeignKey.class, OraImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), OraModForeignKey.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModForeignKey.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModForeignKey.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, OraModForeignKey.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, OraModForeignKey.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModForeignKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModForeignKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModForeignKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModForeignKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModForeignKey.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModForeignKey.class),
    BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, OraModForeignKey.class),
    BasicMetaProperty.create("RefKeyName", String.class, null, OraModForeignKey.class),
    BasicMetaProperty.create("RefSchemaName", String.class, null, OraModForeignKey.class),
    BasicMetaProperty.create("RefTableName", String.class, null, OraModForeignKey.class),
  }, null);
  /**
   * Check constraint of a table. Predicate is a String starting null, and ColNames defaults to the
   * shared empty list. Apart from Predicate, its properties match the set common to KEY_TS and
   * FOREIGN_KEY_TS: the name properties, Comment, both timestamps, ObjectId and the two deferral
   * flags.
   */
  static BasicMetaObject CHECK_TS = new BasicMetaObject(ObjectKind.CHECK, OraCheck.class, OraModCheck.class, OraImplModel.Check.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), OraModCheck.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModCheck.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModCheck.class),
    BasicMetaProperty.create("Deferrable", boolean.class, false, OraModCheck.class),
    BasicMetaProperty.create("InitiallyDeferred", boolean.class, false, OraModCheck.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModCheck.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModCheck.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModCheck.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModCheck.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModCheck.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModCheck.class),
    BasicMetaProperty.create("Predicate", String.class, null, OraModCheck.class),
  }, null);
  /**
   * Trigger on a table. Events and DependsOnIds are Sets starting as the immutable empty set, and
   * Errors is a List starting empty. Turn has no default and starts null. Condition appears only
   * here, not in TRIGGER_VS or TRIGGER_MVS. The three trigger kinds share no array, so a property
   * meant for all of them must be added to each list separately.
   */
  static BasicMetaObject TRIGGER_TS = new BasicMetaObject(ObjectKind.TRIGGER, OraTableTrigger.class, OraModTableTrigger.class, OraImplModel.TableTrigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), OraModTableTrigger.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModTableTrigger.class),
    BasicMetaProperty.create("Condition", String.class, null, OraModTableTrigger.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModTableTrigger.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModTableTrigger.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModTableTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), OraModTableTrigger.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModTableTrigger.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModTableTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModTableTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModTableTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModTableTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModTableTrigger.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModTableTrigger.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModTableTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModTableTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, OraModTableTrigger.class),
  }, null);
  /**
   * Materialized view log, the last entry in TABLE_S's child array. Its five With flags all start
   * false. It declares no ObjectId and no timestamp properties, only Comment and the four name
   * properties alongside those flags.
   */
  static BasicMetaObject MAT_LOG_TS = new BasicMetaObject(ObjectKind.MAT_LOG, OraMatLog.class, OraModMatLog.class, OraImplModel.MatLog.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModMatLog.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModMatLog.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModMatLog.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModMatLog.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModMatLog.class),
    BasicMetaProperty.create("WithNewValues", boolean.class, false, OraModMatLog.class),
    BasicMetaProperty.create("WithObjectId", boolean.class, false, OraModMatLog.class),
    BasicMetaProperty.create("WithPrimaryKey", boolean.class, false, OraModMatLog.class),
    BasicMetaProperty.create("WithRowId", boolean.class, false, OraModMatLog.class),
    BasicMetaProperty.create("WithSequence", boolean.class, false, OraModMatLog.class),
  }, null);
  /**
   * Table under SCHEMA_R with seven child kinds, in this order: COLUMN_TS, INDEX_TS, KEY_TS,
   * FOREIGN_KEY_TS, CHECK_TS, TRIGGER_TS and MAT_LOG_TS. Cluster membership is stored as
   * ClusterName plus ClusterColNames, not as a link to a CLUSTER_S object. Organization defaults
   * to TableOrganization.DEFAULT and TableType to OraTableType.BASIC, so neither starts null.
   * Temporary and TemporaryPreserve are independent booleans, both false.
   */
  static BasicMetaObject TABLE_S = new BasicMetaObject(ObjectKind.TABLE, OraTable.class, OraModTable.class, OraImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ClusterColNames", List.class, Collections.emptyList(), OraModTable.class),
    BasicMetaProperty.create("ClusterName", String.class, null, OraModTable.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModTable.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModTable.class),
    BasicMetaProperty.create("MasterTableName", String.class, null, OraModTable.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModTable.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModTable.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModTable.class),
    BasicMetaProperty.create("Organization", TableOrganization.class, TableOrganization.DEFAULT, OraModTable.class),
    BasicMetaProperty.create("RowTypeObjectName", String.class, null, OraModTable.class),
    BasicMetaProperty.create("RowTypeSchemaName", String.class, null, OraModTable.class),
    BasicMetaProperty.create("System", boolean.class, false, OraModTable.class),
    BasicMetaProperty.create("TableType", OraTableType.class, OraTableType.BASIC, OraModTable.class),
    BasicMetaProperty.create("TablespaceName", String.class, null, OraModTable.class),
    BasicMetaProperty.create("Temporary", boolean.class, false, OraModTable.class),
    BasicMetaProperty.create("TemporaryPreserve", boolean.class, false, OraModTable.class),
  }, new BasicMetaObject[]{COLUMN_TS, INDEX_TS, KEY_TS, FOREIGN_KEY_TS, CHECK_TS, TRIGGER_TS, MAT_LOG_TS});
  /**
   * Column of a view. It has NotNull but no AutoInc, DefaultExpression or DefaultOnNull. Its
   * property list is identical to COLUMN_MVS's, name for name and default for default, yet the two
   * are separate objects bound to different interface, Mod and Impl classes. A change meant for
   * both must be made in each list.
   */
  static BasicMetaObject COLUMN_VS = new BasicMetaObject(ObjectKind.COLUMN, OraViewColumn.class, OraModViewColumn.class, OraImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModViewColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, OraModViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModViewColumn.class),
  }, null);
  /**
   * Trigger on a view, bound to OraViewTrigger and its Mod and Impl classes. Its property list
   * equals TRIGGER_TS's minus Condition, and it is identical to TRIGGER_MVS entry for entry. Turn
   * starts null and SourceTextLength starts at 0.
   */
  static BasicMetaObject TRIGGER_VS = new BasicMetaObject(ObjectKind.TRIGGER, OraViewTrigger.class, OraModViewTrigger.class, OraImplModel.ViewTrigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), OraModViewTrigger.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModViewTrigger.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModViewTrigger.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModViewTrigger.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModViewTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), OraModViewTrigger.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModViewTrigger.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModViewTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModViewTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModViewTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModViewTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModViewTrigger.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModViewTrigger.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModViewTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModViewTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, OraModViewTrigger.class),
  }, null);
  /**
   * View under SCHEMA_R whose children are COLUMN_VS and TRIGGER_VS. It carries the properties it
   * shares with packages, routines, bodies and object types: DependsOnIds, Errors, Invalid and
   * SourceTextLength, the last an int starting at 0. Modifiable and System are flags starting
   * false. RowTypeSchemaName and RowTypeObjectName name a row type only as strings, both null by
   * default.
   */
  static BasicMetaObject VIEW_S = new BasicMetaObject(ObjectKind.VIEW, OraView.class, OraModView.class, OraImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModView.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModView.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModView.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModView.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModView.class),
    BasicMetaProperty.create("Modifiable", boolean.class, false, OraModView.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModView.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModView.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModView.class),
    BasicMetaProperty.create("RowTypeObjectName", String.class, null, OraModView.class),
    BasicMetaProperty.create("RowTypeSchemaName", String.class, null, OraModView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModView.class),
    BasicMetaProperty.create("System", boolean.class, false, OraModView.class),
  }, new BasicMetaObject[]{COLUMN_VS, TRIGGER_VS});
  /**
   * Column of a materialized view, with the same properties and defaults as COLUMN_VS but its own
   * interface, Mod and Impl classes. Position defaults to (short)0, and DataType defaults to
   * ModelConsts.NO_DATA_TYPE.
   */
  static BasicMetaObject COLUMN_MVS = new BasicMetaObject(ObjectKind.COLUMN, OraMatViewColumn.class, OraModMatViewColumn.class, OraImplModel.MatViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModMatViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModMatViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModMatViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModMatViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModMatViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModMatViewColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, OraModMatViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModMatViewColumn.class),
  }, null);
  /**
   * Trigger on a materialized view. Events, DependsOnIds and Errors start as immutable empty
   * collections, Turn starts null and SourceTextLength starts at 0. It has no Condition property,
   * unlike TRIGGER_TS.
   */
  static BasicMetaObject TRIGGER_MVS = new BasicMetaObject(ObjectKind.TRIGGER, OraMatViewTrigger.class, OraModMatViewTrigger.class, OraImplModel.MatViewTrigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), OraModMatViewTrigger.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModMatViewTrigger.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModMatViewTrigger.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModMatViewTrigger.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModMatViewTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), OraModMatViewTrigger.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModMatViewTrigger.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModMatViewTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModMatViewTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModMatViewTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModMatViewTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModMatViewTrigger.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModMatViewTrigger.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModMatViewTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModMatViewTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, OraModMatViewTrigger.class),
  }, null);
  /**
   * Materialized view under SCHEMA_R with children COLUMN_MVS and TRIGGER_MVS. It has every VIEW_S
   * property and adds Prebuilt, RefreshMethod, RefreshMode and TablespaceName. RefreshMethod and
   * RefreshMode use two distinct enum types, OraMatViewRefreshMethod and OraMatViewRefreshMode.
   * Each defaults to its own REFRESH_NEVER constant rather than null, so the two defaults are
   * values of different types even though they share a name.
   */
  static BasicMetaObject MAT_VIEW_S = new BasicMetaObject(ObjectKind.MAT_VIEW, OraMatView.class, OraModMatView.class, OraImplModel.MatView.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModMatView.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModMatView.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModMatView.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModMatView.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModMatView.class),
    BasicMetaProperty.create("Modifiable", boolean.class, false, OraModMatView.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModMatView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModMatView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModMatView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModMatView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModMatView.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModMatView.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModMatView.class),
    BasicMetaProperty.create("Prebuilt", boolean.class, false, OraModMatView.class),
    BasicMetaProperty.create("RefreshMethod", OraMatViewRefreshMethod.class, OraMatViewRefreshMethod.REFRESH_NEVER, OraModMatView.class),
    BasicMetaProperty.create("RefreshMode", OraMatViewRefreshMode.class, OraMatViewRefreshMode.REFRESH_NEVER, OraModMatView.class),
    BasicMetaProperty.create("RowTypeObjectName", String.class, null, OraModMatView.class),
    BasicMetaProperty.create("RowTypeSchemaName", String.class, null, OraModMatView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModMatView.class),
    BasicMetaProperty.create("System", boolean.class, false, OraModMatView.class),
    BasicMetaProperty.create("TablespaceName", String.class, null, OraModMatView.class),
  }, new BasicMetaObject[]{COLUMN_MVS, TRIGGER_MVS});
  /**
   * Body of a package, the first child of PACKAGE_S. It declares no Name, NameQuoted, NameScripted
   * or NameSurrogate property, unlike its sibling kinds. It records ObjectId, both timestamps,
   * Comment and the source-state properties DependsOnIds, Errors, Invalid and SourceTextLength.
   * Its property list matches BODY_OTS entry for entry.
   */
  static BasicMetaObject BODY_PS = new BasicMetaObject(ObjectKind.BODY, OraPackageBody.class, OraModPackageBody.class, OraImplModel.PackageBody.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModPackageBody.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModPackageBody.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModPackageBody.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModPackageBody.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModPackageBody.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModPackageBody.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModPackageBody.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModPackageBody.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModPackageBody.class),
  }, null);
  /**
   * Argument of a package routine, the only child of ROUTINE_PS. ArgumentDirection defaults to
   * DasArgument.Direction.IN, so an argument with no recorded direction reads as IN. This object,
   * ARGUMENT_ROTS and ARGUMENT_RS use the same OraArgument, OraModArgument and
   * OraImplModel.Argument classes and identical properties, but they are three distinct instances,
   * one per routine parent.
   */
  static BasicMetaObject ARGUMENT_RPS = new BasicMetaObject(ObjectKind.ARGUMENT, OraArgument.class, OraModArgument.class, OraImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, OraModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, OraModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModArgument.class),
  }, null);
  /**
   * Routine inside a package, holding ARGUMENT_RPS as its only child kind. RoutineKind defaults to
   * DasRoutine.Kind.NONE rather than null, and Deterministic starts false. It has no ObjectId,
   * timestamps, DependsOnIds or Errors, all of which ROUTINE_S under SCHEMA_R does carry. Its
   * property list matches ROUTINE_OTS.
   */
  static BasicMetaObject ROUTINE_PS = new BasicMetaObject(ObjectKind.ROUTINE, OraPackageRoutine.class, OraModPackageRoutine.class, OraImplModel.PackageRoutine.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModPackageRoutine.class),
    BasicMetaProperty.create("Deterministic", boolean.class, false, OraModPackageRoutine.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModPackageRoutine.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModPackageRoutine.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModPackageRoutine.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModPackageRoutine.class),
    BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, OraModPackageRoutine.class),
  }, new BasicMetaObject[]{ARGUMENT_RPS});
  /**
   * Variable declared in a package. DataType starts as ModelConsts.NO_DATA_TYPE and Position as
   * (short)0. There is no NotNull and no default-expression property for this kind.
   */
  static BasicMetaObject VARIABLE_PS = new BasicMetaObject(ObjectKind.VARIABLE, OraPackageVariable.class, OraModPackageVariable.class, OraImplModel.PackageVariable.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModPackageVariable.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModPackageVariable.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModPackageVariable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModPackageVariable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModPackageVariable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModPackageVariable.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModPackageVariable.class),
  }, null);
  /**
   * Exception declared in a package. It carries only Comment and the four name properties, with
   * the same defaults those properties take everywhere else: Comment null, Name
   * ModelConsts.NO_NAME and the three flags false.
   */
  static BasicMetaObject EXCEPTION_PS = new BasicMetaObject(ObjectKind.EXCEPTION, OraException.class, OraModException.class, OraImplModel.Exception.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModException.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModException.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModException.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModException.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModException.class),
  }, null);
  /**
   * Collection type declared in a package. ElementType is a DataType defaulting to
   * ModelConsts.NO_DATA_TYPE. TypeKind is an OraCollectionTypeKind with no default, so it starts
   * null. UpperBound is an int starting at 0. Compared with COLLECTION_TYPE_S under SCHEMA_R, it
   * lacks ObjectId and the two timestamps.
   */
  static BasicMetaObject COLLECTION_TYPE_PS = new BasicMetaObject(ObjectKind.COLLECTION_TYPE, OraPackageCollectionType.class, OraModPackageCollectionType.class, OraImplModel.PackageCollectionType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModPackageCollectionType.class),
    BasicMetaProperty.create("ElementType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModPackageCollectionType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModPackageCollectionType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModPackageCollectionType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModPackageCollectionType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModPackageCollectionType.class),
    BasicMetaProperty.create("TypeKind", OraCollectionTypeKind.class, null, OraModPackageCollectionType.class),
    BasicMetaProperty.create("UpperBound", int.class, 0, OraModPackageCollectionType.class),
  }, null);
  /**
   * Alias type declared in a package, the last child of PACKAGE_S. It records a DataType starting
   * at ModelConsts.NO_DATA_TYPE, plus Comment and the name properties. SCHEMA_R lists no alias
   * kind of its own, so this is the only ALIAS_TYPE entry in the tree.
   */
  static BasicMetaObject ALIAS_TYPE_PS = new BasicMetaObject(ObjectKind.ALIAS_TYPE, OraAliasType.class, OraModAliasType.class, OraImplModel.AliasType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModAliasType.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModAliasType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModAliasType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModAliasType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModAliasType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModAliasType.class),
  }, null);
  /**
   * Package under SCHEMA_R with six child kinds, in this order: BODY_PS, ROUTINE_PS, VARIABLE_PS,
   * EXCEPTION_PS, COLLECTION_TYPE_PS and ALIAS_TYPE_PS. Each of them is declared above this line,
   * as the forward-reference rule for static initializers requires. Its own properties are the set
   * of names, Comment, timestamps, ObjectId and source state that views and schema-level routines
   * also carry.
   */
  static BasicMetaObject PACKAGE_S = new BasicMetaObject(ObjectKind.PACKAGE, OraPackage.class, OraModPackage.class, OraImplModel.Package.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModPackage.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModPackage.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModPackage.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModPackage.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModPackage.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModPackage.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModPackage.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModPackage.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModPackage.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModPackage.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModPackage.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModPackage.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModPackage.class),
  }, new BasicMetaObject[]{BODY_PS, ROUTINE_PS, VARIABLE_PS, EXCEPTION_PS, COLLECTION_TYPE_PS, ALIAS_TYPE_PS});
  /**
   * Body of an object type, the first child of OBJECT_TYPE_S. Like BODY_PS it has no name
   * properties. The two body kinds differ only in their interface, Mod and Impl classes, so a
   * property added to one list does not appear on the other.
   */
  static BasicMetaObject BODY_OTS = new BasicMetaObject(ObjectKind.BODY, OraObjectTypeBody.class, OraModObjectTypeBody.class, OraImplModel.ObjectTypeBody.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModObjectTypeBody.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModObjectTypeBody.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModObjectTypeBody.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModObjectTypeBody.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModObjectTypeBody.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModObjectTypeBody.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModObjectTypeBody.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModObjectTypeBody.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModObjectTypeBody.class),
  }, null);
  /**
   * Attribute of an object type. Its properties and defaults, including DataType, NotNull and a
   * short Position, match COLUMN_VS exactly. It is still a separate kind, tagged
   * ObjectKind.OBJECT_ATTRIBUTE and bound to its own classes.
   */
  static BasicMetaObject OBJECT_ATTRIBUTE_OTS = new BasicMetaObject(ObjectKind.OBJECT_ATTRIBUTE, OraObjectTypeAttribute.class, OraModObjectTypeAttribute.class, OraImplModel.ObjectTypeAttribute.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModObjectTypeAttribute.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModObjectTypeAttribute.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModObjectTypeAttribute.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModObjectTypeAttribute.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModObjectTypeAttribute.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModObjectTypeAttribute.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, OraModObjectTypeAttribute.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModObjectTypeAttribute.class),
  }, null);
  /**
   * Argument of an object type routine, the only child of ROUTINE_OTS. It repeats ARGUMENT_RPS in
   * every property and class. DefaultExpression starts null, Position starts at (short)0, and the
   * default direction is DasArgument.Direction.IN.
   */
  static BasicMetaObject ARGUMENT_ROTS = new BasicMetaObject(ObjectKind.ARGUMENT, OraArgument.class, OraModArgument.class, OraImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, OraModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, OraModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModArgument.class),
  }, null);
  /**
   * Routine of an object type, holding ARGUMENT_ROTS as its child kind. Its properties equal
   * ROUTINE_PS's: Deterministic is false and RoutineKind is DasRoutine.Kind.NONE by default. It
   * has no ObjectId or timestamps of its own.
   */
  static BasicMetaObject ROUTINE_OTS = new BasicMetaObject(ObjectKind.ROUTINE, OraObjectTypeRoutine.class, OraModObjectTypeRoutine.class, OraImplModel.ObjectTypeRoutine.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModObjectTypeRoutine.class),
    BasicMetaProperty.create("Deterministic", boolean.class, false, OraModObjectTypeRoutine.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModObjectTypeRoutine.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModObjectTypeRoutine.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModObjectTypeRoutine.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModObjectTypeRoutine.class),
    BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, OraModObjectTypeRoutine.class),
  }, new BasicMetaObject[]{ARGUMENT_ROTS});
  /**
   * Object type under SCHEMA_R with children BODY_OTS, OBJECT_ATTRIBUTE_OTS and ROUTINE_OTS. A
   * supertype is recorded as the string pair SuperSchemaName and SuperObjectName, both null by
   * default, not as a link to another meta object. Final, Incomplete and Instantiable are
   * independent flags that all start false.
   */
  static BasicMetaObject OBJECT_TYPE_S = new BasicMetaObject(ObjectKind.OBJECT_TYPE, OraObjectType.class, OraModObjectType.class, OraImplModel.ObjectType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModObjectType.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModObjectType.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModObjectType.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModObjectType.class),
    BasicMetaProperty.create("Final", boolean.class, false, OraModObjectType.class),
    BasicMetaProperty.create("Incomplete", boolean.class, false, OraModObjectType.class),
    BasicMetaProperty.create("Instantiable", boolean.class, false, OraModObjectType.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModObjectType.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModObjectType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModObjectType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModObjectType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModObjectType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModObjectType.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModObjectType.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModObjectType.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModObjectType.class),
    BasicMetaProperty.create("SuperObjectName", String.class, null, OraModObjectType.class),
    BasicMetaProperty.create("SuperSchemaName", String.class, null, OraModObjectType.class),
  }, new BasicMetaObject[]{BODY_OTS, OBJECT_ATTRIBUTE_OTS, ROUTINE_OTS});
  /**
   * Collection type defined directly in a schema, with no child kinds. It has the same
   * ElementType, TypeKind and UpperBound properties as COLUMN_TYPE_PS's counterpart
   * COLLECTION_TYPE_PS, and adds ObjectId plus the created and modified timestamps.
   */
  static BasicMetaObject COLLECTION_TYPE_S = new BasicMetaObject(ObjectKind.COLLECTION_TYPE, OraCollectionType.class, OraModCollectionType.class, OraImplModel.CollectionType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModCollectionType.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModCollectionType.class),
    BasicMetaProperty.create("ElementType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModCollectionType.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModCollectionType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModCollectionType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModCollectionType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModCollectionType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModCollectionType.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModCollectionType.class),
    BasicMetaProperty.create("TypeKind", OraCollectionTypeKind.class, null, OraModCollectionType.class),
    BasicMetaProperty.create("UpperBound", int.class, 0, OraModCollectionType.class),
  }, null);
  /**
   * Argument of a routine that sits directly under SCHEMA_R. It is the third instance bound to the
   * OraArgument classes, with the same nine properties as ARGUMENT_RPS and ARGUMENT_ROTS.
   */
  static BasicMetaObject ARGUMENT_RS = new BasicMetaObject(ObjectKind.ARGUMENT, OraArgument.class, OraModArgument.class, OraImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, OraModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, OraModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, OraModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, OraModArgument.class),
  }, null);
  /**
   * Routine directly under SCHEMA_R, with ARGUMENT_RS as its child. It combines the routine
   * properties of ROUTINE_PS, Deterministic and RoutineKind, with the object-level set: ObjectId,
   * both timestamps and the source-state properties DependsOnIds, Errors, Invalid and
   * SourceTextLength.
   */
  static BasicMetaObject ROUTINE_S = new BasicMetaObject(ObjectKind.ROUTINE, OraSingleRoutine.class, OraModSingleRoutine.class, OraImplModel.SingleRoutine.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModSingleRoutine.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModSingleRoutine.class),
    BasicMetaProperty.create("DependsOnIds", Set.class, Collections.emptySet(), OraModSingleRoutine.class),
    BasicMetaProperty.create("Deterministic", boolean.class, false, OraModSingleRoutine.class),
    BasicMetaProperty.create("Errors", List.class, Collections.emptyList(), OraModSingleRoutine.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModSingleRoutine.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModSingleRoutine.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModSingleRoutine.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModSingleRoutine.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModSingleRoutine.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModSingleRoutine.class),
    BasicMetaProperty.create("Obfuscated", boolean.class, false, OraModSingleRoutine.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModSingleRoutine.class),
    BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, OraModSingleRoutine.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, OraModSingleRoutine.class),
  }, new BasicMetaObject[]{ARGUMENT_RS});
  /**
   * Synonym under SCHEMA_R, with no child kinds. Its target is held as three values:
   * TargetSchemaName and TargetObjectName as strings starting null, and TargetObjectKind as an
   * ObjectKind defaulting to ObjectKind.NONE. ObjectKind is the same enum used to tag every meta
   * object in this class. It has Invalid but none of the other source-state properties.
   */
  static BasicMetaObject SYNONYM_S = new BasicMetaObject(ObjectKind.SYNONYM, OraSynonym.class, OraModSynonym.class, OraImplModel.Synonym.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModSynonym.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModSynonym.class),
    BasicMetaProperty.create("Invalid", boolean.class, false, OraModSynonym.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModSynonym.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModSynonym.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModSynonym.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModSynonym.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModSynonym.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModSynonym.class),
    BasicMetaProperty.create("TargetObjectKind", ObjectKind.class, ObjectKind.NONE, OraModSynonym.class),
    BasicMetaProperty.create("TargetObjectName", String.class, null, OraModSynonym.class),
    BasicMetaProperty.create("TargetSchemaName", String.class, null, OraModSynonym.class),
  }, null);
  /**
   * Schema, the first child of ROOT_, holding ten child kinds: SEQUENCE_S, CLUSTER_S, TABLE_S,
   * VIEW_S, MAT_VIEW_S, PACKAGE_S, OBJECT_TYPE_S, COLLECTION_TYPE_S, ROUTINE_S and SYNONYM_S.
   * CommentsHash is a long whose default is written 0L so that it boxes to Long, matching
   * long.class; a plain 0 would box to Integer. IntrospectionTimestamp starts null, and Current
   * and Visible both start false.
   */
  static BasicMetaObject SCHEMA_R = new BasicMetaObject(ObjectKind.SCHEMA, OraSchema.class, OraModSchema.class, OraImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, OraModSchema.class),
    BasicMetaProperty.create("CommentsHash", long.class, 0L, OraModSchema.class),
    BasicMetaProperty.create("CreatedTimestamp", Date.class, null, OraModSchema.class),
    BasicMetaProperty.create("Current", boolean.class, false, OraModSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, OraModSchema.class),
    BasicMetaProperty.create("ModifiedTimestamp", Date.class, null, OraModSchema.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModSchema.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, OraModSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, false, OraModSchema.class),
  }, new BasicMetaObject[]{SEQUENCE_S, CLUSTER_S, TABLE_S, VIEW_S, MAT_VIEW_S, PACKAGE_S, OBJECT_TYPE_S, COLLECTION_TYPE_S, ROUTINE_S, SYNONYM_S});
  /**
   * Data file of a tablespace, the only child of TABLESPACE_R. Size, SizeIncrement and SizeLimit
   * are longs defaulting to 0L, and FileId is an int defaulting to 0. Because every default is
   * zero, an unset size cannot be told apart from a real size of 0 by value alone.
   */
  static BasicMetaObject DATA_FILE_T = new BasicMetaObject(ObjectKind.DATA_FILE, OraDataFile.class, OraModDataFile.class, OraImplModel.DataFile.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("AutoExtensible", boolean.class, false, OraModDataFile.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModDataFile.class),
    BasicMetaProperty.create("FileId", int.class, 0, OraModDataFile.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModDataFile.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModDataFile.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModDataFile.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModDataFile.class),
    BasicMetaProperty.create("Size", long.class, 0L, OraModDataFile.class),
    BasicMetaProperty.create("SizeIncrement", long.class, 0L, OraModDataFile.class),
    BasicMetaProperty.create("SizeLimit", long.class, 0L, OraModDataFile.class),
  }, null);
  /**
   * Tablespace, the second child of ROOT_ and a sibling of SCHEMA_R. Clusters, cluster indexes,
   * tables, indexes and materialized views refer to a tablespace only through a TablespaceName
   * string property, not through this meta object. ContentCategory starts null, BlockSize,
   * InitialExtent and NextExtent are ints at 0, and Nologging starts false.
   */
  static BasicMetaObject TABLESPACE_R = new BasicMetaObject(ObjectKind.TABLESPACE, OraTablespace.class, OraModTablespace.class, OraImplModel.Tablespace.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("BlockSize", int.class, 0, OraModTablespace.class),
    BasicMetaProperty.create("Comment", String.class, null, OraModTablespace.class),
    BasicMetaProperty.create("ContentCategory", OraTablespaceContentCategory.class, null, OraModTablespace.class),
    BasicMetaProperty.create("InitialExtent", int.class, 0, OraModTablespace.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, OraModTablespace.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, OraModTablespace.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, OraModTablespace.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, OraModTablespace.class),
    BasicMetaProperty.create("NextExtent", int.class, 0, OraModTablespace.class),
    BasicMetaProperty.create("Nologging", boolean.class, false, OraModTablespace.class),
  }, new BasicMetaObject[]{DATA_FILE_T});
  /**
   * Top of the tree, with SCHEMA_R and TABLESPACE_R as children and only two properties. Dbms
   * defaults to Dbms.ORACLE, the same value passed to the BasicMetaModel below. ServerVersion is a
   * Version with no default, so it starts null. Because it is declared after both of its children,
   * it is the last meta object built.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, OraRoot.class, OraModRoot.class, OraImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.ORACLE, OraModRoot.class),
    BasicMetaProperty.create("ServerVersion", Version.class, null, OraModRoot.class),
  }, new BasicMetaObject[]{SCHEMA_R, TABLESPACE_R});
  /**
   * The only public field and the only final one: a BasicMetaModel built from Dbms.ORACLE, ROOT_,
   * OraModel and OraModModel. Declared last, it is initialized only after every meta object above
   * it, so the tree it receives is fully built. All other fields are package-private, which leaves
   * this field as the handle for code outside the package.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.ORACLE, ROOT_, OraModel.class, OraModModel.class);

}
