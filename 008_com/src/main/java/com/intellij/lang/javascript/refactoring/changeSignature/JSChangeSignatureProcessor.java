/*
 * Changes the signature of a JavaScript, TypeScript or ActionScript function: its name,
 * visibility, return type and parameter list, and then every call that reaches it. findUsages
 * collects two kinds of usage. Declaration usages cover the function, its accessor counterpart,
 * overriders, the backing field and propagation targets. Other usages are references and
 * super-constructor calls, each carrying the parameter layout to apply. preprocessUsages turns
 * name, parameter and visibility clashes into conflicts. performRefactoring rewrites all
 * declarations before any call, routing new imports through a dialect-specific
 * RequiredImportProcessor whose finish runs last; filters set beforehand limit which overriders
 * and calls are touched.
 */
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.flex.ECMAScriptImportOptimizer;
import com.intellij.lang.javascript.flex.ImportUtils;
import com.intellij.lang.javascript.modules.ES6ImportAction;
import com.intellij.lang.javascript.presentable.JSFormatUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.e4x.JSE4XNamespaceReference;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.JSChangeVisibilityUtil;
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringConflictsUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.ValidateTypesUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ElementDescriptionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.changeSignature.ParameterInfo;
import com.intellij.refactoring.util.RefactoringDescriptionLocation;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairConsumer;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base processor drives findUsages, then preprocessUsages, then performRefactoring; all
 * requested changes are fixed at construction.
 */
public class JSChangeSignatureProcessor extends BaseRefactoringProcessor {
  public static final Logger LOG = Logger.getInstance(JSChangeSignatureProcessor.class.getName());
  @NotNull
  protected final JSFunction myMethod;
  /**
   * Requested access type, compared with each declaration's attribute list so visibility is only
   * rewritten where it differs.
   */
  private final JSAttributeList.AccessType myVisibility;
  /**
   * New name; refactorMethodDeclaration leaves names alone when this is null or empty.
   */
  private final String myMethodName;
  /**
   * New return type text; when a getter is changed it also becomes the setter's parameter type and
   * the backing field's type.
   */
  private final String myReturnType;
  /**
   * New parameters in their new order; each entry's old index points at the original parameter, or
   * is -1 for an added one.
   */
  protected final JSParameterInfo[] myParameters;
  /**
   * Functions whose own signatures gain the added parameters; calls located inside them pass the
   * parameter name rather than a default value.
   */
  private final Set<? extends JSFunction> myMethodsToPropagateParameters;
  /**
   * Candidates used to choose between several possible ES6 imports for a name that needs
   * importing.
   */
  private final Set<? extends JSElement> myImportedElements;
  /**
   * True only when the dialect supports visibility modifiers, the method has an attribute list and
   * the requested access differs from the current one.
   */
  private final boolean myChangeVisibility;
  @NotNull
  private Condition<JSFunction> myDeclarationsFilter = Conditions.alwaysTrue();
  @NotNull
  private Condition<JSCallExpression> myCallFilter = Conditions.alwaysTrue();
  /**
   * Parameter count taken before any edit; declarations of the same kind with a different count
   * are treated as incompatible overrides.
   */
  private final int myMethodParamsNumber;

  /**
   * Stores the requested changes and derives myChangeVisibility; nothing is searched or changed
   * yet.
   */
  public JSChangeSignatureProcessor(@NotNull JSFunction method,
                                    JSAttributeList.AccessType visibility,
                                    String methodName,
                                    String returnType,
                                    JSParameterInfo[] parameters,
                                    Set<? extends JSFunction> methodsToPropagateParameters,
                                    Set<? extends JSElement> importedElements) {
    super(method.getProject());
    myMethod = method;
    // Read now because the declaration's parameter list is rewritten during performRefactoring.
    myMethodParamsNumber = getNumberOfParams(method);
    myVisibility = visibility;
    myMethodName = methodName;
    myReturnType = returnType;
    myParameters = parameters;
    myMethodsToPropagateParameters = methodsToPropagateParameters;
    myImportedElements = importedElements;
    final JSAttributeList attributeList = method.getAttributeList();
    // For example, a public method in a dialect with visibility modifiers that is requested as
    // private sets this flag, which later strips namespace qualifiers from calls and triggers
    // hierarchy checks.
    myChangeVisibility = supportsVisibilityModifiers(getLangForProcessing()) &&
                         attributeList != null &&
                         myVisibility != attributeList.getAccessType();
  }

  /**
   * Only consulted during findUsages and findPropagationUsages, so changing it afterwards has no
   * effect.
   */
  public void setDeclarationsFilter(@NotNull Condition<JSFunction> declarationsFilter) {
    myDeclarationsFilter = declarationsFilter;
  }

  /**
   * Consulted in refactorCall during performRefactoring.
   */
  public void setCallFilter(@NotNull Condition<JSCallExpression> callFilter) {
    myCallFilter = callFilter;
  }

  @Override
  @NotNull
  protected UsageViewDescriptor createUsageViewDescriptor(@NotNull final UsageInfo[] usages) {
    return new ChangeSignatureUsageViewDescriptor(usages);
  }

