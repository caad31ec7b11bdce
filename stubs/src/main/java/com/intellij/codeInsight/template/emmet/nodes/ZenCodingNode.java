// Stand-in for the host IDE's Emmet support: a node of a parsed abbreviation: an element (with its content), elements one
// after the other, or an element repeated; its text is what the generator writes, "$END$" where the caret goes.
package com.intellij.codeInsight.template.emmet.nodes;

import com.intellij.codeInsight.template.emmet.generators.ZenCodingGenerator;
import com.intellij.codeInsight.template.emmet.tokens.TemplateToken;

import java.util.List;

public abstract class ZenCodingNode {
  public abstract String expand(ZenCodingGenerator generator);

  /** An element, with the node of its content (or none). */
  public static class TemplateNode extends ZenCodingNode {
    private final TemplateToken myToken;
    private final ZenCodingNode myContent;

    public TemplateNode(TemplateToken token, ZenCodingNode content) {
      myToken = token;
      myContent = content;
    }

    public TemplateToken getTemplateToken() { return myToken; }

    @Override
    public String expand(ZenCodingGenerator generator) {
      return generator.generate(myToken, myContent == null ? "" : myContent.expand(generator));
    }
  }

  /** Nodes one after the other ("a+b"). */
  public static class SequenceNode extends ZenCodingNode {
    private final List<ZenCodingNode> myNodes;

    public SequenceNode(List<ZenCodingNode> nodes) { myNodes = nodes; }

    @Override
    public String expand(ZenCodingGenerator generator) {
      StringBuilder result = new StringBuilder();
      for (ZenCodingNode node : myNodes) result.append(node.expand(generator));
      return result.toString();
    }
  }

  /** A node repeated ("a*3"). */
  public static class MulOperationNode extends ZenCodingNode {
    private final ZenCodingNode myNode;
    private final int myTimes;

    public MulOperationNode(ZenCodingNode node, int times) {
      myNode = node;
      myTimes = times;
    }

    @Override
    public String expand(ZenCodingGenerator generator) {
      // The copies are identical here; Emmet numbers the copies through "$" in names and values.
      return myNode.expand(generator).repeat(myTimes);
    }
  }
}
