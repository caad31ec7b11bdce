package com.intellij.sql.formatter.model

/**
 * The block of a comment; the line comments start with their prefix.
 */
open class SqlCommentBlock(val prefix: String?) : SqlLeafBlock()

/**
 * The block of a line comment: the line ends after it.
 */
class SqlLineCommentBlock : SqlCommentBlock("--")
