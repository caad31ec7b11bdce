/*
 * Defines named elements whose namespace can be computed and cached. The provider takes the
 * namespace stored in a stub when one is available. Otherwise it calls calculateSymbolNamespace,
 * and it ties the cached result to the containing file. The calculation takes a namespace from
 * JSDoc when implementers allow it, but uses the element's own position in the tree unless that
 * JSDoc namespace is strict. It then marks the symbol local when it sits inside a function, unless
 * its doc comment names a class or gives an explicit name.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public interface JSCachingNamespaceOwner extends JSNamedElement {
    /**
     * This key is paired with NAMESPACE_PROVIDER, under which a parameterized cached namespace is
     * stored.
     */
    Key<ParameterizedCachedValue<JSNamespace,JSCachingNamespaceOwner>> NAMESPACE_PROVIDER_KEY = Key.create("js.symbol.namespace");
    ParameterizedCachedValueProvider<JSNamespace,JSCachingNamespaceOwner> NAMESPACE_PROVIDER =
      owner -> createNamespaceCachedValue(owner);

    @NotNull
    default JSNamespace calculateSymbolNamespace() {
      boolean useJSDocTypes = useTypesFromJSDoc();
      JSNamespace namespaceFromJSDoc = useJSDocTypes ? JSDocumentationUtils.getNamespaceFromJSDoc(this) : null;
      JSQualifiedName namespaceName = namespaceFromJSDoc != null ? namespaceFromJSDoc.getQualifiedName() : null;
      // Only a namespace from strict JSDoc is kept. A missing or non-strict one is replaced by the
      // name derived from the element's position.
      if (namespaceFromJSDoc == null || !namespaceFromJSDoc.isSourceStrict()) {
        namespaceName = JSPsiImplUtils.getNamespace(this);
      }
      // The nearest enclosing execution scope or class decides locality, and only a function makes
      // the symbol local.
      PsiElement declarationScope = PsiTreeUtil.getContextOfType(this, JSExecutionScope.class, JSClass.class);
      boolean isLocal = declarationScope instanceof JSFunction;
      if (isLocal) {
        PsiComment docComment = JSDocumentationUtils.findDocComment(this);
        // A doc comment that marks a class explicitly or gives an explicit name makes the symbol
        // non-local even inside a function.
        if (docComment instanceof JSDocComment) isLocal = !((JSDocComment)docComment).isClassExplicitly() && ((JSDocComment)docComment).getExplicitName() == null;
      }
      JSNamespace namespace =
        JSNamedTypeFactory.createNamespace(namespaceName, JSSymbolUtil.getContext(this, useJSDocTypes), this, true, true, isLocal);
      return namespace;
    }
    boolean useTypesFromJSDoc();

    private static CachedValueProvider.Result createNamespaceCachedValue(JSCachingNamespaceOwner element) {
        // The cast requires every implementer to be a stub-based element. When a stub is
        // available, its stored namespace is used and no tree computation is done.
        JSQualifiedStub<?> stub = ((StubBasedPsiElementBase<JSQualifiedStub<?>>)element).getGreenStub();
        JSNamespace data = stub != null ? stub.getJSNamespace() : element.calculateSymbolNamespace();
        // Making the result depend on the containing file causes the namespace to be computed
        // again after that file changes.
        return CachedValueProvider.Result.create(data, element.getContainingFile());
    }
}
