// Stand-in for the host IDE's Emmet support: the parser of an abbreviation's tokens: elements joined by "+" (siblings), ">"
// (the rest is the content) and "*N" (repeated); what an element is, its subclass says.
package com.intellij.codeInsight.template.emmet;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.codeInsight.template.emmet.generators.ZenCodingGenerator;
import com.intellij.codeInsight.template.emmet.nodes.ZenCodingNode;
import com.intellij.codeInsight.template.emmet.tokens.ZenCodingToken;

import java.util.ArrayList;
import java.util.List;

public abstract class EmmetParser {
  protected final List<ZenCodingToken> myTokens;
  protected final CustomTemplateCallback myCallback;
  protected final ZenCodingGenerator myGenerator;
  protected final boolean mySurroundWithTemplate;
  protected int myIndex;

  public EmmetParser(List<ZenCodingToken> tokens, CustomTemplateCallback callback, ZenCodingGenerator generator,
                     boolean surroundWithTemplate) {
    myTokens = tokens;
    myCallback = callback;
    myGenerator = generator;
    mySurroundWithTemplate = surroundWithTemplate;
  }

  /** The node of the tokens from the current one on, null where they do not begin an abbreviation. */
  public ZenCodingNode parse() {
    return parseSequence();
  }

  /** How many tokens the parse took. */
  public int getIndex() { return myIndex; }

  /** One element, from the current token on (null where none begins there). */
  protected abstract ZenCodingNode parseTemplate();

  protected ZenCodingToken getToken() { return myIndex < myTokens.size() ? myTokens.get(myIndex) : null; }

  protected void advance() { myIndex++; }

  protected boolean isOperation(char sign) {
    ZenCodingToken token = getToken();
    return token != null && token.isOperation(sign);
  }

  /**
   * Only sequences, chains and repeats are read here; Emmet's groups in parentheses and climb-up
   * "^" are not.
   */
  private ZenCodingNode parseSequence() {
    List<ZenCodingNode> nodes = new ArrayList<>();
    ZenCodingNode node = parseChain();
    if (node == null) return null;
    nodes.add(node);
    while (isOperation('+')) {
      advance();
      node = parseChain();
      if (node == null) return null;
      nodes.add(node);
    }
    return nodes.size() == 1 ? nodes.get(0) : new ZenCodingNode.SequenceNode(nodes);
  }

  private ZenCodingNode parseChain() {
    ZenCodingNode node = parseMultiplied();
    if (node == null || !isOperation('>')) return node;
    advance();
    ZenCodingNode content = parseSequence();
    if (content == null || !(node instanceof ZenCodingNode.TemplateNode)) return null;
    return new ZenCodingNode.TemplateNode(((ZenCodingNode.TemplateNode)node).getTemplateToken(), content);
  }

  private ZenCodingNode parseMultiplied() {
    ZenCodingNode node = parseTemplate();
    if (node == null || !isOperation('*')) return node;
    advance();
    ZenCodingToken number = getToken();
    if (number == null || number.getKind() != ZenCodingToken.Kind.NUMBER) return null;
    advance();
    ZenCodingNode element = node;
    // a repeated element keeps its content: a*2>b is (a>b)*2
    if (isOperation('>')) {
      advance();
      ZenCodingNode content = parseSequence();
      if (content == null) return null;
      element = new ZenCodingNode.TemplateNode(((ZenCodingNode.TemplateNode)node).getTemplateToken(), content);
    }
    return new ZenCodingNode.MulOperationNode(element, Integer.parseInt(number.getText()));
  }
}
