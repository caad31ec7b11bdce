package com.intellij.database.script.generator

import com.intellij.database.script.CompositeText

/**
 * The text of the statement being generated, kept as fragments of their kinds, with the indentation of new lines.
 */
class CodeTextBuilder : CompositeText {
  /**
   * myText and the fragments hold the same text: the fragments' texts joined always equal myText,
   * and each edit changes both.
   */
  private val myText = StringBuilder()
  private var myIndent = 0

  private val myFragments = ArrayList<CompositeText.Fragment>()

  /**
   * The fragments, one after the other, make up [text]; neighbours of the same kind and error are joined.
   */
  override fun getFragments(): MutableList<CompositeText.Fragment> = myFragments

  val text: CharSequence get() = myText

  val length: Int get() = myText.length

  fun isNotEmpty(): Boolean = myText.isNotEmpty()

  fun appendSimple(text: CharSequence, kind: CompositeText.Kind = CompositeText.Kind.PLAIN_TEXT, error: String? = null) {
    // Empty text adds no empty fragment.
    if (text.isEmpty()) return
    myText.append(text)
    val last = myFragments.lastOrNull()
    // Joined with the last fragment when kind and error match; e.g. "a" then "b" as PLAIN_TEXT
    // give one fragment "ab".
    if (last != null && last.kind == kind && last.error == error) {
      myFragments[myFragments.size - 1] = CompositeText.Fragment(last.text + text, kind, error)
    }
    else {
      myFragments.add(CompositeText.Fragment(text.toString(), kind, error))
    }
  }

  /**
   * Appends the text, after a space when [autoSpace] asks for one and the text so far does not end with a blank.
   */
  fun append(text: CharSequence, autoSpace: Boolean = true) {
    // No space at the very start or after a blank; an empty text adds nothing.
    if (autoSpace && text.isNotEmpty() && myText.isNotEmpty() && !myText[myText.length - 1].isWhitespace()) appendSimple(" ")
    appendSimple(text)
  }

  /**
   * Runs the block on a new line, indented one level more.
   */
  fun indenting(block: () -> Unit) {
    indent()
    ensureEoln()
    appendIndent()
    block()
    // Only the indent level goes back; no line break follows the block.
    unindent()
  }

  fun append(fragment: CompositeText.Fragment) {
    appendSimple(fragment.text, fragment.kind, fragment.error)
  }

  /**
   * After fragments were dropped from the end of [getFragments], the last one takes all the text from where it starts.
   */
  fun adjustLastFragment() {
    val last = myFragments.lastOrNull() ?: return
    // The start is the sum of the earlier fragments' lengths; e.g. fragments of 3 and 4 characters
    // with 10 in myText give the last one characters 3 to 10.
    val start = myFragments.subList(0, myFragments.size - 1).sumOf { it.text.length }
    myFragments[myFragments.size - 1] = CompositeText.Fragment(myText.substring(start), last.kind, last.error)
  }

  fun clearAll() {
    myText.setLength(0)
    myFragments.clear()
    myIndent = 0
  }

  fun indent() {
    myIndent++
  }

  fun unindent() {
    // An unindent at level 0 leaves it at 0.
    if (myIndent > 0) myIndent--
  }

  fun getCurrentIndentationState(): Int = myIndent

  fun returnToIndentation(state: Int) {
    myIndent = state
  }

  fun appendIndent() {
    appendSimple(INDENT.repeat(myIndent))
  }

  /**
   * Starts a new line unless the text is empty or already ends one.
   */
  fun ensureEoln() {
    if (myText.isNotEmpty() && myText[myText.length - 1] != '\n') appendSimple("\n")
  }

  fun ensureBlankLine() {
    ensureEoln()
    // After ensureEoln the text ends with a line break, so one more gives a blank line; empty text
    // stays empty.
    if (myText.isNotEmpty() && !myText.endsWith("\n\n")) appendSimple("\n")
  }

  fun endsWithIgnoreSpace(suffix: String): Boolean = myText.trimEnd().endsWith(suffix)

  /**
   * Puts [suffix] right after the last non-blank character, before the line break and spaces that follow it.
   */
  fun addSuffixToTheLastLine(suffix: Char) {
    var end = myText.length
    while (end > 0 && myText[end - 1].isWhitespace()) end--
    if (end == myText.length) {
      // No trailing blanks: the suffix just goes at the end.
      appendSimple(suffix.toString())
      return
    }
    val tail = myText.substring(end)
    myText.setLength(end)
    // the myFragments lose the trailing blanks, which are appended again after the suffix
    var cut = tail.length
    // Drops fragments from the end until the blanks' length is used up, trimming the one the cut
    // ends in; e.g. a single fragment "x \n" with a 2-character tail becomes "x".
    while (cut > 0) {
      val last = myFragments.removeAt(myFragments.size - 1)
      if (last.text.length > cut) {
        myFragments.add(CompositeText.Fragment(last.text.substring(0, last.text.length - cut), last.kind, last.error))
        cut = 0
      }
      else cut -= last.text.length
    }
    appendSimple(suffix.toString())
    // The blanks come back after the suffix as plain text, whatever kind they had before.
    appendSimple(tail)
  }

  /**
   * Removes the suffix that ends the text (before its trailing blanks), if it does.
   */
  fun removeSuffixFromTheLastLine(suffix: Char) {
    var end = myText.length
    while (end > 0 && myText[end - 1].isWhitespace()) end--
    if (end == 0 || myText[end - 1] != suffix) return
    val tail = myText.substring(end)
    // One more than the blanks, since the suffix character goes too.
    var cut = tail.length + 1
    myText.setLength(end - 1)
    while (cut > 0) {
      val last = myFragments.removeAt(myFragments.size - 1)
      if (last.text.length > cut) {
        myFragments.add(CompositeText.Fragment(last.text.substring(0, last.text.length - cut), last.kind, last.error))
        cut = 0
      }
      else cut -= last.text.length
    }
    appendSimple(tail)
  }

  override fun toString(): String = myText.toString()

  companion object {
    const val INDENT = "  "
  }
}
