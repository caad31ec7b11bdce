// Stand-in for the host IDE's platform: the formatter. It takes the leaf blocks of the model in order; for the text between two of
// them it asks the nearest common block for the spacing between its two sub-blocks that hold them, and puts there the spaces or the
// line feeds (plus the indent: the indents of the blocks from the root down to the leaf) that the spacing wants. A gap holding more
// than white space, and a null spacing on one line, stay as they are. The file's white space is then changed in place.
// Alignment and wrapping are not done.
package com.intellij.formatting;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.tree.LeafElement;

import java.util.ArrayList;
import java.util.List;

public final class FormatterImpl {
  private FormatterImpl() { }

  private static final class Leaf {
    final Block block;
    final List<Block> path;

    Leaf(Block block, List<Block> path) {
      this.block = block;
      this.path = path;
    }
  }

  /** A change of the text between two offsets. */
  private static final class Gap {
    final int start;
    final int end;
    final String text;

    Gap(int start, int end, String text) {
      this.start = start;
      this.end = end;
      this.text = text;
    }
  }

  /** Formats the file's tree in place. */
  public static void format(FormattingModel model, CodeStyleSettings settings) {
    List<Gap> gaps = computeGaps(model, settings);
    ASTNode root = model.getFile().getNode();
    for (int i = gaps.size() - 1; i >= 0; i--) apply(root, gaps.get(i));
  }

  private static List<Gap> computeGaps(FormattingModel model, CodeStyleSettings settings) {
    String text = model.getFile().getText();
    CommonCodeStyleSettings.IndentOptions indentOptions =
      settings.getCommonSettings(model.getFile().getLanguage()).getIndentOptions();
    List<Leaf> leaves = new ArrayList<>();
    collectLeaves(model.getRootBlock(), new ArrayList<>(), leaves);
    List<Gap> gaps = new ArrayList<>();
    for (int i = 1; i < leaves.size(); i++) {
      Leaf previous = leaves.get(i - 1), current = leaves.get(i);
      int start = previous.block.getTextRange().getEndOffset(), end = current.block.getTextRange().getStartOffset();
      if (start > end) continue;
      String old = text.substring(start, end);
      if (!old.trim().isEmpty()) continue;
      int common = 0;
      while (common < previous.path.size() && common < current.path.size() && previous.path.get(common) == current.path.get(common)) common++;
      if (common == 0 || common >= previous.path.size() || common >= current.path.size()) continue;
      Block parent = previous.path.get(common - 1);
      Spacing spacing = parent.getSpacing(previous.path.get(common), current.path.get(common));
      String replacement = whitespace(spacing, old, indent(current.path, indentOptions));
      if (!replacement.equals(old)) gaps.add(new Gap(start, end, replacement));
    }
    return gaps;
  }

  private static void collectLeaves(Block block, List<Block> path, List<Leaf> result) {
    List<Block> here = new ArrayList<>(path);
    here.add(block);
    List<Block> children = block.getSubBlocks();
    if (children.isEmpty()) {
      if (!block.getTextRange().isEmpty()) result.add(new Leaf(block, here));
      return;
    }
    for (Block child : children) collectLeaves(child, here, result);
  }

  private static int indent(List<Block> path, CommonCodeStyleSettings.IndentOptions options) {
    int result = 0;
    for (Block block : path) {
      Indent indent = block.getIndent();
      if (indent == null) continue;
      switch (indent.getType()) {
        case NORMAL: result += options.INDENT_SIZE; break;
        case CONTINUATION: result += options.CONTINUATION_INDENT_SIZE; break;
        case SPACES: result += indent.getSpaces(); break;
        case ABSOLUTE_NONE: result = 0; break;
        default: break;
      }
    }
    return result;
  }

  private static String whitespace(Spacing spacing, String old, int indent) {
    int oldLineFeeds = (int)old.chars().filter(c -> c == '\n').count();
    if (spacing == null || spacing.isReadOnly()) {
      return oldLineFeeds == 0 || spacing != null ? old : "\n".repeat(oldLineFeeds) + " ".repeat(indent);
    }
    int lineFeeds = spacing.getMinLineFeeds();
    if (spacing.shouldKeepLineFeeds()) lineFeeds = Math.max(lineFeeds, Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1));
    if (lineFeeds > 0) return "\n".repeat(lineFeeds) + " ".repeat(indent);
    int spaces = oldLineFeeds > 0 ? spacing.getMinSpaces() : old.length();
    spaces = Math.max(spacing.getMinSpaces(), Math.min(spacing.getMaxSpaces(), spaces));
    return " ".repeat(spaces);
  }

  /** Puts the gap's white space into the tree: in the white space there, or as a new white space before the node that follows. */
  private static void apply(ASTNode root, Gap gap) {
    List<ASTNode> spaces = new ArrayList<>();
    for (int offset = gap.start; offset < gap.end; ) {
      ASTNode leaf = root.findLeafElementAt(offset);
      if (leaf == null) break;
      spaces.add(leaf);
      offset = leaf.getStartOffset() + leaf.getTextLength();
    }
    if (!spaces.isEmpty() && spaces.get(0).getPsi() instanceof PsiWhiteSpace) {
      ((LeafElement)spaces.get(0)).rawReplaceWithText(gap.text);
      for (int i = 1; i < spaces.size(); i++) spaces.get(i).getTreeParent().removeChild(spaces.get(i));
      if (gap.text.isEmpty()) spaces.get(0).getTreeParent().removeChild(spaces.get(0));
      return;
    }
    if (gap.text.isEmpty()) return;
    ASTNode next = root.findLeafElementAt(gap.end);
    if (next == null) return;
    while (next.getTreeParent() != null && next.getTreeParent() != root && next.getTreeParent().getStartOffset() == gap.end) next = next.getTreeParent();
    next.getTreeParent().addChild(ASTFactory.whitespace(gap.text), next);
  }
}
