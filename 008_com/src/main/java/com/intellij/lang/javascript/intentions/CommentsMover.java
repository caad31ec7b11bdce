package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Keeps the comments of a statement that a refactoring is about to take apart (those directly in it, as its doc comment): made
 * before the change, it copies them; move() puts the copies before the first of the new elements, each on its own line.
 */
public class CommentsMover {
  private final List<PsiComment> myComments = new ArrayList<>();

  public CommentsMover(PsiElement source) {
    for (PsiElement child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only direct children, so comments nested deeper stay with the parts they are in; copies,
      // since the source is about to go.
      if (child instanceof PsiComment) myComments.add((PsiComment)child.copy());
    }
  }

  /** Adds the comments before the first (by offset) of the targets, less those a target of alreadyCommented already holds. */
  public void move(Set<? extends PsiElement> targets, Set<? extends PsiElement> alreadyCommented) {
    // Ordered by start offset, so the comments land before the earliest new element whatever the
    // set's order.
    PsiElement anchor = targets.stream().min(Comparator.comparingInt(element -> element.getTextRange().getStartOffset())).orElse(null);
    // With no targets, or an anchor without a parent, nothing is added.
    if (anchor == null || anchor.getParent() == null) return;
    for (PsiComment comment : myComments) {
      if (isHeld(comment, alreadyCommented)) continue;
      PsiElement added = JSChangeUtil.doAddBefore(anchor.getParent(), comment, anchor);
      JSChangeUtil.addWs(anchor.getParent().getNode(), anchor.getNode(), "\n");
      // A line break before the comment too, unless what precedes it already ends a line, so the
      // comment stands on its own line and a line comment does not run into code.
      if (!(added.getPrevSibling() == null || added.getPrevSibling().getText().endsWith("\n"))) {
        JSChangeUtil.addWs(anchor.getParent().getNode(), added.getNode(), "\n");
      }
    }
  }

  private static boolean isHeld(PsiComment comment, Set<? extends PsiElement> elements) {
    for (PsiElement element : elements) {
      for (PsiComment own : PsiTreeUtil.findChildrenOfType(element, PsiComment.class)) {
        // Compared by text: a target holding an identical comment counts as already having it.
        if (own.getText().equals(comment.getText())) return true;
      }
    }
    return false;
  }
}
