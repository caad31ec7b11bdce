/*
 * Builds, during class initialization, a fixed tree of metadata descriptors for a DB2 database
 * model and exposes it as MODEL. Each BasicMetaObject node names an ObjectKind and three classes
 * for that kind. It also holds an array of BasicMetaProperty entries, each giving a property name,
 * value type and default, and an array of child descriptors, or null where the kind holds no
 * children. Static fields initialize top to bottom, so every leaf is declared above the container
 * that lists it, and ROOT_ above MODEL. No method runs here; the only shared state is these static
 * fields, and MODEL is the one public entry.
 */
package com.intellij.database.dialects.db2.model;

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
import com.intellij.database.model.properties.Db2DataTypeSubKind;
import com.intellij.database.model.properties.Db2NullInputAction;
import com.intellij.database.model.properties.Db2ParameterStyle;
import com.intellij.database.model.properties.Db2RoutineSqlAccess;
import com.intellij.database.util.Version;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance state and defines no methods; all work happens in the static initializers
 * below, which run once when the class is first initialized. The deepest paths have five levels,
 * for example ROOT_ to SCHEMA_R to PACKAGE_S to ROUTINE_PS to ARGUMENT_RPS, or ROOT_ to SCHEMA_R
 * to OBJECT_TYPE_S to METHOD_OTS to ARGUMENT_MOTS.
 */
public final class Db2MetaModel {

