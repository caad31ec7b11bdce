// Stand-in for the IDE's Markdown plug-in: the node types of Markdown's tree (headers, paragraphs, code fences, the tokens).
package org.intellij.plugins.markdown.lang;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public final class MarkdownElementTypes {
  private MarkdownElementTypes() { }

  public static final IFileElementType MARKDOWN_FILE = new IFileElementType("MARKDOWN_FILE", MarkdownLanguage.INSTANCE);
  public static final IElementType HEADER = new IElementType("Markdown:HEADER", MarkdownLanguage.INSTANCE);
  public static final IElementType PARAGRAPH = new IElementType("Markdown:PARAGRAPH", MarkdownLanguage.INSTANCE);
  public static final IElementType CODE_FENCE = new IElementType("Markdown:CODE_FENCE", MarkdownLanguage.INSTANCE);

  /** A header line ("#" to "######" and its text). */
  public static final IElementType HEADER_LINE = new IElementType("Markdown:HEADER_LINE", MarkdownLanguage.INSTANCE);
  /** A fence line ("```" or "~~~" and the info). */
  public static final IElementType FENCE = new IElementType("Markdown:FENCE", MarkdownLanguage.INSTANCE);
  public static final IElementType TEXT = new IElementType("Markdown:TEXT", MarkdownLanguage.INSTANCE);
  public static final IElementType EOL = new IElementType("Markdown:EOL", MarkdownLanguage.INSTANCE);
}
