package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declared variable (in a var, let or const statement or a pattern of one), also a class's field:
 * its initializer, and whether the statement makes it constant or block scoped.
 */
public class JSVariableImpl<T extends JSVariableStub<?>, P extends JSVariable> extends JSNamedStubElementImpl<T> implements JSVariable {
  public JSVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public JSVariableImpl(@NotNull T stub, @NotNull IStubElementType elementType) {
    super(stub, elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSVariable(this);
  }

  /** The variable's type: the declared one, else (TypeScript) the one its initializer gives; see calculateType. */
  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    // Goes through calculateType, so a subclass that overrides it changes this result too.
    return calculateType();
  }

  /** The written type, else the doc comment's "@type". */
  @Nullable
  public com.intellij.lang.javascript.psi.JSType calculateDeclarationTypeStubSafe() {
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration typeElement = getTypeElement();
    // A written type wins over the doc comment's "@type" when both are given.
    if (typeElement != null) return typeElement.getJSType();
    // Subclasses turn the doc comment off through useTypesFromJSDoc; then only a written type
    // counts.
    return useTypesFromJSDoc()
           ? JSDeclarationImplUtil.getDocType(this, com.intellij.lang.javascript.documentation.JSDocumentationProcessor.MetaDocType.TYPE) : null;
  }

  /**
   * The declared type; dialects that type a variable by its initializer (TypeScript) override this. Here a TypeScript
   * variable without a written type gets its initializer's type (widened unless it is const).
   */
  @Nullable
  public com.intellij.lang.javascript.psi.JSType calculateType() {
    com.intellij.lang.javascript.psi.JSType declared = calculateDeclarationTypeStubSafe();
    if (declared != null) return declared;
    // Plain JavaScript gets no type from an initializer, and neither does a TypeScript variable
    // without one.
    if (!com.intellij.lang.javascript.DialectDetector.isTypeScript(this) || !hasInitializer()) return null;
    if (com.intellij.lang.javascript.psi.util.JSDestructuringUtil.isDestructuring(getParent())) {
      // A destructured variable gets a deferred type over its own range instead of the initializer's whole type.
      return new com.intellij.lang.javascript.psi.types.JSDestructuringTypeImpl(
        getTextRange(), com.intellij.lang.javascript.psi.types.JSTypeSourceFactory.createTypeSource(this, true));
    }
    com.intellij.lang.javascript.psi.JSExpression initializer = getInitializer();
    // getInitializer finds nothing when no expression follows the "=" token, and that case gives
    // null.
    if (initializer == null) return null;
    if (initializer instanceof com.intellij.lang.javascript.psi.JSLiteralExpression) {
      // A const keeps the literal's exact type; other variables get the literal's apparent (widened) type.
      com.intellij.lang.javascript.psi.JSType constant = com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator.getTypeFromConstant(initializer);
      if (isConst() && constant != null) return constant;
      com.intellij.lang.javascript.psi.JSType apparent = com.intellij.lang.javascript.psi.JSTypeUtils.getApparentType(constant);
      // When the literal yields no apparent type, it falls through to the deferred type below like
      // any other initializer.
      if (apparent != null) return apparent;
    }
    // Other initializers give a type evaluated from the initializer when asked for.
    return new com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl(
      initializer, com.intellij.lang.javascript.psi.types.JSTypeSourceFactory.createTypeSource(this, true));
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration getTypeElement() {
    return JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration.class);
  }

