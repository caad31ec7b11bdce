package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

/**
 * Walks a JavaScript tree by its nodes (no elements are made on the way): each node goes to the visit
 * method of its kind, and every method by default walks on into the node's children.
 */
public class JSRecursiveNodeVisitor {
  /** Passes the node to the visit method of its kind. */
  public void visitNode(ASTNode node) {
    // Each node goes to exactly one visit method.
    IElementType type = node.getElementType();
    // The checks are tried in order and the first match wins. DESTRUCTURING_PARAMETER is tested
    // before the PARAMETERS set, and the function-expression set before the declaration set.
    // Moving a test changes which method a node reaches. An override that does not call
    // visitElement (or super) stops the walk below that node.
    if (type == JSStubElementTypes.ATTRIBUTE_LIST || type == JSStubElementTypes.ACTION_SCRIPT_ATTRIBUTE_LIST) visitAttributeList(node);
    else if (type == JSTokenTypes.DOC_COMMENT) visitDocComment(node);
    else if (type == JSStubElementTypes.DESTRUCTURING_PARAMETER) visitDestructuringParameter(node);
    else if (JSExtendedLanguagesTokenSetProvider.PARAMETERS.contains(type)) visitParameter(node);
    else if (JSExtendedLanguagesTokenSetProvider.VARIABLES.contains(type)) visitVariable(node);
    else if (type == JSElementTypes.REFERENCE_EXPRESSION) visitReferenceExpression(node);
    else if (type == JSElementTypes.THIS_EXPRESSION) visitThisExpression(node);
    else if (JSElementTypes.FUNCTION_EXPRESSIONS.contains(type)) visitFunctionExpression(node);
    else if (JSElementTypes.FUNCTION_DECLARATIONS.contains(type)) visitFunctionDeclaration(node);
    else if (type == JSStubElementTypes.FUNCTION_PROPERTY || type == JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY) visitFunctionProperty(node);
    else if (type == JSElementTypes.BINARY_EXPRESSION) visitBinaryExpression(node);
    else if (type == JSElementTypes.PREFIX_EXPRESSION) visitPrefixExpression(node);
    else if (type == JSElementTypes.IF_STATEMENT) visitIfStatement(node);
    else if (JSExtendedLanguagesTokenSetProvider.PROPERTIES.contains(type)) visitProperty(node);
    else if (JSExtendedLanguagesTokenSetProvider.ARGUMENT_LISTS.contains(type)) visitArgumentList(node);
    else if (type == JSElementTypes.YIELD_EXPRESSION) visitYieldExpression(node);
    else if (type == JSStubElementTypes.RETURN_STATEMENT) visitReturnStatement(node);
    else visitElement(node);
  }

  /** Walks into the node's children. */
  public void visitElement(ASTNode node) {
    // Siblings are taken through getTreeNext, so whitespace and comment nodes are visited too. The
    // walk recurses once per level, so its stack depth follows the tree's depth.
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      visitNode(child);
    }
  }

  public void visitAttributeList(ASTNode node) {
    visitElement(node);
  }

  public void visitDocComment(ASTNode node) {
    // The doc comment's own children are walked like any other node's.
    visitElement(node);
  }

  protected void visitDestructuringParameter(ASTNode node) {
    // Overriding visitParameter also covers destructuring parameters, unless this method is
    // overridden too.
    visitParameter(node);
  }

  public void visitParameter(ASTNode node) {
    visitElement(node);
  }

  public void visitVariable(ASTNode node) {
    visitElement(node);
  }

  public void visitReferenceExpression(ASTNode node) {
    visitElement(node);
  }

  public void visitThisExpression(ASTNode node) {
    visitElement(node);
  }

  public void visitFunctionExpression(ASTNode node) {
    visitElement(node);
  }

  public void visitFunctionDeclaration(ASTNode node) {
    visitElement(node);
  }

  public void visitFunctionProperty(ASTNode node) {
    visitElement(node);
  }

  public void visitBinaryExpression(ASTNode node) {
    visitElement(node);
  }

  public void visitPrefixExpression(ASTNode node) {
    visitElement(node);
  }

  public void visitIfStatement(ASTNode node) {
    visitElement(node);
  }

  public void visitProperty(ASTNode node) {
    visitElement(node);
  }

  public void visitArgumentList(ASTNode node) {
    visitElement(node);
  }

  protected void visitYieldExpression(ASTNode node) {
    visitElement(node);
  }

  public void visitReturnStatement(ASTNode node) {
    visitElement(node);
  }
}