  @Override
  @NotNull
  protected UsageInfo[] findUsages() {
    // Hash-set backed, so a usage found by more than one search is kept once; both are wrapped as
    // synchronized collections because the overrider processor below adds to them.
    final Collection<UsageInfo> declarations = Collections.synchronizedCollection(new HashSet<>());
    final Collection<OtherUsageInfo> usages = Collections.synchronizedCollection(new HashSet<>());


    // first is the minimum and second the maximum argument count the current signature accepts;
    // each usage carries them so ActionScript calls outside that range are left unchanged.
    final Trinity<Integer, Integer,Boolean> minMaxParameters = ValidateTypesUtil.getMinMaxParameters(myMethod.getParameters());

    // Turns each found reference into an OtherUsageInfo that will be rebound to myRebindTo,
    // skipping references that only declare the function.
    class MyProcessor implements Processor<PsiReference> {
      JSElement myRebindTo;

      MyProcessor(final JSElement rebindTo) {
        myRebindTo = rebindTo;
      }

      @Override
      public boolean process(final PsiReference psiReference) {
        // References that a rename could not rewrite are ignored here as well.
        if (!JSDefaultRenameProcessor.isStrictlyRenameableReference(psiReference)) return true;
        final PsiElement element = psiReference.getElement();
        // For a function expression, the variable that holds it counts as a declaration, and an
        // assignment whose right side is the method itself is its defining assignment rather than
        // a call.
        if (myMethod instanceof JSFunctionExpression) {
          if (element.getParent() instanceof JSVariable && JSResolveUtil.isSelfReference(element)) {
            declarations.add(new FunctionExpressionDeclarationUsageInfo(element.getParent(), null));
            return true;
          }
          else if (element.getParent() instanceof JSDefinitionExpression &&
                   element.getParent().getParent() instanceof JSAssignmentExpression) {
            final JSExpression rOperand = ((JSAssignmentExpression)element.getParent().getParent()).getROperand();
            if (rOperand == myMethod) return true;
          }
        }
        else {
          // The declaring variable's reference to itself is not a call site.
          if (element.getParent() instanceof JSVariable && JSResolveUtil.isSelfReference(element)) {
            return true;
          }
        }
        // A call through super, or one inside a propagation target, is marked to pass parameter
        // names instead of default values.
        usages.add(new OtherUsageInfo(
                     element,
                     myRebindTo,
                     myParameters,
                     element.getParent() instanceof JSSuperExpression || JSChangeSignatureProcessor.this.shouldPropagate(element),
                     minMaxParameters.first, minMaxParameters.second));
        return true;
      }
    }

    // Backing field of an accessor pair, found by the property name derived from the accessor
    // name; it is renamed and retyped along with the accessors.
    JSField field = null;
    if (!(myMethod instanceof JSFunctionExpression)) {
      JSFunction complementary = null;
      // A getter and its setter change together, so the counterpart accessor is searched as well.
      if (myMethod.isGetProperty()) {
        final JSClass clazz = JSUtils.getMemberContainingClass(myMethod);
        complementary = clazz.findFunctionByNameAndKind(myMethod.getName(), JSFunction.FunctionKind.SETTER);
        field = clazz.findFieldByName(JSRefactoringUtil.transformAccessorNameToPropertyName(myMethod.getName(), myMethod));
      } else if (myMethod.isSetProperty()) {
        final JSClass clazz = JSUtils.getMemberContainingClass(myMethod);
        complementary = clazz.findFunctionByNameAndKind(myMethod.getName(), JSFunction.FunctionKind.GETTER);
        field = clazz.findFieldByName(JSRefactoringUtil.transformAccessorNameToPropertyName(myMethod.getName(), myMethod));
      } else if (myMethod.isConstructor()) {
        // super(...) calls in subclass constructors invoke this constructor without referencing it
        // by name, so they are added explicitly with the constructor as rebind target.
        for(JSCallExpression superCall: JSInheritanceUtil.findSuperConstructorCalls(myMethod)) {
          usages.add(
            new OtherUsageInfo(
              superCall.getMethodExpression(),
              myMethod,
              myParameters,
              shouldPropagate(superCall),
              minMaxParameters.first, minMaxParameters.second));
        }
      }

      // Holds the method alone, or the method followed by its accessor counterpart.
      final JSFunction[] couple =
        complementary != null ? new JSFunction[] {myMethod, complementary} : new JSFunction[]{myMethod};

      for (final JSFunction method : couple) {
        // Filled by the overrider walk below; the processor is synchronized because it writes to
        // this set and to declarations.
        final Collection<JSFunction> inheritors = new THashSet<>();
        JSInheritanceUtil.iterateMethodsDown(method, new Processor<JSFunction>() {
          @Override
          synchronized public boolean process(final JSFunction jsFunction) {
            // Overriders rejected by the filter are neither declaration usages nor searched for
            // references.
            if (myDeclarationsFilter.value(jsFunction)) {
              declarations.add(new MethodDeclarationUsageInfo(jsFunction, null));
              inheritors.add(jsFunction);
            }
            return true;
          }
        });
        for (JSFunction inheritor : inheritors) {
          // References to each overrider are rebound to that overrider, not to the top method.
          ReferencesSearch.search(inheritor, inheritor.getUseScope()).forEach(new MyProcessor(inheritor));
        }
        ReferencesSearch.search(method, method.getUseScope()).forEach(new MyProcessor(method));
        // Added for every member of the couple, so the counterpart accessor also becomes a
        // declaration usage.
        declarations.add(new MethodDeclarationUsageInfo(method, null));
      }
    }
    else {
      // A function expression has no name of its own, so its references are found through the
      // element that holds it: a variable, the left side of an assignment, a property, or a
      // default export.
      final PsiElement parent = myMethod.getParent();
      if (parent instanceof JSVariable) {
        ReferencesSearch.search(parent, parent.getUseScope()).forEach(new MyProcessor((JSVariable)parent));
      } else if (parent instanceof JSAssignmentExpression) {
        final JSDefinitionExpression definitionExpression = (JSDefinitionExpression)((JSAssignmentExpression)parent).getLOperand();
        ReferencesSearch.search(definitionExpression, definitionExpression.getUseScope()).forEach(
          new MyProcessor(definitionExpression));
      }
      else if (parent instanceof JSProperty) {
        ReferencesSearch.search(parent, parent.getUseScope()).forEach(new MyProcessor((JSProperty)parent));
      }
      else if (parent instanceof ES6ExportDefaultAssignment) {
        ReferencesSearch.search(myMethod, myMethod.getUseScope()).forEach(new MyProcessor(myMethod));
        declarations.add(new MethodDeclarationUsageInfo(myMethod, null));
      }
    }

    // The holder is recorded as the declaration when it is a variable, assignment or property;
    // otherwise the function expression itself is.
    if (myMethod instanceof JSFunctionExpression) {
      final PsiElement parent = myMethod.getParent();
      if ((parent instanceof JSVariable) || (parent instanceof JSAssignmentExpression) || (parent instanceof JSProperty)) {
        declarations.add(new FunctionExpressionDeclarationUsageInfo(parent, null));
      } else {
        declarations.add(new MethodDeclarationUsageInfo(myMethod, null));
      }
    }
    else {
      declarations.add(new MethodDeclarationUsageInfo(myMethod, null));
    }

    // Runs before the parameter-usage search so propagation targets also get their parameter
    // references collected.
    findPropagationUsages(declarations, usages);

    if (field != null) {
      declarations.add(new FieldDeclarationUsageInfo(field));
      // References to the field are rebound to the field and get the same call rewriting as the
      // methods.
      ReferencesSearch.search(field, field.getUseScope()).forEach(new MyProcessor(field));
    }

    // Each declaration collects references to its current parameters, which setParameters needs to
    // update renamed ones.
    for(UsageInfo usageInfo: declarations) {
      if (usageInfo instanceof FunctionDeclarationUsageInfoBase) {
        ((FunctionDeclarationUsageInfoBase)usageInfo).searchForParametersUsages();
      }
    }

    // Declarations come first in the result, followed by all other usages.
    final Collection<UsageInfo> result = new ArrayList<>(declarations);
    result.addAll(usages);
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /**
   * Adds each propagation target and its callers to the usage lists, with a parameter layout that
   * extends the target's own parameters.
   */
  protected void findPropagationUsages(final Collection<UsageInfo> declarations, final Collection<OtherUsageInfo> usages) {
    if (!myMethodsToPropagateParameters.isEmpty()) {
      Collection<JSParameterInfo> addedParams = new ArrayList<>();
      for (JSParameterInfo parameter : myParameters) {
        // Only parameters that are new and have a default value are propagated. For example,
        // adding b with default 0 to a method called inside g(x) turns g into g(x, b), passes b at
        // that call, and passes 0 at calls to g.
        if (parameter.getOldIndex() == -1 && StringUtil.isNotEmpty(parameter.getDefaultValue())) {
          addedParams.add(parameter);
        }
      }
      for (final JSFunction toPropagate : myMethodsToPropagateParameters) {
        // The target's current parameters, followed by the added ones.
        List<JSParameterInfo> p = JSMethodDescriptor.getParameters(toPropagate);
        p.addAll(addedParams);
        final JSParameterInfo[] newDeclarationParams = p.toArray(JSParameterInfo.EMPTY_ARRAY);
        // Argument range of the target as it is now, used when its calls are rewritten.
        final Trinity<Integer, Integer, Boolean> propagateMinMaxParameters = ValidateTypesUtil.getMinMaxParameters(toPropagate.getParameters());

        Processor<PsiReference> consumer = psiReference -> {
          if (!JSDefaultRenameProcessor.isStrictlyRenameableReference(psiReference)) return true;
          final PsiElement element = psiReference.getElement();
          // Only references that form the callee of a call are rewritten; other references to the
          // target are ignored.
          if (!(element.getParent() instanceof JSCallExpression)) return true;
          // No rebind target, since the target keeps its name.
          usages.add(
            new OtherUsageInfo(
              element,
              null,
              newDeclarationParams,
              shouldPropagate(element),
              propagateMinMaxParameters.first, propagateMinMaxParameters.second));
          return true;
        };

        // A function expression target is declared and searched through its holder element.
        if (toPropagate instanceof JSFunctionExpression) {
          declarations.add(new FunctionExpressionDeclarationUsageInfo(toPropagate.getParent(), newDeclarationParams));
          ReferencesSearch.search(toPropagate.getParent(), toPropagate.getParent().getUseScope()).forEach(consumer);
        }
        else {
          // References to each top method of the hierarchy are collected, but a top method only
          // becomes a declaration when its parameter count matches the target's and the filter
          // accepts it.
          for (JSFunction top : JSInheritanceUtil.findTopMethods(toPropagate)) {
            ReferencesSearch.search(top, top.getUseScope()).forEach(consumer);
            if (getNumberOfParams(top) == getNumberOfParams(toPropagate) && myDeclarationsFilter.value(top)) {
              declarations.add(new MethodDeclarationUsageInfo(top, newDeclarationParams));
            }
          }

          // Super-constructor calls of a propagated constructor also receive the extended argument
          // list.
          if (toPropagate.isConstructor()) {
            for (JSCallExpression callExpression : JSInheritanceUtil.findSuperConstructorCalls(toPropagate)) {
              usages.add(
                new OtherUsageInfo(
                  callExpression.getMethodExpression(),
                  null,
                  newDeclarationParams,
                  shouldPropagate(callExpression),
                  propagateMinMaxParameters.first, propagateMinMaxParameters.second));
            }
          }
        }
      }
    }
  }

  @Override
  protected void performRefactoring(@NotNull UsageInfo[] usageInfos) {
    // One import processor is shared by every edit so ActionScript imports can be collected and
    // inserted once at the end.
    final RequiredImportProcessor importProcessor = createImportProcessor(getLangForProcessing(), myImportedElements);
    final Collection<OtherUsageInfo> secondStepUsages = new ArrayList<>();
    for (UsageInfo usage : usageInfos) {
      if (usage instanceof FunctionDeclarationUsageInfoBase) {
        refactorFunctionDeclaration((FunctionDeclarationUsageInfoBase)usage, importProcessor);
      }
      else if (usage instanceof FieldDeclarationUsageInfo) {
        refactorFieldDeclaration(((FieldDeclarationUsageInfo)usage).getElement(), importProcessor);
      }
      else if (usage instanceof OtherUsageInfo) {
        // other usages are processed after all declarations have been changed
        secondStepUsages.add((OtherUsageInfo)usage);
      }
    }

    for (OtherUsageInfo usage : secondStepUsages) {
      refactorUsage(usage, importProcessor);
    }
    // Called after all edits; the ActionScript processor inserts and optimizes its collected
    // imports here.
    importProcessor.finish();
  }

  /**
   * ActionScript gets a processor that collects imports, TypeScript and ES6 get one that inserts
   * them immediately, and every other dialect gets the no-op processor.
   */
  @NotNull
  private static RequiredImportProcessor createImportProcessor(JSLanguageDialect language,
                                                               Set<? extends JSElement> importedElements) {
    final DialectOptionHolder optionHolder = language.getOptionHolder();
    if (optionHolder.isECMA4) return new ActionScriptImportProcessor();
    //noinspection ConstantConditions
    if (!optionHolder.isTypeScript && !optionHolder.isECMA6) return RequiredImportProcessor.EMPTY;
    return new ES6CompatibleImportProcessor(importedElements);
  }

  /**
   * Propagation entries, which carry a parameter override, only get their parameters replaced.
   * Otherwise the full change applies to the accessor counterpart and to same-kind functions whose
   * parameter count equals the original; for example, an override with three parameters of a
   * two-parameter method is skipped.
   */
  private void refactorFunctionDeclaration(FunctionDeclarationUsageInfoBase usage,
                                           RequiredImportProcessor requiredImportProcessor) {
    final JSFunction function = usage.getFunction();
      final JSParameterInfo[] paramsOverride = usage.getParamsOverride();
      final MultiMap<JSParameter, UsageInfo> paramsUsages = usage.getParamsUsages();
      if (paramsOverride != null) {
        JSChangeSignatureUtil.setParameters(function, paramsUsages, requiredImportProcessor, getLangForProcessing(), paramsOverride);
      } else if (function.getKind() != myMethod.getKind() || myMethodParamsNumber == getNumberOfParams(function)) {
        refactorMethodDeclaration(function, requiredImportProcessor, paramsUsages);
      }
  }

  /**
   * Rebinds a collected reference if needed and, when it is the callee of a call, rewrites that
   * call's arguments.
   */
  private void refactorUsage(OtherUsageInfo u, RequiredImportProcessor importProcessor) {
    final PsiElement el = u.getElement();
    // The element comes from a smart pointer and can be lost if earlier edits removed it.
    if (el == null) {
      LOG.error(String.format("Could not restore element from pointer [%s] in usageInfo [%s]", u.getSmartPointer(), u));
      return;
    }
    final JSElement target = u.getRebindTo();
    PsiReference reference = el.getReference();
    // Rebinding happens before the call is rewritten so the callee points at the renamed
    // declaration.
    if (target != null && reference != null) {
      rebindTarget(reference, target);
    }

    if (el.getParent() instanceof JSCallExpression) {
      final JSCallExpression callExpression = (JSCallExpression) el.getParent();
      final JSExpression methodExpression = callExpression.getMethodExpression();
      // Calls through super get the propagate treatment, passing parameter names rather than
      // default values.
      final boolean superCall = methodExpression instanceof JSReferenceExpression &&
                                ((JSReferenceExpression)methodExpression).getQualifier() instanceof JSSuperExpression;
      refactorCall(callExpression, u.getParameters(), u.isPropagate() || superCall, u.myMinParams, u.myMaxParams, importProcessor);
      // With a visibility change, a namespace qualifier on the callee is removed because the old
      // access namespace no longer applies.
      if (myChangeVisibility) {
        final JSE4XNamespaceReference namespaceRef = PsiTreeUtil.findChildOfType(methodExpression, JSE4XNamespaceReference.class);
        if (namespaceRef != null) {
          namespaceRef.delete();
        }
      }
    }
  }

  /**
   * References resolving to a local ES6 import binding or alias are not rebound; every other
   * reference is bound to the target.
   */
  private static void rebindTarget(@NotNull final PsiReference el, @NotNull final JSElement target) {
    if (el instanceof JSReferenceExpression) {
      PsiElement localResolveResult = resolveInModule((JSReferenceExpression)el);
      if (! (localResolveResult instanceof ES6ImportedBinding) && !(localResolveResult instanceof ES6ImportSpecifierAlias)) {

        el.bindToElement(target);
      }
    } else {
      el.bindToElement(target);
    }
  }

  /**
   * Resolves the name inside the enclosing ES6 module; returns null outside a module or when the
   * reference has no name.
   */
  @Nullable
  private static PsiElement resolveInModule(@NotNull final JSReferenceExpression referenceExpression) {
    PsiElement es6Module = ES6PsiUtil.findExternalModule(referenceExpression);
    return es6Module != null && referenceExpression.getReferenceName() != null
           ? JSStubBasedPsiTreeUtil.resolveLocally(referenceExpression.getReferenceName(), es6Module) : null;
  }

  private static boolean hasSpreadElement(@Nullable final JSCallExpression callExpression) {
    return callExpression != null &&
           callExpression.getArgumentList() != null &&
           callExpression.getArgumentList().hasSpreadElement();
  }

  /**
   * Replaces the call's argument list with one built for the new parameters. In ActionScript, a
   * call whose argument count falls outside the old range is left alone; for example, with a
   * minimum of 1 and a maximum of 2, a call with 3 arguments is skipped. Calls with spread
   * arguments and calls rejected by myCallFilter are also skipped.
   */
  private void refactorCall(@NotNull JSCallExpression callExpression, @NotNull JSParameterInfo[] parameters,
                            boolean propagate,
                            int minParams, int maxParams,
                            @NotNull RequiredImportProcessor importProcessor) {
    final JSExpression[] oldArguments = callExpression.getArguments();
    if (getLangForProcessing().getOptionHolder().isECMA4) {
      if (oldArguments.length < minParams || oldArguments.length > maxParams) return;
    }
    if (hasSpreadElement(callExpression) || !myCallFilter.value(callExpression)) return;

    List<JSExpression> newArguments = buildCallArgumentsList(callExpression, parameters, propagate, importProcessor);

    // a dummy call provides an empty argument list to fill
    JSCallExpression dummyCallExpression = ObjectUtils.assertNotNull(JSChangeUtil.createExpressionPsiWithContext("dummy()", callExpression, JSCallExpression.class));
    JSArgumentList newArgList = ObjectUtils.assertNotNull(dummyCallExpression.getArgumentList());

    // Arguments go before the list's last child, the closing parenthesis, with a comma in front of
    // each one except the first.
    for (JSExpression argument : newArguments) {
      addCommaIfNeeded(newArgList);
      newArgList.addBefore(argument, newArgList.getLastChild());
    }

    final JSArgumentList list = callExpression.getArgumentList();
    // An existing argument list is replaced in place; a call without one gets the new list right
    // after its callee.
    newArgList = list != null ? (JSArgumentList)list.replace(newArgList)
                              : (JSArgumentList)callExpression.addAfter(newArgList, callExpression.getMethodExpression());
    CodeStyleManager.getInstance(myProject).reformat(newArgList);
  }

  /**
   * Walks the new parameters in order, reusing old arguments by old index and creating expressions
   * for added ones. For example, old call f(a, b) with new parameters [old 1, new c with default
   * 0, old 0] becomes f(b, 0, a): b is copied, 0 is created, then a is copied.
   */
  @NotNull
  private List<JSExpression> buildCallArgumentsList(@NotNull JSCallExpression callExpression,
                                                    @NotNull JSParameterInfo[] parameters,
                                                    boolean propagate,
                                                    @NotNull RequiredImportProcessor importProcessor) {
    final JSExpression[] oldArguments = callExpression.getArguments();
    final List<JSExpression> newArguments = ContainerUtil.newArrayList();

    for (int i = 0; i < parameters.length; i++) {
      final JSParameterInfo parameter = parameters[i];
      if (parameter.getOldIndex() == -1) {
        // An added parameter without a default value adds no argument; the assertion requires it
        // and every later parameter to have an initializer or be rest, and to have no default
        // value, so omitting them keeps the call valid.
        if (StringUtil.isEmpty(parameter.getDefaultValue())) {
          for (int j = i; j < parameters.length; j++) {
            final JSParameterInfo p2 = parameters[j];
            LOG.assertTrue((StringUtil.isNotEmpty(p2.getInitializer()) || p2.isRest()) && StringUtil.isEmpty(p2.getDefaultValue()));
          }
        }
        else {
          final String value;
          // When the change is propagated, the caller gains the same parameter, so its name is
          // passed through instead of a default value.
          if (propagate) {
            value = parameter.getName();
          }
          else {
            String defaultValue = parameter.getDefaultValue();
            if (StringUtil.isEmpty(defaultValue)) {
              defaultValue = JSTypeUtils.defaultValueOfType(parameter.getTypeText());
            }
            else {
              // The default value is inserted as written, so any names it uses may need imports at
              // the call site.
              importProcessor.computeImportsForExpression(defaultValue, callExpression);
            }
            // Quote characters are adjusted to the context, for example inside an XML attribute.
            value = getEscaped(defaultValue, callExpression);
          }
          // Earlier positions the old call never supplied are padded first so the new argument
          // lands at index i.
          ensureArgumentsCount(newArguments, i, callExpression);
          newArguments.add(JSChangeUtil.createExpressionPsiWithContext(value, callExpression, JSExpression.class));
        }
      }
      else {
        // A kept rest parameter takes every old argument from its old index onward and ends the
        // list.
        if (parameter.isRest() && parameter.getOldIndex() < oldArguments.length) {
          newArguments.addAll(Arrays.asList(oldArguments).subList(parameter.getOldIndex(), oldArguments.length));
          return newArguments;
        }
        // When the old call had no argument at this index, nothing is added and a later argument
        // triggers padding.
        if (parameter.getOldIndex() < oldArguments.length) {
          ensureArgumentsCount(newArguments, i, callExpression);
          newArguments.add(oldArguments[parameter.getOldIndex()]);
        }
      }
    }
    return newArguments;
  }

  /**
   * Pads result up to count using myParameters' initializer at each position, or undefined where
   * none exists. For example, with size 1, count 3, an initializer null at position 1 and none at
   * 2, it adds null and then undefined.
   */
  private void ensureArgumentsCount(@NotNull List<JSExpression> result, int count, @NotNull JSElement context) {
    while (result.size() < count) {
      final String defaultValue = result.size() < myParameters.length ? myParameters[result.size()].getInitializer() : null;

      final String replacement = (result.size() < myParameters.length && !StringUtil.isEmpty(defaultValue))
                                 ? defaultValue : "undefined";

      result.add(JSChangeUtil.createExpressionPsiWithContext(replacement, context, JSExpression.class));
    }
  }

  /**
   * Parses text as an expression in context and returns the qualified names it would need
   * imported. A name counts when it resolves to exactly one class, or to a package-level function
   * or variable, has a dotted qualified name, and lies outside the context's package; for example
   * a.b.C used in package x yields a.b.C.
   */
  private static List<String> computeRequiredActionScriptImports(String text, PsiElement context) {
    ArrayList<String> result = ContainerUtil.newArrayList();
    final JSExpression expression = JSChangeUtil.createExpressionPsiWithContext(text, context, JSExpression.class);
    if (expression == null) return ContainerUtil.emptyList();

    processUnresolvedReferencesForElement(expression, context, (exp, resolveResults) -> {
      if (resolveResults.length != 1) return;
      final JSResolveResult resolveResult = (JSResolveResult)resolveResults[0];
      if (resolveResult.getElement() == null) return;
      if (resolveResult.getResolveProblemKey() != null &&
          !"javascript.qualified.name.is.not.imported.message".equals(resolveResult.getResolveProblemKey())) {
        return;
      }
      PsiElement resolved = resolveResult.getElement();
      // A constructor stands for its class, so the class name is imported.
      if (JSResolveUtil.isConstructorFunction(resolved)) resolved = resolved.getParent();
      if (resolved instanceof JSClass || (resolved instanceof JSFunction || resolved instanceof JSVariable) && (
        resolved.getParent() instanceof JSPackageStatement)) {
        final String qName = ((JSQualifiedNamedElement)resolved).getQualifiedName();
        if (qName != null && qName.contains(".") && JSPsiImplUtils.differentPackageName(StringUtil.getPackageName(qName), JSResolveUtil.getPackageNameFromPlace(context))) {
          result.add(qName);
        }
      }
    });
    return result;
  }


  /**
   * For each reference in element that resolves to nothing or only needs an import, builds an
   * import action for its name. A single candidate is imported at once; otherwise candidates are
   * narrowed to importedElements and imported only if exactly one remains, and nothing is imported
   * in any other case.
   */
  public static void createRequiredES6ImportsForElement(@NotNull JSElement element, @NotNull PsiElement context, @NotNull Set<? extends JSElement> importedElements) {
    processUnresolvedReferencesForElement(element, context, (refExpression, resolveResults) -> {
      if (resolveResults.length == 0 || (resolveResults.length == 1 && StringUtil.equals(((JSResolveResult)resolveResults[0]).getResolveProblemKey(), "javascript.element.need.to.be.imported"))) {
        final ES6ImportAction importAction =
          ES6CreateImportUtil.createImportAction(null, context, refExpression.getReferenceName(), null, ES6ImportAction.DEFAULT_FILTER);
        List<JSElement> acceptableCandidates = importAction.getDistinctCandidatesSync();
        if (acceptableCandidates.size() == 1) {
          importAction.executeFor(acceptableCandidates.get(0), null);
          return;
        }

        acceptableCandidates = ContainerUtil.filter(acceptableCandidates, importedElements::contains);
        if (acceptableCandidates.size() == 1) importAction.executeFor(acceptableCandidates.get(0), null);
      }
    });
  }
  /**
   * Stores context on the element's file so resolution behaves as if the element stood at context,
   * then passes each reference with at most one result and no valid or non-JS result to
   * candidateProcessor.
   */
  private static void processUnresolvedReferencesForElement(@NotNull JSElement element,
                                                            @NotNull PsiElement context, @NotNull PairConsumer<JSReferenceExpression, ResolveResult[]> candidateProcessor) {
    element.getContainingFile().putUserData(JSResolveUtil.contextKey, context);

    element.accept(new JSRecursiveElementVisitor() {
      @Override
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        final ResolveResult[] resolveResults = node.multiResolve(false);
        if (resolveResults.length > 1 ||
            ContainerUtil.or(resolveResults, r -> r.isValidResult() || !(r instanceof JSResolveResult))) {
          return;
        }
        candidateProcessor.consume(node, resolveResults);
      }
    });
  }

