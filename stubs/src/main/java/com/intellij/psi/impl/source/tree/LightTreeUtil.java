// Stand-in for the host IDE's platform: helpers over a light tree, with only the members the parts call.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.LighterAST;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterASTTokenNode;
import com.intellij.psi.tree.TokenSet;

public final class LightTreeUtil {
  private LightTreeUtil() { }

  /** The text of the tokens under the node, in order, leaving out tokens of the skipped types (none for null). */
  public static String toFilteredString(LighterAST tree, LighterASTNode node, TokenSet skipTypes) {
    StringBuilder result = new StringBuilder();
    collect(tree, node, skipTypes, result);
    return result.toString();
  }

  private static void collect(LighterAST tree, LighterASTNode node, TokenSet skipTypes, StringBuilder result) {
    if (node instanceof LighterASTTokenNode) {
      if (skipTypes == null || !skipTypes.contains(node.getTokenType())) result.append(((LighterASTTokenNode)node).getText());
      return;
    }
    for (LighterASTNode child : tree.getChildren(node)) collect(tree, child, skipTypes, result);
  }
}
