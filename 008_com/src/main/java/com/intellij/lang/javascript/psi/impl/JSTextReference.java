/*
 * Resolves one text segment of a reference set to declarations, choosing the path by dialect:
 * ActionScript files go to ActionScriptTextReferenceResolver, and all others go through
 * defaultResolve. defaultResolve tries, in order, TypeScript literal key types, then a property of
 * an enclosing indexed access, then local scope, then the global symbol index. A segment's
 * qualified name is built from the canonical texts of the segments before it in the same set, but
 * a preceding class, file or global module export changes that. Local variants come from a walk up
 * the tree from the set's element, and also from the host file when the file is an injected
 * fragment.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptLiteralKeyUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSIndexBasedResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTagContextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.resolve.WalkUpResolveProcessor;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSLiteralKeyType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.statistics.JSResolveStatisticsCollector;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTextReference extends JSReferenceSetElement implements EmptyResolveMessageProvider {
  protected JSTextReference(@NotNull JSReferenceSet set, @NotNull String s, int startOffset) {
    // The range starts at startOffset and spans the text length, so offset 4 and "foo" give the
    // range 4 to 7.
    this(set, s, new TextRange(startOffset, startOffset + s.length()));
  }

  protected JSTextReference(@NotNull JSReferenceSet set, @NotNull String s, @NotNull TextRange rangeInElement) {
    super(set, s, rangeInElement);
  }

  /**
   * Always hands sink processing to the ActionScript resolver, whatever the file's dialect.
   */
  public void processToSink(PsiFile containingFile, ResultSink resultSink) {
    ActionScriptTextReferenceResolver.processToSink(this, containingFile, resultSink);
  }

  @Override
  @NotNull
  public JSQualifiedName getQualifiedName() {
    // Stays null when this reference is first in the set, and qNameFromNames then builds an
    // unqualified name.
    List<String> qualifierComponents = null;
    PsiReference prevContextReference = null;

    // Collects the canonical texts of the references before this one, in order. For the set a.b.c
    // and this reference c, the list is [a, b] and prevContextReference is b.
    for (PsiReference ref : mySet.myReferences) {
      if (ref == this) break;
      if (qualifierComponents == null) {
        qualifierComponents = new ArrayList<>(3);
      }
      qualifierComponents.add(ref.getCanonicalText());
      prevContextReference = ref;
    }

    if (qualifierComponents != null) {
      // Only the immediately preceding reference is resolved, and only it decides whether the
      // textual qualifier is replaced.
      PsiElement psiElement = prevContextReference.resolve();
      // A resolved XML token is replaced by the element that JSTagContextBuilder derives for it,
      // so a tag can act as the qualifier.
      if (psiElement instanceof XmlToken) {
        JSTagContextBuilder builder = new JSTagContextBuilder(psiElement, "HTMLElement");
        psiElement = builder.element;
      }
      if (psiElement instanceof JSClass) {
        final String qName = ((JSClass)psiElement).getQualifiedName();

        if (qName != null) {
          // The textual components are discarded, and a fresh list gets the components derived
          // from the class's qualified name.
          BaseJSSymbolProcessor.addIndexListFromQName(qName, qualifierComponents = new ArrayList<>(3));
        }
      }
      // A qualifier that is a file or a global module export yields EMPTY, dropping even this
      // reference's own text.
      if (psiElement instanceof JSFile || psiElement instanceof TypeScriptGlobalModuleExportDeclaration) {
        return JSQualifiedNameImpl.EMPTY;
      }
    }

    return qNameFromNames(qualifierComponents);
  }
  @NotNull
  protected JSQualifiedName qNameFromNames(List<String> contextNames) {
    // A null list means there is no qualifier, so the name is top level and holds only the
    // canonical text.
    JSQualifiedName qualifier = contextNames != null ? JSQualifiedNameImpl.fromComponents(contextNames) : null;
    return JSQualifiedNameImpl.create(getCanonicalText(), qualifier);
  }

  @Override
  @NotNull
  protected ResolveResult[] doResolve() {
    return doResolve(myCanonicalText);
  }

  protected final ResolveResult[] doResolve(final String canonicalText) {
    // The wildcard texts "*" and "?" are never looked up and resolve to the set's own element. The
    // test reads the field, not the parameter.
    if (!"*".equals(myCanonicalText) && !"?".equals(myCanonicalText)) {
      PsiFile psiFile = mySet.element.getContainingFile();
      if (useActionScriptIndex(psiFile)) {
        return ActionScriptTextReferenceResolver.resolve(this);
      } else {
        return defaultResolve(this, canonicalText);
      }
    } else {
      return new ResolveResult[]{new JSResolveResult(mySet.getElement())};
    }
  }

  public boolean useActionScriptIndex(@NotNull PsiFile psiFile) {
    return DialectDetector.isActionScript(psiFile);
  }

  @NotNull
  public static ResolveResult[] defaultResolve(@NotNull JSReferenceSetElement element, final String canonicalText) {
    final PsiFile psiFile = element.getElement().getContainingFile();
    final PsiElement referenceElement = element.mySet.element;
    final WalkUpResolveProcessor processor = new WalkUpResolveProcessor(canonicalText, psiFile, referenceElement);
    // The two special cases run first, and each one ends resolution as soon as it returns
    // non-null, even if its array is empty.
    ResolveResult[] keyRefType = getResolveResultsFromTypeScriptKeyTypes(referenceElement);
    if (keyRefType != null) {
      return keyRefType;
    }
    ResolveResult[] refType;
    if ((refType = getResolveResultsFromIndexerProperty(referenceElement)) != null) {
      return refType;
    }
    final JSQualifiedName qualifiedName = element.getQualifiedName();
    JSQualifiedName qualifier = qualifiedName.getParent();
    // With a qualifier, the walk-up processor searches within the qualifier's namespace type, so
    // in a.b the name b is looked for inside a.
    if (qualifier != null) {
      processor.addTypeHierarchy(
        JSNamedTypeFactory.createNamespace(qualifier, JSContext.UNKNOWN, element.getElement(), true));
    }

    processor.allowPartialResults();

    final String qualifiedString = qualifiedName.getQualifiedName();

    // Local variables and parameters are gathered only for unqualified names, because a dotted
    // name can't denote a local.
    if (qualifier == null) {
      final SinkResolveProcessor<ResolveResultSink> localProcessor =
        new SinkResolveProcessor<>(qualifiedString, new ResolveResultSink(referenceElement, qualifiedString));
      element.processLocalVariants(localProcessor);

      processor.addLocalResults(localProcessor);
    }

    ResolveResult[] localResults = processor.getResults();
    // Local hits win, and the global symbol index is searched only when nothing local matched.
    if (localResults.length > 0) return localResults;
    JSIndexBasedResolveUtil.processAllSymbols(processor);
    ResolveResult[] results = processor.getResults();
    // An undeclared "undefined" resolves to the reference element itself, so the name still counts
    // as resolved.
    if (results.length == 0 && "undefined".equals(qualifiedString)) {
      return new ResolveResult[] { new JSResolveResult(referenceElement) };
    }

    return results;
  }

  /**
   * For a string literal inside an indexed access such as obj["name"], resolves the name as a
   * property of the evaluated type of obj. Null means this case doesn't apply and defaultResolve
   * moves on.
   */
  private static ResolveResult[] getResolveResultsFromIndexerProperty(PsiElement referenceElement) {
    if (!(referenceElement instanceof JSLiteralExpression)) return null;

    String propertyName = ((JSLiteralExpression)referenceElement).getValueAsPropertyName();
    if (propertyName == null) return null;
    JSIndexedPropertyAccessExpression indexer = PsiTreeUtil
      .getContextOfType(referenceElement, JSIndexedPropertyAccessExpression.class);
    if (indexer == null) return null;

    ResolveResultSink sink = new ResolveResultSink(indexer, propertyName);
    QualifiedItemProcessor<ResolveResultSink> processor =
      JSDialectSpecificHandlersFactory.forElement(indexer).createQualifiedItemProcessor(sink, indexer);
    processor.setTypeContext(true);
    JSTypeEvaluator.evaluateTypes(indexer.getQualifier(), indexer.getContainingFile(), processor, JSEvaluateContext.JSEvaluationPlace.REFERENCE_EXPRESSION);
    ResolveResultSink resultSink = processor.getResultSink();
    // Null is returned only when evaluation gave nothing usable and no complete result exists.
    // Otherwise even an empty array is returned, which stops defaultResolve.
    if (!processor.resolved.isSuitableForReferenceResolve() && resultSink.getCompleteResult() == null) {
      return null;
    }
    ResolveResult[] results = processor.getResultsAsResolveResults();
    // Records how many results came from qualified resolution.
    JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.QUALIFIED, results.length);
    return results;
  }

  @Nullable
  private static ResolveResult[] getResolveResultsFromTypeScriptKeyTypes(PsiElement referenceElement) {
    // Applies only to TypeScript literal expressions whose type is a string literal type that maps
    // to a JSLiteralKeyType. Everything else returns null so other strategies run.
    if (!(referenceElement instanceof JSLiteralExpression && DialectDetector.isTypeScript(referenceElement))) {
      return null;
    }

    JSType expressionType = JSResolveUtil.getExpressionJSType((JSExpression)referenceElement);
    if (expressionType instanceof JSStringLiteralTypeImpl) {
      JSType key = getLiteralKeyType((JSLiteralExpression)referenceElement, expressionType);
      if (key instanceof JSLiteralKeyType) {
        return ((JSLiteralKeyType)key).resolveKey();
      }
    }
    return null;
  }

  @Nullable
  public static JSType getLiteralKeyType(@NotNull JSLiteralExpression rawqualifier, @Nullable JSType type) {
    if (!(type instanceof JSStringLiteralTypeImpl)) {
      return null;
    }
    PsiElement parent = rawqualifier.getParent();
    JSType keyType = TypeScriptLiteralKeyUtil.modifyStringLiteralTypeForTaggedLiteralType(rawqualifier, (JSStringLiteralTypeImpl)type, parent);
    if (keyType != null) return keyType;

    return TypeScriptLiteralKeyUtil.modifyStringLiteralTypeByContextualType(rawqualifier, (JSStringLiteralTypeImpl)type);
  }

  @Override
  public void processLocalVariants(final SinkResolveProcessor<?> processor) {
    doProcessLocalVariants(processor, element -> {
      final JSNamedElement namedElement = element instanceof JSNamedElement ? (JSNamedElement)element : null;
      // Every named element met on the walk-up, locally scoped or not, is a local variant.
      return namedElement != null;
    });
  }

  protected final void doProcessLocalVariants(final SinkResolveProcessor<?> processor, final Condition<? super PsiElement> filter) {
    PsiFile file = getElement().getContainingFile();
    final PsiElement fileContext = file.getContext();

    // Nothing is collected when the file isn't an injected fragment and this reference isn't
    // primary.
    if (fileContext == null && !isPrimary()) return;

    final String name = processor.getName();
    // Walks up from the set's element with local resolve and structure options set. Elements the
    // filter rejects return true so the walk goes on, while accepted ones return the processor's
    // result, which can stop it.
    JSResolveUtil.treeWalkUp(new ResolveProcessor(name) {
      {
        setLocalResolve(true);
        setProcessingOptions(new JSResolveUtil.StructureResolveProcessor.StructureProcessingOptions());
      }

      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        if (filter.value(element)) {
          return processor.execute(element, state);
        } else {
          return true;
        }
      }
    }, mySet.element, mySet.element, mySet.element);

    if (fileContext != null) {
      // complete for fragment should too complete context things
      JSResolveUtil.treeWalkUp(processor, file, file, mySet.element);
    }
  }

  @NotNull
  public String getUnresolvedMessagePattern() {
    String text = getCanonicalText();
    // Single quotes are doubled before wrapping, as message formatting treats ' as a quote
    // character, so it's becomes 'it''s'.
    text = "'"+ text.replace("'", "''") +"'";

    // Inside a TypeScript import statement the text is reported as an unresolved file, and
    // elsewhere as an unresolved variable or type name.
    return JSBundle.message(mySet.element.getParent() instanceof TypeScriptImportStatement ?
                            "javascript.unresolved.file":
                            "javascript.unresolved.variable.or.type.name.message2", text);
  }
}