  /**
   * Leaf trigger descriptor that TABLE_S lists as a child; the null last argument means no child
   * kinds. Like every descriptor here except ROOT_, it has Comment, Name defaulting to
   * ModelConsts.NO_NAME, and NameQuoted, NameScripted and NameSurrogate defaulting to false.
   * Events defaults to the immutable Collections.emptySet(), Turn and SchemaName to null, and
   * SourceTextLength to 0.
   */
  static BasicMetaObject TRIGGER_TS =
    new BasicMetaObject(ObjectKind.TRIGGER, Db2Trigger.class, Db2ModTrigger.class, Db2ImplModel.Trigger.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModTrigger.class),
      BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), Db2ModTrigger.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModTrigger.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModTrigger.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModTrigger.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModTrigger.class),
      BasicMetaProperty.create("SchemaName", String.class, null, Db2ModTrigger.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, Db2ModTrigger.class),
      BasicMetaProperty.create("Turn", TrigTurn.class, null, Db2ModTrigger.class)
    }, null);


  /**
   * Column descriptor attached under TABLE_S. Unlike COLUMN_VS and COLUMN_MVS it also has
   * DefaultExpression and SequenceIdentity, both null by default. Position is a short with default
   * (short)0; without the cast the literal 0 would box to Integer rather than Short and would not
   * match short.class.
   */
  static BasicMetaObject COLUMN_TS =
    new BasicMetaObject(ObjectKind.COLUMN, Db2TableColumn.class, Db2ModTableColumn.class, Db2ImplModel.TableColumn.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModTableColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModTableColumn.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, Db2ModTableColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModTableColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModTableColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModTableColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModTableColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, false, Db2ModTableColumn.class),
      BasicMetaProperty.create("Position", short.class, (short)0, Db2ModTableColumn.class),
      BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, Db2ModTableColumn.class)
    }, null);


  /**
   * Index descriptor under TABLE_S. ColNames is an ordered List, while ReverseColNames is declared
   * as a Set, which promises neither order nor duplicates; both default to immutable empty
   * collections. Compared with KEY_TS it adds ReverseColNames, SchemaName and Unique.
   */
  static BasicMetaObject INDEX_TS =
    new BasicMetaObject(ObjectKind.INDEX, Db2Index.class, Db2ModIndex.class, Db2ImplModel.Index.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), Db2ModIndex.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModIndex.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModIndex.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModIndex.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModIndex.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModIndex.class),
      BasicMetaProperty.create("ReverseColNames", Set.class, Collections.emptySet(), Db2ModIndex.class),
      BasicMetaProperty.create("SchemaName", String.class, null, Db2ModIndex.class),
      BasicMetaProperty.create("Unique", boolean.class, false, Db2ModIndex.class)
    }, null);


  /**
   * Key descriptor under TABLE_S; Primary defaults to false, so a key is not primary unless the
   * flag is set. It has no SchemaName property, unlike INDEX_TS and TRIGGER_TS.
   */
  static BasicMetaObject KEY_TS =
    new BasicMetaObject(ObjectKind.KEY, Db2Key.class, Db2ModKey.class, Db2ImplModel.Key.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), Db2ModKey.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModKey.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModKey.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModKey.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModKey.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModKey.class),
      BasicMetaProperty.create("Primary", boolean.class, false, Db2ModKey.class)
    }, null);


  /**
   * Foreign key descriptor under TABLE_S. ColNames and RefColNames are both ordered lists
   * defaulting to empty, and RefSchemaName, RefTableName and RefKeyName are Strings defaulting to
   * null. OnDelete and OnUpdate default to CascadeRule.no_action rather than null, so an unset
   * rule still holds a concrete enum value.
   */
  static BasicMetaObject FOREIGN_KEY_TS =
    new BasicMetaObject(ObjectKind.FOREIGN_KEY, Db2ForeignKey.class, Db2ModForeignKey.class, Db2ImplModel.ForeignKey.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), Db2ModForeignKey.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModForeignKey.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModForeignKey.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModForeignKey.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModForeignKey.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModForeignKey.class),
      BasicMetaProperty.create("OnDelete", CascadeRule.class, CascadeRule.no_action, Db2ModForeignKey.class),
      BasicMetaProperty.create("OnUpdate", CascadeRule.class, CascadeRule.no_action, Db2ModForeignKey.class),
      BasicMetaProperty.create("RefColNames", List.class, Collections.emptyList(), Db2ModForeignKey.class),
      BasicMetaProperty.create("RefKeyName", String.class, null, Db2ModForeignKey.class),
      BasicMetaProperty.create("RefSchemaName", String.class, null, Db2ModForeignKey.class),
      BasicMetaProperty.create("RefTableName", String.class, null, Db2ModForeignKey.class)
    }, null);


  /**
   * Check descriptor, last of the six children of TABLE_S. Predicate is a String, null by default,
   * and ColNames is an ordered List defaulting to empty.
   */
  static BasicMetaObject CHECK_TS =
    new BasicMetaObject(ObjectKind.CHECK, Db2Check.class, Db2ModCheck.class, Db2ImplModel.Check.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ColNames", List.class, Collections.emptyList(), Db2ModCheck.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModCheck.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModCheck.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModCheck.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModCheck.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModCheck.class),
      BasicMetaProperty.create("Predicate", String.class, null, Db2ModCheck.class)
    }, null);


  /**
   * Table descriptor, first child of SCHEMA_R. Its children array reads fields built above. Naming
   * a later static field by simple name here is an illegal forward reference and fails to compile,
   * while a qualified form such as Db2MetaModel.CHECK_TS would read null at this point. The
   * trailing comma after Temporary is legal in an array initializer and adds no element, so there
   * are seven properties.
   */
  static BasicMetaObject TABLE_S =
    new BasicMetaObject(ObjectKind.TABLE, Db2Table.class, Db2ModTable.class, Db2ImplModel.Table.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModTable.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModTable.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModTable.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModTable.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModTable.class),
      BasicMetaProperty.create("System", boolean.class, false, Db2ModTable.class),
      BasicMetaProperty.create("Temporary", boolean.class, false, Db2ModTable.class),
    }, new BasicMetaObject[]{
      TRIGGER_TS,
      COLUMN_TS,
      INDEX_TS,
      KEY_TS,
      FOREIGN_KEY_TS,
      CHECK_TS
    });
  /**
   * Trigger descriptor for views: a separate object from TRIGGER_TS with the same kind, classes
   * and nine properties, attached under VIEW_S instead of TABLE_S. Changing one list leaves the
   * other as it is, so a property added for table triggers appears on view triggers only if added
   * here as well.
   */
  static BasicMetaObject TRIGGER_VS =
    new BasicMetaObject(ObjectKind.TRIGGER, Db2Trigger.class, Db2ModTrigger.class, Db2ImplModel.Trigger.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModTrigger.class),
      BasicMetaProperty.create("Events", Set.class, Collections.emptySet(), Db2ModTrigger.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModTrigger.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModTrigger.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModTrigger.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModTrigger.class),
      BasicMetaProperty.create("SchemaName", String.class, null, Db2ModTrigger.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, Db2ModTrigger.class),
      BasicMetaProperty.create("Turn", TrigTurn.class, null, Db2ModTrigger.class)
    }, null);


  /**
   * View column descriptor bound to the Db2ViewColumn classes rather than the table column ones.
   * Its eight properties are those of COLUMN_TS without DefaultExpression and SequenceIdentity.
   */
  static BasicMetaObject COLUMN_VS =
    new BasicMetaObject(ObjectKind.COLUMN, Db2ViewColumn.class, Db2ModViewColumn.class, Db2ImplModel.ViewColumn.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModViewColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModViewColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModViewColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModViewColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModViewColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModViewColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, false, Db2ModViewColumn.class),
      BasicMetaProperty.create("Position", short.class, (short)0, Db2ModViewColumn.class)
    }, null);


  /**
   * View descriptor under SCHEMA_R, holding TRIGGER_VS and then COLUMN_VS. Compared with TABLE_S
   * it adds SourceTextLength and drops Temporary; as there, the trailing comma after System adds
   * no element.
   */
  static BasicMetaObject VIEW_S =
    new BasicMetaObject(ObjectKind.VIEW, Db2View.class, Db2ModView.class, Db2ImplModel.View.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModView.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModView.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModView.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModView.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModView.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, Db2ModView.class),
      BasicMetaProperty.create("System", boolean.class, false, Db2ModView.class),
    }, new BasicMetaObject[]{
      TRIGGER_VS,
      COLUMN_VS
    });


  /**
   * Column descriptor for the MAT_VIEW kind, with the same eight property names, types and
   * defaults as COLUMN_VS but bound to the Db2MatViewColumn classes.
   */
  static BasicMetaObject COLUMN_MVS =
    new BasicMetaObject(ObjectKind.COLUMN, Db2MatViewColumn.class, Db2ModMatViewColumn.class, Db2ImplModel.MatViewColumn.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModMatViewColumn.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModMatViewColumn.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModMatViewColumn.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModMatViewColumn.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModMatViewColumn.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModMatViewColumn.class),
      BasicMetaProperty.create("NotNull", boolean.class, false, Db2ModMatViewColumn.class),
      BasicMetaProperty.create("Position", short.class, (short)0, Db2ModMatViewColumn.class)
    }, null);


  /**
   * Descriptor of ObjectKind.MAT_VIEW under SCHEMA_R with the same seven properties as VIEW_S. Its
   * only child is COLUMN_MVS, so no trigger kind sits beneath it.
   */
  static BasicMetaObject MAT_VIEW_S =
    new BasicMetaObject(ObjectKind.MAT_VIEW, Db2MatView.class, Db2ModMatView.class, Db2ImplModel.MatView.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModMatView.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModMatView.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModMatView.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModMatView.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModMatView.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, Db2ModMatView.class),
      BasicMetaProperty.create("System", boolean.class, false, Db2ModMatView.class),
    }, new BasicMetaObject[]{
      COLUMN_MVS
    });


  /**
   * Attribute descriptor that OBJECT_TYPE_PS lists as its only child. It matches
   * OBJECT_ATTRIBUTE_OTS in kind, classes and properties but is a distinct object, so changing one
   * leaves the other as it is.
   */
  static BasicMetaObject OBJECT_ATTRIBUTE_OTPS =
    new BasicMetaObject(ObjectKind.OBJECT_ATTRIBUTE, Db2DefTypeAttribute.class, Db2ModDefTypeAttribute.class, Db2ImplModel.DefTypeAttribute.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("Position", short.class, (short)0, Db2ModDefTypeAttribute.class)
    }, null);


  /**
   * Object type descriptor nested in PACKAGE_S, bound to the Db2ModuleDefType classes. Its
   * fourteen properties are those of OBJECT_TYPE_S plus Published. ObjectId defaults to
   * Long.MIN_VALUE rather than 0, so an id of 0 stays distinct from the default. Unlike
   * OBJECT_TYPE_S it lists no method kind, only OBJECT_ATTRIBUTE_OTPS.
   */
  static BasicMetaObject OBJECT_TYPE_PS =
    new BasicMetaObject(ObjectKind.OBJECT_TYPE, Db2ModuleDefType.class, Db2ModModuleDefType.class, Db2ImplModel.ModuleDefType.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ArrayIndexType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModModuleDefType.class),
      BasicMetaProperty.create("ArrayLength", int.class, 0, Db2ModModuleDefType.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModModuleDefType.class),
      BasicMetaProperty.create("Final", boolean.class, false, Db2ModModuleDefType.class),
      BasicMetaProperty.create("Instantiable", boolean.class, false, Db2ModModuleDefType.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModModuleDefType.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModModuleDefType.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModModuleDefType.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModModuleDefType.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModModuleDefType.class),
      BasicMetaProperty.create("Published", boolean.class, false, Db2ModModuleDefType.class),
      BasicMetaProperty.create("SourceType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModModuleDefType.class),
      BasicMetaProperty.create("SubKind", Db2DataTypeSubKind.class, null, Db2ModModuleDefType.class),
      BasicMetaProperty.create("WithFunctionAccess", boolean.class, false, Db2ModModuleDefType.class)
    }, new BasicMetaObject[]{
      OBJECT_ATTRIBUTE_OTPS
    });


  /**
   * Variable descriptor under PACKAGE_S, bound to the Db2ModuleVariable classes; compared with
   * VARIABLE_S it adds Published. ReadOnly defaults to false and DefaultExpression to null.
   */
  static BasicMetaObject VARIABLE_PS =
    new BasicMetaObject(ObjectKind.VARIABLE, Db2ModuleVariable.class, Db2ModModuleVariable.class, Db2ImplModel.ModuleVariable.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModModuleVariable.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModModuleVariable.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, Db2ModModuleVariable.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModModuleVariable.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModModuleVariable.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModModuleVariable.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModModuleVariable.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModModuleVariable.class),
      BasicMetaProperty.create("Published", boolean.class, false, Db2ModModuleVariable.class),
      BasicMetaProperty.create("ReadOnly", boolean.class, false, Db2ModModuleVariable.class)
    }, null);


  /**
   * Argument descriptor beneath ROUTINE_PS. ArgumentDirection defaults to DasArgument.Direction.IN
   * rather than null, and Position is a short defaulting to 0. The same nine entries appear again
   * in ARGUMENT_MOTS and ARGUMENT_RS.
   */
  static BasicMetaObject ARGUMENT_RPS =
    new BasicMetaObject(ObjectKind.ARGUMENT, Db2Argument.class, Db2ModArgument.class, Db2ImplModel.Argument.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, Db2ModArgument.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModArgument.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModArgument.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, Db2ModArgument.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModArgument.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("Position", short.class, (short)0, Db2ModArgument.class)
    }, null);


  /**
   * Routine descriptor nested in PACKAGE_S, bound to the Db2ModuleRoutine classes. It has the ten
   * properties of ROUTINE_S plus Published, eleven in all. RoutineKind defaults to
   * DasRoutine.Kind.NONE rather than null.
   */
  static BasicMetaObject ROUTINE_PS =
    new BasicMetaObject(ObjectKind.ROUTINE, Db2ModuleRoutine.class, Db2ModModuleRoutine.class, Db2ImplModel.ModuleRoutine.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("AutoCreated", boolean.class, false, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("Published", boolean.class, false, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, Db2ModModuleRoutine.class),
      BasicMetaProperty.create("SpecificName", String.class, null, Db2ModModuleRoutine.class)
    }, new BasicMetaObject[]{
      ARGUMENT_RPS
    });


  /**
   * Descriptor of ObjectKind.EXCEPTION bound to the Db2Condition classes, so the kind and class
   * names differ. SqlState is a String, null by default. This kind appears only under PACKAGE_S;
   * SCHEMA_R does not list it.
   */
  static BasicMetaObject EXCEPTION_PS =
    new BasicMetaObject(ObjectKind.EXCEPTION, Db2Condition.class, Db2ModCondition.class, Db2ImplModel.Condition.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModCondition.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModCondition.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModCondition.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModCondition.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModCondition.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModCondition.class),
      BasicMetaProperty.create("Published", boolean.class, false, Db2ModCondition.class),
      BasicMetaProperty.create("SqlState", String.class, null, Db2ModCondition.class)
    }, null);


  /**
   * Descriptor of ObjectKind.PACKAGE under SCHEMA_R, bound to the Db2Module classes. Three of its
   * children are separate counterparts of OBJECT_TYPE_S, VARIABLE_S and ROUTINE_S, and the fourth
   * is EXCEPTION_PS. Its own properties are only Comment, the four Name properties and ObjectId.
   */
  static BasicMetaObject PACKAGE_S =
    new BasicMetaObject(ObjectKind.PACKAGE, Db2Module.class, Db2ModModule.class, Db2ImplModel.Module.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModModule.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModModule.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModModule.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModModule.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModModule.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModModule.class)
    }, new BasicMetaObject[]{
      OBJECT_TYPE_PS,
      VARIABLE_PS,
      ROUTINE_PS,
      EXCEPTION_PS
    });


  /**
   * Synonym descriptor under SCHEMA_R with no children. TargetSchemaName and TargetObjectName are
   * Strings defaulting to null, while TargetObjectKind defaults to ObjectKind.NONE rather than
   * null.
   */
  static BasicMetaObject SYNONYM_S =
    new BasicMetaObject(ObjectKind.SYNONYM, Db2Synonym.class, Db2ModSynonym.class, Db2ImplModel.Synonym.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModSynonym.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModSynonym.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModSynonym.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModSynonym.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModSynonym.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModSynonym.class),
      BasicMetaProperty.create("TargetObjectKind", ObjectKind.class, ObjectKind.NONE, Db2ModSynonym.class),
      BasicMetaProperty.create("TargetObjectName", String.class, null, Db2ModSynonym.class),
      BasicMetaProperty.create("TargetSchemaName", String.class, null, Db2ModSynonym.class)
    }, null);


  /**
   * Attribute descriptor for the schema-level object type, first child of OBJECT_TYPE_S. Position
   * defaults to (short)0 so that the boxed default is a Short matching short.class.
   */
  static BasicMetaObject OBJECT_ATTRIBUTE_OTS =
    new BasicMetaObject(ObjectKind.OBJECT_ATTRIBUTE, Db2DefTypeAttribute.class, Db2ModDefTypeAttribute.class, Db2ImplModel.DefTypeAttribute.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModDefTypeAttribute.class),
      BasicMetaProperty.create("Position", short.class, (short)0, Db2ModDefTypeAttribute.class)
    }, null);


  /**
   * Argument descriptor beneath METHOD_OTS, identical in properties to ARGUMENT_RPS and
   * ARGUMENT_RS. It must stay above METHOD_OTS because that initializer reads it.
   */
  static BasicMetaObject ARGUMENT_MOTS =
    new BasicMetaObject(ObjectKind.ARGUMENT, Db2Argument.class, Db2ModArgument.class, Db2ImplModel.Argument.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, Db2ModArgument.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModArgument.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModArgument.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, Db2ModArgument.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModArgument.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("Position", short.class, (short)0, Db2ModArgument.class)
    }, null);


  /**
   * Method descriptor under OBJECT_TYPE_S, the largest property list here with twenty-four
   * entries. Comment, NullInputAction, ParameterStyle, SqlAccess, Language and SpecificName
   * default to null. RoutineKind defaults to DasRoutine.Kind.NONE, ScratchpadSize and
   * SourceTextLength to 0, ObjectId to Long.MIN_VALUE, and each boolean flag to false.
   */
  static BasicMetaObject METHOD_OTS =
    new BasicMetaObject(ObjectKind.METHOD, Db2Method.class, Db2ModMethod.class, Db2ImplModel.Method.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("AllowParallel", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("AutoCreated", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModMethod.class),
      BasicMetaProperty.create("Deterministic", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("ExternalAction", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("Fenced", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("FinalCall", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("Language", String.class, null, Db2ModMethod.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModMethod.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("NullInputAction", Db2NullInputAction.class, null, Db2ModMethod.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModMethod.class),
      BasicMetaProperty.create("Overriding", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("ParameterStyle", Db2ParameterStyle.class, null, Db2ModMethod.class),
      BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, Db2ModMethod.class),
      BasicMetaProperty.create("ScratchpadSize", int.class, 0, Db2ModMethod.class),
      BasicMetaProperty.create("SelfAsResult", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, Db2ModMethod.class),
      BasicMetaProperty.create("SpecificName", String.class, null, Db2ModMethod.class),
      BasicMetaProperty.create("SqlAccess", Db2RoutineSqlAccess.class, null, Db2ModMethod.class),
      BasicMetaProperty.create("ThreadSafe", boolean.class, false, Db2ModMethod.class),
      BasicMetaProperty.create("WithDbInfo", boolean.class, false, Db2ModMethod.class)
    }, new BasicMetaObject[]{
      ARGUMENT_MOTS
    });


  /**
   * Schema-level object type descriptor bound to the Db2DefType classes. Its children are
   * OBJECT_ATTRIBUTE_OTS and then METHOD_OTS, both built above. ArrayIndexType and SourceType
   * default to ModelConsts.NO_DATA_TYPE, ArrayLength to 0, and SubKind, a Db2DataTypeSubKind, to
   * null.
   */
  static BasicMetaObject OBJECT_TYPE_S =
    new BasicMetaObject(ObjectKind.OBJECT_TYPE, Db2DefType.class, Db2ModDefType.class, Db2ImplModel.DefType.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ArrayIndexType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModDefType.class),
      BasicMetaProperty.create("ArrayLength", int.class, 0, Db2ModDefType.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModDefType.class),
      BasicMetaProperty.create("Final", boolean.class, false, Db2ModDefType.class),
      BasicMetaProperty.create("Instantiable", boolean.class, false, Db2ModDefType.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModDefType.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModDefType.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModDefType.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModDefType.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModDefType.class),
      BasicMetaProperty.create("SourceType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModDefType.class),
      BasicMetaProperty.create("SubKind", Db2DataTypeSubKind.class, null, Db2ModDefType.class),
      BasicMetaProperty.create("WithFunctionAccess", boolean.class, false, Db2ModDefType.class)
    }, new BasicMetaObject[]{
      OBJECT_ATTRIBUTE_OTS,
      METHOD_OTS
    });


  /**
   * Schema-level variable descriptor with nine properties and no children; unlike VARIABLE_PS it
   * has no Published flag.
   */
  static BasicMetaObject VARIABLE_S =
    new BasicMetaObject(ObjectKind.VARIABLE, Db2Variable.class, Db2ModVariable.class, Db2ImplModel.Variable.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModVariable.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModVariable.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, Db2ModVariable.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModVariable.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModVariable.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModVariable.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModVariable.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModVariable.class),
      BasicMetaProperty.create("ReadOnly", boolean.class, false, Db2ModVariable.class)
    }, null);


  /**
   * Argument descriptor read only by ROUTINE_S; its kind, classes and properties match
   * ARGUMENT_RPS, but it is a separate instance.
   */
  static BasicMetaObject ARGUMENT_RS =
    new BasicMetaObject(ObjectKind.ARGUMENT, Db2Argument.class, Db2ModArgument.class, Db2ImplModel.Argument.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("ArgumentDirection", DasArgument.Direction.class, DasArgument.Direction.IN, Db2ModArgument.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModArgument.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModArgument.class),
      BasicMetaProperty.create("DefaultExpression", String.class, null, Db2ModArgument.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModArgument.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModArgument.class),
      BasicMetaProperty.create("Position", short.class, (short)0, Db2ModArgument.class)
    }, null);


  /**
   * Schema-level routine descriptor bound to the Db2Routine classes, with ARGUMENT_RS as its only
   * child. SpecificName is a property separate from Name: Name defaults to ModelConsts.NO_NAME,
   * SpecificName to null.
   */
  static BasicMetaObject ROUTINE_S =
    new BasicMetaObject(ObjectKind.ROUTINE, Db2Routine.class, Db2ModRoutine.class, Db2ImplModel.Routine.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("AutoCreated", boolean.class, false, Db2ModRoutine.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModRoutine.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModRoutine.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModRoutine.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModRoutine.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModRoutine.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModRoutine.class),
      BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, DasRoutine.Kind.NONE, Db2ModRoutine.class),
      BasicMetaProperty.create("SourceTextLength", int.class, 0, Db2ModRoutine.class),
      BasicMetaProperty.create("SpecificName", String.class, null, Db2ModRoutine.class)
    }, new BasicMetaObject[]{
      ARGUMENT_RS
    });


  /**
   * Sequence descriptor, last child of SCHEMA_R. CacheSize defaults to 0, Cycling and Ordered to
   * false, and SequenceIdentity to null; the same SequenceIdentity type is also a property of
   * COLUMN_TS.
   */
  static BasicMetaObject SEQUENCE_S =
    new BasicMetaObject(ObjectKind.SEQUENCE, Db2Sequence.class, Db2ModSequence.class, Db2ImplModel.Sequence.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("CacheSize", int.class, 0, Db2ModSequence.class),
      BasicMetaProperty.create("Comment", String.class, null, Db2ModSequence.class),
      BasicMetaProperty.create("Cycling", boolean.class, false, Db2ModSequence.class),
      BasicMetaProperty.create("DataType", DataType.class, ModelConsts.NO_DATA_TYPE, Db2ModSequence.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModSequence.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModSequence.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModSequence.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModSequence.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModSequence.class),
      BasicMetaProperty.create("Ordered", boolean.class, false, Db2ModSequence.class),
      BasicMetaProperty.create("SequenceIdentity", SequenceIdentity.class, null, Db2ModSequence.class)
    }, null);


  /**
   * Schema descriptor, first child of ROOT_. It lists nine child kinds, all of which must be
   * declared above this line. IntrospectionTimestamp is a java.util.Date defaulting to null;
   * Current and Visible are flags defaulting to false.
   */
  static BasicMetaObject SCHEMA_R =
    new BasicMetaObject(ObjectKind.SCHEMA, Db2Schema.class, Db2ModSchema.class, Db2ImplModel.Schema.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModSchema.class),
      BasicMetaProperty.create("Current", boolean.class, false, Db2ModSchema.class),
      BasicMetaProperty.create("IntrospectionTimestamp", Date.class, null, Db2ModSchema.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModSchema.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModSchema.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModSchema.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModSchema.class),
      BasicMetaProperty.create("Visible", boolean.class, false, Db2ModSchema.class)
    }, new BasicMetaObject[]{
      TABLE_S,
      VIEW_S,
      MAT_VIEW_S,
      PACKAGE_S,
      SYNONYM_S,
      OBJECT_TYPE_S,
      VARIABLE_S,
      ROUTINE_S,
      SEQUENCE_S
    });


  /**
   * Role descriptor, second child of ROOT_, with no children and only Comment, the four Name
   * properties and ObjectId.
   */
  static BasicMetaObject ROLE_R =
    new BasicMetaObject(ObjectKind.ROLE, Db2Role.class, Db2ModRole.class, Db2ImplModel.Role.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Comment", String.class, null, Db2ModRole.class),
      BasicMetaProperty.create("Name", String.class, ModelConsts.NO_NAME, Db2ModRole.class),
      BasicMetaProperty.create("NameQuoted", boolean.class, false, Db2ModRole.class),
      BasicMetaProperty.create("NameScripted", boolean.class, false, Db2ModRole.class),
      BasicMetaProperty.create("NameSurrogate", boolean.class, false, Db2ModRole.class),
      BasicMetaProperty.create("ObjectId", long.class, Long.MIN_VALUE, Db2ModRole.class)
    }, null);


  /**
   * Top descriptor of the tree. Dbms defaults to Dbms.DB2_LUW, the same value MODEL is built with,
   * and ServerVersion, a Version, defaults to null. Unlike every other descriptor it has no Name
   * or Comment properties.
   */
  static BasicMetaObject ROOT_ =
    new BasicMetaObject(ObjectKind.ROOT, Db2Root.class, Db2ModRoot.class, Db2ImplModel.Root.class, new BasicMetaProperty[]{
      BasicMetaProperty.create("Dbms", Dbms.class, Dbms.DB2_LUW, Db2ModRoot.class),
      BasicMetaProperty.create("ServerVersion", Version.class, null, Db2ModRoot.class)
    }, new BasicMetaObject[]{
      SCHEMA_R,
      ROLE_R
    });


  /**
   * Only public member: wraps ROOT_ with Dbms.DB2_LUW and the Db2Model and Db2ModModel classes. As
   * the last static initializer it runs after the whole tree is built; moving it above ROOT_ would
   * be an illegal forward reference. Each children array holds the references read when its
   * initializer ran, so reassigning a descriptor field later does not change arrays already built.
   */
  public static final BasicMetaModel MODEL = new BasicMetaModel(Dbms.DB2_LUW, ROOT_, Db2Model.class, Db2ModModel.class);
}