  /**
   * Swaps quote characters to suit the context: apostrophes where needsApos holds, double quotes
   * elsewhere. For example, "x" becomes 'x' inside an XML attribute value. Text containing a
   * double quote is only ever changed to apostrophes.
   */
  private static String getEscaped(final String value, final PsiElement context) {
    if (value.contains("\"")) {
      if (needsApos(context)) {
        return value.replace('"', '\'');
      }
    } else if (value.contains("'")) {
      if (!needsApos(context)) {
        return value.replace('\'', '"');
      }
    }
    return value;
  }

  /**
   * Apostrophes are needed when the code lives in an XML attribute value or in embedded content
   * whose parent is not an XML tag.
   */
  private static boolean needsApos(final PsiElement context) {
    if (context.getContainingFile().getContext() instanceof XmlAttributeValue) {
      return true;
    }
    final JSEmbeddedContent embeddedContent = PsiTreeUtil.getParentOfType(context, JSEmbeddedContent.class, true);
    if (embeddedContent != null && !(embeddedContent.getParent() instanceof XmlTag)) {
      return true;
    }
    return false;
  }

  /**
   * Adds a comma only when the list already has an argument, so the first argument gets none.
   */
  private static void addCommaIfNeeded(final JSArgumentList newArgList) {
    if (newArgList.getArguments().length > 0) {
      newArgList.addBefore(JSChangeUtil.createCommaPsiElement(newArgList), newArgList.getLastChild());
    }
  }

