package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks for a name as a member of the types a qualifier evaluates to ("q.name"): each type the evaluation reports gives
 * the declarations of its property of that name; an element the qualifier resolves to (a module, a namespace) gives its
 * own declarations of it.
 */
public class QualifiedItemProcessor<T extends ResultSink> extends SinkResolveProcessor<T> implements JSTypeProcessor {
  /** What the evaluation told about the qualifier: nothing yet, a type, or a type that cannot be known. */
  public enum TypeResolveState {
    /**
     * Starts as Unknown and turns Resolved at the first type or element met. Any or unknown input
     * makes it Undefined, which never turns back to Resolved.
     */
    Unknown, Resolved, Undefined;

    public boolean isResolved() {
      return this == Resolved;
    }

    /** Whether the qualifier's type was found well enough to take the processor's results as the resolve (not unknown). */
    public boolean isSuitableForReferenceResolve() {
      return this != Unknown;
    }
  }

  public TypeResolveState resolved = TypeResolveState.Unknown;
  @Nullable private AccessibilityProcessingHandler myAccessibilityProcessingHandler;

  public QualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    super(sink.getName(), place, sink);
  }

  @NotNull
  public AccessibilityProcessingHandler getAccessibilityProcessingHandler() {
    // Made on first use from the dialect of the place, then kept for the processor's life.
    if (myAccessibilityProcessingHandler == null) {
      myAccessibilityProcessingHandler = JSDialectSpecificHandlersFactory.forElement(myPlace).createAccessibilityProcessingHandler(myPlace, false);
    }
    return myAccessibilityProcessingHandler;
  }

  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
    // Evaluable-only types are substituted first, so their real form is tested for any and turned
    // into a record.
    JSType toProcess = type instanceof JSEvaluableOnlyType ? type.substitute() : type;
    if (toProcess instanceof JSAnyType) {
      // An "any" qualifier may have any member, so none is reported. The state stays Undefined
      // even if later types resolve.
      resolved = TypeResolveState.Undefined;
      return;
    }
    if (resolved == TypeResolveState.Unknown) resolved = TypeResolveState.Resolved;
    JSRecordType recordType = toProcess.asRecordType();
    // With no name, every property is walked until the processor asks to stop.
    if (myName == null) {
      for (JSRecordType.PropertySignature property : recordType.getProperties()) {
        if (!processProperty(property)) return;
      }
      return;
    }
    JSRecordType.PropertySignature property = recordType.findPropertySignature(myName);
    // A callable has the members of the library's Function too (bind, call, apply).
    if (property == null && !recordType.getCallSignatures().isEmpty()) {
      // Reached only when the record has no property of the name itself.
      String functionName = JSTypeUtils.getFunctionTypeName(toProcess.getSource().getScope(), false);
      JSType function = JSNamedTypeFactory.createType(functionName, toProcess.getSource(), JSTypeContext.INSTANCE);
      property = function.asRecordType().findPropertySignature(myName);
    }
    // The result is ignored: this single property is the last thing the call walks.
    if (property != null) processProperty(property);
  }

  private boolean processProperty(@NotNull JSRecordType.PropertySignature property) {
    for (PsiElement element : property.getMemberSource().getAllSourceElements()) {
      // Null and invalid source elements are skipped; false from execute stops the walk and is
      // passed up.
      if (element != null && element.isValid() && !execute(element, ResolveState.initial())) return false;
    }
    return true;
  }

  @Override
  public void processNamespace(@NotNull JSNamespace namespace, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
    // A namespace is a type and goes through the same member lookup.
    process(namespace, evaluateContext, source);
  }

  @Override
  public void processResolvedElement(@NotNull PsiElement element, @NotNull JSEvaluationResultContext evaluateContext) {
    if (resolved == TypeResolveState.Unknown) resolved = TypeResolveState.Resolved;
    // Without a processor place, the element stands in for the file of a new context and for the
    // declaration walk.
    PsiElement place = myPlace != null ? myPlace : element;
    // A result context that is not a JSEvaluateContext is replaced by a fresh one for the file.
    JSEvaluateContext context = evaluateContext instanceof JSEvaluateContext ? (JSEvaluateContext)evaluateContext
                                                                             : new JSEvaluateContext(place.getContainingFile());
    // A class expression declares nothing itself: its members are those of its class's type, with the context (a new) applied.
    if (element instanceof JSClassExpression) {
      // The class's type goes back through process with this processor, so its members are matched
      // like any other type's.
      JSDialectSpecificHandlersFactory.forElement(element).getTypeEvaluationHelper()
        .applyContextAndProcess(TypeScriptTypeParser.buildTypeFromClass((JSClass)element, true), context, element, this);
      return;
    }
    processResolvedElement(element, context, this, place);
  }

  @Override
  public void setUnknownElement(@NotNull PsiElement element) {
    resolved = TypeResolveState.Undefined;
  }

  /**
   * Whether the qualifier's types are all known, so the indexes cannot add anything.
   */
  public boolean noMoreResultsPossible() {
    // Unknown and Undefined both leave room for results from the indexes.
    return resolved == TypeResolveState.Resolved;
  }

  /**
   * Walks the declarations of an element a qualifier resolved to (a file or module, a namespace, a class) with the
   * processor.
   *
   * @return false when the processor stopped the walk
   */
  public static boolean processResolvedElement(@NotNull PsiElement resolve,
                                               @NotNull JSEvaluateContext evaluateContext,
                                               @NotNull PsiScopeProcessor processor,
                                               @NotNull PsiElement place) {
    // No last parent is passed, so the element's declarations are walked whole.
    return resolve.processDeclarations(processor, ResolveState.initial(), null, place);
  }
}
