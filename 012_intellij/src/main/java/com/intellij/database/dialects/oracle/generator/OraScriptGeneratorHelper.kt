/*
 * Generates Oracle DDL script text. The extension functions emit rename statements and create
 * statements for objects that carry their own source text, building each statement inside a
 * newCoding block by chaining fragments with +. The helper object picks an Oracle producer for
 * each model element when creating, dropping, altering or truncating. It also sets "/" on its own
 * line as the statement delimiter and lists the kinds that accept create-or-replace.
 */
package com.intellij.database.dialects.oracle.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.BaseExecuteGenerator
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.TruncateProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.oracle.generator.producers.*
import com.intellij.database.dialects.oracle.model.*
import com.intellij.database.model.DataType
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure80
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure81
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure82
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure83
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.createOrReplace
import com.intellij.database.dialects.oracle.model.OraBody
import com.intellij.database.dialects.oracle.model.OraConstraint
import com.intellij.database.dialects.oracle.model.OraModule
import com.intellij.database.dialects.oracle.model.OraSourceAware
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicRoutine

/**
 * Emits rename, the old name as fqFromName renders it, to, then the new name from toNameScr.
 */
fun AlterProducer<*>.simpleRename() {
  this.newCoding {
    +"rename" + fqFromName() + "to" + ScriptingContextNewCodingAdapterClosure83(this, toNameScr())
  }
}

/**
 * The type text goes in verbatim between alter and the name, so passing "index" yields alter
 * index, the old name, rename to, the new name; nothing checks that it matches the element's kind.
 */
fun AlterProducer<*>.alterRename(type: String) {
  this.newCoding {
    +"alter" + type + fqFromName() + "rename to" + ScriptingContextNewCodingAdapterClosure80(this, toNameScr())
  }
}

fun AlterProducer<out OraConstraint>.alterRenameConstraint() {
  this.newCoding {
    // A constraint is addressed through the alter table statement of its likeTable rather than by
    // its own qualified name, so only the table prefix and the two names appear.
    alterTable(element.likeTable, null) + "rename constraint" +
      ScriptingContextNewCodingAdapterClosure81(this, fromNameScr()) + "to" +
      ScriptingContextNewCodingAdapterClosure82(this, toNameScr())
  }
}

/**
 * Chooses among three outputs by what the element's source text holds: with a content fragment,
 * the create-or-replace keyword followed by that content; with source text but no content, the
 * stored fragments as they are, with no header added; with no source text at all, a header stub.
 */
fun CreateProducer<out OraSourceAware>.generateSimpleSourceAwareObject() {
  val defText = element.sourceText
  val contentFragment = defText?.content
  this.newCoding {
    if (contentFragment == null) {
      // Without a content fragment, emit the raw fragments of the source text if there are any
      if (defText != null) {
        for (fragment in defText.fragments) {
          +fragment
        }
      }
      else {
        // No source text at all: emit a header stub and report the missing source
        +createOrReplace(element.kind) + when (element.kind) {
          // The !! throws if an element of kind ROUTINE is not a BasicRoutine; the routine kind's
          // name is lowercased, so a kind named FUNCTION prints as function.
          ObjectKind.ROUTINE ->
            (element as? BasicRoutine)!!.routineKind.name.toLowerCase()
          ObjectKind.OBJECT_TYPE ->
            "type"
          // A body whose parent is a package prints as package body; any other parent, or none,
          // gives type body.
          ObjectKind.BODY -> if (element.parent?.kind == ObjectKind.PACKAGE) "package body" else "type body"
          else -> element.kind.code()
        } + fqName() + "as"
        error("no source code")
        // For modules and bodies, each nested operation gets its own comment line reading
        // name:kind of its element, or an empty label when the producer is not an ElementProducer,
        // together with the no source code note.
        if (element is OraModule || element is OraBody) {
          nestedOperations.forEach { op ->
            comment((op.producer as? ElementProducer<*>)?.element?.let { "${it.name}:${it.kind}" } ?: "", "no source code")
            +EOLN
          }
        }
      }
    }
    else {
      +createOrReplace(element.kind) + contentFragment
    }
  }
}

/**
 * Oracle's producers per model element; what is not listed goes to the base helper.
 */
object OraScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.ORACLE) {
  /**
   * PL/SQL units and blocks end with ";" of their own, so statements are ended by "/" on a line of its own.
   */
  override val statementDelimiterStr: String = "/"
  override val statementDelimiterOwnsLine: Boolean = true

  /**
   * Tables, sequences, clusters and the other kinds missing from this set are not reported as
   * accepting create-or-replace.
   */
  override val supportsCreateOrReplace: Set<ObjectKind> =
    setOf(ObjectKind.VIEW, ObjectKind.ROUTINE, ObjectKind.TRIGGER, ObjectKind.PACKAGE, ObjectKind.OBJECT_TYPE, ObjectKind.BODY, ObjectKind.SYNONYM)

  /**
   * Branches are tried top to bottom and the first matching type wins.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is OraTable -> OraCreateTable(context, element)
    is OraView -> OraCreateView(context, element)
    is OraMatView -> OraCreateMatView(context, element)
    is OraTrigger -> OraCreateTrigger(context, element)
    is OraSingleRoutine -> OraCreateSingleRoutine(context, element)
    is OraModule -> OraCreateModule(context, element)
    is OraSequence -> OraCreateSequence(context, element)
    is OraSynonym -> OraCreateSynonym(context, element)
    is OraCluster -> OraCreateCluster(context, element)
    is OraClusterIndex -> OraCreateClusterIndex(context, element)
    is OraMatLog -> OraCreateMatLog(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * OraKey is tested before OraConstraint, so a key that is also a constraint gets OraDropKey.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is OraKey -> OraDropKey(context, element)
    is OraConstraint -> OraDropConstraint(context, element)
    is OraCluster -> OraDropCluster(context, element)
    is OraMatLog -> OraDropMatLog(context, element)
    is OraDataFile -> OraDropDataFile(context, element)
    else -> super.createDropProducer(context, element)
  }

  /**
   * Dispatch uses the alteration's source element, and cast narrows the alteration to that
   * element's type for the chosen producer.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is OraTableColumn -> OraAlterTableColumn(context, elements.cast(element))
      is OraBody -> OraAlterBody(context, elements.cast(element))
      is OraObjectType -> OraAlterObjectType(context, elements.cast(element))
      is OraPackage -> OraAlterPackage(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }

  /**
   * Every context gets an OraExecuteGenerator.
   */
  override fun createExecuteGenerator(context: ScriptingContext): BaseExecuteGenerator = OraExecuteGenerator(context)

  /**
   * The type's specification as given: no scripting option changes how Oracle writes a type.
   */
  fun optionsDependentSpecification(type: DataType, options: ScriptingOptions, specification: String): String = specification

  /**
   * Only tables get the Oracle truncate producer; every other element goes to the base helper.
   */
  override fun createTruncateProducer(context: ScriptingContext, element: BasicElement): TruncateProducer<*> =
    if (element is OraTable) OraTruncateTable(context, element) else super.createTruncateProducer(context, element)
}