  /**
   * Applies the requested name, visibility, return type and parameters to one declaration. An
   * accessor counterpart of another kind only receives the matching type: a setter takes the
   * getter's new return type as its parameter type, and a getter takes the setter's first new
   * parameter type as its return type.
   */
  private void refactorMethodDeclaration(JSFunction function, RequiredImportProcessor requiredImportProcessor, MultiMap<JSParameter, UsageInfo> paramsUsages) {
    if (myMethodName != null && !myMethodName.isEmpty()) {
      // An assigned function expression whose left side resolves to a variable renames that
      // variable too.
      if (function instanceof JSFunctionExpression) {
        final PsiElement parent = function.getParent();
        if (parent instanceof JSAssignmentExpression) {
          JSExpression lOperand = ((JSAssignmentExpression)parent).getLOperand();
          if (lOperand instanceof JSDefinitionExpression) {
            final JSExpression expression = ((JSDefinitionExpression)lOperand).getExpression();
            if (expression instanceof JSReferenceExpression) {
              final PsiElement element = ((JSReferenceExpression)expression).resolve();
              if (element instanceof JSVariable) {
                ((JSVariable)element).setName(myMethodName);
              }
            }
          }
        }
      }
      function.setName(myMethodName);
    }

    if (supportsVisibilityModifiers(getLangForProcessing())) {
      // A function expression held by a variable carries its visibility on the variable.
      if (function instanceof JSFunctionExpression && function.getParent() instanceof JSVariable) {
        JSAttributeList attributeList = ((JSVariable)function.getParent()).getAttributeList();
        if (attributeList != null && attributeList.getAccessType() != myVisibility) {
          JSChangeVisibilityUtil.setVisibility((JSVariable)function.getParent(), myVisibility);
        }
      } else {
        final JSClass clazz = JSUtils.getMemberContainingClass(function);
        JSAttributeList attributeList = function.getAttributeList();
        // Interface members, and constructors requested as package-local, have their access
        // modifier removed rather than replaced.
        if (clazz != null && (myVisibility == JSAttributeList.AccessType.PACKAGE_LOCAL && function.isConstructor() || clazz.isInterface())) {
          JSChangeVisibilityUtil.removeAccessModifier(function);
        }
        else if (attributeList != null && attributeList.getAccessType() != myVisibility) {
          JSChangeVisibilityUtil.setVisibility(function, myVisibility);
        }
      }
    }


    if (myMethod.getKind() == function.getKind()) {
      // Return types are only written in dialects that support types.
      if (getLangForProcessing().getOptionHolder().hasFeature(JSLanguageFeature.TYPES)) {
        JSRefactoringUtil.setType(function, myReturnType);
        requiredImportProcessor.computeImportsForType(myReturnType, function);
      }
      JSChangeSignatureUtil.setParameters(function, paramsUsages, requiredImportProcessor, getLangForProcessing(), myParameters);
    } else {
      if (myMethod.isGetProperty() && function.isSetProperty()) {
        final JSParameterListElement[] params = function.getParameters();
        // The setter keeps its current parameter name, or gets value when it has none.
        final String name = params.length > 0 ? params[0].getName() : "value";
        // One parameter with old index -1, so the setter ends up with exactly one parameter typed
        // with the getter's new return type.
        JSChangeSignatureUtil.setParameters(function, paramsUsages, requiredImportProcessor, getLangForProcessing(), new JSParameterInfo(name, myReturnType, "", "", -1));
      }
      else if (myMethod.isSetProperty() && function.isGetProperty()) {
        requiredImportProcessor.computeImportsForType(myParameters[0].getTypeText(), function);
        JSRefactoringUtil.setType(function, myParameters[0].getTypeText());
      }
    }
  }

