package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference "name" or "qualifier.name" (also "qualifier?.name", "this.#name", E4X's "x.@a").
 */
public class JSReferenceExpressionImpl extends JSExpressionImpl implements JSReferenceExpression {
  public JSReferenceExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSReferenceExpression(this);
  }

  @Nullable
  @Override
  public JSExpression getQualifier() {
    PsiElement first = getFirstChild();
    return first instanceof JSExpression ? (JSExpression)first : null;
  }

  /** The name token: the last token that can be a name. */
  @Nullable
  @Override
  public PsiElement getReferenceNameElement() {
    for (ASTNode child = getLastChildNode(); child != null; child = child.getTreePrev()) {
      IElementType type = child.getElementType();
      if (type == JSTokenTypes.IDENTIFIER || JSKeywordSets.isKeyword(type) || type == JSTokenTypes.MULT) return child.getPsi();
      if (!(child instanceof LeafElement) || type == JSTokenTypes.DOT || type == JSTokenTypes.ELVIS) break;
    }
    return null;
  }

  @Nullable
  public String getReferenceName() {
    return getReferenceNameText();
  }

  /** A reference's name is the name it refers to. */
  @Nullable
  @Override
  public String getName() {
    return getReferenceNameText();
  }

  @Nullable
  private String getReferenceNameText() {
    PsiElement name = getReferenceNameElement();
    return name == null ? null : name.getText();
  }

  @Deprecated
  @Nullable
  @Override
  public String getReferencedName() {
    return getReferenceName();
  }

  /** Gives the referenced name the new text. */
  public void setReferenceName(@NotNull String name) {
    PsiElement element = getReferenceNameElement();
    if (!(element instanceof com.intellij.psi.impl.source.tree.LeafPsiElement)) throw new IncorrectOperationException("No name in " + getText());
    ((com.intellij.psi.impl.source.tree.LeafPsiElement)element).replaceWithText(name);
  }

  @Override
  public boolean shouldCheckReferences() {
    return true;
  }

  @Override
  public boolean isAttributeReference() {
    return findChildByType(JSTokenTypes.AT) != null;
  }

  @Nullable
  @Override
  public JSReferenceExpression getNamespaceElement() {
    return null;
  }

  // resolve: the reference is its own reference

  @NotNull
  @Override
  public PsiElement getElement() {
    return this;
  }

  @Override
  public com.intellij.psi.PsiReference getReference() {
    return getReferenceNameElement() != null ? this : null;
  }

  @NotNull
  @Override
  public com.intellij.psi.PsiReference[] getReferences() {
    return getReferenceNameElement() != null ? new com.intellij.psi.PsiReference[]{this} : com.intellij.psi.PsiReference.EMPTY_ARRAY;
  }

  /** The name's range in the reference. */
  @Override
  public com.intellij.openapi.util.TextRange getRangeInElement() {
    PsiElement name = getReferenceNameElement();
    if (name == null) return new com.intellij.openapi.util.TextRange(0, getTextLength());
    int start = name.getTextRange().getStartOffset() - getTextRange().getStartOffset();
    return new com.intellij.openapi.util.TextRange(start, start + name.getTextLength());
  }

  @NotNull
  @Override
  public com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode) {
    if (!isValid()) return com.intellij.psi.ResolveResult.EMPTY_ARRAY;
    com.intellij.psi.impl.source.resolve.ResolveCache.PolyVariantResolver<JSReferenceExpressionImpl> resolver =
      com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory.forElement(this).createReferenceExpressionResolver(this, false);
    return resolver.resolve(this, incompleteCode);
  }

  /** The one valid target, or null when there is none or more than one. */
  @Nullable
  @Override
  public PsiElement resolve() {
    com.intellij.psi.ResolveResult[] results = multiResolve(false);
    PsiElement found = null;
    for (com.intellij.psi.ResolveResult result : results) {
      if (!result.isValidResult()) continue;
      if (found != null && found != result.getElement()) return null;
      found = result.getElement();
    }
    return found;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return getText();
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    setReferenceName(newElementName);
    return this;
  }

  @Override
  public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
    if (element instanceof com.intellij.psi.PsiNamedElement && ((com.intellij.psi.PsiNamedElement)element).getName() != null) {
      setReferenceName(((com.intellij.psi.PsiNamedElement)element).getName());
      return this;
    }
    throw new IncorrectOperationException("Cannot bind " + getText() + " to " + element);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    for (com.intellij.psi.ResolveResult result : multiResolve(false)) {
      if (result.isValidResult() && getManager().areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    return false;
  }

  /** The qualifier resolve starts from (null for an unqualified reference). */
  @Nullable
  public JSExpression getResolveQualifier() {
    return getQualifier();
  }

  /** Whether a reference with the qualifier is resolved among the declarations around it: an unqualified one. */
  public static boolean isLocalResolveQualifier(@Nullable JSExpression qualifier) {
    return qualifier == null;
  }

  /**
   * Gives the processor the declarations around the reference, nearest scope first (the type parameters of the TypeScript
   * declarations around it, functions' and blocks' declarations, then the file's), while it asks for more. The walk stops at
   * stopAt, after its declarations, or with stopAtFile at the file, not going on to the file's context; skipClasses leaves out
   * classes.
   *
   * @return false when the processor stopped
   */
  public static boolean doProcessLocalDeclarations(@NotNull PsiElement reference, @Nullable JSExpression qualifier,
                                                   @NotNull com.intellij.psi.scope.PsiScopeProcessor processor, boolean skipClasses,
                                                   boolean stopAtFile, @Nullable PsiElement stopAt) {
    if (qualifier != null) return true;
    PsiElement beyondStop = stopAt == null ? null : stopAt.getContext();
    if (beyondStop != null || skipClasses) {
      java.util.Set<PsiElement> beyond = new java.util.HashSet<>();
      if (beyondStop != null) com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.processDeclarationsInScope(beyondStop, (element, state) -> beyond.add(element) || true, true);
      com.intellij.psi.scope.PsiScopeProcessor all = processor;
      processor = new com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor() {
        @Override
        public String getName() {
          return all instanceof com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor
                 ? ((com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor)all).getName() : null;
        }

        @Override
        public boolean execute(@NotNull PsiElement element, @NotNull com.intellij.psi.ResolveState state) {
          return beyond.contains(element) || skipClasses && element instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass || all.execute(element, state);
        }
      };
    }
    for (PsiElement owner = reference.getContext(); owner != null && owner != beyondStop && !(owner instanceof com.intellij.psi.PsiFile); owner = owner.getContext()) {
      com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList list = owner instanceof com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner
        ? ((com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner)owner).getTypeParameterList() : null;
      if (list != null && !list.processDeclarations(processor, com.intellij.psi.ResolveState.initial(), reference, reference)) return false;
    }
    if (!com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.processDeclarationsInScope(reference, processor, true)) return false;
    PsiElement context = reference.getContainingFile() == null ? null
                         : reference.getContainingFile().getUserData(com.intellij.lang.javascript.psi.resolve.JSResolveUtil.contextKey);
    return stopAtFile || stopAt != null || context == null || com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.processDeclarationsInScope(context, processor, true);
  }

  /** The namespace reference of a conditional compilation constant ("CONFIG" of "CONFIG::debug"), or null. */
  @Nullable
  public static JSReferenceExpression getNamespaceReference(@NotNull JSReferenceExpression reference) {
    return reference.getNamespaceElement();
  }

  /** The qualifier node of a reference node ("a" of "a.b"), or null. */
  @Nullable
  public static ASTNode getQualifierNode(@NotNull ASTNode reference) {
    ASTNode first = reference.getFirstChildNode();
    return first != null && first.getPsi() instanceof JSExpression ? first : null;
  }

  /** The name token of a reference node. */
  @Nullable
  public static ASTNode getNameElement(@NotNull ASTNode reference) {
    PsiElement name = reference.getPsi() instanceof JSReferenceExpression ? ((JSReferenceExpression)reference.getPsi()).getReferenceNameElement() : null;
    return name != null ? name.getNode() : null;
  }
}
