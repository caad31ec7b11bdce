/*
 * Collects code-completion candidates for a JavaScript, ActionScript or TypeScript reference and
 * turns them into lookup elements grouped by name. The constructor inspects the completion context
 * (a qualified or unqualified reference, an object-literal property, a doc tag value or a
 * destructuring property). From it, it seeds the type info and decides whether only complete
 * matches, only types or only properties are accepted. The resolve walk then calls doAdd for each
 * candidate symbol; doAdd filters it, computes a match type and passes it to addCompleteMatch or
 * addPartialMatch, which both store through addResult. addResult keeps the best element per name,
 * keeps TypeScript complete-match overloads, and merges equally ranked ones into a "several
 * definitions" placeholder. getCurrentResults or getFinalResults then apply neighbour-reference
 * priorities and rebuild placeholders; collectReferencesUsedInCurrentScope has to run before them
 * for neighbour boosts to take effect.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.util.ObjectUtils;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.completion.JSCompletionUtil;
import com.intellij.lang.javascript.completion.JSInsertHandler;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeWithOuterGenerics;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.JSNamesValidation;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMemberUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.ui.EmptyIcon;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.completion.JSCompletionUtil.PRIORITY;
import static com.intellij.lang.javascript.completion.JSCompletionUtil.PROXIMITY;
import static com.intellij.lang.javascript.completion.JSCompletionUtil.getLookupElementPriority;
import static com.intellij.lang.javascript.completion.JSCompletionUtil.getLookupElementProximity;
import static com.intellij.lang.javascript.completion.JSCompletionUtil.withJSLookupPriority;
import static com.intellij.lang.javascript.completion.JSLookupPriority.EXPLICIT_PROXIMITY_KEY;
import static com.intellij.lang.javascript.completion.JSLookupPriority.NEIGHBOUR_REFERENCES_PRIORITY;
import static com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType.PRIVATE;
import static com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor.MatchType.COMPLETE;
import static com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor.MatchType.COMPLETE_WITH_CONTEXT;
import static com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor.MatchType.NOMATCH;
import static com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor.MatchType.PARTIAL;
import static com.intellij.lang.javascript.psi.types.JSContext.STATIC;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Acts both as the symbol processor fed by resolution and as the store of lookup elements; state
 * accumulates across doAdd calls and is read by the result getters.
 */
public class VariantsProcessor extends BaseJSSymbolProcessor implements JSCompletionProcessor {
  /**
   * Flag kept on a merged "several definitions" element: true when the merged definitions resolved
   * to functions, and read back in buildSeveralDefinitionsElements to add "()" and the JS insert
   * handler.
   */
  private static final Key<Boolean> ALL_ELEMENTS_ARE_FUNCTIONS = Key.create("js.all.elements.are.functions");

  /**
   * Flag kept on a merged function placeholder when every merged function has zero parameters; it
   * picks EMPTY_PARAMETERS instead of WITH_PARAMETERS for the forced call completion.
   */
  private static final Key<Boolean> ALL_FUNCTIONS_HAS_NO_PARAMETERS = Key.create("js.all.functions.has.no.parameters");
  /**
   * Flag kept on a merged placeholder when either merged element was bold, so the rebuilt element
   * keeps the boldness.
   */
  private static final Key<Boolean> HAS_BOLD_ELEMENT = Key.create("js.has.bold.element");
  /**
   * Put on elements created from a COMPLETE_WITH_CONTEXT match; addResult uses it to break ties in
   * favour of the context-matching element.
   */
  private static final Key<Boolean> CONTEXT_MATCHES = Key.create("js.lookup.element.context.matches");

  /**
   * Candidates keyed by lookup string; normally one element per name, several only for kept
   * TypeScript overloads or core library replacements, and its size is what checkLimit compares
   * with myLimit.
   */
  private final MultiMap<String, LookupElement> myResults = MultiMap.create();
  /**
   * Qualified names of the other references in the caret's execution scope, filled by
   * collectReferencesUsedInCurrentScope and consumed by addNeighbourReferences.
   */
  private final Set<JSQualifiedName> myNeighbourReferences = new THashSet<>();
  /**
   * Names already handed to the result set, either pushed in from outside or emitted by
   * populateCompletionList; doAdd ignores symbols with these names.
   */
  private final Set<String> myPopulatedResultsNames = new THashSet<>();
  /**
   * True when the type info has an explicit namespace; it only feeds the priority of partial
   * matches.
   */
  private final boolean hasSomeSmartnessAvailable;
  /**
   * Set when completing an object-literal key that is not a constructor-options argument, or a
   * destructuring property; doAdd then keeps only property-like symbols.
   */
  private final boolean myProcessOnlyProperties;
  /**
   * Set in type positions and doc tag values; private symbols become partial matches, and
   * getPriority does not flatten priorities in a global context.
   */
  private final boolean myProcessOnlyTypes;
  private final JSCompletionPlaceFilter myPlaceFilter;
  /**
   * Upper bound on stored names; once exceeded, addResult returns false, and so does doAdd.
   */
  private final int myLimit = JSCompletionUtil.getCompletionLimit();
  /**
   * Name of the declared parameter the completed argument is bound to; a candidate with the same
   * name gets the same-type boost in getPriority.
   */
  @Nullable private final String myReferencedParameterName;
  /**
   * Caret element mapped back to the original file; doAdd skips candidates equivalent to it, so
   * the reference being typed is not offered as its own completion.
   */
  @Nullable private final PsiElement myOriginalElement;
  /**
   * True for a property of an object literal passed to a call with a reference callee; such
   * properties are completed as options, and namespaces are rewritten in createTypeInfo.
   */
  private final boolean myContextIsPropertyOfConstructorParameter;
  private final PrefixMatcher myPrefixMatcher;
  /**
   * Only created for plain JavaScript (neither ecmal4 nor typescript); it tracks lookup elements
   * pointing at core library symbols so one symbol is not stored twice.
   */
  @Nullable private final JSCoreLibraryElementsCollector<LookupElement> myCoreLibraryElementsCollector;