  /**
   * Renames the backing field after the new accessor name and gives it the getter's return type or
   * the setter's first parameter type.
   */
  private void refactorFieldDeclaration(JSField field, RequiredImportProcessor importProcessor) {
    field.setName(JSRefactoringUtil.transformAccessorNameToPropertyName(myMethodName, field));
    final String returnType = myMethod.isGetProperty() ? myReturnType : myParameters[0].getTypeText();
    JSRefactoringUtil.setType(field, returnType);
    importProcessor.computeImportsForType(returnType, field);
  }

  @Override
  @NotNull
  protected String getCommandName() {
    // The formatted method signature becomes part of the undo command name.
    final String methodDescription = JSFormatUtil.formatMethod(
      myMethod,
      4353,
      0,
      0,
      null
    );
    return RefactoringBundle.message("changing.signature.of.0", new Object[]{ methodDescription});
  }

  private static int getNumberOfParams(JSFunction function) {
    return function.getParameters().length;
  }

  /**
   * Collects conflicts for every usage and lets the base processor show them; returning false
   * stops the refactoring.
   */
  @Override
  protected boolean preprocessUsages(@NotNull Ref<UsageInfo[]> refUsages) {
    final MultiMap<PsiElement, String> conflicts = new MultiMap();
    for(UsageInfo usageInfo: refUsages.get()) {
      if (usageInfo instanceof FunctionDeclarationUsageInfoBase) {
        final JSFunction method = ((FunctionDeclarationUsageInfoBase)usageInfo).getFunction();

        boolean ignored = false;
        final JSParameterInfo[] paramsOverride = ((FunctionDeclarationUsageInfoBase)usageInfo).getParamsOverride();

        // The counterpart accessor only needs a collision check for the setter parameter it will
        // receive.
        if (paramsOverride == null && myMethod.getKind() != method.getKind()) {
          if (myMethod.isGetProperty() && method.isSetProperty()) {
            final JSParameterListElement[] params = method.getParameters();
            final String name = params.length > 0 ? params[0].getName() : "value";
            checkLocalCollisions(method, new JSParameterInfo[]{new JSParameterInfo(name, myReturnType, "", "", -1)}, conflicts);
          }
        }
        else {
          // A same-kind declaration with a different parameter count cannot take the new
          // signature, so it is reported as an incompatible override or implementation and skips
          // the rename check.
          if (paramsOverride == null && myMethodParamsNumber != getNumberOfParams(method)) {
            final String methodDescription = RefactoringUIUtil.getDescription(method, true);
            conflicts.putValue(
              method,
              JSBundle.message(
                JSUtils.getMemberContainingClass(myMethod).isInterface()
                ? "change.signature.conflict.incompatible.implementation"
                : "change.signature.conflict.incompatible.override",
                methodDescription,
                RefactoringUIUtil.getDescription(myMethod, true),
                StringUtil.capitalize(methodDescription)
              )
            );
            ignored = true;
          }
          else {
            // Propagation entries are checked against their extended layout, other declarations
            // against myParameters.
            final JSParameterInfo[] newParameters = paramsOverride != null ? paramsOverride : myParameters;
            checkLocalCollisions(method, newParameters, conflicts);
          }
        }

        // A rename is checked by building a throwaway class holding a function with the new name
        // and asking whether that member already exists in the declaration's class.
        if (!ignored && paramsOverride == null && !Comparing.equal(myMethodName, method.getName())) {
          final JSClass clazz = JSUtils.getMemberContainingClass(method);
          if (clazz != null) {
            final JSFunction pattern = ((JSClass)JSChangeUtil.createStatementFromText(
              myProject,
              "class Dummy{function " + myMethodName + "(){}}",
              getLangForProcessing()
            ).getPsi()).findFunctionByName(myMethodName);
            if (pattern != null) {
              JSRefactoringConflictsUtil.checkMemberExist(pattern, clazz, conflicts);
            }
          }
        }
      }
      else if (usageInfo instanceof FieldDeclarationUsageInfo) {
        // The field's new property name is checked the same way against the members of its class.
        JSAttributeListOwner field = ((FieldDeclarationUsageInfo)usageInfo).getElement();
        final JSClass clazz = JSUtils.getMemberContainingClass(field);
        final String fieldName = JSRefactoringUtil.transformAccessorNameToPropertyName(myMethodName, myMethod);
        final JSAttributeListOwner pattern = ((JSClass)JSChangeUtil.createStatementFromText(
          myProject,
          "class Dummy{var " + fieldName + "(){}}",
          getLangForProcessing()
        ).getPsi()).findFieldByName(fieldName);
        if (pattern != null) {
          JSRefactoringConflictsUtil.checkMemberExist(pattern, clazz, conflicts);
        }
      } else if (usageInfo instanceof OtherUsageInfo) {
        final PsiElement element = usageInfo.getElement();
        // Calls with spread arguments are reported because refactorCall leaves them unchanged.
        if (element != null && element.getParent() instanceof JSCallExpression && hasSpreadElement((JSCallExpression) element.getParent())) {
          conflicts.putValue(element.getParent(), JSBundle.message("change.signature.call.expression.contains.spreads"));
        }
      }
    }

    final JSClass containingClass = JSUtils.getMemberContainingClass(myMethod);

    if (myChangeVisibility && containingClass != null) {
      final String topClassQName = containingClass.getQualifiedName();
      final Ref<Boolean> hasSubMethods = new Ref<>(false);
      // iterateMethodsDown returns false once the processor does, which happens at the first
      // overrider outside the top class's package, so differentPackages is true exactly when such
      // an overrider exists.
      final boolean differentPackages = !JSInheritanceUtil.iterateMethodsDown(myMethod, jsFunction -> {
        hasSubMethods.set(true);
        final String qName = JSUtils.getMemberContainingClass(jsFunction).getQualifiedName();
        return !JSPsiImplUtils.differentPackageName(topClassQName, qName);
      });

      if (hasSubMethods.get()) {
        // Making an overridden method private always breaks the hierarchy; package-local breaks it
        // only when some overrider is in another package.
        if (myVisibility == JSAttributeList.AccessType.PRIVATE ||
            differentPackages && myVisibility == JSAttributeList.AccessType.PACKAGE_LOCAL) {
          String message = JSBundle.message(
            "{0}.visibility.will.break.methods.hierarchy",
            ElementDescriptionUtil.getElementDescription(myMethod, RefactoringDescriptionLocation.WITH_PARENT),
            JSFormatUtil.formatVisibility(myVisibility));
          conflicts.putValue(myMethod, StringUtil.capitalize(message));
        }
      }

      // Each rebind target is checked for accessibility with the new visibility from the location
      // of the usage.
      for (UsageInfo usageInfo : refUsages.get()) {
        if (usageInfo instanceof OtherUsageInfo) {
          final JSElement rebindTo = ((OtherUsageInfo)usageInfo).getRebindTo();
          if (rebindTo instanceof JSAttributeListOwner) {
            JSRefactoringConflictsUtil.checkAccessibility((JSAttributeListOwner)rebindTo,
                                                          null,
                                                          myVisibility.name(), usageInfo.getElement(), conflicts, true, JSVisibilityUtil.DEFAULT_OPTIONS);
          }
        }
      }
    }

    return showConflicts(conflicts, refUsages.get());
  }

