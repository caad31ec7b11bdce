/*
 * Fills model objects (routines, sequences, roles, rules, aggregates, triggers, extensions and
 * local table columns) from parsed SQL create statements. build sends each element to a builder
 * for its kind. Most builders walk the statement's child PSI nodes and match each clause's leading
 * keyword token. They collect values in locals and then write them all to the model object at
 * once. Triggers take two steps: buildTrigger stores the called routine's name in a weak
 * concurrent map, and finalize later looks up or creates that routine in the trigger's schema, so
 * finalize must run after build for the same trigger.
 */
package com.intellij.database.dialects.postgresgreenplumbase

import com.intellij.database.dialects.postgresbase.PgBaseObjectBuilder
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModAggregate
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModExtension
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLocalTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRole
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoutine
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRule
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSequence
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModTrigger
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.DataType
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModTrigger
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.PgAggregateKind
import com.intellij.psi.PsiElement
import com.intellij.sql.dialects.postgres.PgTypes
import com.intellij.sql.dialects.postgres.psi.PgCreateAggregateStatementImpl
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateTriggerStatement
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlFunctionCallExpression
import com.intellij.sql.psi.SqlOrderByClause
import com.intellij.sql.psi.SqlReferenceElementType
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlTypeElement
import com.intellij.sql.psi.impl.SqlCreateFunctionStatementImpl
import com.intellij.sql.psi.impl.SqlCreateSequenceStatementImpl
import com.intellij.sql.psi.impl.SqlCreateStatementImpl
import com.intellij.sql.psi.impl.SqlCreateUserStatementImpl
import com.intellij.util.containers.ContainerUtil
import java.util.Random

/**
 * Any element kind not matched in build or buildTypedType falls through to the parent builder's
 * handling.
 */
abstract class PgGPlumBaseObjectBuilder : PgBaseObjectBuilder() {
  /**
   * Each branch tests a distinct model type; anything else, including a kind that is none of these
   * seven, goes to super.build.
   */
  override fun build(obj: BasicModElement, source: DasObject) {
    when (obj) {
      is PgGPlumBaseModRoutine -> buildRoutine(obj, source)
      is PgGPlumBaseModSequence -> buildSequence(obj, source)
      is PgGPlumBaseModRole -> buildRole(obj, source)
      is PgGPlumBaseModRule -> buildRule(obj, source)
      is PgGPlumBaseModAggregate -> buildAggregate(obj, source)
      is PgGPlumBaseModTrigger -> buildTrigger(obj, source)
      is PgGPlumBaseModExtension -> buildExtension(obj, source)
      else -> super.build(obj, source)
    }
  }