  /**
   * @see VariantsProcessor#VariantsProcessor(PsiFile, PsiElement, boolean, CompletionParameters, CompletionResultSet)
   */
  @Deprecated
  public VariantsProcessor(@NotNull final PsiFile targetFile,
                           @NotNull PsiElement context,
                           boolean forcedOnlyTypeBased,
                           @NotNull CompletionResultSet resultSet) {
    // Passing null parameters makes the type-based setting apply as if completion were never
    // extended.
    this(targetFile, context, forcedOnlyTypeBased, null, resultSet);
  }

  public VariantsProcessor(@NotNull final PsiFile targetFile,
                           @NotNull PsiElement context,
                           boolean forcedOnlyTypeBased,
                           final CompletionParameters parameters,
                           @NotNull CompletionResultSet resultSet) {
    // Resolution runs against the original file rather than the completion copy.
    super(targetFile.getOriginalFile(), context);
    myContextIsPropertyOfConstructorParameter = initContextIsPropertyOfConstructorParameter(context);
    myPrefixMatcher = resultSet.getPrefixMatcher();

    myCoreLibraryElementsCollector = !ecmal4 && !typescript ? new JSCoreLibraryElementsCollector<>() : null;

    boolean processOnlyTypes = false;
    // Stays null when targetFile is already the original file; otherwise it is the original's
    // virtual file.
    myCurrentFile = targetFile.getOriginalFile() == targetFile ? null :
                    targetFile.getOriginalFile().getVirtualFile();

    final JSClass jsClass = PsiTreeUtil.getParentOfType(context, JSClass.class);

    // && binds tighter than ||, so complete-only mode comes either from the caller's flag, or from
    // the project's type-based setting when this is not an extended completion.
    if (
      forcedOnlyTypeBased ||
      JSRootConfiguration.getInstance(targetFile.getProject()).isOnlyTypeBasedCompletion() &&
      (parameters == null || !parameters.isExtendedCompletion())
    ) {
      forceSetAddOnlyCompleteMatches();
    }

    String referencedParameterName = null;

    if (context instanceof JSReferenceExpression) {
      final JSReferenceExpression refExpr = (JSReferenceExpression)context;
      final PsiElement parent = refExpr.getParent();
      if (parent instanceof JSArgumentList) {
        // For example, completing `f(a|)` against `function f(count)` sets referencedParameterName
        // to "count", and a candidate named "count" later gets the same-type boost.
        final JSParameterItem parameter = JSResolveUtil.findParameterForUsedArgument(refExpr, (JSArgumentList)parent);
        if (parameter != null) {
          referencedParameterName = parameter.getName();
        }
      }
      final JSExpression qualifier = refExpr.getQualifier();

      if (qualifier != null) {
        if (qualifier instanceof JSThisExpression || qualifier instanceof JSSuperExpression) {
          if (qualifier instanceof JSThisExpression) {
            // The this-context namespace seeds the type info, when it resolves to a namespace at
            // all.
            final JSNamespace ns = ObjectUtils.tryCast(JSContextResolver.resolveContext((JSThisExpression)qualifier), JSNamespace.class);
            updateTypeInfoFromThis(ns);
          }
          // Inside a class, this/super completion is limited to complete matches, but
          // updateCanUseOnlyCompleteMatches re-allows partial ones for a dynamic class; the order
          // of these two calls matters.
          if (jsClass != null) {
            forceSetAddOnlyCompleteMatches();
            updateCanUseOnlyCompleteMatches(jsClass);
          }
          else if (JSResolveUtil.getTypeFromTagNameInMxml(myTargetFile.getContext()) != null) {
            forceSetAddOnlyCompleteMatches();
          }
        }
        // The qualifier's type is evaluated together with its counterpart in the original file;
        // the processor adds the namespaces it finds, and strict ones switch to complete-only
        // mode.
        final JSExpression originalQualifier = getOriginalQualifier(qualifier);
        CompletionTypeProcessor processor = new CompletionTypeProcessor(originalQualifier);
        processor.evaluateQualifier(qualifier, originalQualifier);

        if (processor.isStrictlyTyped()) forceSetAddOnlyCompleteMatches();
      } else if (JSResolveUtil.isExprInTypeContext(refExpr) ||
                 (ecmal4 && JSResolveUtil.isInPlaceWhereTypeCanBeDuringCompletion(refExpr))) {
        forceSetAddOnlyCompleteMatches();
        processOnlyTypes = true;
        addPackageScope(jsClass, refExpr);
      }
    } else if (context instanceof JSProperty) {
      // The cast assumes a JSProperty context sits directly in an object literal.
      final JSObjectLiteralExpression objLiteral = (JSObjectLiteralExpression)context.getParent();
      final JSType expectedType = TypeScriptImplementMemberUtil.
        filterExpectedTypeForImplement(JSDialectSpecificHandlersFactory.findExpectedType(objLiteral));

      // A record-shaped expected type contributes its members later through
      // createElementsFromRecordTypes, and only complete matches are kept alongside.
      final JSRecordType recordType = JSVariantRecordTypeConverter.getTypeAsRecord(expectedType, context);

      if (recordType != null) {
        myTypeInfo.addRecordType(recordType);
        forceSetAddOnlyCompleteMatches();
      } else if (expectedType instanceof JSNamedType) {
        final String qName = JSTypeUtils.getQualifiedNameMatchingType(expectedType, true);
        if (qName != null) myTypeInfo.addType((JSNamedType)expectedType, true);
      }

      // For `call({prop|})` a namespace built from the call's argument or callee text is also
      // searched.
      final JSNamespace guessedNs = guessNamespaceFromProperty((JSProperty)context);
      if (guessedNs != null) addTypeHierarchy(guessedNs);
    } else if (context instanceof JSDocTagValue) {
      processOnlyTypes = true;
    } else if (context instanceof JSDestructuringProperty) {
      final PsiElement parent = context.getParent();

      // For destructuring, the enclosing pattern's type is evaluated so its namespaces feed the
      // type info.
      JSTypeEvaluator.evaluateExpressionOrElementTypes(
        myTargetFile, new CompletionTypeProcessor(parent), parent, JSEvaluateContext.JSEvaluationPlace.DEFAULT
      );
    }

    myProcessOnlyTypes = processOnlyTypes;
    myPlaceFilter = JSCompletionPlaceFilter.forPlace(context);
    // Constructor-option properties are excluded, so their completion is not limited to
    // property-like symbols.
    myProcessOnlyProperties =
      (context instanceof JSProperty && !myContextIsPropertyOfConstructorParameter) || context instanceof JSDestructuringProperty;

    // Once some type was processed, members of the base object type are added too, except for
    // property-only contexts, options properties and a global context.
    if (myTypeInfo.typeWasProcessed() && !myContextIsPropertyOfConstructorParameter && !myProcessOnlyProperties &&
        !myTypeInfo.isGlobalContext()) {
      myTypeInfo.addBaseObjectType();
    }

    hasSomeSmartnessAvailable = myTypeInfo.hasExplicitNamespace();
    myOriginalElement = CompletionUtil.getOriginalElement(context);
    myReferencedParameterName = referencedParameterName;

    // Runs last, after the type info and filters are in place.
    initCheckFileLevelAccess();
  }

