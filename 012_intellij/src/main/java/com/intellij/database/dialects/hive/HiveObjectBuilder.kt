/*
 * Fills Hive model objects (schemas, tables, like-columns, materialized views, functions and
 * indexes) from parsed CREATE statements. Most builders first call the matching base-class
 * builder, then clear their Hive-specific fields, then walk the statement's direct PSI children.
 * Each child is matched by the element type of its first token (AS, IN, COMMENT, LOCATION and so
 * on), and that decides which field it fills. partialBuild repeats only the Hive-specific scan for
 * schemas and tables, skipping the base-class step. For views, it refreshes only the view source.
 */
package com.intellij.database.dialects.hive

import com.intellij.database.dialects.base.SqlObjectBuilderImpl
import com.intellij.database.dialects.hive.model.HiveModFunction
import com.intellij.database.dialects.hive.model.HiveModFunctionBase
import com.intellij.database.dialects.hive.model.HiveModIndex
import com.intellij.database.dialects.hive.model.HiveModLikeColumn
import com.intellij.database.dialects.hive.model.HiveModMatView
import com.intellij.database.dialects.hive.model.HiveModSchema
import com.intellij.database.dialects.hive.model.HiveModTable
import com.intellij.database.dialects.hive.model.HiveModView
import com.intellij.database.model.DasObject
import com.intellij.database.model.NameValue
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.properties.HiveTableColumnType
import com.intellij.database.script.CompositeText
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.SqlUtilFun
import com.intellij.sql.dialects.hive.HiveTypes
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCreateIndexStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlReferenceList
import com.intellij.sql.psi.SqlSetAssignment
import com.intellij.sql.psi.SqlStringLiteralExpression
import com.intellij.sql.psi.impl.SqlCreateFunctionStatementImpl
import com.intellij.sql.psi.impl.SqlCreateViewStatementImpl
import com.intellij.sql.psi.impl.SqlImplUtil
import com.intellij.sql.psi.impl.SqlStringLiteralExpressionImpl

class HiveObjectBuilder : SqlObjectBuilderImpl() {
  /**
   * Dispatches on the model type. Anything not matched here, including plain views, falls through
   * to super.build.
   */
  override fun build(obj: BasicModElement, source: DasObject) {
    if (obj is HiveModSchema) return buildSchema(obj, source, false)
    if (obj is HiveModTable) return buildTable(obj, source, false)
    if (obj is HiveModLikeColumn) return buildLikeColumn(obj, source)
    if (obj is HiveModMatView) return buildMatView(obj, source)
    if (obj is HiveModFunctionBase) return buildFunction(obj, source)
    if (obj is HiveModIndex) return buildIndex(obj, source)

    super.build(obj, source)
  }

  private fun buildIndex(obj: HiveModIndex, source: DasObject) {
    super.buildIndex(obj, source)
    if (source !is SqlCreateIndexStatement) return

    // Both fields are cleared first, so rebuilding from a statement that no longer has an AS or IN
    // clause leaves them null instead of keeping old values.
    obj.type = null
    obj.indexTableName = null

    var child = (source as PsiElement).firstChild
    while (child != null) {
      val el = child

      // Only clause children count. A clause starting with AS gives the index type and one
      // starting with IN gives the index table name, each read by findString from that keyword.
      when (SqlUtilFun.getType(el)) {
        SqlCompositeElementTypes.SQL_CLAUSE -> {
          when (el.firstChild?.elementType) {
            HiveTypes.HIVE_AS -> obj.setType(findString(el.firstChild))
            HiveTypes.HIVE_IN -> obj.setIndexTableName(findString(el.firstChild))
          }
        }
      }

      child = child.nextSibling
    }
  }

  private fun buildFunction(obj: HiveModFunctionBase, source: DasObject) {
    super.buildRoutine(obj, source)
    if (source !is SqlCreateFunctionStatementImpl) return

    // className becomes the value of the first string literal directly inside an AS clause, or
    // stays null when there is none.
    obj.className = null

    var child = (source as PsiElement).firstChild
    while (child != null) {
      val el = child
      when {
        SqlUtilFun.getType(el) == SqlCompositeElementTypes.SQL_CLAUSE -> {
          if (SqlUtilFun.getType(el.firstChild) == HiveTypes.HIVE_AS) {
            obj.className = PsiTreeUtil.getChildOfType(el, SqlStringLiteralExpression::class.java)?.value
          }
        }

        // The TEMPORARY flag is only ever set to true here, and only for HiveModFunction; other
        // HiveModFunctionBase kinds skip it through the safe cast.
        SqlUtilFun.getType(el) == HiveTypes.HIVE_TEMPORARY -> (obj as? HiveModFunction)?.isTemporary = true
      }
      child = child.nextSibling
    }
  }

