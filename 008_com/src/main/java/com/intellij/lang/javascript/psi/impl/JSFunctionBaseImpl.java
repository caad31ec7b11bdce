package com.intellij.lang.javascript.psi.impl;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.psi.PsiElement;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function (declared, a method of a class, an accessor): its name, parameters and kind, from the
 * stub where it was made from one.
 */
public class JSFunctionBaseImpl<T extends JSFunctionStubBase<?>> extends JSNamedStubElementImpl<T> implements JSFunction {
  public JSFunctionBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public JSFunctionBaseImpl(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSFunctionDeclaration(this);
  }

  @NotNull
  @Override
  public JSParameterListElement[] getParameters() {
    JSParameterList list = getParameterList();
    // Empty, never null, when the function has no parameter list.
    return list != null ? list.getParameters() : new JSParameterListElement[0];
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSBlockStatement getBlock() {
    return JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.JSBlockStatement.class);
  }

  /** The type declaration after the parameter list. */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getReturnTypeElement() {
    boolean afterParameters = false;
    // Only a type declaration child after the parameter list counts; one before it is skipped.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSParameterList) afterParameters = true;
      else if (afterParameters && child instanceof com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration) {
        return (com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration)child;
      }
    }
    return null;
  }

  /** The declared type (the annotation's, else the doc comment's "@return"), else the one inferred from the body. */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getReturnType() {
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration typeElement = getReturnTypeElement();
    // The order sets precedence: annotation over doc comment over inference.
    if (typeElement != null) return typeElement.getJSType();
    com.intellij.lang.javascript.psi.JSType docType = JSDeclarationImplUtil.getDocReturnType(this);
    if (docType != null) return docType;
    return this instanceof com.intellij.lang.javascript.psi.JSFunction
           ? JSDeclarationImplUtil.getInferredReturnType((com.intellij.lang.javascript.psi.JSFunction)this) : null;
  }

  @Nullable
  @Override
  public JSParameterList getParameterList() {
    return JSPsiImplUtils.findChild(getNode(), JSElementTypes.PARAMETER_LISTS, JSParameterList.class);
  }

  @Override
  public boolean isGetProperty() {
    // Where a stub is held, it answers without loading the tree; otherwise the tokens do. The two
    // paths must agree, since either may answer for the same function.
    T stub = getGreenStub();
    return stub != null ? stub.isGetProperty() : isKindToken(JSTokenTypes.GET_KEYWORD);
  }

  @Override
  public boolean isSetProperty() {
    T stub = getGreenStub();
    return stub != null ? stub.isSetProperty() : isKindToken(JSTokenTypes.SET_KEYWORD);
  }

  @Override
  public boolean isGenerator() {
    T stub = getGreenStub();
    // Any "*" token among the function's direct children marks a generator ("function* g()",
    // "*m()").
    return stub != null ? stub.isGenerator() : JSPsiImplUtils.hasChildToken(getNode(), JSTokenTypes.MULT);
  }

  @Override
  public boolean isAsync() {
    T stub = getGreenStub();
    return stub != null ? stub.isAsync() : isKindToken(JSTokenTypes.ASYNC_KEYWORD);
  }

  @Override
  public boolean isArrowFunction() {
    T stub = getGreenStub();
    // An "=>" token among the function's direct children marks an arrow function.
    return stub != null ? stub.isArrowFunction() : getNode().findChildByType(JSTokenTypes.EQGT) != null;
  }

  /** Whether the keyword stands before the name as the function's kind (not as its name: "get() {}"). */
  private boolean isKindToken(IElementType keyword) {
    ASTNode name = JSPsiImplUtils.findNameIdentifier(getNode());
    // Scans from the start up to the name, or up to "(" or the parameter list when there is no
    // name. "get x() {}" finds the keyword before x. In "get() {}", get is the name, so the scan
    // stops there. "async () => 1" finds async before the parameter list.
    for (ASTNode child = getNode().getFirstChildNode(); child != null && child != name; child = child.getTreeNext()) {
      if (child.getElementType() == keyword) return true;
      if (child.getElementType() == JSTokenTypes.LPAR || JSElementTypes.PARAMETER_LISTS.contains(child.getElementType())) return false;
    }
    return false;
  }

  public boolean isConstructor() {
    T stub = getGreenStub();
    // Same rule as the other flags: the stub when held, else the tree.
    return stub != null ? stub.isConstructor() : JSPsiImplUtils.isConstructor(this);
  }

  private static final com.intellij.openapi.util.Key<com.intellij.psi.util.CachedValue<JSFunctionCachedData>> CACHED_DATA_KEY =
    com.intellij.openapi.util.Key.create("js.function.cached.data");

  /** Whether the node is in JavaScript's tree (not in a tree of another language that embeds it). */
  public static boolean isInJS(@NotNull ASTNode node) {
    PsiElement psi = node.getPsi();
    // True for JavaScript and any language that is a kind of it. A node without PSI counts as not.
    return psi != null && psi.getLanguage().isKindOf(com.intellij.lang.javascript.JavascriptLanguage.INSTANCE);
  }

  /** Whether the name is followed by "?" ("f?(): void"). */
  protected boolean isOptionalImpl() {
    ASTNode name = findNameIdentifier();
    if (name == null) return false;
    // Whitespace and comments between the name and "?" are skipped. Any other token ends the
    // search with false.
    for (ASTNode next = name.getTreeNext(); next != null; next = next.getTreeNext()) {
      IElementType type = next.getElementType();
      if (type == JSTokenTypes.QUEST) return true;
      if (!com.intellij.psi.TokenType.WHITE_SPACE.equals(type) && !JSTokenTypes.COMMENTS.contains(type)) return false;
    }
    return false;
  }

  /** What one walk over the body finds (declared and used names, "this"), kept until the file changes. */
  @NotNull
  public JSFunctionCachedData getCachedData() {
    // Stored under CACHED_DATA_KEY so clearCaches can drop it. Its dependency on the containing
    // file recomputes it after any change to that file.
    return com.intellij.psi.util.CachedValuesManager.getCachedValue(this, CACHED_DATA_KEY, () -> {
      JSFunctionCachedData data = new JSFunctionCachedData();
      // Set before fillInfoFromDocComment, which can only raise it to true.
      data.constructor = isConstructor();
      fillInfoFromDocComment(data);
      java.util.List<JSFunction> nestedFunctions = new java.util.ArrayList<>();
      JSFunctionNodesVisitor visitor = createCachingVisitor(data, nestedFunctions, new java.util.ArrayList<>());
      // Every direct child of the function goes to the visitor: name and parameters as well as the
      // body.
      for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
        visitor.visitNode(child);
      }
      gnu.trove.TObjectIntHashMap<String> parameters = new gnu.trove.TObjectIntHashMap<>();
      visitor.summarizeNamesUsages(parameters);
      return com.intellij.psi.util.CachedValueProvider.Result.create(data, getContainingFile());
    });
  }

  /** What the doc comment adds: a function documented as a class ("@class", "@constructor") is a constructor. */
  protected void fillInfoFromDocComment(@NotNull JSFunctionCachedData cachedFunctionData) {
    com.intellij.psi.PsiComment comment = com.intellij.lang.javascript.documentation.JSDocumentationUtils.findDocComment(this);
    if (comment instanceof com.intellij.lang.javascript.psi.jsdoc.JSDocComment &&
        ((com.intellij.lang.javascript.psi.jsdoc.JSDocComment)comment).isClassExplicitly()) {
      cachedFunctionData.constructor = true;
    }
  }

  /** The visitor that walks the body for getCachedData; dialects type what the body returns their way. */
  @NotNull
  protected JSFunctionNodesVisitor createCachingVisitor(JSFunctionCachedData cachedData, java.util.List<JSFunction> nestedFuns,
                                                        java.util.List<com.intellij.lang.javascript.psi.JSType> evaluatedReturnTypes) {
    return new JSFunctionNodesVisitor(this, cachedData, nestedFuns, evaluatedReturnTypes);
  }

  /** A class or an interface where the doc comment calls the function one ("@constructor", "@interface"). */
  @NotNull
  public com.intellij.lang.javascript.psi.JSElementBase.ClassOrInterface isClassOrInterface() {
    com.intellij.psi.PsiComment comment = com.intellij.lang.javascript.documentation.JSDocumentationUtils.findDocComment(this);
    if (!(comment instanceof com.intellij.lang.javascript.psi.jsdoc.JSDocComment)) return com.intellij.lang.javascript.psi.JSElementBase.ClassOrInterface.NONE;
    com.intellij.lang.javascript.psi.jsdoc.JSDocComment docComment = (com.intellij.lang.javascript.psi.jsdoc.JSDocComment)comment;
    // Interface is checked first, so a comment with both tags yields INTERFACE.
    if (docComment.isInterfaceExplicitly()) return com.intellij.lang.javascript.psi.JSElementBase.ClassOrInterface.INTERFACE;
    return docComment.isClassExplicitly() ? com.intellij.lang.javascript.psi.JSElementBase.ClassOrInterface.CLASS
                                          : com.intellij.lang.javascript.psi.JSElementBase.ClassOrInterface.NONE;
  }

  /** Whether the doc comment's types ("@param {T}", "@return {T}") count for the function. */
  public boolean useTypesFromJSDoc() {
    return true;
  }

  /**
   * Passes the declarations inside the function to the processor, for a place inside the function: its parameters, and where the
   * walk comes from a part of the function outside its body (its name, its parameters), also the body's own declarations (its
   * variables and the functions declared at its top level; not those of nested functions or of a let/const in a nested block).
   *
   * @return false when the processor stopped
   */
  protected boolean processInnerAndBodyDeclarations(@NotNull com.intellij.psi.scope.PsiScopeProcessor processor,
                                                    @NotNull com.intellij.psi.ResolveState state,
                                                    PsiElement lastParent,
                                                    @NotNull PsiElement place,
                                                    com.intellij.lang.javascript.psi.resolve.ResolveProcessor.ProcessingOptions funInternalDefsProcessingOptions) {
    for (JSParameterListElement parameter : getParameters()) {
      if (!processor.execute(parameter, state)) return false;
    }
    PsiElement body = getBlock();
    // Stops after the parameters in three cases: there is no body; the walk comes from the body,
    // which declares its own names; or it comes from something that is not a direct child.
    // lastParent must not be null here.
    if (body == null || lastParent == body || lastParent.getParent() != this) return true;
    for (com.intellij.lang.javascript.psi.JSVariable variable : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(body, com.intellij.lang.javascript.psi.JSVariable.class)) {
      // Parameters were already passed above. Only variables whose declaration scope is the
      // function or its body count, which leaves out those of nested functions and block-scoped
      // ones.
      boolean own = !(variable instanceof com.intellij.lang.javascript.psi.JSParameter) &&
                    (variable.getDeclarationScope() == this || variable.getDeclarationScope() == body);
      if (own && !processor.execute(variable, state)) return false;
    }
    for (PsiElement child : body.getChildren()) {
      // Only named functions that are direct children of the body. Anonymous ones and those nested
      // deeper are left out.
      if (child instanceof JSFunction && ((JSFunction)child).getName() != null && !processor.execute(child, state)) return false;
    }
    return true;
  }

  @Override
  public boolean processDeclarations(@NotNull com.intellij.psi.scope.PsiScopeProcessor processor,
                                     @NotNull com.intellij.psi.ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Null means the walk did not come from inside the function, so nothing declared inside it is
    // visible. The checks below also need it non-null.
    if (lastParent == null) return true;
    return processInnerAndBodyDeclarations(processor, state, lastParent, place, state.get(
      com.intellij.lang.javascript.psi.resolve.ResolveProcessor.PROCESSING_OPTIONS));
  }

  /** Drops what was cached from the body. */
  @Override
  public void clearCaches() {
    super.clearCaches();
    // Removes the function's own cached value after the base caches, so the next getCachedData
    // walks the body again.
    putUserData(CACHED_DATA_KEY, null);
  }
}
