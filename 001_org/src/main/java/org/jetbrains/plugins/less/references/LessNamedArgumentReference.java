package org.jetbrains.plugins.less.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSMixinInvocation;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.LessParameter;
import org.jetbrains.plugins.less.psi.impl.LESSVariableImpl;
import org.jetbrains.plugins.less.psi.impl.LessParameterList;
import org.jetbrains.plugins.less.psi.stubs.LessMixinIndex;

/**
 * The name of a named argument of a mixin call ("@size" in ".m(@size: 2px)"): it resolves to the parameter of that name of each
 * mixin the call may invoke.
 */
public class LessNamedArgumentReference extends PsiPolyVariantReferenceBase<LESSVariableImpl> {
  public LessNamedArgumentReference(@NotNull LESSVariableImpl variable) {
    super(variable);
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // The nearest enclosing call gives the mixin name. With no call, or a call without a name,
    // nothing resolves.
    LESSMixinInvocation invocation = PsiTreeUtil.getParentOfType(myElement, LESSMixinInvocation.class);
    String mixinName = invocation == null ? null : invocation.getMixinName();
    if (mixinName == null) return ResolveResult.EMPTY_ARRAY;
    String name = myElement.getName();
    List<ResolveResult> result = new ArrayList<>();
    // Every mixin of that name in the scope is visited. Returning true keeps the walk going, so
    // each candidate mixin may add its matching parameter.
    LessMixinIndex.process(mixinName, myElement.getProject(), CssUtil.getCompletionAndResolvingScopeForElement(myElement), mixin -> {
      LessParameterList parameters = mixin.getParameterListElement();
      if (parameters != null) {
        for (LessParameter parameter : parameters.getParameters()) {
          LESSVariableDeclaration declaration = parameter.getVariableDeclaration();
          // Names are compared without the "@", as getName gives them. A parameter without a
          // declaration is skipped.
          if (declaration != null && name.equals(declaration.getName())) result.add(new PsiElementResolveResult(declaration));
        }
      }
      return true;
    });
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    String name = myElement.getName();
    // The range is the name at the end of the text. For "@@local" (7 characters, name of 5) it is
    // 2..7, so the prefix stays outside.
    return new TextRange(myElement.getTextLength() - name.length(), myElement.getTextLength());
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    return myElement.setName(newElementName);
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    // No completion is offered for named arguments.
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }
}
