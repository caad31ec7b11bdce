package com.intellij.javascript.debugger

import com.google.common.base.CharMatcher
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingList
import org.jetbrains.debugger.sourcemap.SourceMap

/** What is trimmed off a generated name's text: white space and the punctuation around names. */
val NAME_TRIMMER: CharMatcher = CharMatcher.whitespace().or(CharMatcher.anyOf(",;:(){}[]"))

/**
 * Maps the elements of a source to what the generated (transpiled, minified) code calls them: the mappings of the element's range in
 * the source give the generated text, which must be a name or an expression without side effects.
 */
open class NameMapper(private val document: Document, private val transpiledDocument: Document, private val sourceMappings: MappingList, val sourceMap: SourceMap) {
  /** The generated names of the elements mapped so far, by their source text. */
  val rawNameToSource: MutableMap<String, String> = LinkedHashMap()

  /** The generated name or expression of the element, or null when it cannot be told. */
  fun map(element: PsiElement): String? {
    // The lookup works in columns of the element's first line, so the element's range is taken as
    // lying on that line.
    val offset = element.textRange.startOffset
    val line = document.getLineNumber(offset)
    // An element at offset 105 on a line starting at 100, 3 characters long, covers columns 5, 6
    // and 7 (endColumn 8).
    val startColumn = offset - document.getLineStartOffset(line)
    val endColumn = startColumn + element.textLength
    // Only mappings whose source column falls inside the element's range count; the end column is
    // exclusive.
    val mappings: List<MappingEntry> = sourceMappings.getMappingsInLine(line).filter { it.sourceColumn in startColumn until endColumn }
    if (mappings.isEmpty()) return null
    val generatedName = computeGeneratedName(element, transpiledDocument, sourceMap, mappings) ?: return null
    // The same generated name met again is overwritten by the later element's text.
    rawNameToSource[generatedName] = element.text
    return generatedName
  }

  companion object {
    /** The token's text without what surrounds names (the last token of an expression too). */
    @JvmStatic
    fun trimName(rawGeneratedName: CharSequence, isLastToken: Boolean): String {
      // Characters of NAME_TRIMMER are cut from both ends only, never from the middle: " (foo), "
      // gives "foo".
      val name = NAME_TRIMMER.trimFrom(rawGeneratedName)
      // Only the last token loses trailing dots, so "a.b." becomes "a.b"; inner dots of an
      // expression stay.
      return if (isLastToken) name.trimEnd('.') else name
    }
  }
}
