/*
 * Strips inspector start-up messages that follow a bracketed port-search prefix from console
 * output. Each prefix bumps two counters that persist across apply calls. A later 'Debugger
 * listening on' or 'For help' line consumes one count and is cut from its start through its line
 * break. apply gathers exclusion ranges in text order, then rebuilds the string from the gaps.
 */
package com.jetbrains.nodeJs

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.SmartList
import java.nio.CharBuffer
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.UnaryOperator

internal class NodeConsoleInspectorMessagesFilter : UnaryOperator<String?> {
  private val skipInspectorHelpMessages = AtomicInteger()
  private val skipDebuggerListeningMessages = AtomicInteger()

  override fun apply(text: String?): String? {
    if (text == null) {
      return null
    }

    val charBuffer = CharBuffer.wrap(text)
    // Ranges of text between newline characters, indexed by i in step with the loop.
    val lines = StringUtil.getWordIndicesIn(text, Collections.singleton('\n'))

    // 'Debugger listening on ...' and 'For help ...' lines are removed only as many times
    // as the IDE-driven prefix was seen, so any further occurrences stay in the output.
    val excludeRanges = SmartList<TextRange>()
    var i = 0
    for (lineRange in lines) {
      val line = charBuffer.subSequence(lineRange.startOffset, lineRange.endOffset)
      var startIndexInLine = line.indexOfAny(PREFIXES, ignoreCase = false)
      // i must advance on every path so lines[i] in skipToEndOfLine stays the current line.
      if (startIndexInLine == -1) {
        i++
        continue
      }

      var skipPrefixMatched = false
      // cut the IDE-driven prefix "[IntelliJ is searching for port] "
      if (line[startIndexInLine] == '[') {
        // Only the prefix is cut here; the message after it is judged below.
        val range = TextRange.from(lineRange.startOffset + startIndexInLine, "[IntelliJ is searching for port] ".length)
        excludeRanges.add(range)
        startIndexInLine += "[IntelliJ is searching for port] ".length
        skipInspectorHelpMessages.incrementAndGet()
        skipDebuggerListeningMessages.incrementAndGet()
        skipPrefixMatched = true
      }

      // Without the bracket prefix only the first character is compared, relying on the PREFIXES
      // hit at that index.
      if (prefixMatches(line, startIndexInLine, "Debugger listening on", !skipPrefixMatched)) {
        if (getAndDecrementIfPositive(skipDebuggerListeningMessages) > 0) {
          skipToEndOfLine(i, lines, text, excludeRanges, startIndexInLine)
        }
      }
      else if (prefixMatches(line, startIndexInLine, "For help", !skipPrefixMatched) && line.contains("https://nodejs.org/en/docs/inspector", ignoreCase = false)) {
        if (getAndDecrementIfPositive(skipInspectorHelpMessages) > 0) {
          skipToEndOfLine(i, lines, text, excludeRanges, startIndexInLine)
        }
      }
      i++
    }

    if (excludeRanges.isEmpty()) {
      return text
    }

    val result = StringBuilder()
    var prevRangeEndOffset = 0
    for (excludeRange in excludeRanges) {
      // Ranges are ascending and never overlap, so each gap is copied once; e.g. ranges [5,10) and
      // [10,20) in 30 characters keep 0..5 and 20..30.
      result.append(charBuffer.subSequence(prevRangeEndOffset, excludeRange.startOffset))
      prevRangeEndOffset = excludeRange.endOffset
    }
    result.append(charBuffer.subSequence(prevRangeEndOffset, text.length))
    return result.toString()
  }

  private fun prefixMatches(line: CharSequence, startIndex: Int, prefix: String, checkOnlyFirstLetter: Boolean): Boolean {
    return startIndex < line.length && (if (checkOnlyFirstLetter) line[startIndex] == prefix[0] else line.startsWith(prefix, startIndex, false))
  }

  private fun skipToEndOfLine(i: Int, lines: List<TextRange>, text: String, excludeRanges: MutableList<TextRange>, startIndexInLine: Int) {
    // Ending at the next line's start removes the newline too; the last line runs to the text end.
    val endIndex = if (i < lines.size - 1) lines.get(i + 1).startOffset else text.length
    val range = TextRange.create(lines[i].startOffset + startIndexInLine, endIndex)
    excludeRanges.add(range)
  }

  private fun getAndDecrementIfPositive(value: AtomicInteger): Int {
    // Returns the value before the update; callers cut a line only when it was above zero.
    return value.getAndUpdate(NodeConsoleInspectorMessagesFilterGetAndDecrementIfPositiveClosure)
  }
}
