/*
 * Copies Postgres-specific properties from parsed CREATE statements onto database model objects.
 * `build` picks a private builder by the model object's type and hands anything else to the base
 * builder. The routine, aggregate and role builders let the base class fill the shared fields
 * first and then add the Postgres-only ones. Each builder walks the statement's PSI children
 * through firstChild/nextSibling, gathers values in locals that start at defaults, and writes them
 * to the model at the end. A clause that is absent therefore resets its field to the default
 * instead of leaving an older value.
 */
package com.intellij.database.dialects.postgres

import com.intellij.database.dialects.postgres.model.PgModAccessMethod
import com.intellij.database.dialects.postgres.model.PgModAggregate
import com.intellij.database.dialects.postgres.model.PgModForeignDataWrapper
import com.intellij.database.dialects.postgres.model.PgModForeignServer
import com.intellij.database.dialects.postgres.model.PgModMatView
import com.intellij.database.dialects.postgres.model.PgModRole
import com.intellij.database.dialects.postgres.model.PgModRoutine
import com.intellij.database.dialects.postgres.model.PgModUserMapping
import com.intellij.database.dialects.postgresgreenplumbase.PgGPlumBaseObjectBuilder
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModAggregate
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRole
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoutine
import com.intellij.database.model.DasObject
import com.intellij.database.model.DataType
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.properties.PgAccessMethodType
import com.intellij.database.model.properties.PgRoutineConcurrencyKind
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.postgres.PgTypes
import com.intellij.sql.dialects.postgres.PostgresElementTypes
import com.intellij.sql.dialects.postgres.psi.PgCreateAggregateStatementImpl
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlTypeElement
import com.intellij.sql.psi.impl.SqlCreateStatementImpl

/**
 * Extends the shared Postgres/Greenplum builder and supplies the Postgres element types for lazily
 * parsed code blocks.
 */
open class PostgresObjectBuilder : PgGPlumBaseObjectBuilder() {
  /**
   * `buildRoutine` looks up `PG_LAZY_CODE_BLOCK_PARENT` directly rather than through this
   * property, so overriding the property in a subclass does not change that lookup.
   */
  override val lazyCodeBlockParent: IElementType?
    get() = PostgresElementTypes.Misc.PG_LAZY_CODE_BLOCK_PARENT

  override val lazyCodeBlock: IElementType?
    get() = PostgresElementTypes.Misc.PG_LAZY_CODE_BLOCK

  /**
   * Branches are checked in order, and the first matching model type wins. Routine, aggregate and
   * role builders call their base counterparts themselves, so those types must not also fall
   * through to `super.build`.
   */
  override fun build(obj: BasicModElement, source: DasObject) {
    when (obj) {
      is PgModRoutine -> buildRoutine(obj, source)
      is PgModForeignDataWrapper -> buildForeignDataWrapper(obj, source)
      is PgModForeignServer -> buildForeignServer(obj, source)
      is PgModUserMapping -> buildUserMapping(obj, source)
      is PgModRole -> buildRole(obj, source)
      is PgModAggregate -> buildAggregate(obj, source)
      is PgModAccessMethod -> buildAccessMethod(obj, source)
      is PgModMatView -> buildMatView(obj, source)
      else -> super.build(obj, source)
    }
  }

  /**
   * Fills the common element fields, then sets the stored source text while the model's
   * source-writing scope is open.
   */
  private fun buildMatView(obj: PgModMatView, source: DasObject) {
    buildBasicElement(obj, source)
    obj.model.writeSources {
      // If the source is not a view statement or has no query expression, the source text becomes
      // null.
      obj.sourceText = (source as? SqlCreateViewStatement)?.queryExpression?.text?.let { text ->
        asComposite(text)
      }
    }
  }

