/*
 * Rewrites HTML attribute names into their JSX spellings when tag markup is pasted into a JSX
 * context, and leaves copying untouched. On paste, cheap guards run first. The text is then
 * wrapped in a "<>...</>" fragment and parsed against the element at the caret. Lowercase-named
 * tags are walked for attributes whose names differ from the descriptor's spelling or have a
 * custom mapping. The collected replacements are spliced, in offset order, into a new string, and
 * any failed guard or parse returns the text unchanged.
 */
package com.intellij.lang.javascript.frameworks.react

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor
import com.intellij.lang.ecmascript6.editor.ES6CopyPasteProcessor
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.editor.JSEditorOptions
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RawText
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.source.html.HtmlFileImpl
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag

class JSXCopyPasteTagProcessor : CopyPastePreProcessor {
  class AttributeToReplace(attribute: XmlAttribute, val newName: String) {
    // offsets are shifted back by the length of the "<>" wrapper used for parsing
    val startOffsetInOriginalText = attribute.textOffset - 2
    /**
     * Only the name is covered, so the "=value" part is copied from the original text. Example:
     * "<div class=...>" parses as "<><div class=...>", where class has textOffset 7, giving the
     * range 5 to 10, which is "class" in the pasted text.
     */
    val endOffsetInOriginalText = attribute.textOffset + attribute.name.length - 2
  }

  override fun preprocessOnPaste(project: Project?, file: PsiFile?, editor: Editor?,
                                 text: String, rawText: RawText?): String {
    if (project == null || file == null ||
        !isFileAcceptable(file) ||
        !JSEditorOptions.getInstance().CONVERT_HTML_TO_JSX ||
        editor == null) return text

    val caret = editor.caretModel.offset

    val context = ES6CopyPasteProcessor.getContextElementOrFile(file, caret)

    if (!DialectDetector.isJSX(context) ||
        ES6CopyPasteProcessor.isStringLiteralOrCommentContext(file, caret) ||
        !isPossibleContentWithTag(text)) return text

    // The fragment wrapper lets several sibling tags parse as one expression.
    val tempTag = JSChangeUtil.createStatementFromTextWithContext("<>$text</>", context)?.psi ?: return text

    val tempTagChild = tempTag.firstChild

    // Only direct error children are checked; finding one means the text is left as pasted.
    if (tempTagChild !is JSXmlLiteralExpression || PsiTreeUtil.getChildOfType(tempTagChild, PsiErrorElement::class.java) != null) return text

    val attributes = collectAttributes(tempTagChild)

    if (attributes.isEmpty()) return text

    return buildNewTextWithReplacedAttributes(text, attributes)
  }

  /**
   * Copying is never altered, since null is returned for every copy.
   */
  override fun preprocessOnCopy(file: PsiFile, startOffsets: IntArray, endOffsets: IntArray, text: String): String? = null

  private fun isFileAcceptable(file: PsiFile) = file is JSFile || file is HtmlFileImpl

  /**
   * Needs ascending, non-overlapping ranges, which collectAttributes supplies by sorting tags by
   * offset.
   */
  private fun buildNewTextWithReplacedAttributes(originalText: String, attributes: List<AttributeToReplace>): String {
    val buffer = StringBuilder()
    var prevOffset = 0

    attributes.forEach {
      buffer.append(originalText.subSequence(prevOffset, it.startOffsetInOriginalText))
      buffer.append(it.newName)
      prevOffset = it.endOffsetInOriginalText
    }

    buffer.append(originalText.subSequence(prevOffset, originalText.length))

    return buffer.toString()
  }

  private fun collectAttributes(tempTagChild: XmlTag): List<AttributeToReplace> {
    val tags = SyntaxTraverser.psiTraverser(tempTagChild)
      .traverse()
      .filter(XmlTag::class.java)
      .filter{ it.name.isNotEmpty() && it.name[0].isLowerCase() }
      .sortedBy { it.textOffset }
      .toList()

    if (tags.isEmpty()) return emptyList()

    val result = ArrayList<AttributeToReplace>()

    val mapping = JSXAttributeCustomMapping.getMapping(tempTagChild.project)

    tags.forEach { tag ->
      val descriptor = tag.descriptor

      if (descriptor != null) {
        // Keyed by lowercased name so a differently cased attribute still finds its descriptor; if
        // two names collide after lowercasing, the last one wins.
        val namesFromTag = descriptor.getAttributesDescriptors(tag).map { it.name.toLowerCase() to it}.toMap()

        tag.attributes.forEach { att ->
          val realAttrName = att.name
          val descriptorAtt = namesFromTag[realAttrName.toLowerCase()]

          if (descriptorAtt == null) {
            // Attributes unknown to the descriptor fall back to the project mapping; a null result
            // leaves them as written.
            val mapped = mapping.getMappedAttribute(realAttrName)

            if (mapped != null) result.add(AttributeToReplace(att, mapped))
          }
          else if (descriptorAtt.name != realAttrName) {
            result.add(AttributeToReplace(att, descriptorAtt.name))
          }
        }
      }
    }

    return result
  }

  private fun isPossibleContentWithTag(text: String): Boolean {
    val trimmedText = text.trim()

    // The character at index 1 must be a lowercase letter, which rejects "<>", closing tags and
    // components. Length is at least two here, because "<" alone fails endsWith.
    return trimmedText.startsWith("<") && trimmedText.endsWith(">") && trimmedText[1].run { isLetter() && isLowerCase() }
  }
}