  /**
   * The parent's buildRoutine runs first. Only procedure-statement sources then get the extra
   * attributes; for other sources the object keeps what super set.
   */
  protected fun buildRoutine(obj: PgGPlumBaseModRoutine, source: DasObject) {
    super.buildRoutine(obj, source)
    if (source !is SqlCreateProcedureStatement) return

    // Every attribute starts at a default and is written back even when its clause is absent, so a
    // missing clause resets the field to false, 0.0 or null.
    val configurationParameters = mutableListOf<String>()
    var leakproof = false
    var strict = false
    var securityDefiner = false
    var cost = 0.0f
    var lang: String? = null

    // If no such child exists, the loop below never runs and all defaults are written.
    var codeBlock = findChild(source) { it.elementType == lazyCodeBlockParent }
    var nextClause = codeBlock?.firstChild
    while (nextClause != null) {
      val clause = nextClause
      nextClause = clause.nextSibling

      val descendant = clause.firstChild
      // The first token of each clause decides its meaning; clauses with other leading tokens are
      // ignored, and a later clause overrides an earlier one.
      when (descendant?.elementType) {
        // Every PG_SET_ASSIGNMENT sibling after the SET keyword is kept as its full source text,
        // in source order.
        PgTypes.PG_SET -> {
          var currentSet = descendant.nextSibling
          while (currentSet != null) {
            val nextSet = currentSet.nextSibling
            if (currentSet.elementType == PgTypes.PG_SET_ASSIGNMENT) {
              configurationParameters += currentSet.text
            }
            currentSet = nextSet
          }
        }
        // A clause starting with NOT (as in NOT LEAKPROOF) clears the flag, so its effect depends
        // on clause order relative to a LEAKPROOF clause.
        PgTypes.PG_NOT -> leakproof = false
        PgTypes.PG_LEAKPROOF -> leakproof = true
        PgTypes.PG_STRICT -> strict = true
        // Both SECURITY and EXTERNAL SECURITY forms set the flag only when a DEFINER token
        // follows; any other form gives false.
        PgTypes.PG_SECURITY, PgTypes.PG_EXTERNAL -> securityDefiner = findSibling(descendant, PgTypes.PG_DEFINER) != null
        // A COST clause with no readable number yields 0.0, the same as no clause.
        PgTypes.PG_COST -> cost = findNumberInSiblings(descendant)?.toFloat() ?: 0.0f
        // The language name comes from the clause's last child, so it must be the final token of
        // the clause.
        PgTypes.PG_LANGUAGE -> lang = clause.lastChild?.let { extractName(it) }
      }
    }

    obj.configurationParameters = configurationParameters
    obj.isLeakproof = leakproof
    obj.isStrict = strict
    obj.isSecurityDefiner = securityDefiner
    obj.cost = cost
    obj.languageName = lang

    // Any procedure statement that is not SqlCreateFunctionStatementImpl is treated as a
    // procedure.
    val isProcedure = source !is SqlCreateFunctionStatementImpl
    obj.routineKind = if (isProcedure) DasRoutine.Kind.PROCEDURE else DasRoutine.Kind.FUNCTION

    // Procedures get a return argument typed "record" if any argument matches
    // PgGPlumBaseObjectBuilderBuildRoutineHasOutParametersClosure, otherwise "void".
    if (isProcedure) {
      val returnArgument = obj.createOrGetReturnArgument()
      val hasOut = obj.arguments.has(PgGPlumBaseObjectBuilderBuildRoutineHasOutParametersClosure)
      returnArgument.dataType = DataTypeFactory.of(if (hasOut) "record" else "void")
    }
  }

  /**
   * Basic element data is always built; a source that is not a sequence statement stops there and
   * gets no sequence attributes.
   */
  private fun buildSequence(obj: PgGPlumBaseModSequence, source: DasObject) {
    buildBasicElement(obj, source)
    if (source !is SqlCreateSequenceStatementImpl) return

    obj.sequenceIdentity = buildSequenceIdentity(source)

    var cycle = false
    var ownedByColumn = false
    // Cache size defaults to 1, and also falls back to 1 when the CACHE clause has no parsable
    // number.
    var cacheSize = 1L
    var dataType: String? = null

    var prop = source.firstChild
    while (prop != null) {
      val p = prop
      prop = p.nextSibling
      if (p !is SqlClause) continue
      when (p.firstChild?.elementType) {
        PgTypes.PG_CYCLE -> cycle = true
        // True only when the OWNED clause contains a column reference; an OWNED clause with none
        // gives false.
        PgTypes.PG_OWNED -> ownedByColumn = findChild(p, SqlCompositeElementTypes.SQL_COLUMN_REFERENCE) != null
        PgTypes.PG_CACHE -> cacheSize = findNumber(p) ?: 1L
        PgTypes.PG_AS -> dataType = (findChild(p, SqlElementTypes.SQL_TYPE_ELEMENT) as? SqlTypeElement)?.displayName
      }
    }

    obj.isCycled = cycle
    obj.isOwnedByColumn = ownedByColumn
    obj.cacheSize = cacheSize
    obj.dataType = dataType
  }

  /**
   * Each bound stays null when its clause is absent. Note that SequenceIdentity.of takes them in
   * min, start, increment, max order.
   */
  private fun buildSequenceIdentity(src: PsiElement?): SequenceIdentity {
    var minVal: Long? = null
    var maxVal: Long? = null
    var startVal: Long? = null
    var incVal: Long? = null

    var propertiesElement = src?.firstChild
    while (propertiesElement != null) {
      val prop = propertiesElement
      propertiesElement = prop.nextSibling
      if (prop !is SqlClause) continue
      when (prop.firstChild?.elementType) {
        PgTypes.PG_MINVALUE -> minVal = findNumber(prop)
        PgTypes.PG_MAXVALUE -> maxVal = findNumber(prop)
        PgTypes.PG_START -> startVal = findNumber(prop)
        PgTypes.PG_INCREMENT -> incVal = findNumber(prop)
      }
    }

    return SequenceIdentity.of(minVal, startVal, incVal, maxVal)
  }

