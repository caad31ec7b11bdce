/*
 * Describes the shape of a Derby database model as a static tree of BasicMetaObject descriptors,
 * each pairing an ObjectKind with three Derby classes for that kind, a BasicMetaProperty array and
 * an optional array of child descriptors. The tree runs from ROOT_ to SCHEMA_R and ROLE_R, then
 * from SCHEMA_R to sequences, tables, views, routines, synonyms and alias types, and finally to
 * table parts, view columns and routine arguments. MODEL wraps ROOT_ with Dbms.DERBY and the model
 * classes and is the only public field. Fields are declared leaves first because each parent's
 * initializer reads its children by simple name.
 */
package com.intellij.database.dialects.derby.model;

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
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * @see DerbyImplModel
 * @see DerbyModModel
 */
public final class DerbyMetaModel {
  /**
   * Sequence descriptor with no children, hence the trailing null. Each property line gives a
   * name, its Java type, a value of that type and DerbyModSequence as owner; within every property
   * array of this class the names run in alphabetical order, so a new property is easiest to find
   * if it keeps that order. ObjectId takes Long.MIN_VALUE, and using a long constant is what makes
   * the boxed value a Long that matches long.class.
   */
  static BasicMetaObject SEQUENCE_S = new BasicMetaObject(ObjectKind.SEQUENCE, DerbySequence.class, DerbyModSequence.class, DerbyImplModel.Sequence.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModSequence.class),
    BasicMetaProperty.create("Identity", SequenceIdentity.class, null, DerbyModSequence.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModSequence.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModSequence.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModSequence.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModSequence.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, DerbyModSequence.class),
  }, null);

  /**
   * Column descriptor for tables. It shares ObjectKind.COLUMN with COLUMN_VS below, so the kind
   * alone does not tell the two apart; the classes do, DerbyTableColumn here against
   * DerbyViewColumn there. Only this column descriptor carries DefaultExpression and
   * SequenceIdentity. Position's value is written as (short)0 because a bare 0 would box to an
   * Integer rather than the Short that short.class declares.
   */
  static BasicMetaObject COLUMN_TS = new BasicMetaObject(ObjectKind.COLUMN, DerbyTableColumn.class, DerbyModTableColumn.class, DerbyImplModel.TableColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModTableColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, DerbyModTableColumn.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, DerbyModTableColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModTableColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModTableColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModTableColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModTableColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, DerbyModTableColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, DerbyModTableColumn.class),
    BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, DerbyModTableColumn.class),
  }, null);

  /**
   * Index descriptor, a leaf under TABLE_S. ColNames is a List, which keeps column order, while
   * ReverseColNames is a Set; both start from Collections.emptyList and Collections.emptySet,
   * which are immutable, so the values given here cannot be modified in place.
   */
  static BasicMetaObject INDEX_TS = new BasicMetaObject(ObjectKind.INDEX, DerbyIndex.class, DerbyModIndex.class, DerbyImplModel.Index.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), DerbyModIndex.class),
    BasicMetaProperty.create("Comment", String.class, null, DerbyModIndex.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModIndex.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModIndex.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModIndex.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModIndex.class),
    BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), DerbyModIndex.class),
    BasicMetaProperty.create("Unique", boolean.class, false, DerbyModIndex.class),
  }, null);

  /**
   * Key descriptor, a leaf under TABLE_S; it matches INDEX_TS except that Primary takes the place
   * of Unique and there is no ReverseColNames.
   */
  static BasicMetaObject KEY_TS = new BasicMetaObject(ObjectKind.KEY, DerbyKey.class, DerbyModKey.class, DerbyImplModel.Key.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), DerbyModKey.class),
    BasicMetaProperty.create("Comment", String.class, null, DerbyModKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModKey.class),
    BasicMetaProperty.create("Primary", boolean.class, false, DerbyModKey.class),
  }, null);

  /**
   * Foreign key descriptor, a leaf under TABLE_S. ColNames and RefColNames are both ordered lists
   * starting empty, while RefSchemaName, RefTableName and RefKeyName are strings starting at null.
   * OnDelete and OnUpdate both start at CascadeRule.no_action rather than null, so code reading
   * them gets an enum value even when nothing was set.
   */
  static BasicMetaObject FOREIGN_KEY_TS = new BasicMetaObject(ObjectKind.FOREIGN_KEY, DerbyForeignKey.class, DerbyModForeignKey.class, DerbyImplModel.ForeignKey.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), DerbyModForeignKey.class),
    BasicMetaProperty.create("Comment", String.class, null, DerbyModForeignKey.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModForeignKey.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModForeignKey.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModForeignKey.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModForeignKey.class),
    BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, DerbyModForeignKey.class),
    BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, DerbyModForeignKey.class),
    BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), DerbyModForeignKey.class),
    BasicMetaProperty.create("RefKeyName", String.class, null, DerbyModForeignKey.class),
    BasicMetaProperty.create("RefSchemaName", String.class, null, DerbyModForeignKey.class),
    BasicMetaProperty.create("RefTableName", String.class, null, DerbyModForeignKey.class),
  }, null);

  /**
   * Check descriptor, a leaf under TABLE_S; Predicate is a String starting at null, next to a
   * ColNames list starting empty.
   */
  static BasicMetaObject CHECK_TS = new BasicMetaObject(ObjectKind.CHECK, DerbyCheck.class, DerbyModCheck.class, DerbyImplModel.Check.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), DerbyModCheck.class),
    BasicMetaProperty.create("Comment", String.class, null, DerbyModCheck.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModCheck.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModCheck.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModCheck.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModCheck.class),
    BasicMetaProperty.create("Predicate", String.class, null, DerbyModCheck.class),
  }, null);

  /**
   * Trigger descriptor, the last leaf under TABLE_S. Events is a Set starting empty and Turn a
   * TrigTurn starting at null. SourceTextLength is given a plain 0, which boxes to an Integer and
   * so matches int.class with no cast, unlike the short Position values.
   */
  static BasicMetaObject TRIGGER_TS = new BasicMetaObject(ObjectKind.TRIGGER, DerbyTrigger.class, DerbyModTrigger.class, DerbyImplModel.Trigger.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModTrigger.class),
    BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), DerbyModTrigger.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModTrigger.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModTrigger.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModTrigger.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModTrigger.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, DerbyModTrigger.class),
    BasicMetaProperty.create("Turn", TrigTurn.class, null, DerbyModTrigger.class),
  }, null);

  /**
   * Table descriptor, the first one built from earlier fields: its child array lists COLUMN_TS,
   * INDEX_TS, KEY_TS, FOREIGN_KEY_TS, CHECK_TS and TRIGGER_TS, all declared above it. Java rejects
   * a forward reference to a static field by simple name inside an initializer, so moving any of
   * those fields below this one stops the class from compiling. System and Temporary are booleans
   * starting false.
   */
  static BasicMetaObject TABLE_S = new BasicMetaObject(ObjectKind.TABLE, DerbyTable.class, DerbyModTable.class, DerbyImplModel.Table.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModTable.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModTable.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModTable.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModTable.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModTable.class),
    BasicMetaProperty.create("System", boolean.class, false, DerbyModTable.class),
    BasicMetaProperty.create("Temporary", boolean.class, false, DerbyModTable.class),
  }, new BasicMetaObject[]{
    COLUMN_TS,
    INDEX_TS,
    KEY_TS,
    FOREIGN_KEY_TS,
    CHECK_TS,
    TRIGGER_TS,
  });

  /**
   * View column descriptor, a leaf under VIEW_S. Unlike COLUMN_TS it has no DefaultExpression or
   * SequenceIdentity, and it is bound to DerbyViewColumn and DerbyModViewColumn, so adding a
   * property to table columns does not add it here.
   */
  static BasicMetaObject COLUMN_VS = new BasicMetaObject(ObjectKind.COLUMN, DerbyViewColumn.class, DerbyModViewColumn.class, DerbyImplModel.ViewColumn.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModViewColumn.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, DerbyModViewColumn.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModViewColumn.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModViewColumn.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModViewColumn.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModViewColumn.class),
    BasicMetaProperty.create("NotNull", boolean.class, false, DerbyModViewColumn.class),
    BasicMetaProperty.create("Position", short.class, (short)0, DerbyModViewColumn.class),
  }, null);

  /**
   * View descriptor with COLUMN_VS as its only child. It takes SourceTextLength like TRIGGER_TS
   * and ROUTINE_S, and System like TABLE_S, but has no Temporary.
   */
  static BasicMetaObject VIEW_S = new BasicMetaObject(ObjectKind.VIEW, DerbyView.class, DerbyModView.class, DerbyImplModel.View.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModView.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModView.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModView.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModView.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModView.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, DerbyModView.class),
    BasicMetaProperty.create("System", boolean.class, false, DerbyModView.class),
  }, new BasicMetaObject[]{
    COLUMN_VS,
  });

  /**
   * Routine argument descriptor, a leaf under ROUTINE_S. ArgumentDirection starts at
   * DasArgument.Direction.IN rather than null, and Position again needs the short cast so its
   * value boxes to a Short.
   */
  static BasicMetaObject ARGUMENT_RS = new BasicMetaObject(ObjectKind.ARGUMENT, DerbyArgument.class, DerbyModArgument.class, DerbyImplModel.Argument.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, DerbyModArgument.class),
    BasicMetaProperty.create("Comment", String.class, null, DerbyModArgument.class),
    BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, DerbyModArgument.class),
    BasicMetaProperty.create("DefaultExpression", String.class, null, DerbyModArgument.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModArgument.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModArgument.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModArgument.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModArgument.class),
    BasicMetaProperty.create("Position", short.class, (short)0, DerbyModArgument.class),
  }, null);

  /**
   * Routine descriptor with ARGUMENT_RS as its only child. RoutineKind starts at
   * DasRoutine.Kind.NONE, an enum value rather than null, and ExternalName is a String starting at
   * null.
   */
  static BasicMetaObject ROUTINE_S = new BasicMetaObject(ObjectKind.ROUTINE, DerbyRoutine.class, DerbyModRoutine.class, DerbyImplModel.Routine.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModRoutine.class),
    BasicMetaProperty.create("ExternalName", String.class, null, DerbyModRoutine.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModRoutine.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModRoutine.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModRoutine.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModRoutine.class),
    BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, DerbyModRoutine.class),
    BasicMetaProperty.create("SourceTextLength", int.class, 0, DerbyModRoutine.class),
  }, new BasicMetaObject[]{
    ARGUMENT_RS,
  });

  /**
   * Synonym descriptor, a leaf under SCHEMA_R. TargetObjectKind starts at ObjectKind.NONE, while
   * TargetObjectName and TargetSchemaName start at null; ObjectId uses Long.MIN_VALUE as in
   * SEQUENCE_S and ALIAS_TYPE_S.
   */
  static BasicMetaObject SYNONYM_S = new BasicMetaObject(ObjectKind.SYNONYM, DerbySynonym.class, DerbyModSynonym.class, DerbyImplModel.Synonym.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModSynonym.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModSynonym.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModSynonym.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModSynonym.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModSynonym.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, DerbyModSynonym.class),
    BasicMetaProperty.create("TargetObjectKind", ObjectKind.class, ObjectKind.NONE, DerbyModSynonym.class),
    BasicMetaProperty.create("TargetObjectName", String.class, null, DerbyModSynonym.class),
    BasicMetaProperty.create("TargetSchemaName", String.class, null, DerbyModSynonym.class),
  }, null);

  /**
   * Descriptor for ObjectKind.ALIAS_TYPE, backed by DerbyDefType, DerbyModDefType and
   * DerbyImplModel.DefType, whose names differ from the kind's. It is a leaf with the shared
   * comment and name properties plus ObjectId.
   */
  static BasicMetaObject ALIAS_TYPE_S = new BasicMetaObject(ObjectKind.ALIAS_TYPE, DerbyDefType.class, DerbyModDefType.class, DerbyImplModel.DefType.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModDefType.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModDefType.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModDefType.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModDefType.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModDefType.class),
    BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, DerbyModDefType.class),
  }, null);

  /**
   * Schema descriptor, parent of all six kinds declared above that sit directly under a schema,
   * listed as sequences, tables, views, routines, synonyms and alias types. It is declared after
   * all of them for the same forward-reference reason as TABLE_S. Current and Visible are booleans
   * starting false, and IntrospectionTimestamp is a java.util.Date starting at null.
   */
  static BasicMetaObject SCHEMA_R = new BasicMetaObject(ObjectKind.SCHEMA, DerbySchema.class, DerbyModSchema.class, DerbyImplModel.Schema.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModSchema.class),
    BasicMetaProperty.create("Current", boolean.class, false, DerbyModSchema.class),
    BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, DerbyModSchema.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModSchema.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModSchema.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModSchema.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModSchema.class),
    BasicMetaProperty.create("Visible", boolean.class, false, DerbyModSchema.class),
  }, new BasicMetaObject[]{
    SEQUENCE_S,
    TABLE_S,
    VIEW_S,
    ROUTINE_S,
    SYNONYM_S,
    ALIAS_TYPE_S,
  });

  /**
   * Role descriptor, a leaf under ROOT_ beside SCHEMA_R, holding only the Comment and Name
   * properties that every descriptor here except ROOT_ carries.
   */
  static BasicMetaObject ROLE_R = new BasicMetaObject(ObjectKind.ROLE, DerbyRole.class, DerbyModRole.class, DerbyImplModel.Role.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Comment", String.class, null, DerbyModRole.class),
    BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, DerbyModRole.class),
    BasicMetaProperty.create("NameQuoted", boolean.class, false, DerbyModRole.class),
    BasicMetaProperty.create("NameScripted", boolean.class, false, DerbyModRole.class),
    BasicMetaProperty.create("NameSurrogate", boolean.class, false, DerbyModRole.class),
  }, null);

  /**
   * Root descriptor, the top of the tree and the only one without Comment or the Name properties.
   * Its Dbms property starts at Dbms.DERBY, the same value passed to MODEL below, and
   * ServerVersion is a Version starting at null. Its children, SCHEMA_R and ROLE_R, must already
   * be built, so it comes last among the descriptors.
   */
  static BasicMetaObject ROOT_ = new BasicMetaObject(ObjectKind.ROOT, DerbyRoot.class, DerbyModRoot.class, DerbyImplModel.Root.class, new BasicMetaProperty[]{
    BasicMetaProperty.create("Dbms", Dbms.class, Dbms.DERBY, DerbyModRoot.class),
    BasicMetaProperty.create("ServerVersion", Version.class, null, DerbyModRoot.class),
  }, new BasicMetaObject[]{
    SCHEMA_R,
    ROLE_R,
  });

  /**
   * Pairs Dbms.DERBY and ROOT_ with DerbyModel and DerbyModModel. Static initializers run top to
   * bottom, so every descriptor above is fully built before this final field is assigned.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.DERBY, ROOT_, DerbyModel.class, DerbyModModel.class);
}
