package com.intellij.lang.javascript.documentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the lines of a doc comment: the tag lines it understands as pattern matches, the other lines as they are.
 */
public interface JSDocumentationProcessor {
  /**
   * The kinds of tags.
   */
  enum MetaDocType {
    /**
     * One of these comes with every tag line passed to onPatternMatch.
     */
    PARAMETER, RETURN, TYPE, THROWS, THIS, CLASS, CONSTRUCTOR, EXTENDS, IMPLEMENTS, TYPEDEF, TEMPLATE, ALIAS, DEPRECATED, PRIVATE,
    PROTECTED, PUBLIC, NAMESPACE, DESCRIPTION, SEE, EVENT, OPTIONAL_PARAMETERS, MODULE, UNKNOWN
  }

  /** Whether lines that are not tags are wanted. */
  boolean needsPlainCommentData();

  /** A line that is not a tag; false to stop. */
  boolean onCommentLine(@NotNull String line);

  /**
   * A tag line.
   *
   * @param matchName            the name after the tag and its type (a parameter's), if any
   * @param matchValue           the type in braces, if any
   * @param remainingLineContent the rest of the line, if any
   * @param patternMatched       the tag as written ("param")
   * @return false to stop
   */
  boolean onPatternMatch(@NotNull MetaDocType type, @Nullable String matchName, @Nullable String matchValue,
                         @Nullable String remainingLineContent, @NotNull String line, @NotNull String patternMatched);

  /** Called after the last line. */
  void postProcess();
}
