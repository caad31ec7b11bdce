// Stand-in for the host IDE's platform: the formatter. It takes the leaf blocks of the model in order; for the text between two of
// them it asks the nearest common block for the spacing between its two sub-blocks that hold them, and puts there the spaces or the
// line feeds (plus the indent: the indents of the blocks from the root down to the leaf) that the spacing wants. A gap holding more
// than white space, and a null spacing on one line, stay as they are. A block with an alignment that starts a line begins in the column
// where the first block of that alignment began; a dependent spacing wants a line feed where its range's text spans lines. The
// file's white space is then changed in place. Wrapping is not done. Formatting a part of a file, a normal indent is the step the
// file's own lines use most, in spaces or in tabs (the indent the host detects in a file; not measured from a line whose indent the
// part sets; only to a line that a block of normal indent begins, the first of whose siblings of normal indent begins a line too),
// else the settings'.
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
    format(model, settings, model.getFile().getTextRange());
  }

  /** Formats the white space within the range of the file's tree in place. */
  public static void format(FormattingModel model, CodeStyleSettings settings, com.intellij.openapi.util.TextRange range) {
    List<Gap> gaps = computeGaps(model, settings, range.equals(model.getFile().getTextRange()) ? null : range);
    gaps.removeIf(gap -> gap.start < range.getStartOffset() || gap.end > range.getEndOffset());
    ASTNode root = model.getFile().getNode();
    for (int i = gaps.size() - 1; i >= 0; i--) apply(root, gaps.get(i));
  }

  /** The gaps to change; formatting a part of the file, the indent is the one the file's lines use (as the host detects it). */
  private static List<Gap> computeGaps(FormattingModel model, CodeStyleSettings settings, com.intellij.openapi.util.TextRange part) {
    String text = model.getFile().getText();
    CommonCodeStyleSettings.IndentOptions indentOptions =
      settings.getCommonSettings(model.getFile().getLanguage()).getIndentOptions();
    List<Leaf> leaves = new ArrayList<>();
    collectLeaves(model.getRootBlock(), new ArrayList<>(), leaves);
    String detected = part != null ? detectedIndent(text, part, leaves) : null;
    if (detected != null) {
      CommonCodeStyleSettings.IndentOptions options = new CommonCodeStyleSettings.IndentOptions();
      options.TAB_SIZE = indentOptions.TAB_SIZE;
      options.USE_TAB_CHARACTER = detected.charAt(0) == '\t';
      options.INDENT_SIZE = detected.length() * (options.USE_TAB_CHARACTER ? options.TAB_SIZE : 1);
      options.CONTINUATION_INDENT_SIZE = indentOptions.CONTINUATION_INDENT_SIZE;
      indentOptions = options;
    }
    List<Gap> gaps = new ArrayList<>();
    java.util.Map<Alignment, Integer> alignedColumns = new java.util.HashMap<>();
    StringBuilder formatted = new StringBuilder();
    for (int i = 0; i < leaves.size(); i++) {
      Leaf current = leaves.get(i);
      int leafStart = current.block.getTextRange().getStartOffset();
      int common = 0;
      String replacement = null;
      if (i == 0) {
        formatted.append(text, 0, leafStart);
      }
      else {
        Leaf previous = leaves.get(i - 1);
        int start = previous.block.getTextRange().getEndOffset(), end = leafStart;
        if (start > end) continue;
        String old = text.substring(start, end);
        while (common < previous.path.size() && common < current.path.size() && previous.path.get(common) == current.path.get(common)) common++;
        if (old.trim().isEmpty() && common > 0 && common < previous.path.size() && common < current.path.size()) {
          Block parent = previous.path.get(common - 1);
          Spacing spacing = parent.getSpacing(previous.path.get(common), current.path.get(common));
          if (spacing != null && spacing.getDependency() != null && text.substring(spacing.getDependency().getStartOffset(),
                                                                                    Math.min(text.length(), spacing.getDependency().getEndOffset())).indexOf('\n') >= 0) {
            spacing = Spacing.createSpacing(0, 0, 1, spacing.shouldKeepLineFeeds(), spacing.getKeepBlankLines());
          }
          replacement = whitespace(spacing, old, indentText(indent(current.path, indentOptions), indentOptions));
          Integer column = alignedColumn(current, common, alignedColumns);
          if (column != null && replacement.indexOf('\n') >= 0) replacement = replacement.substring(0, replacement.lastIndexOf('\n') + 1) + " ".repeat(column);
          if (!replacement.equals(old)) gaps.add(new Gap(start, end, replacement));
        }
        formatted.append(replacement != null ? replacement : old);
      }
      int column = formatted.length() - formatted.lastIndexOf("\n") - 1;
      for (int level = Math.max(common, 1); level < current.path.size(); level++) {
        Block block = current.path.get(level);
        if (block.getTextRange().getStartOffset() != leafStart) continue;
        Alignment alignment = block.getAlignment();
        if (alignment != null) alignedColumns.putIfAbsent(alignment, column);
      }
      formatted.append(text, leafStart, current.block.getTextRange().getEndOffset());
    }
    return gaps;
  }

  /**
   * The step most used between a line's indent and that of a deeper line after it that begins with it, all spaces or all tabs
   * (comment lines left out; no step is measured from a line whose indent lies in the formatted range: the formatting sets it; only
   * to a line that a block of normal indent begins, among siblings of normal indent whose first begins a line: any other line
   * continues a statement); null for none.
   */
  private static String detectedIndent(String text, com.intellij.openapi.util.TextRange range, List<Leaf> leaves) {
    java.util.Map<String, Integer> steps = new java.util.HashMap<>();
    java.util.Set<Integer> stepped = new java.util.HashSet<>();
    for (Leaf leaf : leaves) {
      for (int level = 1; level < leaf.path.size(); level++) {
        Block block = leaf.path.get(level);
        if (!isNormal(block)) continue;
        Block first = leaf.path.get(level - 1).getSubBlocks().stream().filter(FormatterImpl::isNormal).findFirst().get();
        int firstStart = first.getTextRange().getStartOffset();
        if (text.substring(text.lastIndexOf('\n', firstStart - 1) + 1, firstStart).isBlank()) {
          stepped.add(block.getTextRange().getStartOffset());
        }
      }
    }
    String previous = null;
    int lineStart = 0;
    for (String line : text.split("\n")) {
      String code = line.stripLeading();
      String indent = line.substring(0, line.length() - code.length());
      int start = lineStart;
      lineStart += line.length() + 1;
      if (code.isEmpty() || code.startsWith("*")) continue;
      String step = previous != null && indent.startsWith(previous) ? indent.substring(previous.length()) : "";
      if (!step.isEmpty() && step.chars().distinct().count() == 1 && stepped.contains(start + indent.length())) {
        steps.merge(step, 1, Integer::sum);
      }
      previous = start > range.getStartOffset() && start + indent.length() <= range.getEndOffset() ? null : indent;
    }
    return steps.entrySet().stream().max(java.util.Map.Entry.comparingByValue()).map(java.util.Map.Entry::getKey).orElse(null);
  }

  private static boolean isNormal(Block block) {
    return block.getIndent() != null && block.getIndent().getType() == Indent.Type.NORMAL;
  }

  /** The column of the alignment of the outermost block that starts at the leaf and has one placed before, if any. */
  private static Integer alignedColumn(Leaf leaf, int fromLevel, java.util.Map<Alignment, Integer> alignedColumns) {
    int leafStart = leaf.block.getTextRange().getStartOffset();
    for (int level = fromLevel; level < leaf.path.size(); level++) {
      Block block = leaf.path.get(level);
      if (block.getTextRange().getStartOffset() != leafStart) continue;
      Alignment alignment = block.getAlignment();
      if (alignment != null && alignedColumns.containsKey(alignment)) return alignedColumns.get(alignment);
    }
    return null;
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

  /** The indent's white space: tabs of the tab size and the spaces left where the options use tabs, else spaces. */
  private static String indentText(int indent, CommonCodeStyleSettings.IndentOptions options) {
    return options.USE_TAB_CHARACTER ? "\t".repeat(indent / options.TAB_SIZE) + " ".repeat(indent % options.TAB_SIZE) : " ".repeat(indent);
  }

  private static String whitespace(Spacing spacing, String old, String indent) {
    int oldLineFeeds = (int)old.chars().filter(c -> c == '\n').count();
    if (spacing == null || spacing.isReadOnly()) {
      return oldLineFeeds == 0 || spacing != null ? old : "\n".repeat(oldLineFeeds) + indent;
    }
    int lineFeeds = spacing.getMinLineFeeds();
    if (spacing.shouldKeepLineFeeds()) lineFeeds = Math.max(lineFeeds, Math.min(oldLineFeeds, spacing.getKeepBlankLines() + 1));
    if (lineFeeds > 0) return "\n".repeat(lineFeeds) + indent;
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
