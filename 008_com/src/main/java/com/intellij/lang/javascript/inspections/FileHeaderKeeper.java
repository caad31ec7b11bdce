package com.intellij.lang.javascript.inspections;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a file's header comment (the comment that starts it, a licence say) at the top when code is added before it:
 * made before the change, it moves the header back above what was added.
 */
public class FileHeaderKeeper {
  @NotNull private final PsiElement myScope;
  @Nullable private final PsiElement myHeader;
  @Nullable private String mySavedHeader;
  /**
   * Used when no white space follows the header.
   */
  @NotNull private String mySavedSpace = "\n";

  public FileHeaderKeeper(@NotNull PsiElement scope) {
    myScope = scope;
    // Leading white space is skipped. The header is the first other child, and only when that
    // child is a comment; otherwise every method does nothing.
    PsiElement first = scope.getFirstChild();
    while (first instanceof PsiWhiteSpace) first = first.getNextSibling();
    myHeader = first instanceof PsiComment ? first : null;
  }

  /** Whether something now stands before the header. */
  public boolean canMove() {
    // False when the header is gone, invalid, or no longer a child of the scope.
    if (myHeader == null || !myHeader.isValid() || myHeader.getParent() != myScope) return false;
    for (PsiElement e = myScope.getFirstChild(); e != null && e != myHeader; e = e.getNextSibling()) {
      // Anything but white space before the header counts.
      if (!(e instanceof PsiWhiteSpace)) return true;
    }
    return false;
  }

  /** Moves the header back to the top (with a line break after it). */
  public void moveHeader() {
    if (!canMove()) return;
    PsiElement first = myScope.getFirstChild();
    // A copy goes to the top and the original is deleted, so the header is invalid afterwards and
    // a second call does nothing.
    PsiElement copy = myScope.addBefore(myHeader, first);
    // A line break between the copy and what used to be first.
    myScope.getNode().addLeaf(com.intellij.psi.TokenType.WHITE_SPACE, "\n", copy.getNextSibling().getNode());
    PsiElement next = myHeader.getNextSibling();
    // The white space after the original goes with it, so no gap is left where it was.
    if (next instanceof PsiWhiteSpace) next.delete();
    myHeader.delete();
  }

  /** Takes the header out (its text and the white space after it kept), so that what is added at the top goes where it was. */
  public void saveStateAndCutHeader() {
    if (myHeader == null || !myHeader.isValid() || myHeader.getParent() != myScope) return;
    PsiElement next = myHeader.getNextSibling();
    // Only the text is kept. The element is deleted, so restoring creates a new comment.
    mySavedHeader = myHeader.getText();
    // The white space after the header, "\n\n" say, is kept so that the same spacing comes back.
    mySavedSpace = next instanceof PsiWhiteSpace ? next.getText() : "\n";
    if (next instanceof PsiWhiteSpace) next.delete();
    myHeader.delete();
  }

  /** Puts the header taken out back at the top. */
  public void restoreHeaderForSavedState() {
    if (mySavedHeader == null) return;
    PsiElement header = com.intellij.lang.javascript.psi.impl.JSChangeUtil.createCommentFromText(mySavedHeader, myScope);
    PsiElement first = myScope.getFirstChild();
    // An empty scope gets the header as its only child.
    PsiElement added = first == null ? myScope.add(header) : myScope.addBefore(header, first);
    // The saved white space goes in only when something follows the header.
    if (added.getNextSibling() != null) myScope.getNode().addLeaf(com.intellij.psi.TokenType.WHITE_SPACE, mySavedSpace, added.getNextSibling().getNode());
    // Cleared, so a second restore does nothing.
    mySavedHeader = null;
  }
}
