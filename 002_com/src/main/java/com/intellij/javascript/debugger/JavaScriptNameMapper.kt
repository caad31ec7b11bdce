/*
 * Recovers the generated-code text that a source-mapped JavaScript element corresponds to.
 * computeGeneratedName cuts the generated document from each mapping's column to the next
 * boundary. For an element whose parent is a named element it passes one such slice to
 * doExtractName; otherwise it joins all slices into an expression. Both paths can end in
 * isValidExpression, which parses the candidate in the element's context under a read action and
 * accepts it only as an error-free expression with no side effects.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.util.SideEffectChecker
import com.intellij.lang.javascript.refactoring.JSNamesValidation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * Returns null for null input. When the trimmed text has '=' after its first character and a
 * context exists, the nearest ancestor of context whose text has '=' decides the side. If the
 * context's text first occurs before that '=', the first identifier token of the slice is
 * returned. Otherwise only the text after the first '=' is kept, so a slice "a = b" with context
 * on the right yields "b".
 */
fun doExtractName(rawGeneratedName: CharSequence?,
                         context: PsiElement?): String? {
  if (rawGeneratedName == null) {
    return null
  }

  var generatedName = NAME_TRIMMER.trimFrom(rawGeneratedName)

  val i = generatedName.indexOf('=')
  if (i > 0 && context != null) {
    var eqExpr: PsiElement? = context
    // Climbs until an element's text contains '=' or the root is reached; the root may still lack
    // '=', which the eqPos check turns into null.
    while (!eqExpr!!.textContains('=') && eqExpr.parent != null) {
      eqExpr = eqExpr.parent
    }

    val eqPos = eqExpr!!.text.indexOf('=')
    if (eqPos == -1) {
      return null
    }

    val elementPos = eqExpr.text.indexOf(context.text)
    if (elementPos < eqPos) {
      // Left of the assignment: the slice is lexed as ECMAScript 6. If no identifier token is
      // found, the loop breaks and the unchanged name goes on to the identifier check.
      val lexer = JSFlexAdapter(DialectOptionHolder.ECMA_6)
      lexer.start(generatedName)
      while (true) {
        val tokenType = lexer.tokenType ?: break
        if (tokenType == JSTokenTypes.IDENTIFIER) {
          return lexer.tokenText
        }
        lexer.advance()
      }
    }
    else {
      generatedName = generatedName.substringAfter('=').trim()
    }
  }

  // A plain identifier is returned as is. Other text is kept only when the context's parent is a
  // named element and the text parses as a side-effect-free expression.
  if (JSNamesValidation.isIdentifierName(generatedName)) {
    return generatedName
  }
  else if (context != null && context.parent is PsiNamedElement) {
    // if generated name is optimized, it can be reduced for some sort of expression
    return if (isValidExpression(generatedName, context)) generatedName else null
  }
  else {
    return null
  }
}

/**
 * A named element mapped by more than one entry returns null. Named elements return after their
 * first slice, through doExtractName; other elements append every slice to one builder, which must
 * then parse as a valid expression.
 */
fun computeGeneratedName(element: PsiElement, rawDocument: Document, sourceMap: SourceMap, mappings: List<MappingEntry>): String? {
  var result: CharSequence? = null
  val isNamedElement = element.parent is PsiNamedElement
  if (isNamedElement && mappings.size > 1) {
    // name must not be split
    return null
  }

  val charSequence = rawDocument.immutableCharSequence
  var expressionBuilder: StringBuilder? = null
  var i = 0
  val size = mappings.size
  while (i < size) {
    val mapping = mappings[i]
    // The boundary is the next list entry, or for the last entry the source map's next mapping on
    // the same generated line.
    val nextMapping = mappings.getOrNull(i + 1) ?: sourceMap.generatedMappings.getNextOnTheSameLine(mapping)
    val generatedLineStartOffset = rawDocument.getLineStartOffset(mapping.generatedLine)
    val start = generatedLineStartOffset + mapping.generatedColumn

    // Ends at the boundary's column when it lies on the same generated line, else at the line end;
    // a mapping at column 4 with the next at column 9 gives lineStart+4 to lineStart+9.
    fun computeEnd(m: MappingEntry?) = if (m != null && m.generatedLine == mapping.generatedLine) {
      generatedLineStartOffset + m.generatedColumn
    }
    else {
      rawDocument.getLineEndOffset(mapping.generatedLine)
    }

    var end = computeEnd(nextMapping)
    if (nextMapping != null) {
      if (start > end) {
        // backwards mappings lead to a broken offset, so such mappings are dropped
        if (nextMapping.generatedColumn < mapping.generatedColumn) {
          LOG.warn("incorrect sourcemap, backwards mappings for named element " + element.text)
          // ignore the incorrect sourcemap instead of returning a possibly wrong name
          return null
        }
      }
      else if (isNamedElement && start == end) {
        // the name range is empty, so move the mapping further until it is not
        var m: MappingEntry? = nextMapping
        // Takes later source-map mappings until one yields a different end or none is left, in
        // which case computeEnd falls back to the line end.
        do {
          m = sourceMap.generatedMappings.getNext(m)
          end = computeEnd(m)
        }
        while (start == end && m != null)
      }
    }

    val name = charSequence.subSequence(start, end)
    if (isNamedElement) {
      result = doExtractName(name, element)
      return result?.toString()
    }
    else {
      // Created on the first non-named slice; result then points at the same builder, so later
      // appends show up in result.
      if (expressionBuilder == null) {
        expressionBuilder = StringBuilder()
        result = expressionBuilder
      }

      // A lone "." slice is appended unchanged. Other slices go through NameMapper.trimName, whose
      // second argument is true only for the last mapping.
      if (name.length == 1 && name[0] == '.') {
        expressionBuilder.append('.')
      }
      else {
        expressionBuilder.append(NameMapper.trimName(name, i + 1 == mappings.size))
      }
    }
    i++
  }

  val generated = result.toString()
  return if (isValidExpression(generated, element)) generated else null
}

private fun isValidExpression(generatedCode: String, context: PsiElement): Boolean {
  // Runs under a read action because it builds PSI from text. A null parse result, a
  // non-expression or any error element gives false.
  return ApplicationManager.getApplication().runReadAction(Computable {
    val node = JSChangeUtil.tryCreateExpressionWithContext(generatedCode, context)
    val expr = node?.psi
    expr is JSExpression && !PsiTreeUtil.hasErrorElements(expr) && !SideEffectChecker.mayHaveSideEffects(expr)
  })
}
