/*
 * Fills PostgreSQL-family model objects (operators, databases, views, routines and owners) from
 * parsed SQL trees or from other database objects, and hands every other case to the base builder.
 * The two build overrides dispatch by model type. ALTER statements on owned objects only update
 * the owner. Create-procedure statements have their argument list, result clause and body sliced
 * out of the statement text. Subclasses supply the element types of the lazily parsed body block
 * and of its parent, which the body lookup depends on.
 */
package com.intellij.database.dialects.postgresbase

import com.intellij.database.dialects.base.SqlObjectBuilderImpl
import com.intellij.database.dialects.postgresbase.model.PgBaseModDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseModObjectWithOwner
import com.intellij.database.dialects.postgresbase.model.PgBaseModOperator
import com.intellij.database.dialects.postgresbase.model.PgBaseModRoutine
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasOperator
import com.intellij.database.model.DataType
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModView
import com.intellij.database.model.properties.PgOperatorKind
import com.intellij.database.script.CompositeText
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.postgres.PgTypes
import com.intellij.sql.dialects.postgres.PgTypes.PG_CURRENT_USER
import com.intellij.sql.dialects.postgres.PgTypes.PG_LEFT_PAREN
import com.intellij.sql.dialects.postgres.PgTypes.PG_OWNER
import com.intellij.sql.dialects.postgres.PgTypes.PG_PARAMETER_LIST
import com.intellij.sql.dialects.postgres.PgTypes.PG_RETURNS
import com.intellij.sql.dialects.postgres.PgTypes.PG_RETURNS_CLAUSE
import com.intellij.sql.dialects.postgres.PgTypes.PG_RIGHT_PAREN
import com.intellij.sql.dialects.postgres.PgTypes.PG_SESSION_USER
import com.intellij.sql.dialects.postgres.PgTypes.PG_TO
import com.intellij.sql.psi.SqlAlterStatement
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_NUMERIC_LITERAL
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_SCHEMA_REFERENCE
import com.intellij.sql.psi.SqlCreateCatalogStatement
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlElement
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.sql.psi.SqlElementTypes.SQL_ALTER_INSTRUCTION
import com.intellij.sql.psi.SqlElementTypes.SQL_CLAUSE
import com.intellij.sql.psi.SqlElementTypes.SQL_LEFT_PAREN
import com.intellij.sql.psi.SqlElementTypes.SQL_RIGHT_PAREN
import com.intellij.sql.psi.SqlElementTypes.SQL_STRING_LITERAL
import com.intellij.sql.psi.SqlElementTypes.SQL_USER_REFERENCE
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlStringLiteralExpression
import com.intellij.sql.psi.SqlTypeElement
import com.intellij.sql.psi.impl.SqlCreateOperatorStatementImpl
import com.intellij.sql.psi.impl.SqlFunctionCallExpressionImpl
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl
import com.intellij.sql.psi.impl.SqlStringLiteralExpressionImpl
import com.intellij.util.text.nullize

abstract class PgBaseObjectBuilder : SqlObjectBuilderImpl() {
  /**
   * Element type of the body node whose raw text is taken as routine source; it is searched for
   * only inside a child of type lazyCodeBlockParent.
   */
  protected abstract val lazyCodeBlock: IElementType?

  protected abstract val lazyCodeBlockParent: IElementType?

  override fun build(obj: BasicModElement, source: DasObject) {
    // Operators and databases get dedicated handlers here; every other model type goes to the base
    // builder.
    if (obj is PgBaseModOperator) {
      buildOperator(obj, source)
    }
    else if (obj is PgBaseModDatabase) {
      buildDatabase(obj, source)
    }
    else {
      super.build(obj, source)
    }
  }

  override fun build(obj: DasObject, source: SqlElement) {
    // Only ALTER statements on objects that have an owner are handled here, and for them nothing
    // but the owner is read; every other pairing goes to the base builder.
    if (obj is PgBaseModObjectWithOwner && source is SqlAlterStatement) {
      retrieveOwner(obj, source)
    }
    else super.build(obj, source)
  }

