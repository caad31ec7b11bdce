package com.intellij.sql.formatter.model

class SqlBlockCommentBlock : SqlCommentBlock(null) {
  override fun incomplete(): Boolean {
    val r = range
    if (r.length < 4) return true
    val p = r.endOffset
    if (p < 4) return true
    val c1 = context.text[p - 2]
    val c2 = context.text[p - 1]
    return c1 != '*' || c2 != '/'
  }

  override fun getNewLineIdent(blocks: AdjacentBlocks): String? {
    val r = range
    if (r.length < 4) return null

    // The scan skips the two opening characters and stops before the last two.
    val b = r.startOffset + 2
    var p = b
    val n = r.endOffset - 2
    while (p < n && context.text[p].isWhitespace()) p++
    return context.currIndentOf(p, true)
  }
}