  /**
   * Walks property → object literal → argument list → call and requires the callee to be a
   * reference, as in `new Widget({ind|})`; the first step assumes a property has a grandparent.
   */
  private static boolean initContextIsPropertyOfConstructorParameter(PsiElement context) {
    if (!(context instanceof JSProperty)) return false;
    final PsiElement argList = context.getParent().getParent();
    if (!(argList instanceof JSArgumentList)) return false;
    final PsiElement callExpr = argList.getParent();
    if (!(callExpr instanceof JSCallExpression)) return false;
    final JSExpression methodExpression = ((JSCallExpression)callExpr).getMethodExpression();
    return methodExpression instanceof JSReferenceExpression;
  }

  @Override
  @NotNull
  protected JSTypeInfo createTypeInfo(@NotNull final JSTypeInfo.GlobalStatusHint globalStatusHint) {
    // Overrides addNamespace so namespaces seen while completing an options property are
    // registered under extended names.
    JSTypeInfo typeInfo = new JSTypeInfo(globalStatusHint) {
      @Override
      public void addNamespace(@NotNull final JSNamespace originalNamespace, final boolean isTopClassInHierarchy) {
        JSNamespace namespace = originalNamespace;

        // The namespace's qualified name gets an "options" component; when the argument matches a
        // declared parameter, a namespace with the parameter name added is registered first, then
        // the options namespace.
        if (myContextIsPropertyOfConstructorParameter) {
          JSQualifiedName qualifiedName = namespace.getQualifiedName();

          // all arguments are treated as options
          qualifiedName = JSQualifiedNameImpl.create("options", qualifiedName);
          namespace = JSNamedTypeFactory.createNamespace(qualifiedName, namespace.getJSContext(), myContext, namespace.isSourceStrict());

          // myContext is the property, so its parent is the object-literal argument and the
          // grandparent the argument list.
          final PsiElement parent = myContext.getParent();
          if (parent instanceof JSExpression) {
            PsiElement grandParent = parent.getParent();
            if (grandParent instanceof JSArgumentList) {
              final JSParameterItem matchedParameter =
                JSResolveUtil.findParameterForUsedArgument((JSExpression)parent, (JSArgumentList)grandParent);
              if (matchedParameter != null && matchedParameter.getName() != null) {
                qualifiedName = JSQualifiedNameImpl.create(matchedParameter.getName(), qualifiedName);
                final JSNamespace paramNs = JSNamedTypeFactory.createNamespace(
                  qualifiedName,
                  namespace.getJSContext(),
                  matchedParameter instanceof PsiElement ? (PsiElement)matchedParameter : null,
                  namespace.isSourceStrict()
                );
                super.addNamespace(paramNs, isTopClassInHierarchy);
              }
            }
          }
        }
        super.addNamespace(namespace, isTopClassInHierarchy);
      }
    };
    return typeInfo;
  }