  /**
   * Does nothing unless the source is a `SqlCreateStatementImpl`. Otherwise it reads the INDEX and
   * HANDLER keywords from each `SQL_CLAUSE` child. The type stays UNKNOWN unless INDEX appears.
   */
  private fun buildAccessMethod(obj: PgModAccessMethod, source: DasObject) {
    if (source is SqlCreateStatementImpl) {
      var type = PgAccessMethodType.UNKNOWN
      var handler: String? = null
      var child = source.firstChild
      while (child != null) {
        if (child.elementType == SqlElementTypes.SQL_CLAUSE) {
          var it = child.firstChild
          while (it != null) {
            val elementType = it.elementType
            when (elementType) {
              PgTypes.PG_INDEX -> type = PgAccessMethodType.INDEX
              // When several HANDLER clauses appear, the last one wins. A handler without a
              // resolvable function reference yields null.
              PgTypes.PG_HANDLER -> handler = findFunctionReference(it)?.fullName
            }
            it = it.nextSibling
          }
        }
        child = child.nextSibling
      }
      obj.type = type
      obj.handler = handler
    }
  }

  /**
   * Only settings inside `SQL_GENERIC_SETTINGS_CLAUSE` children are read. Tokens elsewhere in the
   * statement are ignored here.
   */
  private fun buildAggregate(obj: PgModAggregate, source: DasObject) {
    super.buildAggregate(obj as PgGPlumBaseModAggregate, source)
    if (source is PgCreateAggregateStatementImpl) {
      var finalExtra = false
      var combineFunction: String? = null
      var serializationFunction: String? = null
      var deserializationFunction: String? = null
      var movingTransition: String? = null
      var inverseTransition: String? = null
      var movingStateType: DataType = DataType.UNKNOWN
      var stateSize = 0L
      var movingStateSize = 0L
      var movingFinalFunction: String? = null
      var movingFinalExtra = false
      var movingInitialCondition: String? = null

      // With no PARALLEL setting, the aggregate is recorded as UNSAFE.
      var concurrencyKind = PgRoutineConcurrencyKind.UNSAFE

      var child = source.firstChild
      while (child != null) {
        if (child.elementType == SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE) {
          var it = child.firstChild
          while (it != null) {
            when (it.elementType) {
              // FINALFUNC_EXTRA is a flag that takes no value, so its presence alone sets it to
              // true.
              PgTypes.PG_FINALFUNC_EXTRA -> finalExtra = true
              PgTypes.PG_COMBINEFUNC -> combineFunction = findFunctionReference(it)?.fullName
              PgTypes.PG_SERIALFUNC -> serializationFunction = findFunctionReference(it)?.fullName
              PgTypes.PG_DESERIALFUNC -> deserializationFunction = findFunctionReference(it)?.fullName
              PgTypes.PG_MSFUNC -> movingTransition = findFunctionReference(it)?.fullName
              PgTypes.PG_MINVFUNC -> inverseTransition = findFunctionReference(it)?.fullName
              // If no type element follows MSTYPE, the moving state type stays `DataType.UNKNOWN`.
              PgTypes.PG_MSTYPE -> (findSibling(it, SqlElementTypes.SQL_TYPE_ELEMENT) as? SqlTypeElement)?.dataType?.let { movingStateType = it }
              // For example, `SSPACE = 1024` stores 1024L. A SSPACE with no number after it stores
              // 0, the same as leaving SSPACE out.
              PgTypes.PG_SSPACE -> stateSize = findNumberInSiblings(it)?.toLong() ?: 0
              PgTypes.PG_MSSPACE -> movingStateSize = findNumberInSiblings(it)?.toLong() ?: 0
              PgTypes.PG_MFINALFUNC -> movingFinalFunction = findFunctionReference(it)?.fullName
              PgTypes.PG_MFINALFUNC_EXTRA -> movingFinalExtra = true
              PgTypes.PG_MINITCOND -> {
                val string = findString(it)
                // A string literal is preferred. Failing that, a numeric value is converted with
                // `toInt()` and stored as its text, for example 5 becomes "5". If there is
                // neither, the value is null.
                movingInitialCondition = string ?: findNumberInSiblings(it)?.toInt()?.toString()
              }

              PgTypes.PG_PARALLEL -> {
                concurrencyKind = findConcurrencyKind(it)
              }
            }
            it = it.nextSibling
          }
        }
        child = child.nextSibling
      }

      // Every collected field is assigned, including nulls and defaults, so this overwrites
      // whatever the model held before.
      obj.combine = combineFunction
      obj.serialization = serializationFunction
      obj.deserialization = deserializationFunction

      obj.isFinalExtra = finalExtra

      obj.movingTransition = movingTransition
      obj.inverseTransition = inverseTransition
      obj.movingStateType = movingStateType
      obj.stateSize = stateSize
      obj.movingStateSize = movingStateSize
      obj.movingFinal = movingFinalFunction
      obj.isMovingFinalExtra = movingFinalExtra
      obj.movingInitialValue = movingInitialCondition

      obj.concurrencyKind = concurrencyKind
    }
  }