  /**
   * Parses the first numeric literal child as a Long. It gives null when there is none or when its
   * text is not a whole number in Long range, such as "1.5".
   */
  protected fun findNumber(src: PsiElement?): Long? =
    findChild(src, SqlCompositeElementTypes.SQL_NUMERIC_LITERAL)?.text?.toLongOrNull()

  /**
   * Unlike the other builders, this one does not call buildBasicElement. Defaults are inherit
   * true, connection limit -1, and login true only for a CREATE USER source.
   */
  protected fun buildRole(obj: PgGPlumBaseModRole, source: DasObject) {
    var rolSuper = false
    var rolInherit = true
    var rolCreateRole = false
    var rolCreateDb = false
    // An explicit NOLOGIN clause still overrides this CREATE USER default, because the last
    // matching clause wins.
    var rolCanLogin = source is SqlCreateUserStatementImpl
    var rolConnectionLimit = -1L
    var rolValidUntil: String? = null

    if (source is SqlCreateStatement) {
      var childElement = source.firstChild
      while (childElement != null) {
        val clause = childElement
        childElement = clause.nextSibling
        if (clause !is SqlClause) continue
        val property = clause.firstChild
        when (property.elementType) {
          PgTypes.PG_SUPERUSER -> rolSuper = true
          PgTypes.PG_NOINHERIT -> rolInherit = false
          PgTypes.PG_CREATEROLE -> rolCreateRole = true
          PgTypes.PG_CREATEDB -> rolCreateDb = true
          PgTypes.PG_LOGIN -> rolCanLogin = true
          PgTypes.PG_NOLOGIN -> rolCanLogin = false
          // Looks for the LIMIT token after CONNECTION, then a number after it; if either is
          // missing, the limit stays -1.
          PgTypes.PG_CONNECTION -> rolConnectionLimit = findNumberInSiblings(findSibling(property, PgTypes.PG_LIMIT))?.toLong() ?: -1
          // The string literal following UNTIL, or null when there is none.
          PgTypes.PG_VALID -> rolValidUntil = findString(findSibling(property, PgTypes.PG_UNTIL))
        }
      }
    }
    obj.isSuperRole = rolSuper
    obj.isInherit = rolInherit
    obj.isCreateRole = rolCreateRole
    obj.isCreateDb = rolCreateDb
    obj.isCanLogin = rolCanLogin
    obj.connectionLimit = rolConnectionLimit
    obj.validUntil = rolValidUntil
  }

  /**
   * The walk here covers all direct children, not only SqlClause nodes, and keys on each child's
   * own element type.
   */
  private fun buildRule(obj: PgGPlumBaseModRule, source: DasObject) {
    buildBasicElement(obj, source)
    var turn: TrigTurn? = null
    var event: TrigEvent? = null
    var condition: String? = null
    if (source is SqlCreateStatement) {
      var clause = source.firstChild
      while (clause != null) {
        when (clause.elementType) {
          SqlCompositeElementTypes.SQL_TRIGGER_TIME_CLAUSE -> {
            // Only INSTEAD or ALSO as the clause's first token gives a turn; anything else leaves
            // turn null.
            turn = when (clause.firstChild?.elementType) {
              PgTypes.PG_INSTEAD -> TrigTurn.INSTEAD_OF
              PgTypes.PG_ALSO -> TrigTurn.ALSO
              else -> null
            }
          }
          SqlCompositeElementTypes.SQL_TRIGGER_EVENT_CLAUSE -> {
            // The event is read from the clause's last token, so just one event is recorded per
            // rule.
            event = when (clause.lastChild?.elementType) {
              PgTypes.PG_SELECT -> TrigEvent.SELECT
              PgTypes.PG_DELETE -> TrigEvent.DELETE
              PgTypes.PG_UPDATE -> TrigEvent.UPDATE
              PgTypes.PG_INSERT -> TrigEvent.INSERT
              else -> null
            }
          }
          SqlCompositeElementTypes.SQL_WHERE_CLAUSE -> {
            condition = (findChild(clause) { it is SqlExpression } as? SqlExpression)?.text
          }
        }
        clause = clause.nextSibling
      }
    }
    obj.turn = turn
    // Yields an empty set when no recognised event was found, otherwise a one-element set.
    obj.events = if (event != null) setOf(event) else setOf()
    obj.condition = condition
    // Source text is written inside writeSources; non-create sources store null.
    obj.model.writeSources {
      obj.sourceText = (source as? SqlCreateStatement)?.text?.let { asComposite(it) }
    }
  }