  /**
   * A class marked dynamic re-enables partial results, undoing the complete-only mode forced just
   * before the call.
   */
  private void updateCanUseOnlyCompleteMatches(final JSClass jsClass) {
    final JSAttributeList attributeList = jsClass != null ? jsClass.getAttributeList() : null;
    if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.DYNAMIC)) {
      allowPartialResults();
    }
  }

  /**
   * Names pushed here are skipped by doAdd and count as already emitted in populateCompletionList.
   */
  public void addPushedVariants(@NotNull final Set<String> pushedVariants) {
    myPopulatedResultsNames.addAll(pushedVariants);
  }

  /**
   * Emits elements to the result set; a name is recorded on first sight, and later elements with
   * that name are dropped unless keepOverloads is set. For example, two "foo" elements give one
   * entry without keepOverloads and two with it. A null collection does nothing.
   */
  public void populateCompletionList(final Collection<? extends LookupElement> resultsAsObjects,
                                     final boolean keepOverloads,
                                     @NotNull final CompletionResultSet resultSet) {
    if (resultsAsObjects == null) return;

    for (LookupElement o : resultsAsObjects) {
      if (!myPopulatedResultsNames.add(o.getLookupString()) && !keepOverloads) continue;
      resultSet.addElement(o);
    }
  }

  /**
   * Gathers names of the references that share the given reference's qualified-ness inside its
   * nearest execution scope; the assertion requires such a scope.
   */
  public void collectReferencesUsedInCurrentScope(final PsiElement reference, final boolean qualified) {
    final JSExecutionScope scope = PsiTreeUtil.getParentOfType(reference, JSExecutionScope.class);
    assert scope != null : reference.getContainingFile().getName();

    new JSRecursiveElementVisitor() {
      @Override
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        // With qualified true only `a.b`-style references count, with false only bare ones; the
        // completed reference itself is left out.
        if (node != reference && (node.getQualifier() != null) == qualified) {
          JSQualifiedName name = JSSymbolUtil.getAccurateReferenceName(node);
          if (name != null) {
            myNeighbourReferences.add(name);
          }
        }
        // Calling super keeps descending, so references nested inside this one, such as its
        // qualifier, are also visited.
        super.visitJSReferenceExpression(node);
      }

      // An empty override stops the walk here, so names used only in nested functions are not
      // collected.
      @Override
      public void visitJSFunctionDeclaration(@NotNull JSFunction node) {
        // do not go through inner function scopes
      }

      @Override
      public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
        // do not go through inner function scopes
      }
    }.visitElement(scope);
  }

  @Override
  protected boolean isStrictTypingPossible(PsiElement source, @NotNull final JSType type) {
    if (type.getSource().isStrict()) source = JSTypeEvaluator.EXPLICIT_TYPE_MARKER_ELEMENT;

    return super.isStrictTypingPossible(source, type);
  }

  @Override
  @NotNull
  protected List<JSNamespace> addGenericArgumentsForParentClasses(@NotNull final JSNamespace namespace,
                                                                  @NotNull final List<JSNamespace> parentClasses) {
    final JSTypeSubstitutor genericArguments = JSTypeWithOuterGenerics.getGenericArguments(namespace);
    // Without generic arguments the parent list is returned as is.
    if (genericArguments == null || genericArguments.isEmpty()) return parentClasses;

    return ContainerUtil.map(
      parentClasses, parentClass -> {
        final JSQualifiedName parentClassQName = parentClass.getQualifiedName();
        // Both qualified names are required to map the arguments from the namespace up to the
        // parent class.
        assert parentClassQName != null;
        final JSQualifiedName namespaceQName = namespace.getQualifiedName();
        assert namespaceQName != null;


        final JSTypeSubstitutor parentClassTypeSubstitutor = JSGenericTypesEvaluatorBase.applyTypeSubstitutorUpToParentClass(
          namespaceQName.getQualifiedName(),
          parentClassQName.getQualifiedName(),
          myContext,
          genericArguments
        );

        return new JSTypeWithOuterGenerics(parentClass, parentClassTypeSubstitutor);
      }
    );
  }

  /**
   * For each neighbour name whose parent namespace matches the type info statically, existing
   * results of that name are raised to NEIGHBOUR_REFERENCES_PRIORITY where that ranks higher; when
   * no result exists and onlyApplyPriority is false, a plain element is created.
   */
  public void addNeighbourReferences(boolean onlyApplyPriority) {
    for (JSQualifiedName neighbourReference : myNeighbourReferences) {
      if (!myTypeInfo.hasMatchedNamespace(neighbourReference.getParent(), STATIC)) {
        continue;
      }

      final String name = neighbourReference.getName();
      final Collection<LookupElement> elements = myResults.get(name);
      if (!elements.isEmpty()) {
        final List<LookupElement> newElements = ContainerUtil.newArrayListWithCapacity(elements.size());
        boolean hadNeighbours = false;

        for (LookupElement element : elements) {
          final int neighborPriority = NEIGHBOUR_REFERENCES_PRIORITY.getPriorityValue();
          final double itemPriority = getLookupElementPriority(element);

          final int neighborProximity = NEIGHBOUR_REFERENCES_PRIORITY.getProximityValue();
          final Integer itemProximity = element.getUserData(EXPLICIT_PROXIMITY_KEY);

          // An element is raised when the neighbour priority is higher, or equal with a smaller
          // explicit proximity; an equal-priority element without explicit proximity is left
          // untouched.
          if (neighborPriority > itemPriority || neighborPriority == itemPriority
                                                 && itemProximity != null && neighborProximity > itemProximity
          ) {
            newElements.add(withJSLookupPriority(element, NEIGHBOUR_REFERENCES_PRIORITY));
            hadNeighbours = true;
          }
          else {
            newElements.add(element);
          }
        }

        // The stored collection is replaced only when at least one element was raised.
        if (hadNeighbours) myResults.put(name, newElements);
      }
      else if (!onlyApplyPriority) {
        LookupElement element = LookupElementBuilder.create(name);
        element = withJSLookupPriority(element, NEIGHBOUR_REFERENCES_PRIORITY);
        myResults.putValue(name, element);
      }
    }
  }

  /**
   * Rebuilds each merged placeholder from addResult into a real lookup element, using the
   * PRIORITY, PROXIMITY and flag data stored on it. Only a name's first element is checked, and
   * only if it is a builder carrying both numbers. Rebuilt elements are decorators rather than
   * builders, so a later call skips them.
   */
  private void buildSeveralDefinitionsElements() {
    for (Map.Entry<String, Collection<LookupElement>> entry : myResults.entrySet()) {
      final Collection<LookupElement> value = entry.getValue();
      final LookupElement element = value.isEmpty() ? null : value.iterator().next();

      if (element instanceof LookupElementBuilder) {
        final Integer priority = element.getUserData(PRIORITY);
        final Integer proximity = element.getUserData(PROXIMITY);
        if (priority == null || proximity == null) continue;

        LookupElementBuilder lookupItem = (LookupElementBuilder)element;

        Boolean bold = element.getUserData(HAS_BOLD_ELEMENT);
        if (bold != null && bold) lookupItem = lookupItem.withBoldness(true);

        Boolean function = element.getUserData(ALL_ELEMENTS_ARE_FUNCTIONS);
        if (TRUE.equals(function)) {
          // A merged function gets "()" as tail text and a forced call completion whose parameter
          // mode comes from ALL_FUNCTIONS_HAS_NO_PARAMETERS.
          lookupItem = lookupItem.withInsertHandler(JSInsertHandler.DEFAULT).withTailText("()");
          final JSInsertHandler.ForcedCompleteFunctionType completeFunctionType
            = TRUE.equals(element.getUserData(ALL_FUNCTIONS_HAS_NO_PARAMETERS))
              ? JSInsertHandler.ForcedCompleteFunctionType.EMPTY_PARAMETERS
              : JSInsertHandler.ForcedCompleteFunctionType.WITH_PARAMETERS;
          lookupItem.putUserData(JSInsertHandler.FORCED_COMPLETE_FUNCTION, completeFunctionType);
        }

        LookupElement lookupElement = PrioritizedLookupElement.withPriority(lookupItem, priority);
        lookupElement = PrioritizedLookupElement.withExplicitProximity(lookupElement, proximity);
        // The rebuilt element replaces the whole collection for that name.
        entry.setValue(Collections.singleton(lookupElement));
      }
    }
  }

  /**
   * Returns true when the new element was absorbed by the core library collector, false when
   * addResult should store it normally. If the collector accepts it and an earlier element for the
   * same symbol is stored under this name, it replaces that element in place. If no such element
   * is stored, false lets the normal path add it. If the collector rejects it, true drops it.
   */
  private boolean useOrUpdateStoredCoreLibraryElement(@NotNull String name,
                                                                @NotNull LookupElement newLookupElement,
                                                                @NotNull Collection<LookupElement> elements) {
    final PsiElement psiElement = newLookupElement.getPsiElement();

    if (psiElement != null && myCoreLibraryElementsCollector != null && myCoreLibraryElementsCollector.isLibraryElement(psiElement)) {
      final LookupElement storedLookup = myCoreLibraryElementsCollector.getValue(psiElement);

      if (myCoreLibraryElementsCollector.addElement(psiElement, newLookupElement)) {
        if (storedLookup == null || elements.isEmpty()) return false;
        // The replacement matches by identity, so other elements under the name keep their
        // positions.
        myResults.put(name, ContainerUtil.newArrayList(ContainerUtil.map(elements, e -> e == storedLookup ? newLookupElement : e)));
      }

      return true;
    }
    return false;
  }

  /**
   * Stores one candidate under its name, choosing between it and the first stored element by
   * priority, proximity and tie-breakers; returns the limit check, or true when the candidate was
   * absorbed or identical.
   */
  private boolean addResult(@NotNull String name, @NotNull LookupElement newElement) {
    final Collection<LookupElement> elements = myResults.get(name);

    if (useOrUpdateStoredCoreLibraryElement(name, newElement, elements)) return true;

    LookupElement firstStoredElement = elements.isEmpty() ? null : elements.iterator().next();

    // The first element for a name is stored without comparison.
    if (firstStoredElement == null) {
      myResults.putValue(name, newElement);
      return checkLimit();
    }

    // In TypeScript a complete match is appended next to what is stored, so each matching overload
    // stays visible.
    boolean keepCompleteMatchedOverloads = typescript;

    double itemPriority = getLookupElementPriority(newElement);
    int itemProximity = getLookupElementProximity(newElement);

    if (keepCompleteMatchedOverloads && wasCompleteMatch(itemPriority)) {
      myResults.putValue(name, newElement);
      return checkLimit();
    }

    PsiElement lookupItemElement = newElement.getPsiElement();
    final PsiElement storedLookupItemElement = firstStoredElement.getPsiElement();
    double storedItemPriority = getLookupElementPriority(firstStoredElement);
    int storedItemProximity = getLookupElementProximity(firstStoredElement);

    // On an exact tie, a property with a function initializer beats one without, and a
    // context-matching element beats one that does not, each by lowering the loser by 1. For
    // example, at 50 versus 50, a new `foo: function () {}` property drops the stored declaration
    // to 49 and replaces it, unless a context match on the stored side lowers the new one to 49 as
    // well.
    if (itemPriority == storedItemPriority && itemProximity == storedItemProximity) {
      final boolean currentIsProperty = isPropertyWithFunctionInitializer(lookupItemElement);
      final boolean storedIsProperty = isPropertyWithFunctionInitializer(storedLookupItemElement);

      if (currentIsProperty && !storedIsProperty) {
        storedItemPriority--;
      }
      else if (!currentIsProperty && storedIsProperty) {
        itemPriority--;
      }

      final boolean currentContextMatches = TRUE.equals(newElement.getUserData(CONTEXT_MATCHES));
      final boolean storedContextMatches = TRUE.equals(firstStoredElement.getUserData(CONTEXT_MATCHES));

      if (currentContextMatches && !storedContextMatches) {
        storedItemPriority--;
      }
      else if (!currentContextMatches && storedContextMatches) {
        itemPriority--;
      }

    }

    // A remaining tie is broken by resolve-result tags of both PSI elements; the tag comparison
    // shifts the new item's priority by its result.
    if (itemPriority == storedItemPriority && itemProximity == storedItemProximity) {  // assume the first one is ok
      EnumSet<JSTaggedResolveResult.ResolveResultTag> itemTags = EnumSet.noneOf(JSTaggedResolveResult.ResolveResultTag.class);
      addResolveResultTags(itemTags, lookupItemElement);

      EnumSet<JSTaggedResolveResult.ResolveResultTag> storedItemTags = EnumSet.noneOf(JSTaggedResolveResult.ResolveResultTag.class);
      addResolveResultTags(storedItemTags, storedLookupItemElement);

      itemPriority -= JSTaggedResolveResult.comparePriorities(itemTags, storedItemTags);
    }
    // A tie that still holds merges both into one "several definitions" placeholder, unless the
    // new element equals the stored one.
    if (itemPriority == storedItemPriority && itemProximity == storedItemProximity) {
      if (newElement.equals(firstStoredElement)) return true;
      final boolean itemIsBold = JSLookupUtilImpl.isBold(newElement);

      LookupElementBuilder mergedElement = LookupElementBuilder.create(name)
        .withTypeText(JSBundle.message("javascript.completion.several.definitions"), true);
      // The priority is stored as an int, so any fractional part is dropped on the placeholder.
      mergedElement.putUserData(PRIORITY, (int)itemPriority);
      mergedElement.putUserData(PROXIMITY, itemProximity);
      mergedElement.putUserData(HAS_BOLD_ELEMENT, itemIsBold || JSLookupUtilImpl.isBold(firstStoredElement));

      JSFunction firstPossibleFunction = JSPsiImplUtils.getPossibleFunction(lookupItemElement);
      JSFunction secondPossibleFunction = JSPsiImplUtils.getPossibleFunction(storedLookupItemElement);

      // The placeholder counts as all functions when the new element resolves to a function and
      // the stored one does too, or is itself a placeholder already flagged as functions.
      final boolean bothAreFunctions = firstPossibleFunction != null && (secondPossibleFunction != null ||
                                                                         firstStoredElement.getUserData(ALL_ELEMENTS_ARE_FUNCTIONS) == TRUE);
      mergedElement.putUserData(ALL_ELEMENTS_ARE_FUNCTIONS, bothAreFunctions);

      if (bothAreFunctions) {

        // Zero parameters holds only when the new function has none and the stored function has
        // none, or the stored placeholder was already flagged that way.
        mergedElement.putUserData(ALL_FUNCTIONS_HAS_NO_PARAMETERS,
                                  firstPossibleFunction.getParameters().length == 0 &&
                                  (secondPossibleFunction != null && secondPossibleFunction.getParameters().length == 0 ||
                                   firstStoredElement.getUserData(ALL_FUNCTIONS_HAS_NO_PARAMETERS) == TRUE));
      }

      // Removing first leaves the placeholder as the only element for the name.
      myResults.remove(name);
      myResults.putValue(name, mergedElement);

      if (storedLookupItemElement == null) {
        if (firstStoredElement.getUserData(ALL_ELEMENTS_ARE_FUNCTIONS) == TRUE) {
          JSFunction possibleFunction = JSPsiImplUtils.getPossibleFunction(lookupItemElement);
          if (possibleFunction == null) {
            firstStoredElement.putUserData(ALL_ELEMENTS_ARE_FUNCTIONS, FALSE);
          }
          else if (possibleFunction.getParameters().length > 0) {
            firstStoredElement.putUserData(ALL_FUNCTIONS_HAS_NO_PARAMETERS, FALSE);
          }
        }
        if (firstStoredElement.getUserData(HAS_BOLD_ELEMENT) != TRUE && itemIsBold) {
          firstStoredElement.putUserData(HAS_BOLD_ELEMENT, TRUE);
        }
      }
    } else if (itemPriority > storedItemPriority || itemPriority == storedItemPriority && itemProximity > storedItemProximity) {
      myResults.remove(name);
      myResults.putValue(name, newElement);
    }

    return checkLimit();
  }

  /**
   * Intermediate view: neighbour priorities are applied but no new names are added, and it may be
   * called repeatedly.
   */
  @NotNull
  public Collection<LookupElement> getCurrentResults() {
    postProcessElements(true);
    return myResults.values();
  }

  public void postProcessElements(boolean onlyApplyPriority) {
    addNeighbourReferences(onlyApplyPriority);
    buildSeveralDefinitionsElements();
  }

  /**
   * Record-type members go through addResult before post-processing, so their MAX_PRIORITY
   * elements compete with resolved symbols of the same name.
   */
  @NotNull
  public Collection<LookupElement> getFinalResults() {
    final List<LookupElement> recordTypesElements = createElementsFromRecordTypes();
    for (LookupElement recordTypesElement : recordTypesElements) {
      addResult(recordTypesElement.getLookupString(), recordTypesElement);
    }
    postProcessElements(false);
    return myResults.values();
  }

  /**
   * Turns each property signature of the collected record types into a bold element at
   * MAX_PRIORITY, showing the property's presentable type text when one is known.
   */
  @NotNull
  private List<LookupElement> createElementsFromRecordTypes() {
    if (myTypeInfo.getRecordTypes().isEmpty()) return Collections.emptyList();

    final List<LookupElement> result = new SmartList<>();

    for (JSRecordType recordType : myTypeInfo.getRecordTypes()) {
      final PsiElement element = recordType.getSource().getSourceElement();
      final List<JSRecordType.TypeMember> members = recordType.getTypeMembers();

      for (JSRecordType.TypeMember member : members) {
        if (member instanceof JSRecordType.PropertySignature) {
          final JSRecordType.PropertySignature
            propertySignature = (JSRecordType.PropertySignature)member;

          // The member name passes through handleSpecialPropertyNames with the file's configured
          // quote character before becoming the lookup string.
          final String name =
            JSSymbolUtil.handleSpecialPropertyNames(propertySignature.getMemberName(), JSCodeStyleSettings.getQuoteChar(myTargetFile));

          final JSType type = propertySignature.getJSType();
          final String typeString = type != null ? type.getTypeText(JSType.TypeTextFormat.PRESENTABLE) : null;
          final JSRecordType.MemberSource source = propertySignature.getMemberSource();

          // The member's own source element is preferred, then the record's source element; if
          // both are null, the name string itself is the lookup object and no icon is set.
          PsiElement sourceElement = source.getSingleElement();

          if (sourceElement == null) sourceElement = element;

          LookupElementBuilder builder = LookupElementBuilder.create(
            sourceElement != null ? sourceElement : name,
            name
          ).withBoldness(true).withTypeText(typeString);

          final Icon icon = sourceElement == null
                            ? null
                            : sourceElement.getIcon(Iconable.ICON_FLAG_VISIBILITY | Iconable.ICON_FLAG_READ_STATUS);
          // An EmptyIcon is ignored, so the element keeps no icon rather than a blank one.
          if (icon != null && !(icon instanceof EmptyIcon)) builder = builder.withIcon(icon);
          result.add(withJSLookupPriority(builder, JSLookupPriority.MAX_PRIORITY));
        }
      }
    }
    return result;
  }

  @Override
  public String getRequiredName() {
    // A null required name lets symbols of any name reach doAdd, where the prefix matcher filters
    // them.
    return null;
  }

  @Override
  public boolean doAdd(@NotNull final JSPsiElementBase element) {
    return doAdd(element, null);
  }

  /**
   * Filters a candidate symbol and, if it survives, adds it as a complete or partial match. Cheap
   * name checks come first and class-specific exclusions next, then the match type is computed.
   * The result is true except when addResult reports the limit was exceeded.
   */
  public boolean doAdd(@NotNull final JSPsiElementBase element, @Nullable JSTypeSubstitutor typeSubstitutor) {
    ProgressManager.checkCanceled();

    final String name = element.getName();
    // Names that are not valid unqualified identifiers, or that the typed prefix does not match,
    // are rejected before any resolution work.
    if (name == null || !JSNamesValidation.isUnqualifiedType(name) || !myPrefixMatcher.prefixMatches(name)) {
      return true;
    }

    final AccessType accessType = element.getAccessType();

    if (isOriginalElement(element)) return true;

    if (myPopulatedResultsNames.contains(name)) return true;

    // A non-null result from isAcceptable rejects the symbol.
    if (isAcceptable(element) != null) return true;

    final boolean isClassMember = element.getContext() instanceof JSClass;

    // Constructors of classes are never offered as members.
    if (isClassMember && JSResolveUtil.isConstructorFunction(element)) {
      return true;
    }

    if (element instanceof JSProperty) {
      // A property whose doc comment has a constructs tag is skipped.
      final JSDocComment comment = JSStubBasedPsiTreeUtil.findDocComment(element);
      if (comment != null) {
        if (comment.hasConstructsTag()) {
          return true;
        }
      }
    }
    // Private class members are skipped here before any match type is computed.
    if (isClassMember && accessType == PRIVATE) {
      return true;
    }

    if (myProcessOnlyProperties && !isPropertyCandidate(element)) {
      return true;
    }

    // The hierarchy level starts at -1 and accessibility at true; calcMatchType overwrites both.
    final Ref<Integer> typeHierarchyLevel = new Ref<>(-1);
    final Ref<Boolean> isAccessible = Ref.create(true);
    MatchType matchType = calcMatchType(element, accessType, typeHierarchyLevel, isAccessible);

    // An inaccessible class is dropped entirely instead of becoming a partial match.
    if (element instanceof JSClass && !isAccessible.get()) return true;

    // Partial matches, and complete matches that are not accessible, take the partial path, unless
    // a private symbol would be illegal at this place.
    if (matchType == PARTIAL || (!isAccessible.get() && isCompleteOrWithContextMatchType(matchType))) {
      if (JSResolveUtil.isIllegalPlaceForPrivate(element, myContext)) {
        return true;
      }
      return addPartialMatch(element, name);
    }
    else if (isCompleteOrWithContextMatchType(matchType)) {
      // The type hierarchy level becomes the nesting level, which lowers priority for inherited
      // members.
      return addCompleteMatch(element, name, matchType, typeHierarchyLevel.get(), typeSubstitutor);
    }
    return true;
  }

  protected boolean isOriginalElement(@NotNull final JSPsiElementBase element) {
    return element.isEquivalentTo(myOriginalElement);
  }

  /**
   * Property-like means an implicit property element, a definition expression, a JSProperty, or a
   * TypeScript member whose containing class is an interface.
   */
  public boolean isPropertyCandidate(@NotNull final JSPsiElementBase element) {
    if (element instanceof JSImplicitElement && ((JSImplicitElement)element).getType() == JSImplicitElement.Type.Property) return true;
    if (element instanceof JSDefinitionExpression) return true;
    return element instanceof JSProperty ||
           (element instanceof TypeScriptTypeMember && JSUtils.getMemberContainingClass(element) instanceof TypeScriptInterface);
  }

  @NotNull
  private MatchType calcMatchType(@NotNull JSPsiElementBase element,
                                  @NotNull AccessType accessType,
                                  @NotNull Ref<Integer> typeHierarchyLevel,
                                  @NotNull Ref<Boolean> isAccessible) {
    // The base match is downgraded step by step; for example, a COMPLETE member found one level up
    // the hierarchy (level 1) that is not accessible ends as PARTIAL.
    MatchType matchType = isAcceptableQualifiedItem(element, typeHierarchyLevel, isAccessible);

    // Rejection by the place filter overrides every other result.
    if (!myPlaceFilter.isAcceptable(element)) return NOMATCH;
    if (accessType == PRIVATE && myProcessOnlyTypes) matchType = PARTIAL;

    if (isCompleteOrWithContextMatchType(matchType) && myPlaceFilter.isPartialResult(element)) {
      matchType = PARTIAL;
    }
    if (matchType == COMPLETE && typeHierarchyLevel.get() > 0 && !isAccessible.get()) matchType = PARTIAL;
    return matchType;
  }

  @Override
  @NotNull
  protected AccessType getElementAccessType(@NotNull final JSPsiElementBase element) {
    // A package-local symbol whose name looks private by convention is treated as private;
    // everything else follows the base rule.
    final boolean seemsToBePrivateSymbol = JSVisibilityUtil.seemsToBePrivateSymbol(element.getName());

    if (seemsToBePrivateSymbol && element.getAccessType() == AccessType.PACKAGE_LOCAL) {
      return PRIVATE;
    }
    return super.getElementAccessType(element);
  }

  @Nullable
  private LookupElement createLookupElement(@Nullable PsiElement element,
                                            @NotNull String name,
                                            @NotNull JSLookupPriority priority,
                                            boolean isBold,
                                            @Nullable final JSTypeSubstitutor typeSubstitutor) {
    // Returns null when the priority is too low to create an element or the element does not fit
    // the context; callers then report success without storing anything.
    if (!JSLookupUtilImpl.willCreateLookupElement(priority)) return null;

    if (!JSLookupUtilImpl.matchElementWithContext(element, myContext)) return null;
    return JSLookupUtilImpl.createPrioritizedLookupItem(element, name, priority, isBold, ecmal4, typeSubstitutor);
  }

  @Nullable
  private static JSNamespace guessNamespaceFromProperty(@NotNull final JSProperty element) {
    // For a property inside an object literal passed to a reference call, the namespace name comes
    // from the unquoted text of the first literal or expression argument, or else from the callee
    // text, split into components by addIndexListFromQName.
    final PsiElement grandParent = element.getParent().getParent();

    PsiElement grandGrandParent;
    if (grandParent instanceof JSArgumentList &&
        ((grandGrandParent = grandParent.getParent()) instanceof JSCallExpression)
      ) {
      final JSExpression methodExpr = ((JSCallExpression)grandGrandParent).getMethodExpression();
      if (methodExpr instanceof JSReferenceExpression) {
        List<String> names = new ArrayList<>(3);

        final JSElement qualifyingExpression = JSSymbolUtil.getFirstLiteralOrExprArg((JSArgumentList)grandParent);
        String method;

        if (qualifyingExpression != null) {
          method = StringUtil.unquoteString(qualifyingExpression.getText());
        }
        else {
          method = methodExpr.getText();
        }

        addIndexListFromQName(method, names);

        return JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.fromComponents(names), JSContext.UNKNOWN, element, false);
      }
    }

    return null;
  }

  /**
   * Builds and stores a complete match. A place filter that lowers priority adds one nesting
   * level, and only items at nesting level 0 are bold. A null name or a null lookup element counts
   * as handled.
   */
  private boolean addCompleteMatch(@NotNull PsiElement element,
                                   @Nullable String name,
                                   @NotNull MatchType matchType,
                                   int nestingLevel,
                                   @Nullable JSTypeSubstitutor typeSubstitutor) {
    if (name == null) return true;
    if (element instanceof JSPsiElementBase && myPlaceFilter.isLoweredPriority((JSPsiElementBase)element)) {
      nestingLevel++;
    }
    final JSLookupPriority priority = getPriority(name, matchType, nestingLevel);
    final boolean isBold = isCompleteOrWithContextMatchType(matchType) && nestingLevel == 0;
    LookupElement lookupItem = createLookupElement(element, name, priority, isBold, typeSubstitutor);
    if (lookupItem != null && matchType == COMPLETE_WITH_CONTEXT) {
      lookupItem.putUserData(CONTEXT_MATCHES, Boolean.TRUE);
    }
    return lookupItem == null || addResult(name, lookupItem);
  }

  private JSLookupPriority getPriority(@NotNull final String name, @NotNull final MatchType matchType, int nestingLevel) {
    // In a global context every complete match gets the same partial-level priority unless only
    // types are completed; then the nesting level is raised by 5, so a level 1 member ranks as
    // level 6.
    if (myTypeInfo.isGlobalContext()) nestingLevel += 5;

    if (myTypeInfo.isGlobalContext() && !myProcessOnlyTypes) {
      return JSLookupPriority.getLookupPriority(PARTIAL, false, false);
    }

    return JSLookupPriority.getSameTypeValue(name.equals(myReferencedParameterName), matchType, nestingLevel);
  }

  /**
   * Partial matches are dropped in complete-only mode; otherwise their priority depends on file or
   * directory relevance and on whether an explicit namespace exists, and they are never bold.
   */
  private boolean addPartialMatch(@NotNull PsiElement element, @Nullable String name) {
    if (name == null || addOnlyCompleteMatches()) return true;

    boolean fromRelevantFileOrDirectory = isFromRelevantFileOrDirectory();
    final JSLookupPriority priority =
      JSLookupPriority.getLookupPriority(null, fromRelevantFileOrDirectory, hasSomeSmartnessAvailable);

    final LookupElement lookupElement = createLookupElement(element, name, priority, false, null);
    return lookupElement == null || addResult(name, lookupElement);
  }

  private static boolean isPropertyWithFunctionInitializer(PsiElement lookupItemElement) {
    return lookupItemElement instanceof JSProperty && ((JSProperty)lookupItemElement).tryGetFunctionInitializer() != null;
  }

  /**
   * A complete match is recognised by a priority above MAX_PRIORITY's value.
   */
  static boolean wasCompleteMatch(double itemPriority) {
    return itemPriority > JSLookupPriority.MAX_PRIORITY.getPriorityValue();
  }

  /**
   * True while the number of stored names is within myLimit.
   */
  private boolean checkLimit() {
    return myResults.size() <= myLimit;
  }

  @Override
  @NotNull
  public PsiFile getTargetFile() {
    return myTargetFile;
  }

  @Override
  @NotNull
  public PrefixMatcher getPrefixMatcher() {
    return myPrefixMatcher;
  }

  /**
   * Evaluates a qualifier's type, adds each namespace found with its hierarchy to the type info,
   * and tracks whether everything seen was strictly typed.
   */
  private class CompletionTypeProcessor extends JSTypeProcessorBase {
    /**
     * Starts UNSURE, becomes YES or NO with the first namespace, and stays NO once NO.
     */
    private ThreeState strictlyTyped = ThreeState.UNSURE;
    @Nullable private final PsiElement myOriginalQualifier;

    CompletionTypeProcessor(@Nullable PsiElement qualifier) {
      myOriginalQualifier = qualifier;
    }

    private boolean isStrictlyTyped() {
      // UNSURE counts as not strictly typed, so a qualifier with no namespace does not force
      // complete-only mode.
      return strictlyTyped != ThreeState.UNSURE && strictlyTyped.toBoolean();
    }

    @Override
    public void processNamespace(@NotNull final JSNamespace namespace, @NotNull final JSEvaluateContext context, PsiElement source) {
      // ensureProcessed keeps a namespace reached twice, for example through a cyclic hierarchy,
      // from being handled again.
      if (context.ensureProcessed(namespace)) return;
      if (!JSTypeUtils.processExpandedType(this, namespace, context, source)) return;

      if (namespace.getQualifiedName() == null) return;
      final boolean isExportNamespace = CommonJSUtil.isExportNamespace(namespace);

      // The namespace is re-created with its strict flags set before its hierarchy is added to the
      // type info.
      JSNamespace ns = JSNamedTypeFactory.createNamespace(
        namespace.getQualifiedName(), namespace.getJSContext(), namespace.getSource().getSourceElement(), true, true,
        namespace.isLocal()
      );
      addTypeHierarchy(ns);
      // For example, a strict namespace sets YES, a later non-strict one sets NO, and a third
      // strict one leaves NO.
      if (strictlyTyped != ThreeState.NO) {
        strictlyTyped = ThreeState.fromBoolean(namespace.isSourceStrict() || isExportNamespace);
      }
    }

    @Override
    public void process(@NotNull JSType type, @NotNull final JSEvaluateContext evaluateContext, PsiElement source) {
      // Each expanded candidate is processed first, then the type itself, then the full qualifier
      // text is registered as a namespace.
      JSTypeUtils.processExpandedType(
        candidate -> {
          processCandidate(candidate, evaluateContext, source);
          return true;
        },
        type,
        false,
        true,
        false
      );

      processCandidate(type, evaluateContext, source);
      addFullQualifierAsNamespace(myOriginalQualifier, type);
    }


    @Override
    protected void applyTypeToState(JSType type, PsiElement source) {
      super.applyTypeToState(type, source);
      // A record type from a strict source switches to complete-only mode and is not used for
      // namespace strictness.
      if (type instanceof JSRecordType) {
        if (type.getSource().isStrict()) setAddOnlyCompleteMatches();
        return;
      }

      final JSNamespace namespace = JSTypeUtils.getNamespaceMatchingType(type, true);
      if (namespace == null || namespace.getQualifiedName() == null) return;
      // The same one-way rule as in processNamespace: once NO, later types cannot make the
      // qualifier strict.
      if (strictlyTyped != ThreeState.NO) strictlyTyped = ThreeState.fromBoolean(isStrictTypingPossible(source, type));
    }

    @Override
    protected boolean isMakeAddedNamespaceStrict() {
      // Namespaces added through this processor are marked strict.
      return true;
    }
  }

}
