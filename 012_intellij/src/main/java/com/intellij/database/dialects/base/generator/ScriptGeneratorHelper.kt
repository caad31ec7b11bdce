package com.intellij.database.dialects.base.generator

import com.intellij.database.Dbms
import com.intellij.database.DbmsExtension
import com.intellij.database.dialects.base.generator.producers.AlterCheck
import com.intellij.database.dialects.base.generator.producers.AlterDatabase
import com.intellij.database.dialects.base.generator.producers.AlterForeignKey
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.AlterSequence
import com.intellij.database.dialects.base.generator.producers.AlterSynonym
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.AlterTrigger
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.base.generator.producers.CreateCheck
import com.intellij.database.dialects.base.generator.producers.CreateDatabase
import com.intellij.database.dialects.base.generator.producers.CreateForeignKey
import com.intellij.database.dialects.base.generator.producers.CreateIndex
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateOther
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.CreateSequence
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.CreateTrigger
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.DropCheck
import com.intellij.database.dialects.base.generator.producers.DropDatabase
import com.intellij.database.dialects.base.generator.producers.DropForeignKey
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.base.generator.producers.DropLikeColumn
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.base.generator.producers.DropSequence
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.base.generator.producers.DropTableColumn
import com.intellij.database.dialects.base.generator.producers.DropTrigger
import com.intellij.database.dialects.base.generator.producers.DropUnknown
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.base.generator.producers.RecompileProducer
import com.intellij.database.dialects.base.generator.producers.TruncateProducer
import com.intellij.database.dialects.base.generator.producers.TruncateTable
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.model.DataType
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicArgument
import com.intellij.database.model.basic.BasicCheck
import com.intellij.database.model.basic.BasicColumniation
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicForeignKey
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.basic.BasicRoutine
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicSequence
import com.intellij.database.model.basic.BasicSynonym
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.BasicTableColumn
import com.intellij.database.model.basic.BasicTableOrViewColumn
import com.intellij.database.model.basic.BasicTrigger
import com.intellij.database.model.basic.BasicView
import com.intellij.database.script.generator.NamingService
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.util.Case
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.lang.ParserDefinition
import com.intellij.sql.dialects.SqlLanguageDialect

/**
 * What a DBMS's scripts share: the producer of each kind of element, the syntax common to them (delimiters,
 * comments, qualifiers, data types) and what the DBMS can do.
 */
abstract class ScriptGeneratorHelper(val dbms: Dbms) {
  /**
   * The SQL dialect of the DBMS, when one is registered; without it sources are taken as they are.
   */
  open val sqlLang: SqlLanguageDialect? get() = SqlLanguageDialect.EP.forDbms(dbms)
  /**
   * Without a dialect there is no parser definition either.
   */
  open val sqlDef: ParserDefinition? get() = sqlLang?.let { LanguageParserDefinitions.INSTANCE.forLanguage(it) }

  /**
   * This is written after each statement unless a subclass changes it.
   */
  open val statementDelimiterStr: String = ";"

  /**
   * True when the delimiter must stand on a line of its own.
   */
  open val statementDelimiterOwnsLine: Boolean = false

  /**
   * False for a DBMS that keeps no comments on its objects.
   */
  open val supportsComments: Boolean = true

  /**
   * Kinds listed here get "create or replace" on every server version.
   */
  open val supportsCreateOrReplace: Set<ObjectKind> = emptySet()
  /**
   * Kinds listed here get "create if not exists" on every server version.
   */
  open val supportsCreateIfNotExists: Set<ObjectKind> = emptySet()

  /**
   * Sizes a type has when none is written, which are left out of the script.
   */
  open val defaultPrimitiveSizes: Map<String, SizeAndScale> = emptyMap()

  /**
   * The answer is the same for every version. A kind outside the set is never supported.
   */
  fun canCreateOrReplace(kind: ObjectKind): ScriptingCapabilities.VersionedCapability<Boolean> =
    if (kind in supportsCreateOrReplace) SUPPORTED else UNSUPPORTED

  fun canCreateIfNotExists(kind: ObjectKind): ScriptingCapabilities.VersionedCapability<Boolean> =
    if (kind in supportsCreateIfNotExists) SUPPORTED else UNSUPPORTED

