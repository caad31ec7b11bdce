/*
 * Collects the elements found while resolving one name, and keeps beside the inherited result list
 * a parallel list of per-result statuses (import, completeness, problem key, type substitutor).
 * addResult decides for each element whether to keep it and whether resolving should go on, and
 * doAddResult appends the element and its status together. Callers then read the results through
 * getResult, getCompleteResult or getResults, which prefer complete matches, or through
 * getFilteredResults, which expands import and export specifiers into their targets, falls back to
 * incomplete or problematic results and prunes duplicates and overloads. For ActionScript, a
 * nested resolve checks whether a qualified name found without an import is really imported.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptLiteralKeyUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitMemberForComputedPropertyImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitOverloadedAliasElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImplicitMemberForComputedProperty;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.validation.UnusedImportsUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A sink for a single name. Every accessor assumes that myResults and myResolveStatus have the
 * same length and the same order.
 */
public class ResolveResultSink extends ResultSink {
  private static final Logger LOG = Logger.getInstance(ResolveResultSink.class);

  /**
   * The name being resolved; it is compared with element names, specifier reference names and
   * computed property literal types.
   */
  private final String myName;
  /**
   * Entry i describes result i of myResults. It is created lazily on the first add, and every add
   * or removal touches both lists at the same index.
   */
  private List<JSSinkResolveStatus> myResolveStatus;
  /**
   * When true, addResult skips every filter and always asks for processing to continue.
   */
  private final boolean myAcceptAllResults;
  /**
   * Elements already passed to addCandidateResult, created on first use; only this method consults
   * it.
   */
  @Nullable
  private Set<PsiElement> myCandidateResults;

  public ResolveResultSink(@Nullable final PsiElement place, @NotNull final String name) {
    // Passes false, so the getter/setter and computed-name filters in addResult apply.
    this(place, name, false);
  }