  /**
   * Descends from the ALTER instruction to its clauses and looks for OWNER, then TO, then the
   * owner expression. The loops never break, so if several OWNER TO clauses appear the last one
   * wins.
   */
  private fun retrieveOwner(obj: PgBaseModObjectWithOwner, source: SqlAlterStatement) {
    var ownerName: String? = null
    var faceless: Boolean = false


    source.forEachChild { child ->
      if (child.elementType == SQL_ALTER_INSTRUCTION) {
        child.forEachChild { sub ->
          if (sub.elementType == SQL_CLAUSE) {
            sub.forEachChild { subSub ->
              if (subSub.elementType == PG_OWNER) {
                val to = subSub.findSibling(PG_TO)
                if (to != null) {
                  var ownerExp: PsiElement? = to.findSibling(SQL_USER_REFERENCE)
                  // A user reference is preferred, then SESSION_USER, then CURRENT_USER. For the
                  // two keywords the owner is not a reference expression, so faceless becomes
                  // true; for example, OWNER TO CURRENT_USER stores whatever extractName returns
                  // for that keyword and sets faceless.
                  if (ownerExp == null) ownerExp = to.findSibling(PG_SESSION_USER)
                  if (ownerExp == null) ownerExp = to.findSibling(PG_CURRENT_USER)
                  ownerName = if (ownerExp == null) null else ownerExp.extractName()
                  faceless = ownerExp != null && ownerExp !is SqlReferenceExpression
                }
              }
            }
          }
        }
      }
    }

    // Without an OWNER TO clause the object keeps its previous owner and faceless flag; the flag
    // is only ever written together with the owner.
    if (ownerName != null) {
      obj.owner = ownerName
      obj.isFaceless = faceless
    }
  }

  /**
   * Namespace properties are built first. The owner is then assigned unconditionally, so any
   * source other than a create-catalog statement with OWNER followed by a user reference sets it
   * to null.
   */
  private fun buildDatabase(obj: PgBaseModDatabase, source: DasObject) {
    super.buildNamespace(obj, source)

    var ownerName: String? = null

    if (source is SqlCreateCatalogStatement) {
      source.forEachChild { child ->
        val type = child.elementType
        if (type == PG_OWNER) {
          val element = child.findSibling(SQL_USER_REFERENCE)
          ownerName = if (element == null) null else element.extractName()
        }
      }
    }

    obj.owner = ownerName
  }

  override fun buildViewSource(obj: BasicModView, source: DasObject) {
    obj.model.writeSources {
      obj.sourceText = super.getViewQuery(source, CompositeText.Kind.DECOMPILED_TEXT)
    }
  }

  override fun buildRoutine(obj: BasicModRoutine, source: DasObject) {
    if (source is SqlCreateProcedureStatement) {
      buildRoutineFromCreateFunction(obj, source)
    }
    else super.buildRoutine(obj, source)
  }

  /**
   * Yields a name only when the sibling found is a SqlReferenceExpressionImpl; any other element
   * type gives null.
   */
  protected fun PsiElement?.findSchemaInSiblings(): String? {
    return (findSibling(SQL_SCHEMA_REFERENCE) as? SqlReferenceExpressionImpl)?.name
  }

  /**
   * Numeric literal text is parsed as a float, for example "1.5" gives 1.5f; text that does not
   * parse gives null.
   */
  protected fun PsiElement?.findNumberInSiblings(): Float? {
    return findSibling(SQL_NUMERIC_LITERAL)?.text?.toFloatOrNull()
  }

  /**
   * The explicit JVM name keeps this wrapper from clashing with the extension above, since both
   * would otherwise compile to the same method taking a PsiElement.
   */
  @JvmName("findSchemaInSiblingsOf")
  protected fun findSchemaInSiblings(element: PsiElement?): String? = element.findSchemaInSiblings()

  @JvmName("findNumberInSiblingsOf")
  protected fun findNumberInSiblings(element: PsiElement?): Float? = element.findNumberInSiblings()

