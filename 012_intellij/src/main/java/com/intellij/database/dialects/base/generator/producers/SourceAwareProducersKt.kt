/*
 * Lets DDL producers build scripts from an object's stored source text instead of generating SQL
 * from the model. Create scripts copy the source fragments, or reparse the source with the SQL
 * dialect to swap the declared name for the producer's qualified name. Alter scripts lex the new
 * source and rewrite its leading "create" into "alter" or "create or replace", dropping and
 * recreating when no dialect definition is set. Comparison helpers parse two sources and compare
 * only what a trimmer keeps, treating a missing side as equal. The lexer helpers need
 * context.sqlDef to be set.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getCreateStmt
import com.intellij.database.dialects.base.generator.sqlPsiFacade
import com.intellij.database.model.DataType
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.util.BasicPaths
import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.psi.SqlCommonKeywords
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.sql.psi.SqlStatement
import com.intellij.util.containers.JBIterable

/**
 * With no source text it writes one error coding and stops; otherwise the fragments are split into
 * groups by the closure, and each group is appended in order inside its own coding block.
 */
fun ElementProducer<*>.generateSourceAwareUsingSources(element: BasicSourceAware) {
  val st = element.sourceText
  if (st == null) {
    newCoding {
      error("No source code for ${BasicPaths.of(element).displayName}")
    }
    return
  }
  val statements = JBIterable.from(st.fragments).split(JBIterable.Split.OFF, SourceAwareProducersGenerateSourceAwareUsingSourcesStatementsClosure)
  for (fs in statements) {
    coding {
      for (it in fs) {
        builder.append(it)
      }
    }
  }
}

/**
 * Only absent source text runs els; source text whose content is null is reported as an error
 * instead.
 */
inline fun ScriptingContext.NewCodingAdapter.sourceOr(e : BasicSourceAware, els : ScriptingContext.NewCodingAdapter.() -> Unit) {
  val st = e.sourceText
  if (st != null) {
    val content = st.content
    if (content != null) appendSimple(content.text, content.kind, content.error)
    else error("missing source code")
  }
  else els()
}

/**
 * Example: prefix "p " (length 2) and source "create view v as select 1" put the name at file
 * offset 14, which is source offset 12, so the result is "create view " + fqName + " as select 1".
 * Returns false without writing anything when the source, create statement, name element or its
 * range is missing.
 */
fun <T : BasicSourceAware> ScriptingContext.NewCodingAdapter.withReplacedName(language: SqlLanguageDialect, producer : CreateProducer<T>, prefix: String? = null): Boolean {
  val element = producer.element
  val src = element.sourceText?.content ?: return false
  val srcText = src.text
  val f = producer.sqlPsiFacade().createROFile(language, if (prefix == null) srcText else "$prefix$srcText")
  val ce = getCreateStmt(f)
  val ne = ce?.nameElement ?: return false
  val range = ne.textRange ?: return false
  // A name starting inside the prefix would give a negative source offset.
  if (prefix != null && range.startOffset < prefix.length) return false
  // Fragment count before this call's output, used to trim what the append below produced.
  val mark = builder.fragments.size
  // the source name is replaced by the producer's qualified name
  +{
    // Offsets come from the file built from prefix plus source, so they are shifted back by the
    // prefix length; the copied head ends where the name starts.
    appendSimple(srcText.subSequence(0, range.startOffset - (prefix?.length ?: 0)), src.kind)
  } - producer.fqName() - srcText.subSequence(range.endOffset - (prefix?.length ?: 0), srcText.length)
  // Keeps only the first fragment this call added and drops any after it.
  if (builder.fragments.size > mark) {
    builder.fragments.subList(mark + 1, builder.fragments.size).clear()
    builder.adjustLastFragment()
  }
  return true
}

/**
 * Returns null without a SQL language. On success the result is built from the builder before it
 * is cleared again inside the block.
 */