  /**
   * A source that is not an aggregate statement leaves the object completely untouched.
   */
  protected fun buildAggregate(obj: PgGPlumBaseModAggregate, source: DasObject) {
    if (source !is PgCreateAggregateStatementImpl) return

    var sfunc: String? = null
    var stypeDataType: DataType = DataType.UNKNOWN
    var ffunc: String? = null
    var initcond: String? = null
    var sortop: String? = null
    var kind = PgAggregateKind.NORMAL
    var directArgs = 0

    forEachChild(source) {
      when (it.elementType) {
        SqlElementTypes.SQL_PARAMETER_LIST -> {
          // arguments listed before ORDER BY are the direct ones
          val orderByIdx = it.children
            .asSequence()
            .filter(PgGPlumBaseObjectBuilderBuildAggregateIndexClosure1x1)
            .indexOfFirst { it is SqlOrderByClause }
          // An index of 0 (ORDER BY first) or -1 (no ORDER BY) keeps directArgs at 0; for example,
          // filtered children [a, b, ORDER BY clause] give 2.
          if (orderByIdx > 0) {
            directArgs = orderByIdx
          }
        }

        SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE -> {
          var definition = it.firstChild
          while (definition != null) {
            when (definition.elementType) {
              PgTypes.PG_SFUNC -> sfunc = findFunctionReference(definition)?.fullName
              PgTypes.PG_INITCOND -> {
                // A string literal is preferred; otherwise a number among the siblings is
                // converted to an integer and stored as its decimal text.
                initcond = findString(definition) ?: findNumberInSiblings(definition)?.toInt()?.toString()
              }
              PgTypes.PG_SORTOP -> sortop = findReference(definition, SqlElementTypes.SQL_OPERATOR_REFERENCE)?.fullName
              // Without this clause the kind stays NORMAL.
              PgTypes.PG_HYPOTHETICAL -> kind = PgAggregateKind.HYPO_SET
            }
            definition = definition.nextSibling
          }
        }

        SqlCompositeElementTypes.SQL_RETURNS_CLAUSE -> {
          var definition = it.firstChild
          while (definition != null) {
            when (definition.elementType) {
              // A missing or non-type element keeps the previous state type, which starts as
              // DataType.UNKNOWN.
              PgTypes.PG_STYPE -> stypeDataType = (findSibling(definition, SqlElementTypes.SQL_TYPE_ELEMENT) as? SqlTypeElement)?.dataType ?: stypeDataType
              // The final function is recorded only when the call's callable part is a reference
              // expression; otherwise asReferenceData gets null and ffunc becomes null.
              PgTypes.PG_FINALFUNC -> findSibling(definition, SqlCompositeElementTypes.SQL_FUNCTION_CALL)?.let { call ->
                ffunc = ((call as? SqlFunctionCallExpression)?.callableExpression as? SqlReferenceExpression)
                  .asReferenceData()
                  ?.fullName
              }
            }
            definition = definition.nextSibling
          }
        }
      }
    }

    obj.transition = sfunc
    obj.transitionDataType = stypeDataType
    obj.final = ffunc
    obj.initialValue = initcond
    obj.sortOperator = sortop
    obj.aggregateKind = kind
    obj.directArgs = directArgs
  }

  /**
   * Finds a sibling function reference of source and converts it to a Reference, or null.
   */
  protected fun findFunctionReference(source: PsiElement): Reference? =
    findReference(source, SqlElementTypes.SQL_FUNCTION_REFERENCE)

  private fun findReference(source: PsiElement, reference: SqlReferenceElementType) =
    (findSibling(source, reference) as? SqlReferenceExpression)?.asReferenceData()

