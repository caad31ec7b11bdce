package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.impl.CssElementImpl;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.psi.stubs.ScssVariablesIndex;

/**
 * A variable ($name) where it is declared or used. A use refers to the parameter (or loop variable) of that name around it, else
 * to the declarations of that name visible from it (hyphens and underscores alike); those in the files the style sheet imports
 * are the valid ones.
 */
public class SassScssVariableImpl extends CssElementImpl implements PsiNamedElement {
  public SassScssVariableImpl(@NotNull IElementType type) {
    super(type);
  }

  /** The name without the dollar sign. */
  @Override
  public String getName() {
    String text = getText();
    // The token text carries the dollar sign, so "$main-color" gives "main-color". Text without a
    // leading dollar sign is returned as it is.
    return text.startsWith("$") ? text.substring(1) : text;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    PsiElement token = getFirstChild();
    if (!(token instanceof LeafPsiElement)) throw new IncorrectOperationException("Cannot rename " + this);
    ((LeafPsiElement)token).replaceWithText("$" + name);
    return this;
  }

  @Override
  public PsiReference getReference() {
    PsiElement parent = getParent();
    // The name of a declaration is the declared thing itself, not a use, so it has no reference.
    if (parent instanceof SassScssVariableDeclaration && ((SassScssVariableDeclaration)parent).getNameIdentifier() == this) return null;
    // a parameter of a mixin or function, or a loop variable of @for or @each, is declared here
    if (parent != null && parent.getNode().getElementType() == SCSSElementTypes.PARAMETER) return null;
    return new PsiPolyVariantReferenceBase<SassScssVariableImpl>(this) {
      @NotNull
      @Override
      public ResolveResult[] multiResolve(boolean incompleteCode) {
        // An enclosing parameter or loop variable of this name hides every declaration of it, so
        // it is tried first. When found, it is the only result.
        PsiElement parameter = findParameter();
        if (parameter != null) return new ResolveResult[]{new PsiElementResolveResult(parameter)};
        List<SassScssVariableDeclaration> declarations = new ArrayList<>();
        // The index lookup normalizes the name, so hyphen and underscore spellings of it find the
        // same declarations.
        ScssVariablesIndex.process(getName(), getProject(), CssUtil.getCompletionAndResolvingScopeForElement(myElement), declaration -> {
          if (SASSSCSSLangUtil.isVisibleDeclaration(declaration, myElement)) declarations.add(declaration);
          return true;
        });
        // resolveWithImports decides which of the visible declarations count as valid results.
        return SASSSCSSLangUtil.resolveWithImports(declarations, myElement);
      }
    };
  }

  /** The parameter of this name of an enclosing mixin or function, or the loop variable of an enclosing @for or @each. */
  private PsiElement findParameter() {
    // Walks outward through the ancestors and stops at the file, so the nearest enclosing scope
    // with a matching parameter wins.
    for (PsiElement scope = getParent(); scope != null && !(scope instanceof PsiFile); scope = scope.getParent()) {
      IElementType type = scope.getNode().getElementType();
      if (!(scope instanceof SassScssMixinDeclaration || scope instanceof SassScssFunctionDeclaration
            || type == SCSSElementTypes.SCSS_FOR_STATEMENT || type == SCSSElementTypes.SCSS_EACH_STATEMENT)) {
        // Other ancestors, such as rulesets, are skipped, but the walk goes on past them.
        continue;
      }
      // Parameters may sit inside a parameter list or be direct children of the scope, and both
      // are checked.
      for (PsiElement child = scope.getFirstChild(); child != null; child = child.getNextSibling()) {
        IElementType childType = child.getNode().getElementType();
        PsiElement[] parameters = childType == SCSSElementTypes.PARAMETER_LIST ? child.getChildren()
                                  : childType == SCSSElementTypes.PARAMETER ? new PsiElement[]{child} : PsiElement.EMPTY_ARRAY;
        for (PsiElement parameter : parameters) {
          // The variable is the first child of a parameter; the later children are not looked at.
          PsiElement variable = parameter.getFirstChild();
          // Uses nameEquals, so hyphen and underscore spellings match here as they do in the
          // index.
          if (variable instanceof SassScssVariableImpl && SASSSCSSLangUtil.nameEquals(getName(), ((SassScssVariableImpl)variable).getName())) {
            return variable;
          }
        }
      }
    }
    return null;
  }
}