fun <T : BasicSourceAware> CreateProducer<T>.simpleReviseName(): CompositeText? {
  val l  = context.helper.sqlLang ?: return null
  builder.clearAll()
  var res : CompositeText? = null
  newCoding {
    if (this.withReplacedName(l, this@simpleReviseName)) res = SimpleCompositeText(builder)
    builder.clearAll()
  }
  return res
}

/**
 * Only content text is compared: a null on either side counts as equal, so null against "x" gives
 * true.
 */
fun ElementProducer<*>.equalOrMissing(a: CompositeText?, b: CompositeText?): Boolean {
  val t1 = a?.content?.text
  val t2 = b?.content?.text
  return t1 == null || t2 == null || t1 == t2
}

/**
 * Also true when no SQL language is set, since neither side can be parsed; otherwise both are
 * parsed and their trimmed texts compared.
 */
fun ElementProducer<*>.equalOrMissingProcessed(a: CharSequence?, b: CharSequence?, trimmer: (f: SqlFile) -> CharSequence): Boolean {
  if (a == null || b == null) return true
  if (context.sqlLang == null) return true
  val pf = sqlPsiFacade()
  val da = trimSource(pf, a, trimmer)
  val db = trimSource(pf, b, trimmer)
  return da == db
}

/**
 * The part of the source the trimmer takes, read with the SQL dialect (null without one).
 */
fun ElementProducer<*>.trimSource(facade: SqlPsiFacade, a : CharSequence, trimmer : (f: SqlFile) -> CharSequence): CharSequence? {
  val cl = context.sqlLang ?: return null
  return trimmer(facade.createROFile(cl, a))
}

/**
 * Example: "create view v as select 1" becomes "create view  as select 1"; without a create
 * statement or name, the whole text is kept.
 */
fun trimName(file: SqlFile): String {
  val cstmt = getCreateStmt(file)
  val ne = cstmt?.nameElement
  if (ne != null) return buildString {
    append(file.text, 0, ne.textRange.startOffset)
    append(file.text, ne.textRange.endOffset, file.textLength)
  }
  return file.text
}

/**
 * Only a create view yields its query expression; any other statement gives the whole file text.
 */
fun trimQuery(file: SqlFile): String {
  val cstmt = getCreateStmt(file)
  if (cstmt is SqlCreateViewStatement) {
    val qe = cstmt.queryExpression
    if (qe != null) return qe.text ?: file.text
  }
  return file.text
}

/**
 * Keeps the first SqlStatement nested in the create statement.
 */
fun trimBody(file: SqlFile): String {
  val cstmt = getCreateStmt(file)
  if (cstmt != null) {
    return PsiTreeUtil.getChildOfType(cstmt, SqlStatement::class.java)?.text ?: file.text
  }
  return file.text
}

/**
 * Two non-null types match when they are equal or share a specification; otherwise they match only
 * if both are null.
 */
fun areEqual(t1: DataType?, t2: DataType?): Boolean {
  if (t1 != null && t2 != null)
    return t1 == t2 || t1.specification == t2.specification
  else return t1 == t2
}

fun <T : BasicSourceAware> AlterProducer<T>.alterScript() {
  newCoding {
    val sourceFr = getAlterSrc()
    if (sourceFr != null)
      appendSimple(sourceFr.text, sourceFr.kind, sourceFr.error)
    else
      error("missing source code")
  }
}

/**
 * Uses the source of the target state, rewritten by asAlterScript; null when there is no source or
 * it cannot be rewritten.
 */
private fun <T : BasicSourceAware> AlterProducer<T>.getAlterSrc(): CompositeText.Fragment? {
  val alt = to
  val src = alt.sourceText?.content
  if (src == null) {
    return null
  }
  val alterScript = asAlterScript(src.text)
  return alterScript?.let { SimpleCompositeText(it, src.kind).content }
}

/**
 * Examples: "create procedure p" and "create or alter procedure p" both become "alter procedure
 * p"; a script already starting with alter is returned as is; any other first keyword gives null.
 */
