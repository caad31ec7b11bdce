package com.intellij.lang.javascript.inspections;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

/**
 * Takes away the line a deleted statement stood on: made before the statement is deleted, it notes the white space around it;
 * after the deletion, process() joins the two white spaces that then meet into the one line break (and indentation) before
 * what follows. A statement that shared its line with others leaves the space as it was.
 */
public class NewLineEraser {
  private final PsiWhiteSpace myBefore;
  private final PsiWhiteSpace myAfter;

  public NewLineEraser(PsiElement statement) {
    PsiElement before = statement.getPrevSibling();
    PsiElement after = statement.getNextSibling();
    // Only white space is noted; a comment or token beside the statement means process() later
    // joins nothing.
    myBefore = before instanceof PsiWhiteSpace ? (PsiWhiteSpace)before : null;
    myAfter = after instanceof PsiWhiteSpace ? (PsiWhiteSpace)after : null;
  }

  public void process() {
    // Both spaces must still be in the tree and must now touch, which holds only once the
    // statement between them is gone.
    if (myBefore == null || myAfter == null || !myBefore.isValid() || !myAfter.isValid() || myBefore.getNextSibling() != myAfter) {
      return;
    }
    String before = myBefore.getText();
    int lineEnd = before.lastIndexOf('\n');
    // a blank line before the statement stays; only the statement's own line break and indentation go
    if (lineEnd < 0 || myAfter.getText().indexOf('\n') < 0) return;
    // Example: before is "\n\n  ", so lineEnd is 1 and it becomes "\n", the blank line; after
    // keeps its own break and indentation.
    String rest = before.substring(0, lineEnd);
    // Empty when the break was the first character; the leaf is then removed instead of being left
    // empty.
    if (rest.isEmpty()) {
      myBefore.delete();
    }
    else {
      ((LeafPsiElement)myBefore).replaceWithText(rest);
    }
  }
}