  /**
   * nextElement locates each option name after the current position, and the value is the next
   * string literal after that name. Each pair becomes "name=formatted value"; literals whose value
   * is null are skipped. If a name or value is missing, the options collected so far are returned.
   * For example, (a = 'x', b = 'y') with an identity formatter gives [a=x, b=y].
   */
  protected fun findOptions(source: PsiElement?, nextElement: (PsiElement) -> PsiElement?,
                            optionFormatter: (String) -> String): List<String> {

    val result = mutableListOf<String>()

    // walks "name = 'value'" pairs from the left parenthesis up to the right one
    var current: PsiElement? = source.findSibling(SQL_LEFT_PAREN) ?: return result
    // An element with no element type also ends the walk, as does reaching the right parenthesis.
    while (current != null && current.elementType != null && current.elementType != SQL_RIGHT_PAREN) {
      val optionNameEl = nextElement(current) ?: return result
      val optionValueElement = optionNameEl.nextSibling.findSibling(SQL_STRING_LITERAL) ?: return result
      (optionValueElement as SqlStringLiteralExpressionImpl).value?.let { optionValue ->
        result += "${optionNameEl.text}=${optionFormatter(optionValue)}"
      }
      // The predicate excludes the literal itself so the walk moves on, normally to the comma or
      // the closing parenthesis.
      current = optionValueElement.findSibling { it != optionValueElement && it.elementType != SqlElementTypes.WHITE_SPACE }
    }
    return result
  }

  /**
   * The cast throws if the object is not a PgBaseModRoutine. The definitions are set before the
   * base routine build runs.
   */
  private fun buildRoutineFromCreateFunction(obj: BasicModRoutine, source: SqlCreateProcedureStatement) {

    (obj as PgBaseModRoutine).apply {
      argumentsDefinition = getRoutineArgumentsDefinition(source)
      resultsDefinition = getRoutineResultDefinition(source)
    }

    super.buildRoutine(obj, source)

  }

  /**
   * Only create-procedure statements produce source text; any other source resets sourceText to
   * null.
   */
  override fun buildRoutineSources(obj: BasicModSourceAware, source: DasObject) {
    obj.model.writeSources {
      obj.sourceText = when (source) {
        is SqlCreateProcedureStatement -> getRoutineSourceText(source)?.asComposite()
        else -> null
      }
    }

  }


  /**
   * Takes the text strictly between the parameter list's own parentheses, using offsets relative
   * to the list. For example, (a int, b text) gives "a int, b text", while () trims to an empty
   * string and nullize turns it into null.
   */
  private fun getRoutineArgumentsDefinition(source: SqlCreateProcedureStatement): String? {

    val params = source.findChild(PG_PARAMETER_LIST) ?: return null

    val lParen = params.firstChild
    val rParen = params.lastChild

    if (lParen == null || rParen == null) return null
    if (lParen.elementType != PG_LEFT_PAREN || rParen.elementType != PG_RIGHT_PAREN) return null

    // The start offset is the end of the left parenthesis and the end offset is the start of the
    // right parenthesis, both within params.text.
    val argumentsDefinition = params.text.substring(lParen.startOffsetInParent + lParen.textLength, rParen.startOffsetInParent)
    return argumentsDefinition.trim().nullize()
  }

  /**
   * Takes everything after the leading RETURNS keyword of the clause, so RETURNS setof int gives
   * "setof int"; a clause not starting with RETURNS gives null.
   */
  private fun getRoutineResultDefinition(source: SqlCreateProcedureStatement): String? {
    val params = source.findChild(PG_RETURNS_CLAUSE) ?: return null
    val returns = params.firstChild
    if (returns?.elementType != PG_RETURNS) return null
    val resultDefinition = params.text.substring(returns.startOffsetInParent + returns.textLength)
    return resultDefinition.trim().nullize()
  }


  private fun getRoutineSourceText(source: SqlCreateProcedureStatement): String? {

    // If the subclass declares no parent type, or no such child exists, the lookup skips to the
    // string-literal fallback at the end.
    val block = lazyCodeBlockParent?.let { el -> source.findChild(el) }
    if (block != null) {
      // The first child that is either the lazy block or a string literal is taken. A lazy block
      // contributes its raw text, and a literal contributes its unquoted value.
      val code = block.findChild { it.elementType == lazyCodeBlock || it.elementType == SQL_STRING_LITERAL }

      val type = code?.elementType
      val body = if (type == lazyCodeBlock) {
        code?.text
      }
      else if (type == SQL_STRING_LITERAL) {
        (code as SqlStringLiteralExpression).value
      }
      else null
      // Leading whitespace is trimmed only on this path; the fallback value is returned as is.
      return body?.trimStart()
    }

    // no lazy code block: the body is the first string literal of the statement
    return (source.findChild { it is SqlStringLiteralExpression } as SqlStringLiteralExpression?)?.value

  }


