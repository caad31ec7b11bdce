/*
 * Marks System.config calls while the JavaScript stubs are built, so that SystemJSConfigFinder can
 * find their object literal arguments through the custom string index. A call recognised as
 * System.config gets the user string KEY in its indexing data, and an object literal argument of
 * such a call is then indexed under KEY. The handler also asks for stubs of these calls and of
 * string literals inside their object arguments, which keeps the literal values readable from
 * stubs.
 */
package com.intellij.lang.javascript.frameworks.systemjs;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.types.JSPropertyElementType;
import com.intellij.psi.PsiElement;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemJSIndexingHandler extends FrameworkIndexingHandler {
  /**
   * Index key and user string name that tie this handler to SystemJSConfigFinder.
   */
  public static final String KEY = "System.config";

  static {
    // The key must be registered as a user string before any indexing data can store it.
    JSElementIndexingData.ourUserStringKeysRegisty.registerUserString(KEY);
  }

  @Nullable
  @Override
  public String getCustomStringIndexKey(@NotNull PsiElement elementToIndex) {
    if (isObjectLiteralInSystemConfigCall(elementToIndex)) {
      return KEY;
    }

    return super.getCustomStringIndexKey(elementToIndex);
  }

  private static boolean isObjectLiteralInSystemConfigCall(PsiElement elementToIndex) {
    if (!(elementToIndex instanceof JSObjectLiteralExpression)) return false;
    // The literal's context is the argument list, so the list's parent is checked for a call.
    PsiElement parent = elementToIndex.getContext();
    if (parent instanceof JSArgumentList) {
      parent = parent.getParent();
    }
    if (!(parent instanceof JSCallExpression)) return false;
    JSCallExpression call = (JSCallExpression)parent;

    if (checkIndexedDataInCallExpression(call)) return true;
    return false;
  }

  private static boolean checkIndexedDataInCallExpression(JSCallExpression call) {
    // Only the presence of KEY matters; its stored value is an empty string.
    JSElementIndexingData data = call.getIndexingData();
    if (data != null) {
      Map<String, String> strings = data.getUserStrings();
      if (strings != null && strings.containsKey(KEY)) {
        return true;
      }
    }
    return false;
  }

  private static boolean checkIsSystemConfigCall(JSCallExpression call) {
    JSExpression expression = call.getMethodExpression();
    if (expression instanceof JSReferenceExpression) {
      // Checks the reference text against the qualified name System.config.
      return JSSymbolUtil.isAccurateReferenceExpressionName((JSReferenceExpression)expression, "System", "config");
    }
    return false;
  }

  @Override
  public void processCallExpression(JSCallExpression callExpression, @NotNull JSElementIndexingData outData) {
    if (checkIsSystemConfigCall(callExpression)) {
      // The empty value is enough, since getCustomStringIndexKey only checks that the key is
      // present.
      outData.putUserString(KEY, "");
    }
    super.processCallExpression(callExpression, outData);
  }

  @Override
  public boolean shouldCreateStubForCallExpression(ASTNode node) {
    // Works on the AST rather than PSI: the method expression must be a reference whose last child
    // reads "config" and whose first child reads "System", ignoring case.
    ASTNode methodExpression = node.getFirstChildNode();
    if (methodExpression.getElementType() != JSElementTypes.REFERENCE_EXPRESSION) return false;
    ASTNode referencedNameElement = methodExpression.getLastChildNode();
    ASTNode qualifier = methodExpression.getFirstChildNode();
    return "config".equals(referencedNameElement.getText()) && "System".equalsIgnoreCase(qualifier.getText());
  }

  @Override
  public boolean hasSignificantValue(@NotNull JSLiteralExpression expression) {
    // Literal values are kept exactly where stubs are created for them, so the finder can read
    // baseURL, paths and map values.
    return shouldCreateStubForLiteral(expression.getNode());
  }

  /**
   * True when the given node is the argument list of a call that passes the stub check for
   * System.config.
   */
  private boolean checkInSystemConfigArgumentList(@Nullable ASTNode parent) {
    if (parent != null && parent.getElementType() == JSElementTypes.ARGUMENT_LIST) {
      final ASTNode grandParent = parent.getTreeParent();
      return grandParent != null &&
             grandParent.getElementType() == JSStubElementTypes.CALL_EXPRESSION &&
             shouldCreateStubForCallExpression(grandParent);
    }
    return false;
  }

  @Override
  public boolean shouldCreateStubForLiteral(ASTNode node) {
    ASTNode objectLiteral = getLiteralParentNode(node);
    if (objectLiteral == null) return false;
    if (checkInSystemConfigArgumentList(objectLiteral.getTreeParent())) return true;
    ASTNode grandObjectLiteral = getLiteralParentNode(objectLiteral);
    if (grandObjectLiteral == null) return false;
    return checkInSystemConfigArgumentList(grandObjectLiteral.getTreeParent());
  }

  @Nullable
  private static ASTNode getLiteralParentNode(ASTNode node) {
    final ASTNode parent = node.getTreeParent();
    if (parent != null && parent.getElementType() instanceof JSPropertyElementType) {
      final ASTNode grandParent = parent.getTreeParent();
      return grandParent != null && grandParent.getElementType() == JSStubElementTypes.OBJECT_LITERAL_EXPRESSION
             ? grandParent
             : null;
    }
    return null;
  }
}