  @Nullable
  @Override
  public JSExpression getInitializer() {
    // Only an expression after the "=" token counts, and without "=" there is no initializer. For
    // "a: T = b + 1" the result is "b + 1".
    boolean afterEq = false;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.EQ) afterEq = true;
      else if (afterEq && child.getPsi() instanceof JSExpression) return (JSExpression)child.getPsi();
    }
    return null;
  }

  @Override
  public boolean isConst() {
    // A stub answers without the tree. Otherwise the answer comes from the declaring statement's
    // keyword, and both paths have to agree.
    T stub = getGreenStub();
    if (stub != null) return stub.isConst();
    JSVarStatement statement = getStatement();
    return statement != null && statement.getVarKeyword() == JSVarStatement.VarKeyword.CONST;
  }

  @Override
  public boolean isLocal() {
    T stub = getGreenStub();
    if (stub != null) return stub.isLocal();
    JSVarStatement statement = getStatement();
    // Only let and const make a variable local. A var, a statement without a keyword and a
    // variable with no declaring statement are all not local.
    return statement != null && statement.getVarKeyword() != null && statement.getVarKeyword() != JSVarStatement.VarKeyword.VAR;
  }

  /** The statement declaring the variable (through the patterns it may be in). */
  @Nullable
  public JSVarStatement getStatement() {
    // The walk passes through patterns to the statement. It stops at a function or a file, so a
    // variable that meets one of those first has no statement.
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSVarStatement) return (JSVarStatement)parent;
      if (parent instanceof com.intellij.lang.javascript.psi.JSFunction || parent instanceof com.intellij.psi.PsiFile) return null;
    }
    return null;
  }

  /** The attribute list of the declaring statement (modifiers apply to all its variables). */
  @Nullable
  @Override
  public JSAttributeList getAttributeList() {
    // The variable's own attribute list comes first. The statement's list is used only when the
    // variable has none.
    JSAttributeList own = super.getAttributeList();
    if (own != null) return own;
    JSVarStatement statement = getStatement();
    return statement == null ? null : JSPsiImplUtils.findAttributeList(statement.getNode());
  }

  /** The variable goes with its statement where it is the statement's only one, else with a comma next to it. */
  @Override
  public void delete() {
    com.intellij.psi.PsiElement parent = getParent();
    // The statement goes only when the variable is its direct child and its only variable. So
    // deleting "a" in "var a" leaves no bare "var", while "var a, b" keeps "var b".
    if (parent instanceof com.intellij.lang.javascript.psi.JSVarStatement &&
        ((com.intellij.lang.javascript.psi.JSVarStatement)parent).getVariables().length == 1) {
      parent.delete();
    }
    else {
      JSChangeUtil.removeRangeWithRemovalOfCommas(getNode(), getNode().getTreeParent());
    }
  }

  /** Whether the doc comment's "@type" counts for the variable. */
  protected boolean useTypesFromJSDoc() {
    return true;
  }

  /** The name a name node gives: a quoted name without its quotes, a computed one in its brackets. */
  @Nullable
  protected String getResultNameFromNameNode(@Nullable ASTNode nameNode, boolean isComputed) {
    // No name node gives no name.
    if (nameNode == null) return null;
    String text = nameNode.getText();
    // Computed names are not unquoted, so text "'a'" gives "['a']". A plain quoted "'a'" gives
    // "a".
    if (isComputed) return "[" + text + "]";
    return com.intellij.openapi.util.text.StringUtil.unquoteString(text);
  }

  /** Where the variable can be used: the text of its scope where it is local to one, else everywhere. */
  @NotNull
  @Override
  public com.intellij.psi.search.SearchScope getUseScope() {
    PsiElement declarationScope = JSUseScopeProvider.getLexicalScope(this);
    // The choice goes through useLocalSearchScope, so a subclass can change it without repeating
    // the scope lookup.
    return useLocalSearchScope(declarationScope) ? new com.intellij.psi.search.LocalSearchScope(declarationScope)
                                                 : com.intellij.psi.search.GlobalSearchScope.allScope(getProject());
  }

  /** Whether the variable is used only inside its scope (a function, a block, a module file), not from other files. */
  protected boolean useLocalSearchScope(@Nullable PsiElement declarationScope) {
    // A module file counts as global here, because its declarations may be exported and used from
    // other files.
    return declarationScope != null && !(declarationScope instanceof com.intellij.lang.javascript.psi.JSFile);
  }

  @NotNull
  @Override
  public JSAttributeList.AccessType getAccessType() {
    return calcAccessType();
  }

  /** The access its modifiers give, public without them. */
  @NotNull
  protected JSAttributeList.AccessType calcAccessType() {
    JSAttributeList list = getAttributeList();
    // With no attribute list on the variable or its statement, the access is public.
    return list != null ? list.getAccessType() : JSAttributeList.AccessType.PUBLIC;
  }

  /** The text of the written type, or null. */
  @Deprecated
  @Nullable
  public String getTypeString() {
    com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration typeElement = getTypeElement();
    // This is the written text as it stands, such as "Array<string>", not a resolved type.
    return typeElement != null ? typeElement.getText() : null;
  }
}
