/*
 * Implements a dotted TypeScript entity name such as `A.B.C` as a PSI element that is also its own
 * reference. Resolution runs inside `JSResolveUtil.resolve`. A name without a qualifier is looked
 * up among top-level elements. A qualified name first resolves its qualifier child, keeps the
 * namespace definitions it reaches, and looks up its own segment inside them. Both paths return a
 * circle-definition error result when the lookup reaches the import statement that contains the
 * name. The name text comes from the stub when one is attached, otherwise from the identifier
 * token, and `bindToElement` swaps that token while rename requests are refused.
 */
package com.intellij.lang.typescript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.ecmascript6.TypeScriptModuleDeclarationsProcessor;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedItemProcessor;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEntityNameStub;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.refactoring.rename.BindablePsiReference;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptEntityNameImpl extends JSStubElementImpl<TypeScriptEntityNameStub>
        implements TypeScriptEntityName, BindablePsiReference, StubBasedPsiElement<TypeScriptEntityNameStub> {
    public TypeScriptEntityNameImpl(ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Only a `JSElementVisitor` gets the dedicated callback; any other visitor falls back to
        // the generic `visitElement`.
        if (visitor instanceof JSElementVisitor) {
            ((JSElementVisitor)visitor).visitTypeScriptEntityName(this);
        }
        else {
            visitor.visitElement(this);
        }
    }

    public TypeScriptEntityNameImpl(TypeScriptEntityNameStub stub) {
        super(stub, TypeScriptElementTypes.ENTITY_NAME);
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        // The lambda ignores its parameters and reads this element's own name and qualifier, so
        // the outcome depends only on this node.
        return JSResolveUtil.resolve(getContainingFile(), this, (element, incompleteCode1) -> {
            String referenceName = getReferenceName();
            // Without a name there is nothing to look up, so the result is empty rather than an
            // error.
            if (referenceName == null) {
                return ResolveResult.EMPTY_ARRAY;
            }

            TypeScriptEntityName qualifier = getQualifier();
            // A qualifier child means a dotted name: for `A.B`, `B` is resolved inside whatever
            // `A` resolves to.
            if (qualifier == null) {
                return resolveTopEntityName(referenceName);
            }

            return resolveNestedEntityName(referenceName, qualifier);
        }, incompleteCode);
    }

    @NotNull
    private ResolveResult[] resolveTopEntityName(@NotNull String referenceName) {
        SinkResolveProcessor<ResolveResultSink> processor = createProcessor(referenceName);
        // This is null when the name is not inside an import statement, which disables both the
        // skip and the circle checks below.
        TypeScriptImportStatement statement = getImportStatement();
        TypeScriptQualifiedNameResolver resolver = new TypeScriptQualifiedNameResolver(this) {
            @NotNull
            @Override
            protected TypeScriptModuleDeclarationsProcessor createWalkUpTopElementsProcessor(@NotNull String name) {
                // Skipping the statement keeps a name inside `import A = ...` from resolving to
                // that same import as an ordinary declaration.
                return new TypeScriptModuleDeclarationsProcessor(name, isStrictTypeContext(), false) {
                    @Override
                    public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
                        // skip the enclosing import statement itself
                        if (statement == element) {
                            return true;
                        }
                        return super.execute(element, state);
                    }
                };
            }
        };

        // The import's export scope is compared below with each candidate's scope to spot a name
        // that would resolve back to the import itself.
        JSElement scope = statement == null ? null : ES6PsiUtil.getExportScope(statement);
        // The flag is true when this name is the qualifier of an enclosing entity name, for
        // example `A` within `A.B`.
        Collection<PsiElement> elements = resolver.getTopLevelElements(referenceName, getContext() instanceof TypeScriptEntityName);

        boolean hasNamespace = false;
        for (PsiElement element: elements) {
            if (TypeScriptPsiUtil.isNamespaceDefinition(element)) {
                hasNamespace = true;
            }

            JSElement exportScope = ES6PsiUtil.getExportScope(element);
            // This returns an error pointing at the statement when a candidate is the import
            // itself, or when the import has the same name as this reference and the candidate
            // shares its export scope. For example, with `import A = A.B`, resolving the leading
            // `A` in the same scope gives the error.
            if (statement == element ||
                    (statement != null
                     && exportScope == scope
                     && referenceName.equals(statement.getName()))) {
                return createCircleError(statement);
            }
        }
        // Top-level matches count only if at least one is a namespace definition; otherwise the
        // lookup is empty even when other elements matched.
        if (!hasNamespace) {
            return ResolveResult.EMPTY_ARRAY;
        }

        // Once a namespace is present, every candidate goes through the processor, not only the
        // namespaces.
        elements.forEach(element -> {
            processor.execute(element, ResolveState.initial());
        });

        return processor.getResultsAsResolveResults();
    }

    private ResolveResult[] resolveNestedEntityName(@NotNull final String referenceName, @NotNull final TypeScriptEntityName qualifier) {
        // Resolution recurses through the qualifier chain: `A.B.C` resolves `A`, then `B` inside
        // `A`, then `C` inside `B`.
        ResolveResult[] results = qualifier.multiResolve(false);
        List<PsiElement> elements = JSResolveResult.toElements(results);
        TypeScriptQualifiedNameResolver resolver = new TypeScriptQualifiedNameResolver(this, false);
        // Collecting into a set drops duplicates, and only namespace definitions are searched for
        // the next segment.
        Collection<PsiElement> expanded = resolver.expandElements(elements).stream()
                .filter(TypeScriptPsiUtil::isNamespaceDefinition)
                .collect(Collectors.toSet());
        TypeScriptImportStatement statement = getImportStatement();
        Collection<PsiElement> localElements = resolver.getLocalElements(referenceName, expanded, getContext() instanceof TypeScriptEntityName);
        ResolveResultSink sink = new ResolveResultSink(this, referenceName, true);
        for (PsiElement element: localElements) {
            if (statement == element) {
                // Unlike the top-level path, the error result here points at this entity name, not
                // at the import statement.
                return createCircleError(this);
            }
            sink.addResult(element, null, null);
        }
        return sink.getResultsAsResolveResults();
    }

    @Nullable
    private TypeScriptImportStatement getImportStatement() {
        PsiElement context = getContext();
        // This walks the context chain, not just the direct parent, and ends with null at the
        // root.
        while(context != null && !(context instanceof TypeScriptImportStatement)) {
            context = context.getContext();
        }
        return (TypeScriptImportStatement) context;
    }

    @NotNull
    private SinkResolveProcessor<ResolveResultSink> createProcessor(@NotNull String referenceName) {
        return new TypeScriptQualifiedItemProcessor<>(new ResolveResultSink(this, referenceName, true), getContainingFile());
    }

    @NotNull
    private static ResolveResult[] createCircleError(@NotNull PsiElement element) {
        // A cycle is reported as one result carrying the element and a message key, not as an
        // empty array.
        return new ResolveResult[] {
            new JSResolveResult(element, null, "javascript.unresolved.circle.definition")
        };
    }

    @Override
    @Nullable
    public TypeScriptEntityName getQualifier() {
        // The qualifier is the nested `ENTITY_NAME` child, read from the stub when one exists, so
        // it works without loading the AST.
        return (TypeScriptEntityName) getStubOrPsiChild(TypeScriptElementTypes.ENTITY_NAME);
    }

    @Override
    public PsiReference getReference() {
        return this;
    }

    @Nullable
    @Override
    public String getReferenceName() {
        // A green stub supplies the name without parsing; without one, the identifier token's text
        // is used.
        final TypeScriptEntityNameStub stub = getGreenStub();
        if (stub != null) {
            return stub.getReferenceText();
        }

        PsiElement identifier = getReferenceNameElement();
        return identifier != null ? identifier.getText() : null;
    }

    @Nullable
    @Override
    public PsiElement getReferenceNameElement() {
        // `findChildByType` searches direct children only, so the qualifier's identifiers inside
        // the nested `ENTITY_NAME` node are not picked up.
        ASTNode referenceNameNode = getNode().findChildByType(JSKeywordSets.TS_IDENTIFIERS_TOKENS_SET);
        return referenceNameNode != null ? referenceNameNode.getPsi() : null;
    }

    @NotNull
    @Override
    public PsiElement getElement() {
        return this;
    }

    @NotNull
    @Override
    public TextRange getRangeInElement() {
        PsiElement identifier = getReferenceNameElement();
        // The range runs from the identifier to the end of the element, so for `A.B` it covers `B`
        // (offsets 2 to 3). Without an identifier it covers the whole text.
        return new TextRange(identifier != null ? identifier.getStartOffsetInParent() : 0, getTextLength());
    }

    @Nullable
    @Override
    public PsiElement resolve() {
        final ResolveResult[] results = multiResolve(false);
        // Any number of results other than exactly one yields null, so ambiguous names do not
        // resolve.
        return results.length == 1 && results[0].isValidResult() ? results[0].getElement() : null;
    }

    @NotNull
    @Override
    public String getCanonicalText() {
        // The canonical text includes the qualifier, so `A.B` gives `A.B`, not `B`.
        return getText();
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        throw new IncorrectOperationException("Unexpected rename request");
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
        // The cast requires the target to be a `PsiNamedElement`.
        String newName = ((PsiNamedElement)element).getName();
        String referenceName = getReferenceName();
        final PsiElement referenceNameElement = getReferenceNameElement();
        // Only this segment's identifier is replaced, and only when the new name is non-null and
        // differs from the current one. In every case the method returns this same element.
        if (referenceNameElement != null && newName != null && !newName.equals(referenceName)) {
            ASTNode nameElement = JSChangeUtil.createNameIdentifier(getProject(), newName, JavaScriptSupportLoader.TYPESCRIPT);
            ASTNode refNode = getNode();
            refNode.replaceChild(referenceNameElement.getNode(), nameElement);
        }
        return this;
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        ResolveResult[] results = multiResolve(false);
        for (ResolveResult result: results) {
            // This returns true when any result matches, so an ambiguous name counts as a
            // reference to each of its candidates.
            if (element.getManager().areElementsEquivalent(result.getElement(), element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSoft() {
        return false;
    }

    @Nullable
    @Override
    public String getReferencedName() {
        return getReferenceName();
    }

    @Override
    public boolean shouldCheckReferences() {
        return true;
    }

    public boolean isAttributeReference() {
        return false;
    }

    @Nullable
    @Override
    public JSReferenceExpression getNamespaceElement() {
        return null;
    }

    @Override
    public JSExpression replace(JSExpression expression) {
        throw new UnsupportedOperationException();
    }
}
