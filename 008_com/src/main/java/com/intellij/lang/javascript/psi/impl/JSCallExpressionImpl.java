package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call "callee(arguments)".
 */
public class JSCallExpressionImpl extends JSExpressionImpl implements JSCallExpression, com.intellij.lang.javascript.psi.JSCallLikeExpressionCommon {
  public JSCallExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSCallExpression(this);
  }

  @Override
  public JSExpression getMethodExpression() {
    // The first expression child is the callee, since it is written before the arguments.
    return findChildByClass(JSExpression.class);
  }

  @Nullable
  @Override
  public JSExpression getStubSafeMethodExpression() {
    // Reads the same tree child as getMethodExpression.
    return getMethodExpression();
  }

  @Nullable
  @Override
  public JSArgumentList getArgumentList() {
    return findChildByClass(JSArgumentList.class);
  }

  @NotNull
  @Override
  public JSExpression[] getArguments() {
    JSArgumentList arguments = getArgumentList();
    // A call without an argument list gives the shared empty array, never null.
    return arguments == null ? JSExpression.EMPTY_ARRAY : arguments.getArguments();
  }

  /** Whether it is "require(...)" (CommonJS). */
  @Override
  public boolean isRequireCall() {
    return isCallOf("require");
  }

  /** Whether it is "define(...)" (AMD). */
  @Override
  public boolean isDefineCall() {
    return isCallOf("define");
  }

  private boolean isCallOf(String name) {
    JSExpression callee = getMethodExpression();
    // Only an unqualified callee counts: "require(x)" matches, "a.require(x)" does not. The cast
    // requires the reference to be a JSReferenceExpressionImpl.
    return callee instanceof JSReferenceExpression && ((JSReferenceExpression)callee).getQualifier() == null &&
           name.equals(((JSReferenceExpressionImpl)callee).getReferenceName());
  }

  /** What the framework indexing handlers note of the call (processCallExpression), or null when they note nothing. */
  @Nullable
  @Override
  public JSElementIndexingData getIndexingData() {
    // A fresh data object is filled by every handler in turn. When no handler noted anything, null
    // is returned rather than an empty object.
    JSElementIndexingData data = new com.intellij.lang.javascript.psi.stubs.impl.JSElementIndexingDataImpl();
    for (com.intellij.lang.javascript.index.FrameworkIndexingHandler handler :
      com.intellij.lang.javascript.index.FrameworkIndexingHandler.getIndexingHandlers()) {
      handler.processCallExpression(this, data);
    }
    return data.isEmpty() ? null : data;
  }
}
