// Stand-in for the host IDE's platform: base of the fixes that suppress an inspection for a container (a statement, a ruleset ...)
// by a "noinspection" comment put right before it; an id is added to a suppression comment already there.
package com.intellij.codeInspection;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

public abstract class AbstractBatchSuppressByNoInspectionCommentFix implements SuppressQuickFix {
  protected final String myID;
  private final boolean myReplaceOtherSuppressionIds;
  private String myText = "";

  public AbstractBatchSuppressByNoInspectionCommentFix(String ID, boolean replaceOtherSuppressionIds) {
    myID = ID;
    myReplaceOtherSuppressionIds = replaceOtherSuppressionIds;
  }

  /** The element the comment goes before, or null when there is none around the context. */
  public abstract PsiElement getContainer(PsiElement context);

  protected void setText(String text) { myText = text; }

  @Override
  public String getName() { return myText; }

  @Override
  public String getFamilyName() { return "Suppress with a comment"; }

  @Override
  public boolean isAvailable(Project project, PsiElement context) { return context != null && context.isValid() && getContainer(context) != null; }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) { invoke(project, descriptor.getPsiElement()); }

  public void invoke(Project project, PsiElement element) throws IncorrectOperationException {
    PsiElement container = getContainer(element);
    if (container != null) createSuppression(project, element, container);
  }

  protected void createSuppression(Project project, PsiElement element, PsiElement container) throws IncorrectOperationException {
    PsiElement previous = PsiTreeUtil.skipWhitespacesBackward(container);
    String ids = previous instanceof PsiComment ? SuppressionUtil.getSuppressedIds(previous.getText()) : null;
    String text = SuppressionUtil.SUPPRESS_INSPECTIONS_TAG_NAME + " " + (ids == null || myReplaceOtherSuppressionIds ? myID : ids + "," + myID);
    PsiComment comment = SuppressionUtil.createComment(project, text, container.getContainingFile().getLanguage());
    if (ids != null) {
      previous.replace(comment);
      return;
    }
    ASTNode parent = container.getParent().getNode();
    String indent = indentOf(container);
    parent.addChild(comment.getNode().copyElement(), container.getNode());
    parent.addLeaf(TokenType.WHITE_SPACE, "\n" + indent, container.getNode());
  }

  /** The white space before the container on its line. */
  private static String indentOf(PsiElement container) {
    PsiElement previous = container.getPrevSibling();
    if (!(previous instanceof PsiWhiteSpace)) return "";
    String space = previous.getText();
    return space.substring(space.lastIndexOf('\n') + 1);
  }
}