  /**
   * Finds names that the new or renamed parameters would clash with inside function. Old
   * parameters that are dropped or renamed are excluded from the search because they will no
   * longer exist. For example, with old (a, b) and new [a kept, added c], only b is excluded and c
   * is looked up.
   */
  private static void checkLocalCollisions(JSFunction function, JSParameterInfo[] newParameters, MultiMap<PsiElement, String> conflicts) {
    final Set<JSParameter> deletedOrRenamedParameters = new HashSet<>();
    JSParameter[] oldParameters = function.getParameterVariables();

    ContainerUtil.addAll(deletedOrRenamedParameters, oldParameters);
    for (ParameterInfo parameterInfo : newParameters) {
      if (parameterInfo.getOldIndex() == -1) continue;
      // The old index is used directly to find the original parameter.
      final JSParameter oldParameter = oldParameters[parameterInfo.getOldIndex()];
      if (!parameterInfo.getName().equals(oldParameter.getName())) continue;
      deletedOrRenamedParameters.remove(oldParameter);
    }

    // In an overriding method, other parameters are not treated as colliding; only the declaring
    // method counts them.
    final boolean isDeclaringMethod = !JSInheritanceUtil.hasSuperMethods(function);
    final Condition<PsiElement> filter = psiElement -> {
      return (isDeclaringMethod || !(psiElement instanceof JSParameter)) && !deletedOrRenamedParameters.contains(psiElement);
    };

    for (JSParameterInfo parameterInfo : newParameters) {
      // Destructuring parameters have no single name to check.
      if (parameterInfo.isDestructuringParameter()) continue;
      final int oldParameterIndex = parameterInfo.getOldIndex();
      if (oldParameterIndex != -1) {
        final JSParameter parameter = oldParameters[oldParameterIndex];
        if (!parameterInfo.getName().equals(parameter.getName())) {
          reportLocalCollisions(function, parameterInfo.getName(), false, conflicts, filter);
        }
      } else {
        reportLocalCollisions(function, parameterInfo.getName(), true, conflicts, filter);
      }
    }
  }