  /**
   * Basic element properties are set first. Operator details then come either from a CREATE
   * OPERATOR statement or from another database operator.
   */
  private fun buildOperator(obj: PgBaseModOperator, source: DasObject) {
    buildBasicElement(obj, source)

    if (source is SqlCreateOperatorStatementImpl) {
      var lt: DataType? = null
      var rt: DataType? = null
      var res: DataType? = null
      var nm: String? = null

      var child: PsiElement? = source.getFirstChild()
      while (child != null) {
        val current = child
        // The next sibling is fetched before the current child is inspected, so the walk does not
        // depend on what the clause checks do.
        child = current!!.getNextSibling()

        if (current is SqlClause) {
          // The kind of clause (LEFTARG, RIGHTARG or PROCEDURE) is decided by its first child
          // token.
          val type: IElementType? = if (current.getFirstChild() != null) current.getFirstChild()!!.elementType else null
          if (type == PgTypes.PG_LEFTARG) {
            val leftTypeElement = current.findChild { it is SqlTypeElement }
            lt = if (leftTypeElement is SqlTypeElement) leftTypeElement.getDataType() else null
          }
          else if (type == PgTypes.PG_RIGHTARG) {
            val rightTypeElement = current.findChild { it is SqlTypeElement }
            rt = if (rightTypeElement is SqlTypeElement) rightTypeElement.getDataType() else null
          }
          else if (type == PgTypes.PG_PROCEDURE) {
            val procedureRef = current.findChild { it is SqlReferenceExpression }
            if (procedureRef is SqlReferenceExpression) {
              nm = procedureRef.getName()
              // The result type is the return type that a call to the referenced procedure would
              // have.
              res = SqlFunctionCallExpressionImpl.createFunctionReturnType(procedureRef, procedureRef).getDataType()
            }
          }
        }
      }

      obj.callRoutineName = nm;
      obj.leftType = if (lt == null) DataType.UNKNOWN else lt;
      obj.rightType = if (rt == null) DataType.UNKNOWN else rt;
      obj.resultType = if (res == null) DataType.UNKNOWN else res;
      // A missing or unknown left type makes the operator PREFIX even if the right type is missing
      // too. A missing right type makes it POSTFIX, and only both present gives BINARY. For
      // example, LEFTARG = int with no RIGHTARG gives POSTFIX.
      obj.operatorKind = if (lt == null || lt === DataType.UNKNOWN) PgOperatorKind.PREFIX
      else if (rt == null || rt === DataType.UNKNOWN) PgOperatorKind.POSTFIX
      else PgOperatorKind.BINARY;

    }
    else if (source is DasOperator) {
      // Argument types are read by position, and absent ones become UNKNOWN. On this path the
      // result type is copied without a default and callRoutineName is left untouched.
      obj.leftType = source.getArgumentTypes().getOrNull(0) ?: DataType.UNKNOWN;
      obj.rightType = source.getArgumentTypes().getOrNull(1) ?: DataType.UNKNOWN;
      obj.resultType = source.getResultType();
      obj.operatorKind = getPgOperatorKind(source.getOperatorNotation());
    }


  }

  /**
   * INFIX maps to BINARY and the other two notations keep their names; any other value maps to
   * UNKNOWN.
   */
  private fun getPgOperatorKind(n: DasOperator.OperatorNotation): PgOperatorKind {
    return if (n == DasOperator.OperatorNotation.INFIX) {
      PgOperatorKind.BINARY;
    }
    else if (n == DasOperator.OperatorNotation.POSTFIX) {
      PgOperatorKind.POSTFIX;
    }
    else if (n == DasOperator.OperatorNotation.PREFIX) {
      PgOperatorKind.PREFIX;
    }
    else {
      PgOperatorKind.UNKNOWN;
    }
  }

}
