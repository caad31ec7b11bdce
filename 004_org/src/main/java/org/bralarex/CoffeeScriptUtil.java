package org.bralarex;

import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.highlighting.IntentionAndInspectionFilter;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.regex.Pattern;

import org.bralarex.lang.lexer.CoffeeScriptTokenTypes;
import org.bralarex.lang.parser.CoffeeScriptElementTypes;
import org.bralarex.lang.psi.impl.CoffeeScriptPropertyImpl;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoffeeScriptUtil {

  @NonNls
  public static final Pattern SUPPRESS_IN_LINE_COMMENT_PATTERN =
    Pattern.compile("#\\s*noinspection\\s+([a-zA-Z_0-9.-]+(\\s*,\\s*[a-zA-Z_0-9.-]+)*)\\s*\\w*");

  private static boolean isSuppressedByComment(@NotNull final PsiElement where,
                                               @NotNull final String toolId) {
    // The lookup walks the PSI, so it runs inside a read action. A non-null result means a
    // matching suppression comment was found.
    return ReadAction.compute(() -> SuppressionUtil.getStatementToolSuppressedIn(where, toolId, JSSuppressionHolder.class, SUPPRESS_IN_LINE_COMMENT_PATTERN))
            != null;
  }

  public static boolean isInspectionSuppressedFor(@NotNull PsiElement element, @NotNull String toolId) {
    boolean inspectionSuppressed = false;
    final PsiElement container = PsiTreeUtil.getNonStrictParentOfType(element, PsiFile.class, JSEmbeddedContent.class);
    // Only plain CoffeeScript containers are checked further. An element with no container, or
    // inside a container of any other language (literate CoffeeScript included), counts as
    // suppressed. Each later check runs only if the earlier ones did not suppress, so the comment
    // search comes last.
    if (container == null || container.getLanguage() != CoffeeScriptLanguage.INSTANCE) {
      inspectionSuppressed = true;
    }
    if (!inspectionSuppressed) {
      inspectionSuppressed = !IntentionAndInspectionFilter.isInspectionSupportedForElement(toolId, element);
    }
    if (!inspectionSuppressed) {
      inspectionSuppressed = isSuppressedByComment(element, toolId);
    }
    return inspectionSuppressed;
  }

  @Nullable
  public static PsiElement getContainer(@Nullable PsiElement context) {
    return context != null ? PsiTreeUtil.getNonStrictParentOfType(context, PsiFile.class, JSEmbeddedContent.class) : null;
  }

  public static boolean isCoffeeScriptContent(@NotNull PsiElement element) {
    Language lang = JSInheritedLanguagesHelper.getLanguage(element);
    return lang == CoffeeScriptLanguage.INSTANCE || lang == CoffeeScriptLiterateLanguage.INSTANCE;
  }

  public static boolean isShortThisProperty(@NotNull PsiElement element) {
    if (isCoffeeScriptContent(element) && element.getParent() instanceof JSReferenceExpression) {
      JSExpression qualifier = ((JSReferenceExpression)element.getParent()).getQualifier();
      // Matches the short this-property form, where '@name' parses as a reference qualified by
      // '@'.
      return qualifier != null && qualifier.getText().equals("@");
    }
    return false;
  }

  public static PsiElement getHeredoc(@NotNull PsiElement child) {
    if (isCoffeeScriptContent(child)) {
      // A bare heredoc token maps to its parent, while a literal expression maps to itself only
      // when it directly holds a heredoc token.
      if (child.getNode().getElementType() == CoffeeScriptTokenTypes.HEREDOC) {
        return child.getParent();
      }
      if (child instanceof JSLiteralExpression) {
        return child.getNode().getChildren(TokenSet.create(CoffeeScriptTokenTypes.HEREDOC)).length > 0 ? child : null;
      }
    }
    return null;
  }

  public static boolean isObjectWithBrace(@NotNull ASTNode node) {
    if (node.getElementType() == CoffeeScriptElementTypes.OBJECT) {
      ASTNode child = node.getFirstChildNode();
      // Tells an explicit '{a: 1}' object apart from an implicit one written without braces.
      if (child != null && child.getElementType() == CoffeeScriptTokenTypes.BRACE_START) {
        return true;
      }
    }
    return false;
  }

  public static boolean canHoldImplicitProperties(@NotNull JSFunction function) {
    return function.getParent() instanceof CoffeeScriptPropertyImpl;
  }

}