private fun ElementProducer<*>.asAlterScript(script: CharSequence): CharSequence? {
  val sl = context.sqlDef ?: return null
  val l = sl.createLexer(null) ?: return null

  l.start(script)
  skipSpaces(l)
  l.tokenType?.let {
    if (it == SqlCommonKeywords.SQL_ALTER) return script
    if (it != SqlCommonKeywords.SQL_CREATE) return null
  }

  // The span starts at "create" and is widened to the end of "alter" when "or alter" follows, so
  // the whole phrase is replaced.
  val ss = l.tokenStart
  var ee = l.tokenEnd
  l.advance()
  skipSpaces(l)
  if (l.tokenType == SqlCommonKeywords.SQL_OR) {
    l.advance()
    skipSpaces(l)
    if (l.tokenType == SqlCommonKeywords.SQL_ALTER) {
      ee = l.tokenEnd
    }
  }
  return buildString {
    this
      .apply { appendRange(script, 0, ss) }
      .append("alter")
      .apply { appendRange(script, ee, script.length) }
  }
}

/**
 * Alters the object by its new source with "create" turned into "alter"; without the SQL dialect to read the source,
 * drops and creates it again.
 */
fun <T : BasicSourceAware> AlterProducer<T>.alterScriptOrRecreate() {
  if (context.sqlDef == null) produceDropCreate() else alterScript()
}

/**
 * Replaces the object by its new source in its "create or replace" form; without the SQL dialect to read the source,
 * drops and creates it again.
 */
fun <T : BasicSourceAware> AlterProducer<T>.orReplaceScriptOrRecreate() {
  if (context.sqlDef == null) produceDropCreate() else orReplaceScript()
}

/**
 * Without new source it falls back to produceCreateOrReplace(false).
 */
fun <T : BasicSourceAware> AlterProducer<T>.orReplaceScript() {
  val src = to.sourceText?.content
  if (src == null) {
    produceCreateOrReplace(false)
    return
  }
  newCoding {
    val rep = getOrReplaceSrc(src)
    if (rep != null)
      appendSimple(rep.text, rep.kind, rep.error)
    else
      error("missing source code")
  }
}

private fun ElementProducer<*>.getOrReplaceSrc(src: CompositeText.Fragment): CompositeText.Fragment? {
  val script = asOrReplaceScript(src.text)
  return script?.let { SimpleCompositeText(script, src.kind).content }
}

/**
 * Example: "create view v" becomes "create or replace view v", inserted right after the create
 * token; text already reading "create or replace" is returned unchanged.
 */
private fun ElementProducer<*>.asOrReplaceScript(script: CharSequence): CharSequence? {
  val sl = context.sqlDef ?: return null
  val l = sl.createLexer(null) ?: return null
  l.start(script)
  skipSpaces(l)
  l.tokenType?.let {
    if (it != SqlCommonKeywords.SQL_CREATE) return null
  }
  val ss = l.tokenEnd
  l.advance()
  // The lexer may be left partly advanced on a mismatch, which is harmless because only ss is used
  // afterwards.
  if (consume(l, SqlCommonKeywords.SQL_OR, SqlCommonKeywords.SQL_REPLACE)) {
    return script
  }
  return buildString {
    this
      .apply { appendRange(script, 0, ss) }
      .append(" or replace")
      .apply { appendRange(script, ss, script.length) }
  }
}

/**
 * Every item must follow in order, with comments and whitespace skipped before each; it stops at
 * the first mismatch, leaving the lexer on that token.
 */
fun ElementProducer<*>.consume(lex: Lexer, vararg items: IElementType): Boolean {
  for (i in items) {
    skipSpaces(lex)
    if (lex.tokenType != i) return false
    lex.advance()
  }
  return true
}

fun ElementProducer<*>.skipSpaces(lex: Lexer) {
  // Throws when sqlDef is null, so callers check it first.
  val sl = context.sqlDef!!
  var tt = lex.tokenType
  while (tt in sl.commentTokens || tt in sl.whitespaceTokens) {
    lex.advance()
    tt = lex.tokenType
  }
}

fun <T> Iterator<T>.nextOrNull(): T? = if (hasNext()) next() else null