  /**
   * The replication and bypass-RLS flags are checked only in the first child of each clause, so
   * each keyword must lead its clause to be seen.
   */
  private fun buildRole(obj: PgModRole, source: DasObject) {
    super.buildRole(obj as PgGPlumBaseModRole, source)
    var isReplication = false
    var isBypassRls = false

    if (source is SqlCreateStatement) {
      var it = source.firstChild
      while (it != null) {
        if (it is SqlClause) {
          val c = it.firstChild
          val elementType = c.elementType
          if (elementType == PgTypes.PG_REPLICATION) {
            isReplication = true
          } else if (elementType == PgTypes.PG_BYPASSRLS) {
            isBypassRls = true
          }
        }
        it = it.nextSibling
      }
    }
    // These assignments sit outside the type check, so a source that is not a `SqlCreateStatement`
    // sets both flags to false.
    obj.isReplication = isReplication
    obj.isBypassRls = isBypassRls
  }

  /**
   * Only the statement's direct children are scanned, so HANDLER, VALIDATOR and OPTIONS must
   * appear at top level. Each function reference is split into a name and a qualifier, which is
   * stored as the schema.
   */
  private fun buildForeignDataWrapper(obj: PgModForeignDataWrapper, source: DasObject) {
    if (source is SqlCreateStatementImpl) {
      var handler: PgGPlumBaseObjectBuilder.Reference? = null
      var validator: PgGPlumBaseObjectBuilder.Reference? = null
      var options: List<String> = emptyList()

      var it = source.firstChild
      while (it != null) {
        val elementType = it.elementType
        when {
          elementType == PgTypes.PG_HANDLER -> handler = findFunctionReference(it)

          elementType == PgTypes.PG_VALIDATOR -> validator = findFunctionReference(it)
          elementType == PgTypes.PG_OPTIONS -> options = findOptions(it)
        }
        it = it.nextSibling
      }
      obj.handler = handler?.name
      obj.handlerSchema = handler?.qualifier
      obj.validator = validator?.name
      obj.validatorSchema = validator?.qualifier
      obj.options = options
    }
  }

  /**
   * TYPE and VERSION are read from `SQL_CLAUSE` children whose first token is the keyword, with
   * the value taken from a string literal. OPTIONS is read as a direct child of the statement.
   */
  private fun buildForeignServer(obj: PgModForeignServer, source: DasObject) {
    if (source is SqlCreateStatementImpl) {
      var type: String? = null
      var options: List<String> = emptyList()
      var version: String? = null

      var it = source.firstChild
      while (it != null) {
        val elementType = it.elementType
        if (elementType == SqlCompositeElementTypes.SQL_CLAUSE) {
          it.firstChild?.let { first ->
            when (first.elementType) {
              PgTypes.PG_TYPE -> type = findString(first)
              PgTypes.PG_VERSION -> version = findString(first)
            }
          }
        }
        else if (elementType == PgTypes.PG_OPTIONS) {
          options = findOptions(it)
        }
        it = it.nextSibling
      }

      obj.type = type
      obj.options = options
      obj.version = version
    }
  }

  /**
   * The FOR keyword leads to the user name through `findUser`. OPTIONS is parsed the same way as
   * for servers and wrappers.
   */
  private fun buildUserMapping(obj: PgModUserMapping, source: DasObject) {
    if (source is SqlCreateStatementImpl) {
      var user: String? = null
      var options: List<String> = emptyList()

      var it = source.firstChild
      while (it != null) {
        val elementType = it.elementType
        when {
          elementType == PgTypes.PG_FOR -> user = findUser(it)
          elementType == PgTypes.PG_OPTIONS -> options = findOptions(it)
        }
        it = it.nextSibling
      }

      obj.user = user
      obj.options = options
    }
  }

