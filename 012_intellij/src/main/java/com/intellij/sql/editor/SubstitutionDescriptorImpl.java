package com.intellij.sql.editor;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlTokens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What Enter after an opening keyword inserts to close its block: the keyword and the element
 * types above it that make the block (BEGIN in a block statement, THEN in the then clause of an
 * IF), the text to insert before and after the caret, which of those elements is the block
 * (counted up from the keyword), and the tokens that show the block is closed already.
 */
public class SubstitutionDescriptorImpl {
  private final IElementType[] myPath;
  private final String myPrefix;
  private final String mySuffix;
  /**
   * Index in the path of the element returned as the block. findBlock only looks from 1 up, so 0
   * or an index past the path always gives null.
   */
  private final int myBlockLevel;
  private final TailCheck myTail;

  public SubstitutionDescriptorImpl(IElementType @NotNull [] path, @NotNull String prefix, @NotNull String suffix, int blockLevel,
                                    @NotNull TailCheck tail) {
    myPath = path;
    myPrefix = prefix;
    mySuffix = suffix;
    myBlockLevel = blockLevel;
    myTail = tail;
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }

  public @NotNull String getSuffix() {
    return mySuffix;
  }

  /**
   * The block element when the leaf is the descriptor's keyword inside its path of elements, else
   * null.
   */
  public @Nullable PsiElement findBlock(@NotNull PsiElement leaf) {
    // The keyword must match first, and each later entry must be the direct parent of the one
    // before. A path of length 1 therefore never yields a block.
    if (PsiUtilCore.getElementType(leaf) != myPath[0]) return null;
    PsiElement element = leaf;
    PsiElement block = null;
    for (int i = 1; i < myPath.length; i++) {
      element = element.getParent();
      // Any break in the chain rejects the whole path, even after the block was found. Running out
      // of parents counts as a break.
      if (element == null || PsiUtilCore.getElementType(element) != myPath[i]) return null;
      if (i == myBlockLevel) block = element;
    }
    return block;
  }

  /**
   * Whether the block already ends with its closing tokens.
   */
  public boolean isClosed(@NotNull PsiElement block) {
    return myTail.matches(block);
  }

  /**
   * The tokens a closed block ends with: each one mandatory or optional, in order.
   */
  public static final class TailCheck {
    private final IElementType[] myTypes;
    private final boolean[] myMandatory;

    private TailCheck(IElementType @NotNull [] types, boolean @NotNull [] mandatory) {
      myTypes = types;
      myMandatory = mandatory;
    }

    /**
     * The tokens, all mandatory until {@link #mask} says otherwise.
     */
    public static @NotNull TailCheck tail(IElementType @NotNull ... types) {
      boolean[] mandatory = new boolean[types.length];
      Arrays.fill(mandatory, true);
      return new TailCheck(types, mandatory);
    }

    /**
     * Which of the tokens are mandatory (true) and which may be missing (false).
     */
    public @NotNull TailCheck mask(boolean @NotNull ... mandatory) {
      // The flags are cloned, so a caller changing its array afterwards cannot alter this check.
      if (mandatory.length != myTypes.length) throw new IllegalArgumentException("one flag per token");
      return new TailCheck(myTypes, mandatory.clone());
    }

    public static @NotNull Builder builder() {
      return new Builder();
    }

    /**
     * Whether the element ends with the tokens (white space and comments skipped, optional ones
     * possibly missing).
     */
    boolean matches(@NotNull PsiElement element) {
      List<ASTNode> tail = new ArrayList<>();
      collectTail(element.getNode(), tail);
      // Both lists are walked from the end, so the tokens must be the last meaningful children, in
      // order.
      int pos = tail.size() - 1;
      for (int i = myTypes.length - 1; i >= 0; i--) {
        // An optional token that does not match is skipped without using up a child. For example,
        // with END then an optional ';', a block ending in END matches, and so does one ending in
        // END ;.
        if (pos >= 0 && tail.get(pos).getElementType() == myTypes[i]) {
          pos--;
        }
        else if (myMandatory[i]) {
          return false;
        }
      }
      // An empty token list matches any element.
      return true;
    }

    private static void collectTail(@NotNull ASTNode node, @NotNull List<ASTNode> result) {
      for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        IElementType type = child.getElementType();
        // Only direct children are looked at. Comments and error elements are dropped so they
        // cannot hide a closing token that comes before them.
        if (type == TokenType.WHITE_SPACE || SqlTokens.COMMENT_TOKENS.contains(type) || type == TokenType.ERROR_ELEMENT) continue;
        result.add(child);
      }
    }

    /**
     * Tokens added one by one as mandatory ({@link #man}) or optional ({@link #opt}).
     */
    public static final class Builder {
      private final List<IElementType> myTypes = new ArrayList<>();
      private final List<Boolean> myMandatory = new ArrayList<>();

      public @NotNull Builder man(IElementType @NotNull ... types) {
        for (IElementType type : types) {
          myTypes.add(type);
          myMandatory.add(true);
        }
        return this;
      }

      public @NotNull Builder opt(IElementType @NotNull ... types) {
        for (IElementType type : types) {
          myTypes.add(type);
          myMandatory.add(false);
        }
        return this;
      }

      public @NotNull TailCheck build() {
        boolean[] mandatory = new boolean[myMandatory.size()];
        for (int i = 0; i < mandatory.length; i++) mandatory[i] = myMandatory.get(i);
        // man and opt add a type and a flag together, so both arrays have the same length.
        return new TailCheck(myTypes.toArray(IElementType.EMPTY_ARRAY), mandatory);
      }
    }
  }
}