  public ResolveResultSink(@Nullable final PsiElement place, @NotNull final String name, boolean acceptAllResults) {
    super(place);
    myName = name;
    myAcceptAllResults = acceptAllResults;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public PsiElement getResult() {
    // A complete match wins over order; for example, results [candidate A, complete B] give B,
    // while [candidate A] alone gives A.
    final PsiElement completeResult = getCompleteResult();
    if (completeResult != null) return completeResult;
    return ContainerUtil.getFirstItem(myResults);
  }

  @Nullable
  public PsiElement getCompleteResult() {
    // Nothing has been added yet; without this the size check would fail on the null list.
    if (myResults == null)  return null;
    LOG.assertTrue(myResults.size() == myResolveStatus.size(), myResults.size() + " != " + myResolveStatus.size());
    for (int i = 0; i < myResults.size(); i++) {
      if (myResolveStatus.get(i).myIsComplete) return myResults.get(i);
    }
    return null;
  }

  @Nullable
  public JSResolveResult getCandidateResult() {
    if (myResults == null)  return null;
    LOG.assertTrue(myResults.size() == myResolveStatus.size(), myResults.size() + " != " + myResolveStatus.size());
    for (int i = 0; i < myResults.size(); i++) {
      if (!myResolveStatus.get(i).myIsComplete) {
        return new JSResolveResult(myResults.get(i), null, myResolveStatus.get(i).getResolveProblem());
      }
    }
    return null;
  }

  @Override
  public List<PsiElement> getResults() {
    if (myResults == null) return null;
    LOG.assertTrue(myResults.size() == myResolveStatus.size(), myResults.size() + " != " + myResolveStatus.size());
    boolean hasCandidateResult = false;
    boolean hasCompleteResult = false;
    for (int i = 0; i < myResults.size(); i++) {
      if (myResolveStatus.get(i).myIsComplete) {
        hasCompleteResult = true;
      }
      else {
        hasCandidateResult = true;
      }
    }

    List<PsiElement> results = myResults;
    if (hasCompleteResult && hasCandidateResult) {
      results = new SmartList<>();
      for (int i = 0; i < myResults.size(); i++) {
        if ( myResolveStatus.get(i).myIsComplete) results.add(myResults.get(i));
      }
    }
    return results;
  }

  @Override
  public boolean accepts(final PsiElement element) {
    if (element instanceof PsiNamedElement) {
      final String name = ResolveProcessor.getName(element);
      if (myName.equals(name)) {
        if (element instanceof ES6ExportSpecifier) {
          // An export specifier whose name matches is still rejected here.
          return false; // todo be more precise here, don't discard valid results
        }
      }
      else if (name != null || !isAcceptableForComputedPropertyName(element)) {
        return false;
      }
    }

    if (element instanceof ES6ImportExportSpecifier) {
      if (!myName.equals(((ES6ImportExportSpecifier)element).getReferenceName())) {
        return false;
      }
    }

    // A default export can only answer the name "default".
    if (element instanceof ES6ExportDefaultAssignment && !myName.equals("default")) {
      return false;
    }

    return super.accepts(element);
  }

  @Contract("null -> false")
  public static boolean isAcceptableForComputedPropertyName(@Nullable PsiElement element) {
    if (!(element instanceof JSComputedPropertyNameOwner)) {
      return false;
    }

    final ES6ComputedName computedPropertyName = ((JSComputedPropertyNameOwner)element).getComputedPropertyName();
    return computedPropertyName != null && computedPropertyName.getExpressionAsPropertyName() == null;
  }

  /**
   * Compares myName with the literal type of the computed key expression. For example, with myName
   * "foo", key type "foo" gives YES and "bar" gives NO. Any key type other than a string or number
   * literal gives UNSURE.
   */
  private ThreeState isAccurateComputedNameMatch(@Nullable PsiElement element) {
    if (!(element instanceof JSComputedPropertyNameOwner)) return ThreeState.UNSURE;

    final ES6ComputedName computedPropertyName = ((JSComputedPropertyNameOwner)element).getComputedPropertyName();
    if (computedPropertyName == null) return ThreeState.UNSURE;

    final JSType type = TypeScriptLiteralKeyUtil.getTypeForComputedPropExpression(computedPropertyName);

    if (type instanceof JSStringLiteralTypeImpl) {
      final String literal = ((JSStringLiteralTypeImpl)type).getLiteral();
      if (myName.equals(literal)) {
        return ThreeState.YES;
      }
      else {
        return ThreeState.NO;
      }
    }
    else if (type instanceof JSNumberLiteralTypeImpl) {
      // Number keys are compared by their string form, so myName "1" matches the literal 1.
      final String string = ((JSNumberLiteralTypeImpl)type).getValueAsString();
      if (myName.equals(string)) {
        return ThreeState.YES;
      }
      else {
        return ThreeState.NO;
      }
    }


    return ThreeState.UNSURE;
  }

  /**
   * @return false if processing should stop after this element
   */
  @Override
  public boolean addResult(@Nullable final PsiElement element, @Nullable final ResolveState state, @Nullable final PsiElement placeTopParent) {
    // Collect-everything mode: store the element and always continue.
    if (myAcceptAllResults) {
      doAddResult(element, state, placeTopParent);
      return true;
    }

    // The count before this element is used to pair getters with setters.
    final List<PsiElement> results = super.getResults();
    final int previousResultsSize = results != null ? results.size() : 0;
    boolean stopProcessing = true;

    // Process JS properties
    PsiElement elementForPropertyProcessing = element;
    if (element instanceof JSProperty) {
      // A property initialized with a function is handled as that function, so accessor properties
      // reach the branch below.
      elementForPropertyProcessing = ((JSProperty)element).tryGetFunctionInitializer();
    }

    // assignment code
    if (place != null && elementForPropertyProcessing instanceof JSFunction) {
      final JSFunction fun = (JSFunction)elementForPropertyProcessing;
      if (fun.isGetProperty() || fun.isSetProperty()) {
        final ReadWriteAccessDetector.Access expressionAccess = JSReadWriteAccessDetector.ourInstance.getExpressionAccess(place);
        if (expressionAccess == ReadWriteAccessDetector.Access.ReadWrite) {
          if (previousResultsSize == 0) {
            stopProcessing = false;
          }

          if (previousResultsSize == 1) {
            final PsiElement psiElement = results.get(0);
            if (psiElement instanceof JSFunction) {
              final JSFunction prevFun = (JSFunction)psiElement;
              if (prevFun.isGetProperty() && fun.isGetProperty()) {
                // Returning true without adding skips a duplicate getter and keeps searching for
                // the setter.
                return true;
              }

              if (prevFun.isSetProperty() && fun.isSetProperty()) {
                return true;
              }
            }
          }

          // Both accessors are already present.
          if (previousResultsSize == 2) {
            return true;
          }
        }
      }
    }

    if (isAcceptableForComputedPropertyName(element)) {
      final ThreeState match = isAccurateComputedNameMatch(element);
      // UNSURE: TypeScript gets an implicit member wrapper named myName, added in place of the
      // element, and processing continues. Plain JavaScript adds the element itself but keeps
      // searching for a better match.
      if (match == ThreeState.UNSURE) {
        if (DialectDetector.isTypeScript(element)) {
          doAddResult(new TypeScriptImplicitMemberForComputedPropertyImpl(myName, null, element, true), state, placeTopParent);
          return true;
        }
        else {
          stopProcessing = false;
        }
      } else if (match == ThreeState.NO) {
        // NO: the key is known to differ, so the element is skipped and the search continues.
        return true;
      } else if (myResults != null) {
        final List<PsiElement> toRemove = ContainerUtil.filter(myResults, candidate -> isAcceptableForComputedPropertyName(candidate));
        for (PsiElement item : toRemove) {
          final int index = myResults.indexOf(item);
          myResults.remove(index);
          myResolveStatus.remove(index);
        }
      }
    }

    doAddResult(element, state, placeTopParent);
    return !stopProcessing;
  }

  private void doAddResult(@Nullable final PsiElement element, @Nullable final ResolveState state, @Nullable final PsiElement placeTopParent) {
    // The status is appended right after the element, in the same order, which keeps the indexes
    // of the two lists matched.
    super.addResult(element, state, placeTopParent);
    if (myResolveStatus == null) {
      myResolveStatus = new SmartList<>();
    }

    myResolveStatus.add(getResolveStatus(element, state, placeTopParent));
  }

  @NotNull
  private JSSinkResolveStatus getResolveStatus(@Nullable PsiElement element, @Nullable ResolveState state, PsiElement placeTopParent) {
    // An import recorded in the resolve state travels with the result.
    final JSElement importElement = state != null ? state.get(JSResolveResult.IMPORT_KEY) : null;
    if (isActionScript()) {
      return checkActionScriptQualifiedNameHasNecessaryImport(element, importElement, placeTopParent);
    }
    // Non-ActionScript results are always complete, with no problem key, and keep any generics
    // substitutor from the state.
    return new JSSinkResolveStatus(importElement, true, null, state == null ? null : state.get(JSResolveResult.GENERICS));
  }

  @NotNull
  private JSSinkResolveStatus checkActionScriptQualifiedNameHasNecessaryImport(PsiElement element,
                                                                              @Nullable JSElement importElement,
                                                                              @Nullable PsiElement placeTopParent) {
    String resolveProblem = null;
    // The check applies only when no import was recorded, the element is a class, function,
    // variable or namespace, and it was reached through a reference that is not part of an import
    // statement.
    if (importElement == null && isActionScript() &&
        (element instanceof JSClass || element instanceof JSFunction || element instanceof JSVariable || element instanceof JSNamespaceDeclaration)
        &&
        placeTopParent instanceof JSReferenceExpression &&
        !(placeTopParent.getParent() instanceof JSImportStatement)
      ) { // check if found element is not imported as it should - not qualified name

      // For new Foo(), a result that is a constructor is replaced by its parent, so the qualified
      // name checked is the class's.
      if (placeTopParent.getParent() instanceof JSNewExpression && element instanceof JSFunction && ((JSFunction)element).isConstructor()) {
        element = element.getParent();
      }

      final String qName = element instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)element).getQualifiedName() : null;
      // An import is needed only for a dotted qualified name from a package other than the
      // place's, and only if the reference is not exempt from needing imports when qualified.
      if (qName != null &&
          qName.indexOf('.') != -1 && !JSResolveUtil.getPackageName(element).equals(JSResolveUtil.getPackageNameFromPlace(place)) &&
          !UnusedImportsUtil.isSomeNodeThatShouldNotHaveImportsWhenQualified((JSReferenceExpression)placeTopParent, element)) {
        // The nested processor uses a fresh sink, passes only elements whose qualified name equals
        // qName to the normal handling, and lets everything else through without stopping.
        final SinkResolveProcessor<?> processor = new SinkResolveProcessor<ResolveResultSink>(myName,
                                                                                             new ResolveResultSink(null, myName)) {
          @Override
          public boolean execute(@NotNull final PsiElement element, @NotNull final ResolveState state) {
            if (element instanceof JSQualifiedNamedElement) {
              if (!qName.equals(((JSQualifiedNamedElement)element).getQualifiedName())) return true;
              return super.execute(element, state);
            }
            return true;
          }
        };

        processor.putUserData(ResolveProcessor.ASKING_FOR_QUALIFIED_IMPORT, qName);

        // The walk starts in the nearest enclosing function, file, package or class, the scopes
        // that can hold import statements.
        PsiNamedElement importOwner =
          (PsiNamedElement)PsiTreeUtil.getParentOfType(placeTopParent, JSFunction.class, JSFile.class, JSPackageStatement.class,
                                                       JSClass.class);
        if (importOwner != null) {
          // The walk starts from the first whitespace child, or from the first child when there is
          // none.
          PsiElement elt = PsiTreeUtil.getChildOfAnyType(importOwner, PsiWhiteSpace.class);
          if (elt == null) elt = importOwner.getFirstChild();

          JSResolveUtil.treeWalkUp(processor, importOwner, elt, place);
        }

        final boolean noImportNoResolve = processor.getResult() == null;
        // If no import is found, the status stays complete but carries a problem key, so
        // getFilteredResults leaves it out of the first pass.
        if (noImportNoResolve) {
          resolveProblem = "javascript.qualified.name.is.not.imported.message";
        } else {
          final ResolveResult[] resultsAsResolveResults = ((ResolveResultSink)processor.getResultSink()).getResultsAsResolveResults();
          if (resultsAsResolveResults.length != 0) {
            // The import element comes from the first nested result.
            importElement = ((JSResolveResult) resultsAsResolveResults[0]).getActionScriptImport();
          }
        }
      }
    }
    return new JSSinkResolveStatus(importElement, true, resolveProblem, null);
  }

  @NotNull
  public ResolveResult[] getResultsAsResolveResults() {
    if (myResults == null || myResults.isEmpty()) return ResolveResult.EMPTY_ARRAY;

    final List<JSResolveResultForSymbolProcessor> results = getFilteredResults();
    final ResolveResult[] array = new ResolveResult[results.size()];
    for (int i = 0; i < results.size(); i++) {
      array[i] = results.get(i).getResolveResult();
    }
    return array;
  }

  @Nullable
  public static ResolveResult[] resolveImportExportSpecifiers(@Nullable final PsiElement element) {
    if (element instanceof ES6ImportExportSpecifier) {
      ResolveResult[] results = ((ES6ImportExportSpecifier)element).multiResolve(false);
      return results.length == 0 ? null : results;
    }
    if (element instanceof ES6ImportExportSpecifierAlias) {
      ResolveResult[] newResults = getResultsForSpecifierAlias((ES6ImportExportSpecifierAlias)element);
      if (newResults != null) {
        return newResults;
      }
    } else if (element instanceof ES6ImportedBinding) {
      ResolveResult[] newResults = getResultsForImportedBinding((JSNamedElement) element);
      if (newResults != null) {
        return newResults;
      }
    }

    return null;
  }

  @Nullable
  private static ResolveResult[] getResultsForImportedBinding(@NotNull JSNamedElement element) {
    // With one referenced element, only an export assignment with an initializer reference is
    // followed, by resolving that reference locally. With several, every one must be a default
    // export with a stub-safe element; for example, two references of which one is not a default
    // export map to one element, 1 != 2, and the result is null.
    final Collection<PsiElement> referencedElements = ((ES6ImportedBinding)element).findReferencedElements();
    int size = referencedElements.size();
    if (size == 0) return null;
    if (size == 1) {
      PsiElement psiElement = referencedElements.iterator().next();
      if (psiElement instanceof JSExportAssignment) {
        final String initializerReference = ((JSExportAssignment)psiElement).getInitializerReference();
        if (initializerReference != null) {
          List<PsiElement> elements = JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(initializerReference, psiElement);
          if (elements.size() > 0) {
            return convertBindingElements(element, elements);
          }
        }
      }
      return null;
    }
    else {
      final List<PsiElement>
        mappedElements = StreamEx.of(referencedElements).map(el -> el instanceof ES6ExportDefaultAssignment ? ((ES6ExportDefaultAssignment)el).getStubSafeElement() : null).nonNull().collect(Collectors.toList());
      if (mappedElements.size() == size) {
        return convertBindingElements(element, mappedElements);
      }
      return null;
    }
  }

  @Nullable
  private static ResolveResult[] convertBindingElements(@NotNull JSNamedElement element, Collection<PsiElement> elements) {
    // For a set of TypeScript overloads the implementation signature is dropped, leaving only the
    // declared signatures.
    if (elements.size() > 1 && elements.stream().allMatch(e -> e instanceof TypeScriptFunction)) {
      elements = ContainerUtil.filter(elements, e -> !((TypeScriptFunction)e).isOverloadImplementation());
    }
    return createAliasElementsFromResult(element, elements.stream().map(e -> new JSResolveResult(e)).toArray(ResolveResult[]::new));
  }

  @Nullable
  private static ResolveResult[] getResultsForSpecifierAlias(@NotNull ES6ImportExportSpecifierAlias element) {
    // An alias resolves through the specifier it renames.
    final ES6ImportExportSpecifier specifier = element.findSpecifierElement();
    if (specifier != null) {
      ResolveResult[] newResults = createAliasElementsFromResult(element, specifier.multiResolve(false));
      if (newResults != null) {
        return newResults;
      }
    }
    return null;
  }

  @Nullable
  private static ResolveResult[] createAliasElementsFromResult(@NotNull JSNamedElement element, @NotNull ResolveResult[] results) {
    String name = element.getName();
    if (name != null && results.length > 1) {
      return TypeScriptImplicitOverloadedAliasElement.wrapElements(results, name, element);
    }
    return null;
  }

  @Nullable
  @Contract("null -> null")
  private static List<PsiElement> mergeElementsIfNeeded(@Nullable final List<PsiElement> elements) {
    if (elements == null || elements.isEmpty() ||
        elements.size() == 1 && (!(elements.get(0) instanceof TypeScriptImplicitMemberForComputedProperty) || !((TypeScriptImplicitMemberForComputedProperty)elements.get(0)).isTemporary())) {
      return elements;
    }

    if (!ContainerUtil.exists(elements, e -> !(e instanceof TypeScriptImplicitMemberForComputedProperty) || !((TypeScriptImplicitMemberForComputedProperty)e).isTemporary())) {
      final TypeScriptImplicitMemberForComputedProperty element = (TypeScriptImplicitMemberForComputedProperty)elements.get(0);
      final String name = element.getName();
      if (name == null) return elements;

      final PsiElement explicitElement = element.getExplicitElement();
      if (explicitElement == null) return elements;

      final PsiElement parent = explicitElement.getParent();

      if (!(parent instanceof JSObjectLiteralExpression)) return elements;

      // The cast holds because the check above ensures that parent is an object literal
      // expression.
      final JSType type = JSResolveUtil.getExpressionJSType((JSExpression)parent);
      if (type instanceof JSRecordType) {
        final JSRecordType.IndexSignature indexer = ((JSRecordType)type).findIndexer(JSRecordType.IndexSignatureKind.STRING);
        if (indexer != null) {
          return ContainerUtil.createMaybeSingletonList(new TypeScriptImplicitMemberForComputedPropertyImpl(name, indexer.getMemberType(), parent, false));
        }
      }
    }

    return elements;
  }

  @NotNull
  public List<JSResolveResultForSymbolProcessor> getFilteredResults() {
    List<PsiElement> processorResults = mergeElementsIfNeeded(super.getResults());
    if (processorResults == null || processorResults.isEmpty()) return Collections.emptyList();

    List<JSResolveResultForSymbolProcessor> results = new SmartList<>();
    // Pairs of element and status remove repeats in the first pass, so the same element with a
    // different status still counts as new.
    Set<Pair<PsiElement, JSSinkResolveStatus>> completeResults = new THashSet<Pair<PsiElement, JSSinkResolveStatus>>(processorResults.size());

    for (int i = 0; i < processorResults.size(); i++) {
      final PsiElement processorResult = processorResults.get(i);
      final JSSinkResolveStatus resolveStatus = myResolveStatus.get(i);
      // First pass: only complete results with no problem key, each pair once.
      if (resolveStatus.myIsComplete && resolveStatus.getResolveProblem() == null &&
          completeResults.add(Pair.create(processorResult, resolveStatus))) {
        fillResults(processorResult, resolveStatus, getNestingLevelForResultElement(processorResult, i), results);
      }
    }

    // Fallback when nothing clean exists: the incomplete or problematic results, without removing
    // repeats.
    if (results.isEmpty()) {
      for (int i = 0; i < processorResults.size(); i++) {
        final JSSinkResolveStatus resolveStatus = myResolveStatus.get(i);
        if (!resolveStatus.myIsComplete || resolveStatus.getResolveProblem() != null) {
          PsiElement element = processorResults.get(i);
          fillResults(element, resolveStatus, getNestingLevelForResultElement(element, i), results);
        }
      }
    }

    // In a runtime-only place, compile-time-only types are dropped.
    if (isRuntimeOnlyPlace()) {
      results = TypeScriptPsiUtil.removeCompileTimeTypes(results);
    }

    // When the results can be merged, duplicates are removed relative to place, and inside a
    // call-like expression the overloads are narrowed to those that fit the call.
    if (place != null && !myAcceptAllResults &&
        TypeScriptPsiUtil.elementsCanBeMerged(ContainerUtil.map(results, JSResolveResultForSymbolProcessor::getResolveResult))) {
      results = TypeScriptPsiUtil.removeDuplicates(results, JSResolveResultForSymbolProcessor::getResolveResult, place);
      final JSCallLikeExpression callExpression = TypeScriptSignatureChooser.getCallLikeExpression(place);
      if (callExpression != null) {
        results = new JSTypeSignatureChooser(callExpression).chooseOverloadResults(results);
      }
    }

    return results;
  }

  private boolean isRuntimeOnlyPlace() {
    // A place in a strict type context never counts as runtime-only.
    final boolean isStrictTypeContext = place instanceof JSReferenceExpression && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)place);
    return !isStrictTypeContext && TypeScriptPsiUtil.isPlaceRuntimeOnly(place, false);
  }

  /**
   * An import or export construct whose first resolved target is valid is replaced by one complete
   * result per target. Each carries the construct as its import element and keeps the problem key
   * and substitutor from the sink status. Anything else is wrapped with its stored status and
   * completeness; the nesting level is passed through unchanged.
   */
  private static void fillResults(@NotNull PsiElement element, @NotNull JSSinkResolveStatus sinkResolveStatus, int nestingLevel, @NotNull List<JSResolveResultForSymbolProcessor> outResults) {
    final ResolveResult[] resolvedImports = resolveImportExportSpecifiers(element);
    if (resolvedImports != null && resolvedImports.length > 0 && resolvedImports[0].isValidResult()) {
      JSElement importElement = element instanceof JSElement? (JSElement)element: null;
      outResults.addAll(ContainerUtil.map(resolvedImports, r -> new JSResolveResultForSymbolProcessor(
        new JSResolveResult(r.getElement(), new JSResolveStatus(
          importElement,
          sinkResolveStatus.getResolveProblem(),
          sinkResolveStatus.getTypeSubstitutor()
        )),
        true,
        nestingLevel
      )));
    }
    else {
      JSResolveResult r = new JSResolveResult(element, sinkResolveStatus.myResolveStatus);
      outResults.add(new JSResolveResultForSymbolProcessor(r, sinkResolveStatus.myIsComplete, nestingLevel));
    }
  }

  /**
   * Wraps a resolve result with whether it was a complete match and the nesting level it was found
   * at.
   */
  public static class JSResolveResultForSymbolProcessor {
    private final ResolveResult resolveResult;
    final boolean isCompleteMatch;
    final int nestingLevel;

    public JSResolveResultForSymbolProcessor(@NotNull ResolveResult baseResult) {
      // Defaults to a complete match at nesting level 0.
      this(baseResult, true, 0);
    }

    public JSResolveResultForSymbolProcessor(ResolveResult resolveResult, boolean isCompleteMatch, int nestingLevel) {
      this.resolveResult = resolveResult;
      this.isCompleteMatch = isCompleteMatch;
      this.nestingLevel = nestingLevel;
    }

    @NotNull
    public ResolveResult getResolveResult() {
      return resolveResult;
    }
  }

  @Override
  public void addCandidateResult(final PsiElement element, final boolean isCompleteMatch, @Nullable final String problemKey) {
    if (myCandidateResults == null) myCandidateResults = new THashSet<>();
    if (!myCandidateResults.add(element)) return;

    // The status is appended after the element so that index i in both lists still describes the
    // same result.
    super.addResult(element, null, null);
    if (myResolveStatus == null) {
      myResolveStatus = new SmartList<>();
    }
    myResolveStatus.add(new JSSinkResolveStatus(null, isCompleteMatch, problemKey, null));
  }
}