  /**
   * The naming service registered for the DBMS, else one that quotes with double quotes every name the DBMS would
   * not read back as it is (by the case the model's root tells for plain identifiers).
   */
  open fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService {
    // A provider registered for the DBMS takes precedence, and the model's casing is then not
    // consulted.
    NAMING_EP.forDbms(dbms)?.let { return it.getNamingService(model, database) }
    // The plain-identifier casing of tables decides the pattern. With no model or root, the
    // mixed-case pattern is used.
    val case = model?.root?.getCasing(ObjectKind.TABLE, database)?.plain
    return DefaultNamingService(dbms, when (case) {
      Case.UPPER -> AbstractNamingService.aptUpperCaseNamePattern
      Case.LOWER -> AbstractNamingService.aptLowerCaseNamePattern
      else -> AbstractNamingService.aptMixedCaseNamePattern
    })
  }

  private class DefaultNamingService(dbms: Dbms, pattern: java.util.regex.Pattern) : AbstractNamingService(dbms, pattern)

  /**
   * The element whose scoped name qualifies the element's name: the table of a column, the routine of an
   * argument, the schema of anything else that lives in one (null for schemas and databases).
   */
  open fun qualifier(element: BasicElement): BasicElement? = when (element) {
    is BasicSchema, is BasicDatabase -> null
    is BasicLikeColumn -> element.likeTable
    is BasicArgument -> element.parent
    else -> element.schema
  }

  /**
   * In the base helper every table-like element is called "table", whatever its kind.
   */
  open fun getTableTerm(table: BasicLikeTable?): String = "table"

  /**
   * A null comment is written as the empty literal ''. Quotes inside are doubled.
   */
  open fun commentStr(comment: String?): String = getSqlString(comment ?: "")

  /**
   * The type as a script writes it: without a size the type has anyway.
   */
  fun script(d: DataType, options: ScriptingOptions): String {
    // The type name is lower-cased, so "VARCHAR" and "varchar" share one default.
    val defaultSize = defaultPrimitiveSizes[d.typeName.lowercase()]
    // "max" is matched in any case.
    val maxForbidden = "max".equals(d.vagueArg, true) && isMaxForbidden(d)
    // With no known default and no forbidden "max", the type is written as it stands.
    if (defaultSize == null && !maxForbidden) return d.specification
    // A size or scale other than the default is kept. Example: with a default of char(1), char(10)
    // stays char(10) but char(1) becomes char.
    if (defaultSize != null && (d.size != defaultSize.size || d.scale != defaultSize.scale)) return d.specification
    // Otherwise the type is rebuilt without size and scale, keeping the rest of its parts.
    return DataType(d.schemaName, d.packageName, d.typeName, DataType.NO_SIZE, DataType.NO_SCALE, null, d.suffix, d.enumValues,
                    d.custom, d.jdbcType).specification
  }

  /**
   * True when the type takes no "max" size.
   */
  open fun isMaxForbidden(d: DataType): Boolean = false

  /**
   * True when the index is an object of its own rather than the one the key makes for itself.
   */
  open fun isIndexExplicitFor(context: ScriptingContext, index: BasicIndex, key: BasicKey): Boolean =
    (index as? BasicNamedElement)?.isNameSurrogate != true && index.name != key.name

  /**
   * Whether the element can be written at the locus: columns and constraints in a table body, keys and foreign keys
   * of a single column in that column's definition.
   */
  open fun canGenerateHere(context: ScriptingContext, locus: ScriptLocus, element: BasicElement?): Boolean = when (locus) {
    // Outside a statement, or inside a plain one, any element may be written.
    ScriptLocus.OUTSIDE, ScriptLocus.IN_STATEMENT -> true
    ScriptLocus.IN_TABLE -> element is BasicLikeColumn || element is BasicKey || element is BasicForeignKey || element is BasicCheck
    // Only a key or foreign key over exactly one column fits in a column definition.
    ScriptLocus.IN_COLUMN -> (element is BasicKey || element is BasicForeignKey) && (element as BasicColumniation).colNames.size == 1
  }

  /**
   * The elements of the column's table that are of this column alone and can be written in its definition.
   */
  open fun getSingleColumnElements(context: ScriptingContext, column: BasicLikeColumn): List<BasicElement> =
    column.parent?.children?.toList().orEmpty().filter {
      // The column list must be exactly this column, so a key over several columns is excluded. A
      // column without a parent gives an empty list.
      it is BasicColumniation && it.colNames == listOf(column.name) && canGenerateHere(context, ScriptLocus.IN_COLUMN, it)
    }