  /**
   * Returns null for a null receiver or a missing identifier. fullName joins the raw texts of the
   * qualifier and identifier with a dot, for example "s" and "f" give "s.f".
   */
  protected fun SqlReferenceExpression?.asReferenceData(): Reference? {
    val expression = this ?: return null
    return Reference(
      name = expression.identifier?.name ?: return null,
      qualifier = expression.qualifierExpression?.name,
      fullName = listOf(expression.qualifierExpression, expression.identifier)
        .mapNotNull { it?.text }
        .joinToString(".")
    )
  }

  /**
   * Holds a reference's name parts: the qualifier name, the bare name, and the dotted source text.
   */
  data class Reference(
    val qualifier: String?,
    val name: String,
    val fullName: String,
  )

  /**
   * The cast picks the BasicModTrigger overload; without it, overload resolution would choose this
   * function again and recurse forever.
   */
  private fun buildTrigger(obj: PgGPlumBaseModTrigger, source: DasObject) {
    buildTrigger(obj as BasicModTrigger, source)

    val routineName = ((source as? SqlCreateTriggerStatement)?.triggerProcedure as? SqlFunctionCallExpression)?.nameElement?.name
    /**
     * With no resolvable routine name, the id is set to 0 and nothing goes into the map, so
     * finalize leaves the trigger alone.
     */
    if (routineName == null) {
      obj.callRoutineId = 0L
    }
    else {
      triggerRoutines[obj] = routineName
    }
  }

  // trigger -> name of the routine it calls, resolved in finalize
  private val triggerRoutines = ContainerUtil.createConcurrentWeakMap<PgGPlumBaseModTrigger, String>()

  /**
   * Triggers skip super.finalize. A routine with the recorded name is looked up in the trigger's
   * own schema, or created there if none exists.
   */
  override fun finalize(obj: BasicModElement) {
    if (obj is PgGPlumBaseModTrigger) {
      val routineName = triggerRoutines[obj]
      if (routineName != null) {
        // createNewOne returning null would throw here through the non-null assertion.
        val r = obj.schema.routines[routineName] ?: obj.schema.routines.createNewOne()!!.also {
          it.name = routineName
        }
        // Long.MIN_VALUE is treated as "no id yet" and replaced with a random id, so the trigger
        // always links to a concrete value.
        if (r.objectId == Long.MIN_VALUE) {
          r.objectId = Random().nextLong()
        }
        obj.callRoutineId = r.objectId
      }
    }
    else {
      super.finalize(obj)
    }
  }

  /**
   * The VERSION token is searched one level down inside SQL_CLAUSE children, while SCHEMA is
   * matched as a direct child. Available updates and schemaId are always reset.
   */
  private fun buildExtension(obj: PgGPlumBaseModExtension, source: DasObject) {
    if (source !is SqlCreateStatementImpl) return

    var schema: String? = null
    var version: String? = null

    forEachChild(source) { el ->
      when (el.elementType) {
        SqlCompositeElementTypes.SQL_CLAUSE -> {
          forEachChild(el) {
            if (it.elementType == PgTypes.PG_VERSION) {
              version = findString(it)
            }
          }
        }
        PgTypes.PG_SCHEMA -> {
          schema = findSchemaInSiblings(el)
        }
      }
    }
    obj.schemaName = schema
    obj.version = version
    obj.availableUpdates = listOf()
    obj.schemaId = null
  }

  /**
   * Serial aliases are matched case-insensitively and replaced with their integer type. For
   * example, "SERIAL4" becomes int with a sequence flag, while "integer" is kept and gets no
   * sequence.
   */
  override fun buildTypedType(obj: BasicModTypedElement, source: DasObject) {
    if (obj !is PgGPlumBaseModLocalTableColumn) return super.buildTypedType(obj, source)

    var type = extractType(source)
    val seq: Boolean
    if (type.typeName.equals("bigserial", true) || type.typeName.equals("serial8", true)) {
      type = DataTypeFactory.of("bigint")
      seq = true
    }
    else if (type.typeName.equals("serial", true) || type.typeName.equals("serial4", true)) {
      type = DataTypeFactory.of("int")
      seq = true
    }
    else if (type.typeName.equals("smallserial", true) || type.typeName.equals("serial2", true)) {
      type = DataTypeFactory.of("smallint")
      seq = true
    }
    else {
      seq = false
    }

    obj.dataType = type
    // Every serial column gets the fixed name "unknown"; columns of any other type get null.
    obj.belongingSequenceName = if (seq) "unknown" else null
  }
}
