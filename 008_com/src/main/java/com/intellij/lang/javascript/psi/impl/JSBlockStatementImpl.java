/*
 * Represents a JavaScript block whose inner text is parsed lazily from the buffer it was created
 * with. Statements are gathered from child nodes whose types are in the statement token set. Most
 * edits are passed to JSChangeUtil. Adding a statement puts it just inside the closing brace and
 * reformats it, while replacement puts a copy of the new node in this block's place. The block's
 * language dialect is worked out on first request and then kept.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class JSBlockStatementImpl extends LazyParseablePsiElement implements JSBlockStatement {
  /**
   * Filled on the first call to getLanguage and never reset afterwards.
   */
  private Language myLanguage;

  public JSBlockStatementImpl(CharSequence buffer) {
    super(JSElementTypes.BLOCK_STATEMENT, buffer);
  }

  @NotNull
  public JSStatement[] getStatements() {
    return getStatements(this);
  }

  /**
   * Collects every JSSourceElement child, which can be a wider set than the statement token filter
   * used by getStatements.
   */
  public JSSourceElement[] getStatementsInRange() {
    return getInnerStatements(this);
  }

  public static JSSourceElement[] getInnerStatements(final JSBlockStatement blockStatement) {
    return PsiTreeUtil.getChildrenOfType(blockStatement, JSSourceElement.class);
  }

  public static JSStatement[] getStatements(final JSBlockStatement blockStatement) {
    // An empty block gives a zero-length array. Each node's PSI is cast to JSStatement.
    ASTNode[] nodes = blockStatement.getNode().getChildren(JSExtendedLanguagesTokenSetProvider.STATEMENTS);

    JSStatement[] statements = new JSStatement[nodes.length];

    for (int i = 0; i < statements.length; i++) {
      statements[i] = (JSStatement) nodes[i].getPsi();
    }

    return statements;
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSBlock(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  public PsiElement add(@NotNull final PsiElement element) throws IncorrectOperationException {
    if (element instanceof JSStatement) {
      // A new statement is placed after whatever node comes just before the closing brace, so it
      // ends up inside the block. Non-statements, or a block with no brace, fall back to the
      // default add.
      final ASTNode node = getNode().findChildByType(JSTokenTypes.RBRACE);
      if (node != null) {
        final PsiElement psiElement = super.addAfter(element, node.getTreePrev().getPsi());
        // Reformatting makes the inserted statement's layout and indentation match the block
        // around it.
        CodeStyleManager.getInstance(getProject()).reformatNewlyAddedElement(getNode(), psiElement.getNode());
        return psiElement;
      }
    }
    return super.add(element);
  }

  public JSStatement addStatementBefore(JSStatement toAdd) throws IncorrectOperationException {
    // The statement becomes a sibling of this block in its parent, not a child inside the braces.
    return (JSStatement)JSChangeUtil.doAddBefore(getParent(), toAdd, this);
  }

  public JSStatement addStatementAfter(JSStatement toAdd) throws IncorrectOperationException {
    return (JSStatement)JSChangeUtil.doAddAfter(getParent(), toAdd, this);
  }

  public JSStatement replace(JSStatement with) {
    return JSChangeUtil.replaceStatement(this, with);
  }

  @NotNull @Override
  public Language getLanguage() {
    if(myLanguage==null) myLanguage = DialectDetector.calculateJSLanguage(this);
    return myLanguage;
  }

  public PsiElement addBefore(@NotNull final PsiElement element, final PsiElement anchor) throws IncorrectOperationException {
    return JSChangeUtil.doAddBefore(this, element, anchor);
  }

  public PsiElement addAfter(@NotNull final PsiElement element, final PsiElement anchor) throws IncorrectOperationException {
    return JSChangeUtil.doAddAfter(this, element, anchor);
  }

  public PsiElement replace(@NotNull final PsiElement newElement) throws IncorrectOperationException {
    final ASTNode myNode = getNode();
    // A copy of the new element's node is inserted, so the element that was passed in stays where
    // it was, and the copy is returned.
    final ASTNode result = newElement.getNode().copyElement();
    myNode.getTreeParent().replaceChild(myNode, result);
    return result.getPsi();
  }

  public String toString() {
    // Gives a fixed label that does not depend on the block's content.
    return "JSBlockStatement";
  }
}