  /**
   * Types other than schema, table and view are left untouched by a partial build.
   */
  override fun partialBuild(obj: DasObject, source: DasObject) {
    if (obj is HiveModSchema) return buildSchema(obj, source, true)
    if (obj is HiveModTable) return buildTable(obj, source, true)
    if (obj is HiveModView) return buildView(obj, source, true)
  }

  private fun buildMatView(obj: HiveModMatView, source: DasObject) {
    buildBasicElement(obj, source)
    if (source !is SqlCreateViewStatementImpl) return
    // The source text is assigned inside the model's writeSources block rather than directly.
    obj.model.writeSources {
      obj.sourceText = getViewQuery(source, CompositeText.Kind.ORIGINAL_TEXT)
    }
  }

  private fun buildLikeColumn(obj: HiveModLikeColumn, source: DasObject) {
    super.buildBasicElement(obj, source)

    if (source !is PsiElement) return
    // The comment is reset, then refilled only when the definition has a HIVE_COMMENT_CLAUSE
    // child; the string after that clause's first token is unquoted and unescaped.
    obj.comment = null

    val commentClause = SqlImplUtil.getChildOfType(source, HiveTypes.HIVE_COMMENT_CLAUSE)
    if (commentClause != null) {
      val commentNode = commentClause.getFirstChild()
      obj.comment = findAndUnescapeString(commentNode)
    }
  }

  private fun buildView(obj: HiveModView, source: DasObject, partial: Boolean) {
    // A full build uses the base view builder, while a partial one refreshes just the view's
    // source.
    if (!partial) {
      super.buildView(obj, source)
    } else {
      buildViewSource(obj, source)
    }
  }

  private fun buildTable(obj: HiveModTable, source: DasObject, partial: Boolean) {
    // With partial set, the base-class fields are kept and only the Hive-specific fields below are
    // rebuilt.
    if (!partial) {
      super.buildBasicElement(obj, source)
    }

    if (source !is PsiElement) return

    // Every field the loop can set is reset first, so clauses removed from the DDL do not leave
    // stale values; bucketsNum falls back to 0.
    obj.comment = null
    obj.bucketsNum = 0
    obj.skewedByColumns = emptyList()
    obj.skewedByValues = null
    obj.isStoredAsDirictories = false
    obj.rowFormatSerde = null
    obj.serdeProperties = emptyList()
    obj.inputFormat = null
    obj.outputFormat = null
    obj.inputDriver = null
    obj.outputDriver = null
    obj.location = null
    obj.properties = emptyList()

    var tmp = source.firstChild

    while (tmp != null) {
      val el = tmp
      val type = el.firstChild?.elementType
      when (type) {
        HiveTypes.HIVE_COMMENT -> obj.comment = findAndUnescapeString(el.firstChild)
        // Columns are looked up by name in the existing column list, so a partition column with no
        // matching table column is ignored.
        HiveTypes.HIVE_PARTITIONED -> forEachColumnDef(el) {
          obj.columns.get(it.name, false)?.type = HiveTableColumnType.PARTITIONING
        }
        HiveTypes.HIVE_CLUSTERED -> {
          forEachColumnRef(el) {
            obj.columns.get(it.name, false)?.type = HiveTableColumnType.CLUSTERING
          }

          // Scans the nested clauses of CLUSTERED BY for SORTED BY and INTO. If findInt yields 4
          // for "INTO 4 BUCKETS", bucketsNum becomes 4, and it becomes 0 when no number is found.
          var child = el.firstChild
          while (child != null) {
            val childElement = child
            val childElementType = childElement.firstChild?.elementType
            when (childElementType) {
              HiveTypes.HIVE_SORTED -> {
                forEachColumnRef(childElement, HiveObjectBuilderBuildTableInlinedForEachChildLambda3(childElement, this, obj))
              }

              HiveTypes.HIVE_INTO -> obj.bucketsNum = findInt(childElement)?.toInt() ?: 0
            }
            child = child.nextSibling
          }
        }

        HiveTypes.HIVE_SKEWED -> {
          // Column names come from the reference list; the ON clause's nested clause is kept as
          // raw text, and a STORED clause sets the directories flag.
          PsiTreeUtil.getChildOfType(el, SqlReferenceList::class.java)?.referenceList?.let { list ->
            obj.skewedByColumns = list.map { t -> (t as SqlReferenceExpression).name }
          }

          val clauses = PsiTreeUtil.getChildrenOfTypeAsList(el, SqlClause::class.java)
          for (clause in clauses) {
            val clauseFirstChildElement = clause.firstChild
            val clauseElementType = if (clauseFirstChildElement != null) SqlUtilFun.getType(clauseFirstChildElement) else null
            when (clauseElementType) {
              HiveTypes.HIVE_ON -> {
                PsiTreeUtil.getChildOfType(clause, SqlClause::class.java)?.let { obj.skewedByValues = it.text }
              }
              HiveTypes.HIVE_STORED -> {
                obj.isStoredAsDirictories = true
              }
            }
          }
        }

        HiveTypes.HIVE_ROW -> {
          // The serde class is the first string literal after ROW, and serde properties come from
          // any nested clause that starts with SERDEPROPERTIES.
          obj.rowFormatSerde = findString(el.firstChild)
          var child = el.firstChild
          while (child != null) {
            if (child is SqlClause && child.firstChild?.let { SqlUtilFun.getType(it) } == HiveTypes.HIVE_SERDEPROPERTIES) {
              obj.serdeProperties = findProperties(child)
            }
            child = child.nextSibling
          }
        }

        HiveTypes.HIVE_STORED -> {
          var child = el.firstChild
          while (child != null) {
            // Only clause children count; each one starting with INPUTFORMAT, OUTPUTFORMAT,
            // INPUTDRIVER or OUTPUTDRIVER sets the field of the same kind.
            if (child is SqlClause) {
              val clauseStart = child.firstChild
              val clauseType = if (clauseStart != null) SqlUtilFun.getType(clauseStart) else null
              when (clauseType) {
                HiveTypes.HIVE_INPUTFORMAT -> obj.inputFormat = findString(clauseStart)
                HiveTypes.HIVE_OUTPUTFORMAT -> obj.outputFormat = findString(clauseStart)
                HiveTypes.HIVE_OUTPUTDRIVER -> obj.outputDriver = findString(clauseStart)
                HiveTypes.HIVE_INPUTDRIVER -> obj.inputDriver = findString(clauseStart)
              }
            }
            child = child.nextSibling
          }
        }

        HiveTypes.HIVE_LOCATION -> {
          val child = el.firstChild
          obj.location = findAndUnescapeString(child)
        }

        HiveTypes.HIVE_TBLPROPERTIES -> {
          obj.properties = findProperties(el)
        }
      }

      tmp = tmp.nextSibling
    }
  }