  /**
   * Walks the declarations visible in function and returns the first variable named name that
   * filter accepts, or null when there is none.
   */
  @Nullable
  public static PsiElement getCollidingLocal(JSFunction function, final String name, final Condition<? super PsiElement> filter) {
    final Ref<PsiElement> result = new Ref<>();
    ResolveProcessor processor = new ResolveProcessor(name) {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        if (element instanceof JSVariable && name.equals(((JSVariable)element).getName()) && filter.value(element)) {
          result.set(element);
          // Returning false ends the walk at the first match.
          return false;
        }
        return true;
      }
    };

    function.processDeclarations(processor, ResolveState.initial(), function.getFirstChild(), function);
    return result.get();
  }

  /**
   * Reports one collision message on function, using the new-parameter wording or the
   * renamed-parameter wording.
   */
  private static void reportLocalCollisions(JSFunction function,
                                            String name,
                                            boolean newParameter,
                                            MultiMap<PsiElement, String> conflicts,
                                            Condition<PsiElement> filter) {

    PsiElement element = getCollidingLocal(function, name, filter);
    if (element != null) {
      String message = RefactoringBundle.message(newParameter ? "there.is.already.a.0.in.1.it.will.conflict.with.the.new.parameter"
                                                              : "there.is.already.a.0.in.the.1.it.will.conflict"
                                                                +
                                                                ".with.the.renamed.parameter",
                                                 RefactoringUIUtil.getDescription(element, false),
                                                 RefactoringUIUtil.getDescription(function, true));
      conflicts.putValue(function, StringUtil.capitalize(message));
    }
  }


  /**
   * True when the nearest function enclosing element is one of the propagation targets.
   */
  protected boolean shouldPropagate(PsiElement element) {
    //noinspection SuspiciousMethodCalls
    return myMethodsToPropagateParameters.contains(PsiTreeUtil.getParentOfType(element, JSFunction.class));
  }

  /**
   * Falls back to the ActionScript dialect when no dialect is detected.
   */
  @NotNull
  private JSLanguageDialect getLangForProcessing() {
    final JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(myMethod);
    return dialect != null ? dialect : JavaScriptSupportLoader.ECMA_SCRIPT_L4;
  }

  private static boolean supportsVisibilityModifiers(@NotNull final JSLanguageDialect dialect) {
    return dialect.getOptionHolder().hasFeature(JSLanguageFeature.VISIBILITY_MODIFIERS);
  }

  /**
   * Inserts needed imports as soon as each expression or type is examined, so finish has nothing
   * left to do.
   */
  private static class ES6CompatibleImportProcessor implements RequiredImportProcessor {
    @NotNull
    private final Set<? extends JSElement> myImportedElements;

    ES6CompatibleImportProcessor(@NotNull Set<? extends JSElement> importedElements) {
      myImportedElements = importedElements;
    }

    @Override
    public void computeImportsForExpression(@Nullable String newlyAddedText, @NotNull PsiElement context) {
      // No text means nothing to import.
      if (StringUtil.isEmpty(newlyAddedText)) return;
      final JSExpression expression = JSChangeUtil.createExpressionPsiWithContext(newlyAddedText, context, JSExpression.class);
      if (expression == null) return;
      createRequiredES6ImportsForElement(expression, context, myImportedElements);
    }

    @Override
    public void computeImportsForType(@Nullable String newlyAddedType, @NotNull PsiElement context) {
      if (StringUtil.isEmpty(newlyAddedType)) return;
      // Type texts only matter in dialects that support types.
      if (!DialectDetector.hasFeature(context, JSLanguageFeature.TYPES)) return;
      final TypeScriptType type = JSChangeUtil.createTypeScriptType(newlyAddedType, context);
      createRequiredES6ImportsForElement(type, context, myImportedElements);
    }

    @Override
    public void finish() {
      // imports are already inserted while they are computed
    }
  }

  /**
   * Collects qualified names to import per context element during the refactoring and inserts them
   * all in finish.
   */
  private static class ActionScriptImportProcessor implements RequiredImportProcessor {
    private final MultiMap<PsiElement, String> imports = new MultiMap<>();

    @Override
    public void computeImportsForExpression(@Nullable String newlyAddedText, @NotNull PsiElement context) {
      imports.putValues(context, JSChangeSignatureProcessor.computeRequiredActionScriptImports(newlyAddedText, context));
    }

    @Override
    public void computeImportsForType(@Nullable String type, @NotNull PsiElement context) {
      String currentPackage = JSResolveUtil.getPackageNameFromPlace(context);
      // Only dotted type names from another package need an import.
      if (type != null && type.contains(".") && JSPsiImplUtils.differentPackageName(StringUtil.getPackageName(type), currentPackage)) {
        imports.putValue(context, type);
      }
    }

    @Override
    public void finish() {
      // Imports are inserted per context element, and formatting is fixed after each insertion.
      for (Map.Entry<PsiElement, Collection<String>> entry : imports.entrySet()) {
        if (!entry.getValue().isEmpty()) {
          final FormatFixer formatFixer = ImportUtils.insertImportStatements(entry.getKey(), entry.getValue());
          if (formatFixer != null) formatFixer.fixFormat();
        }
      }
      // Each affected file is optimized once, however many contexts it contains.
      List<PsiFile> toOptimizeImports = imports.keySet().stream().
        map(element -> element.getContainingFile()).distinct().collect(Collectors.toList());
      List<FormatFixer> formatters = new ArrayList<>();
      for (PsiFile file : toOptimizeImports) {
        formatters.addAll(ECMAScriptImportOptimizer.executeNoFormat(file));
      }
      JSRefactoringUtil.format(formatters);
    }
  }

  /**
   * Decides which imports the edits need: computeImportsForExpression handles default values
   * inserted into calls, computeImportsForType handles type texts, and finish is called once after
   * all edits.
   */
  public interface RequiredImportProcessor {
    void computeImportsForExpression(@Nullable String newlyAddedText, @NotNull PsiElement context);
    void computeImportsForType(@Nullable String newlyAddedType, @NotNull PsiElement context);
    void finish();

    /**
     * Used for dialects without imports; every method does nothing.
     */
    RequiredImportProcessor EMPTY = new RequiredImportProcessor() {
      @Override
      public void computeImportsForExpression(@Nullable String newlyAddedText, @NotNull PsiElement context) {

      }

      @Override
      public void computeImportsForType(@Nullable String newlyAddedType, @NotNull PsiElement context) {

      }

      @Override
      public void finish() {

      }
    };
  }

  /**
   * A reference or call to rewrite, holding the argument layout for it, an optional rebind target,
   * the propagate flag and the old argument range.
   */
  protected static class OtherUsageInfo extends UsageInfo {
    /**
     * Held as a smart pointer so it can still be found after declarations have been edited.
     */
    @Nullable private final SmartPsiElementPointer<JSElement> myRebindTo;
    private final JSParameterInfo[] myParameters;
    private final boolean myPropagate;
    /**
     * Minimum and maximum argument counts of the old signature, read directly by refactorUsage.
     */
    private final int myMinParams;
    private final int myMaxParams;

    public OtherUsageInfo(PsiElement element,
                          @Nullable JSElement rebindTo,
                          JSParameterInfo[] parameters,
                          boolean propagate, final int minParams, final int maxParams) {
      super(element);
      myRebindTo = rebindTo == null ? null : SmartPointerManager.getInstance(getProject()).createSmartPsiElementPointer(rebindTo);
      myParameters = parameters;
      myPropagate = propagate;
      myMinParams = minParams;
      myMaxParams = maxParams;
    }

    @Nullable
    public JSElement getRebindTo() {
      // Null when no target was given or the target can no longer be restored.
      return myRebindTo == null ? null : myRebindTo.getElement();
    }

    public JSParameterInfo[] getParameters() {
      return myParameters;
    }

    public boolean isPropagate() {
      return myPropagate;
    }
  }

  /**
   * Marks an accessor's backing field, which is renamed and retyped but has no parameters.
   */
  private static class FieldDeclarationUsageInfo extends UsageInfo {
    FieldDeclarationUsageInfo(JSField field) {
      super(field);
    }

    @Override
    public JSField getElement() {
      return (JSField)super.getElement();
    }
  }

  /**
   * Its element is the variable, assignment or property holding the function expression.
   */
  private static class FunctionExpressionDeclarationUsageInfo extends FunctionDeclarationUsageInfoBase {
    FunctionExpressionDeclarationUsageInfo(PsiElement variableOrAssignment, @Nullable JSParameterInfo[] paramsOverride) {
      super(variableOrAssignment, paramsOverride);
    }

    @Nullable
    @Override
    protected JSFunction getFunction() {
      final PsiElement element = getElement();
      if (element == null) return null;
      // The function is the holder's direct child of function-expression type, or null if it has
      // none.
      return (JSFunction)PsiTreeUtil.getChildOfType(
        element, JSFunctionExpression.class
      );
    }
  }

  /**
   * Its element is the declared function itself.
   */
  protected static class MethodDeclarationUsageInfo extends FunctionDeclarationUsageInfoBase {
    public MethodDeclarationUsageInfo(JSFunction function, @Nullable JSParameterInfo[] paramsOverride) {
      super(function, paramsOverride);
    }

    @Override
    public JSFunction getElement() {
      return (JSFunction)super.getElement();
    }

    @Override
    @Nullable
    protected JSFunction getFunction() {
      return getElement();
    }
  }

  /**
   * Common part of the declaration usages; a null override means the processor's own parameters
   * apply.
   */
  abstract static class FunctionDeclarationUsageInfoBase extends UsageInfo {
    private final JSParameterInfo[] myParamsOverride;
    /**
     * Filled by searchForParametersUsages and handed to setParameters so references to renamed
     * parameters are updated.
     */
    private final MultiMap<JSParameter, UsageInfo> myParamsUsages = new MultiMap<>();

    protected FunctionDeclarationUsageInfoBase(PsiElement element, @Nullable JSParameterInfo[] paramsOverride) {
      super(element);
      myParamsOverride = paramsOverride;
    }

    @Nullable
    protected abstract JSFunction getFunction();

    public JSParameterInfo[] getParamsOverride() {
      return myParamsOverride;
    }

    public MultiMap<JSParameter, UsageInfo> getParamsUsages() {
      return myParamsUsages;
    }

    /**
     * Collects every reference to each current parameter except the parameter's own declaration;
     * does nothing when the function or its parameter list is missing.
     */
    public void searchForParametersUsages() {
      final JSFunction function = getFunction();
      if (function == null) return;
      final JSParameterList parameterList = function.getParameterList();
      if (parameterList == null) return;
      for (JSParameter parameter : parameterList.getParameterVariables()) {
        for (PsiReference reference : ReferencesSearch.search(parameter, parameter.getUseScope()).findAll()) {
          if (!JSResolveUtil.isSelfReference(parameter, reference.getElement())) {
            myParamsUsages.putValue(parameter, new UsageInfo(reference));
          }
        }
      }
    }
  }

}
