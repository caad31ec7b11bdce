/*
 * Generates the SQL that changes one PostgreSQL/Greenplum-family routine, choosing between
 * in-place statements and a full drop-and-create. checkRecreate decides this once, when the object
 * is built, and stores the result in isRecreate. That flag gates produceAlter, hides owner changes
 * and is added to foldFlags. Otherwise the inherited alter flow calls the rename, comment and
 * definition producers here. checkRecreate and checkAlterSignature walk the arguments the same way
 * but split default changes between them: removing a default forces recreation, while adding or
 * changing one does not.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure115
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.nextOrNull
import com.intellij.database.dialects.base.generator.producers.areEqual
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareAlterProducer
import com.intellij.database.dialects.postgresbase.generator.producers.mapToDefinitions
import com.intellij.database.dialects.postgresbase.generator.producers.routineKind
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoutine
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicArgument
import com.intellij.database.model.basic.BasicRoutine
import com.intellij.lexer.Lexer
import com.intellij.openapi.util.Comparing
import com.intellij.psi.tree.IElementType
import com.intellij.sql.psi.SqlCommonKeywords.SQL_DEFAULT
import com.intellij.sql.psi.SqlCommonTokens.SQL_COMMA
import com.intellij.sql.psi.SqlCommonTokens.SQL_LEFT_PAREN
import com.intellij.sql.psi.SqlCommonTokens.SQL_OP_EQ
import com.intellij.sql.psi.SqlCommonTokens.SQL_RIGHT_PAREN
import com.intellij.util.containers.ContainerUtil

open class PgGPlumBaseAlterRoutine<out T: PgGPlumBaseRoutine>(context: ScriptingContext, elements: ElementAlteration<out T>)
  : AlterRoutine<T>(context, elements), PgBaseOwnerAwareAlterProducer {

  /**
   * This runs while the object is being constructed, so an override of checkRecreate runs before
   * any subclass property initialisers.
   */
  private val isRecreate: Flag = Flag(checkRecreate())

  override val objectType: String get() = routineKind(element)

  /**
   * A recreated routine reports no separate owner change.
   */
  override val isOwnerChanged: Flag get() = if (isRecreate.v) Flag(false) else super.isOwnerChanged

  /**
   * Only one branch runs: either the inherited alter statements or the drop-and-create.
   */
  override fun produceAlter() {
    if (!isRecreate.v) super.produceAlter()
    if (isRecreate.v) produceRecreate()
  }

  /**
   * Adds isRecreate to the accumulator after all the flags folded by the superclass.
   */
  override fun <T : Any?> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isRecreate)

  private fun produceRecreate() = produceDropCreate()

  override fun produceAlterDefinition() {
    produceCreateOrReplace(false)
  }

  override fun produceRename() {
    // Addresses the routine by its old qualified name, because the rename has not happened yet.
    newCoding {
      +"alter" + objectType + fqFromName() - "(" - mapToDefinitions(element.arguments, false, false).joinToString() - ")"
      +"rename to" + ScriptingContextNewCodingAdapterClosure115(this, toNameScr())
    }
  }

  override fun produceAlterComment() {
    // Uses the new name, so it targets the routine after any rename. A missing comment is emitted
    // as SQL null.
    newCoding {
      +"comment on" + objectType + fqToName() - "(" - mapToDefinitions(element.arguments, false, false).joinToString() - ")"
      +"is" + (to.comment?.getSqlString() ?: "null")
    }
  }

  override fun ElementProducer<*>.definition(): String =
    this@PgGPlumBaseAlterRoutine.fqToName() + "(" + mapToDefinitions((element as PgGPlumBaseRoutine).arguments, false, false).joinToString() + ")"

  /**
   * Returns true when the change cannot be made in place. The checks run in order: configuration
   * parameters, argument definition text compared ignoring case, the same text with defaults
   * stripped, then per-argument defaults when isAlteringArgs allows. Example: "a int default 1" to
   * "a int default 2" differ as text but both strip to "a int", so the walk decides.
   */
  protected open fun checkRecreate(): Boolean {
    if (!eqElements(element.configurationParameters, to.configurationParameters)) return true
    val fromArgs = element.argumentsDefinition
    val toArgs = to.argumentsDefinition
    // When the argument text is identical, only the return type is left to compare.
    if (Comparing.equal(fromArgs, toArgs, false)) return !areEqual(element.returnArgument?.dataType, to.returnArgument?.dataType)
    if (fromArgs == null || toArgs == null) return true
    if (!Comparing.equal(removeDefaults(fromArgs), removeDefaults(toArgs), false)) return true
    // Without argument alteration, a difference found only in default clauses is handled in place.
    if (!isAlteringArgs()) return false;
    val (a1s, a2s) = (element as BasicRoutine).arguments to to.arguments
    if (a1s.size() != a2s.size()) return true
    val it1: Iterator<BasicArgument?> = a1s.iterator()
    val it2: Iterator<BasicArgument?> = a2s.iterator()
    // r1 and r2 hold the return or result argument seen on each side.
    var (r1: BasicArgument?, r2: BasicArgument?) = Pair<BasicArgument?, BasicArgument?>(null, null)
    // Walk both argument lists in parallel, setting aside return/result arguments
    while (true) {
      // Each step skips at most one return/result argument, and a null element ends a list.
      val (a1, a2) = it1.nextOrNull<BasicArgument?>().let { a1 ->
        if (a1?.argumentDirection?.isReturnOrResult == true) {
          r1 = a1
          it1.nextOrNull<BasicArgument?>()
        } else a1
      } to it2.nextOrNull<BasicArgument?>().let { a2 ->
        if (a2?.argumentDirection?.isReturnOrResult == true) {
          r2 = a2
          it2.nextOrNull<BasicArgument?>()
        } else a2
      }
      // Both lists ended together. If both sides have a return argument, recreate only when its
      // default is dropped; otherwise recreate when exactly one side has one, or when the two are
      // different objects.
      if (a1 == null && a2 == null) return if (r1 != null && r2 != null) r1!!.defaultExpression != null && r2!!.defaultExpression == null else r1 != r2
      // A list that ends early, or an argument whose default is removed, forces recreation.
      if (a1 == null || a2 == null || a1.defaultExpression != null && a2.defaultExpression == null) return true
    }
  }

  /**
   * True when the sizes match and every entry of after occurs in before. Order is ignored, so [a,
   * b] equals [b, a].
   */
  protected fun eqElements(before: List<String>, after: List<String>) = before.size == after.size && ContainerUtil.newHashSet(before).containsAll(after)

  /**
   * A null attribute counts as its default (language plpgsql, the other flags false). Any
   * difference, or the superclass check, marks the definition as altered.
   */
  override fun checkAlterDefinition() = !(eqDef(element.languageName, to.languageName, "plpgsql")
                                          && eqDef(element.isLeakproof, to.isLeakproof, false)
                                          && eqDef(element.isStrict, to.isStrict, false)
                                          && eqDef(element.isSecurityDefiner, to.isSecurityDefiner, false))
                                        || super.checkAlterDefinition()

  protected fun <T> eqDef(a: T?, b: T?, def: T?) = ((a ?: def) == (b ?: def))

  // Strips default value clauses ("= ..." or "default ...") from an argument list definition
  protected fun removeDefaults(args: String): String {
    // spaces is the end of the last non-whitespace, non-comment token, so whitespace before a
    // default clause is dropped too. Example: for "a int = 1, b text", spaces is 5 at "=" and the
    // clause ends at 9. The code copies args[0,5) and resumes copying at 9, which keeps ", b text"
    // and gives "a int, b text". Without a dialect definition the text is returned unchanged.
    context.sqlDef?.let { pgDef ->
      val sb = StringBuilder()
      val lex = pgDef.createLexer(null)
      lex.start(args)
      var (spaces, s) = 0 to 0
      while (lex.tokenType != null) {
        val t = lex.tokenType
        if (t == SQL_OP_EQ || t == SQL_DEFAULT) {
          val e = lex.skipTillArgEnd()
          sb.append(args, s, spaces)
          // The lexer now sits on the comma and the loop's advance steps past it. The comma is
          // still copied because s resumes before it.
          s = e
        } else if (t !in pgDef.whitespaceTokens && t !in pgDef.commentTokens) spaces = lex.tokenEnd
        lex.advance()
      }
      sb.append(args, s, args.length)
      return sb.toString()
    }
    return args;
  }

  // Advances to the comma ending the current argument (ignoring nested parentheses), returns the end offset of the last consumed token
  private fun Lexer.skipTillArgEnd(): Int {
    // bc counts open parentheses, so the comma inside "default f(1, 2)" does not end the argument.
    // The end of input also stops the loop.
    var (bc: Int, type: IElementType?, e: Int) = Triple(0, tokenType, tokenEnd)
    while (bc != 0 || type != SQL_COMMA) {
      if (type == null) break;
      if (type == SQL_RIGHT_PAREN) --bc
      else if (type == SQL_LEFT_PAREN) ++bc
      e = tokenEnd
      advance()
      type = tokenType
    }
    return e
  }

  /**
   * Uses the same walk as checkRecreate, but here a default that is added or replaced returns
   * true. Removals were already sent to recreation.
   */
  override fun checkAlterSignature(): Boolean {
    if (checkAlterArgument(element.returnArgument as BasicArgument?, to.returnArgument as BasicArgument?)) return true
    if (!isAlteringArgs()) return false;
    val (a1s, a2s) = (element as BasicRoutine).arguments to to.arguments
    if (a1s.size() != a2s.size()) return true
    val it1: Iterator<BasicArgument?> = a1s.iterator()
    val it2: Iterator<BasicArgument?> = a2s.iterator()
    var (r1: BasicArgument?, r2: BasicArgument?) = Pair<BasicArgument?, BasicArgument?>(null, null)
    // Walk both argument lists in parallel, setting aside return/result arguments
    while (true) {
      val (a1, a2) = it1.nextOrNull<BasicArgument?>().let { a1 ->
        if (a1?.argumentDirection?.isReturnOrResult == true) {
          r1 = a1
          it1.nextOrNull<BasicArgument?>()
        } else a1
      } to it2.nextOrNull<BasicArgument?>().let { a2 ->
        if (a2?.argumentDirection?.isReturnOrResult == true) {
          r2 = a2
          it2.nextOrNull<BasicArgument?>()
        } else a2
      }
      // Return-argument defaults follow the same rule: any difference except a removal counts as a
      // signature change.
      if (a1 == null && a2 == null) return if (r1 != null && r2 != null) (r1!!.defaultExpression == null || r2!!.defaultExpression != null) && r1!!.defaultExpression != r2!!.defaultExpression else r1 != r2
      if (a1 == null || a2 == null || (a1.defaultExpression == null || a2.defaultExpression != null) && a1.defaultExpression != a2.defaultExpression) return true
    }
  }
}