  /**
   * The first matching branch wins, so a kind must come before any kind it is a subtype of.
   * Anything unknown gets CreateOther.
   */
  open fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is BasicDatabase -> CreateDatabase(context, element)
    is BasicSchema -> CreateSchema(context, element)
    is BasicTable -> CreateTable(context, element)
    is BasicView -> CreateView(context, element)
    is BasicLikeColumn -> CreateLikeColumn(context, element)
    is BasicKey -> CreateKey(context, element)
    is BasicForeignKey -> CreateForeignKey(context, element)
    is BasicIndex -> CreateIndex(context, element)
    is BasicCheck -> CreateCheck(context, element)
    is BasicTrigger -> CreateTrigger(context, element)
    is BasicRoutine -> CreateRoutine(context, element)
    is BasicSequence -> CreateSequence(context, element)
    else -> CreateOther(context, element)
  }

  /**
   * Table columns get DropTableColumn, and only other column-like elements reach DropLikeColumn,
   * as the order of the branches decides. Anything unknown gets DropUnknown.
   */
  open fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is BasicDatabase -> DropDatabase(context, element)
    is BasicSchema -> DropSchema(context, element)
    is BasicTable -> DropTable(context, element)
    is BasicView -> DropView(context, element)
    is BasicTableColumn -> DropTableColumn(context, element)
    is BasicLikeColumn -> DropLikeColumn(context, element)
    is BasicKey -> DropKey(context, element)
    is BasicForeignKey -> DropForeignKey(context, element)
    is BasicCheck -> DropCheck(context, element)
    is BasicIndex -> DropIndex(context, element)
    is BasicTrigger -> DropTrigger(context, element)
    is BasicRoutine -> DropRoutine(context, element)
    is BasicSequence -> DropSequence(context, element)
    else -> DropUnknown(context, element)
  }

  /**
   * The producer is chosen by the source element. Table columns take AlterTableColumn before the
   * broader AlterViewColumn branch. A source matching no branch, null included, gets the plain
   * AlterProducer.
   */
  open fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is BasicDatabase -> AlterDatabase(context, elements.cast(element))
      is BasicSchema -> AlterSchema(context, elements.cast(element))
      is BasicTable -> AlterTable(context, elements.cast(element))
      is BasicView -> AlterView(context, elements.cast(element))
      is BasicTableColumn -> AlterTableColumn(context, elements.cast(element))
      is BasicTableOrViewColumn -> AlterViewColumn(context, elements.cast(element))
      is BasicKey -> AlterKey(context, elements.cast(element))
      is BasicForeignKey -> AlterForeignKey(context, elements.cast(element))
      is BasicCheck -> AlterCheck(context, elements.cast(element))
      is BasicIndex -> AlterIndex(context, elements.cast(element))
      is BasicTrigger -> AlterTrigger(context, elements.cast(element))
      is BasicRoutine -> AlterRoutine(context, elements.cast(element))
      is BasicSequence -> AlterSequence(context, elements.cast(element))
      is BasicSynonym -> AlterSynonym(context, elements.cast(element))
      else -> AlterProducer(context, elements.cast(element))
    }

  /**
   * Only table-like elements get TruncateTable. Every other element gets the generic producer.
   */
  open fun createTruncateProducer(context: ScriptingContext, element: BasicElement): TruncateProducer<*> =
    if (element is BasicLikeTable) TruncateTable(context, element) else TruncateProducer(context, element)

  /**
   * Every element gets the generic recompile producer here.
   */
  open fun createRecompileProducer(context: ScriptingContext, element: BasicElement): RecompileProducer<*> =
    RecompileProducer(context, element)

  /**
   * A subclass can return its own execute generator for its dialect.
   */
  open fun createExecuteGenerator(context: ScriptingContext): BaseExecuteGenerator = BaseExecuteGenerator(context)

  /**
   * Writes what creates the element: its statement, then its comment (unless written inside another statement).
   */
  open fun <T : BasicElement?> produceCreate(producer: CreateProducer<T>) {
    producer.produceCreate()
    // A create written inside another statement, such as a column in a table body, gets no comment
    // statement of its own.
    if (producer.context.locus == ScriptLocus.OUTSIDE) producer.produceCommentIfSupported()
  }

  open fun <T : BasicElement?> produceAlter(producer: AlterProducer<T>) {
    // This is a hook for subclasses. The base helper writes only the producer's own alter.
    producer.produceAlter()
  }

  companion object {
    @JvmField
    val NAMING_EP: DbmsExtension<NamingService.Provider> = DbmsExtension("com.intellij.database.namingService")
  }
}