  /**
   * Runs after the base routine builder. It reads PARALLEL, WINDOW and the row estimate from the
   * clauses under the lazy code block parent.
   */
  private fun buildRoutine(obj: PgModRoutine, source: DasObject) {
    super.buildRoutine(obj as PgGPlumBaseModRoutine, source)
    if (source is SqlCreateProcedureStatement) {
      val assignments = ArrayList<String>()
      var concurrencyKind = PgRoutineConcurrencyKind.UNSAFE
      var isWindow = false
      var rows = 0f
      (findChild(source) {
        it.elementType == PostgresElementTypes.Misc.PG_LAZY_CODE_BLOCK_PARENT
      })?.let { createChild ->
        var it = createChild.firstChild
        while (it != null) {
          // Each clause is classified by the element type of its first child, that is, its leading
          // keyword.
          val type = it.firstChild?.elementType
          if (type == PgTypes.PG_SET) {
            var set = it.firstChild
            while (set != null) {
              if (set.elementType == PgTypes.PG_SET_ASSIGNMENT) {
                assignments.add(set.text)
              }
              set = set.nextSibling
            }
          }
          else if (type == PgTypes.PG_PARALLEL) {
            concurrencyKind = findConcurrencyKind(it.firstChild)
          }
          else if (type == PgTypes.PG_WINDOW) {
            isWindow = true
          }
          else if (type in listOf(PgTypes.PG_SECURITY, PgTypes.PG_ROWS)) {
            rows = findNumberInSiblings(it.firstChild)?.toFloat() ?: 0f
          }
          it = it.nextSibling
        }
      }

      obj.concurrencyKind = concurrencyKind
      obj.isWindow = isWindow
      obj.rows = rows
    }
  }

  /**
   * Starts at the given element and walks its following siblings, returning the first SAFE,
   * RESTRICTED or UNSAFE keyword it meets. For example, `PARALLEL SAFE` gives SAFE. When no such
   * keyword appears, it falls back to UNSAFE.
   */
  private fun findConcurrencyKind(element: PsiElement): PgRoutineConcurrencyKind {
    var it: PsiElement? = element
    while (it != null) {
      when (it.node.elementType) {
        PgTypes.PG_SAFE -> return PgRoutineConcurrencyKind.SAFE
        PgTypes.PG_RESTRICTED -> return PgRoutineConcurrencyKind.RESTRICTED
        PgTypes.PG_UNSAFE -> return PgRoutineConcurrencyKind.UNSAFE
      }
      it = it.nextSibling
    }
    return PgRoutineConcurrencyKind.UNSAFE
  }

  /**
   * Delegates to the base overload and passes a locator for the element after each option entry,
   * together with `PostgresObjectBuilderFindOptionsClosure2`.
   */
  private fun findOptions(source: PsiElement): List<String> =
    findOptions(
      source,
      { current: PsiElement ->
        // first sibling after the current one that is neither a string literal nor whitespace
        findSibling(current) {
          // Excluding `current` stops the search from returning the element it started from.
          it != current &&
          it.elementType != SqlElementTypes.SQL_STRING_LITERAL &&
          it.elementType != SqlElementTypes.WHITE_SPACE
        }
      },
      PostgresObjectBuilderFindOptionsClosure2
    )

  /**
   * First tries a named user reference among the siblings and returns its name. Otherwise it scans
   * forward for the keywords USER, CURRENT_USER or PUBLIC and returns them as fixed lowercase
   * names.
   */
  private fun findUser(source: PsiElement): String? {
    val userReference = findSibling(source, SqlElementTypes.SQL_USER_REFERENCE)
    if (userReference is SqlReferenceExpression) {
      return userReference.name
    }
    var it: PsiElement? = source
    while (it != null) {
      when (it.node.elementType) {
        SqlElementTypes.SQL_USER_REFERENCE -> {
          if (userReference is SqlReferenceExpression) {
            return userReference.name
          }
        }
        PgTypes.PG_USER -> return "user"
        PgTypes.PG_CURRENT_USER -> return "current_user"
        PgTypes.PG_PUBLIC -> return "public"
      }
      it = it.nextSibling
    }
    // Returns null when neither a user reference nor one of those keywords follows.
    return null
  }
}