  /**
   * Keeps only assignments whose key and value are both string literals. ('a'='1', 'b'=2) yields
   * just a=1, and no assignments yields an empty list.
   */
  private fun findProperties(el: PsiElement): MutableList<NameValue> {
    val props: MutableList<NameValue> = ArrayList()
    val list = PsiTreeUtil.getChildrenOfType(el, SqlSetAssignment::class.java)
    if (list != null) {
      for (prop in list) {
        val name = prop.lValue as? SqlStringLiteralExpression
        val key = name?.value

        val value = prop.rValue as? SqlStringLiteralExpression
        val valueText = value?.value
        if (key != null && valueText != null) {
          props.add(NameValue(key, valueText))
        }
      }
    }
    return props
  }

  private fun forEachColumnDef(el: PsiElement, action: (SqlColumnDefinition) -> Unit) {
    // getChildrenOfType returns null when there are no definitions, so action is then never
    // called.
    PsiTreeUtil.getChildrenOfType(el, SqlColumnDefinition::class.java)?.let { list ->
      for (c in list) {
        action(c)
      }
    }
  }

  private fun forEachColumnRef(el: PsiElement, action: (SqlReferenceExpression) -> Unit) {
    // With no reference list under el the function returns without calling action.
    val refList = PsiTreeUtil.getChildOfType(el, SqlReferenceList::class.java) ?: return
    for (r in refList.referenceList) {
      action(r as SqlReferenceExpression)
    }
  }

  /**
   * Takes the string literal found from source by findSibling, strips its quotes and removes
   * backslash escapes before double and then single quotes: 'it\'s' becomes it's. Anything other
   * than a SqlStringLiteralExpressionImpl yields null.
   */
  private fun findAndUnescapeString(source: PsiElement): String? {
    val options = SqlElementTypes.SQL_STRING_LITERAL
    val found = findSibling(source, options)
    if (found is SqlStringLiteralExpressionImpl) {
      return StringUtil.unescapeChar(
        StringUtil.unescapeChar(
          StringUtil.unquoteString(found.getText()),
          '\"'
        ),
        '\''
      )
    }
    return null
  }

  private fun buildSchema(obj: HiveModSchema, source: DasObject, partial: Boolean) {
    if (!partial) {
      // A partial build keeps the namespace fields from the base class and only redoes owner,
      // properties, location and comment.
      super.buildNamespace(obj, source)
    }
    if (source !is SqlCreateStatement) return

    // owner is cleared but never set by the scan below, so after this builder it stays null.
    obj.owner = null
    obj.properties = emptyList()
    obj.location = null
    obj.comment = null

    var child = (source as PsiElement).firstChild
    while (child != null) {
      val el = child
      val elementType = el.firstChild?.elementType
      when (elementType) {
        HiveTypes.HIVE_DBPROPERTIES -> obj.properties = findProperties(el)
        HiveTypes.HIVE_LOCATION -> obj.location = findAndUnescapeString(el.firstChild)
        HiveTypes.HIVE_COMMENT -> obj.comment = findAndUnescapeString(el.firstChild)
      }

      child = child.nextSibling
    }
  }
}
