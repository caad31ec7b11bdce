/*
 * Computes smart-completion lookup items for a JavaScript or TypeScript reference from the type
 * expected at its position. getSmartCompletionVariants first asks findClassType whether the
 * reference sits in a new expression or an as/is/instanceof expression. If that gives a named or
 * generic type, getClassTypeVariants offers the class, a constructor-yielding variable or an
 * implement item, plus its subclasses. Otherwise, for unqualified references only, it tries
 * literal items from the expected type and then public static factory methods of the expected
 * class. addVariantsForUnqualifiedExpectedType runs a filtering resolve processor and turns its
 * results into deduplicated items; processClasses and processContextClass are empty here and may
 * be overridden.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.CompletionResultSink;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSEvaluableTypeBase;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSmartCompletionContributor {
  /**
   * Language extension key for registering language-specific contributors; getInstance does not
   * consult it and returns the shared default instance.
   */
  public static final LanguageExtension<JSSmartCompletionContributor> EP_NAME = new LanguageExtension<JSSmartCompletionContributor>("JavaScript.smartCompletionContributor");

  /**
   * The class declares no instance fields, so one shared instance serves every completion call.
   */
  private static final JSSmartCompletionContributor INSTANCE = new JSSmartCompletionContributor();

  public static JSSmartCompletionContributor getInstance() {
    return INSTANCE;
  }


  /**
   * Returns null when nothing applies, for example on a qualified reference like a.b where no
   * class type is expected. The class-type check runs before the literal and factory checks, so
   * inside new Foo( the class items win.
   */
  @Nullable
  public List<LookupElement> getSmartCompletionVariants(@NotNull JSReferenceExpression location) {
    final PsiElement parent = location.getParent();
    // Completion works on a copy of the file; mapping the parent back to the original tree lets
    // type lookup see the real file.
    final PsiElement originalParent = CompletionUtil.getOriginalOrSelf(parent);
    final JSType _expectedClassType = findClassType(originalParent);
    // null and undefined are removed from a union first, so an expected Foo | null | undefined is
    // treated as Foo.
    final JSType expectedClassType =
      JSTypeUtils.getValuableType(JSCompositeTypeImpl.optimizeTypeIfComposite(_expectedClassType, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED));
    if (expectedClassType instanceof JSNamedType || expectedClassType instanceof JSGenericTypeImpl) {
      // Without the GENERICS dialect feature a generic type is passed on as its base type,
      // dropping its arguments.
      return getClassTypeVariants(
        location, parent,
        expectedClassType instanceof JSGenericTypeImpl && !DialectDetector.hasFeature(
          location,
          JSLanguageFeature.GENERICS
        ) ? ((JSGenericTypeImpl)expectedClassType).getType() : expectedClassType
      );
    }

    // Only unqualified references get literal and factory items; if no literal item matches,
    // control falls through to the static factory search.
    if (location.getQualifier() == null) {
      final JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType(location);
      final List<LookupElement> stringLiteralVariants = getStringLiteralVariants(location, false, expectedType);
      if (stringLiteralVariants != null) return stringLiteralVariants;
      return addOtherSmartVariants(expectedType);
    }
    return null;
  }

  /**
   * Returns null when there is no expected type or it does not resolve to a class; when it does
   * resolve, the result is a list, possibly empty. A generic type is reduced to its base type
   * before matching.
   */
  @Nullable
  private static List<LookupElement> addOtherSmartVariants(JSType expectedType) {
    if (expectedType == null) return null;
    if (expectedType instanceof JSGenericTypeImpl) expectedType = ((JSGenericTypeImpl)expectedType).getType();
    expectedType = JSTypeUtils.getValuableType(JSCompositeTypeImpl.optimizeTypeIfComposite(expectedType, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED));
    List<LookupElement> staticItems = addStaticFactoryMethods(expectedType);
    if (staticItems != null) return staticItems;

    return null;
  }

  @Nullable
  private static List<LookupElement> addStaticFactoryMethods(@NotNull JSType expectedType) {
    // Types that cannot be resolved to a declaration have no class to search for factories.
    if (!(expectedType instanceof JSResolvableType)) return null;
    JSClass jsClass = ((JSResolvableType)expectedType).resolveType().getDeclarationOfType(JSClass.class);

    if (jsClass == null) return null;

    // Collects every function of the resolved class that has an attribute list marking it public
    // and static and whose return type is equivalent to the expected type; for an expected Color,
    // a public static fromHex returning Color is offered as a static call item.
    List<LookupElement> staticItems = ContainerUtil.newArrayList();
    for(JSFunction function:jsClass.getFunctions()) {
      final JSAttributeList list = function.getAttributeList();
      if (list != null && list.getAccessType() == JSAttributeList.AccessType.PUBLIC &&
          list.hasModifier(JSAttributeList.ModifierType.STATIC)) {
        JSType returnType = function.getReturnType();
        // Evaluable return types are evaluated first so the equivalence check compares a concrete
        // type.
        if (returnType instanceof JSEvaluableTypeBase) {
          returnType = ((JSEvaluableTypeBase)returnType).evaluateType();
        }
        if (returnType != null && returnType.isEquivalentTo(expectedType, null)) {
          staticItems.add(JSLookupUtilImpl.createLookupItemForStaticCall(function, jsClass));
        }
      }
    }
    return staticItems;
  }

  /**
   * Builds the item list for a new or type-test position. When valueElement is null the PUBLIC
   * default for the constructor access short-circuits the condition before the accessibility
   * handler would dereference it. Subclass items are appended in every branch, so the list can
   * hold subclasses even when the class itself is not offered.
   */
  @NotNull
  public List<LookupElement> getClassTypeVariants(PsiElement location, PsiElement parent, JSType expectedClassType) {
    List<LookupElement> variants = new ArrayList<>();

    String className = expectedClassType.getTypeText();
    JSClass valueElement = null;

    if (expectedClassType instanceof JSPrimitiveType) {
      // A primitive expected type is replaced by the name of its matching class; if none matches,
      // an empty list is returned before any resolution.
      className = JSTypeUtils.getQualifiedNameMatchingType(expectedClassType, false);

      if (className == null) return variants;
    }

    // Resolution works on the base type of a generic, so Foo<Bar> resolves through Foo.
    final JSType possiblyResolvable =
      expectedClassType instanceof JSGenericTypeImpl ? ((JSGenericTypeImpl)expectedClassType).getType() : expectedClassType;

    if (possiblyResolvable instanceof JSResolvableType) {
      JSResolvedTypeInfo resolvedTypeInfo = ((JSResolvableType)possiblyResolvable).resolveType();
      valueElement = resolvedTypeInfo.getDeclarationOfType(JSClass.class);
    }

    JSVariable variable = null;

    // An interface may stand for a value of the same qualified name. The first concrete class
    // found replaces the interface and ends the search; a variable is kept only if one of its
    // construct signatures returns the expected type, as with interface Foo plus declare var Foo:
    // { new(): Foo }. A later variable result overwrites an earlier one, even with null.
    if (valueElement instanceof TypeScriptInterface) {
      final String qualifiedName = valueElement.getQualifiedName();
      if (qualifiedName != null) {
        final Collection<PsiElement> elements =  new TypeScriptQualifiedNameResolver(parent, false).resolveQualifiedName(qualifiedName);
        for(PsiElement element: elements) {
          if (element instanceof JSClass && !((JSClass)element).isInterface()) {
            valueElement = (JSClass)element;
            break;
          } else if (element instanceof  JSVariable) {
            variable = verifyVariable((JSVariable)element, possiblyResolvable);
          }
        }
      }
    }

    // With no resolved class there is no constructor, and access is then treated as PUBLIC.
    JSFunction constructor = valueElement == null ? null:JSResolveUtil.getClassConstructor(valueElement);
    JSAttributeList.AccessType constructorAccessType = constructor == null ? JSAttributeList.AccessType.PUBLIC : constructor.getAccessType();

    // A direct item is added when a verified variable exists or the context does not require an
    // implementation, and then only if the constructor is public or the dialect handler accepts
    // calling it with new from here.
    if ((variable != null || !shouldAddAsAbstract(parent, valueElement))) {
      if (variable != null ||
          constructorAccessType == JSAttributeList.AccessType.PUBLIC ||
          JSDialectSpecificHandlersFactory.forElement(location).createAccessibilityProcessingHandler(location, false).
            acceptsConstructorWithNew(valueElement, valueElement.getName())
         ) {
        // The item points at the variable when one was verified, else at the class; text ending in
        // a type argument list gets a call suffix, so Map<string, number> becomes Map<string,
        // number>().
        LookupElement lookupItem = JSLookupUtilImpl.createPrioritizedLookupItem(
          variable == null ? valueElement : variable, className.endsWith(">") ? className + "()" : className, JSLookupPriority.SMART_PRIORITY,
          false, false);
        variants.add(lookupItem);
      }
    } else {
      // For new on an interface or abstract class an implement item is offered, unless the
      // constructor is private.
      if (constructorAccessType != JSAttributeList.AccessType.PRIVATE) {
        variants.add(JSLookupUtilImpl.createImplementAbstractOrInterfaceLookupItem(valueElement, className));
      }
    }
    // Subclasses are looked up by className, which is the type text or the mapped primitive class
    // name.
    addAllJSClassInheritors(variants, className, parent);

    return variants;
  }

  /**
   * Returns the variable only when its type has at least one new signature whose return type
   * matches; for a type { new(): Foo; (): Bar } with Foo expected, the new signature accepts it
   * and the plain call signature is ignored.
   */
  private static @Nullable JSVariable verifyVariable(@Nullable JSVariable variable, @NotNull JSType possiblyResolvable) {
    if (variable == null) return null;
    JSType elementType = JSTypeUtils.getTypeOfElement(variable);
    if (elementType == null) return null;
    final List<JSRecordType.CallSignature> callSignatures = elementType.asRecordType().getCallSignatures();
    // accept the variable only if one of its construct signatures creates the expected type
    if (callSignatures.size() > 0 && callSignatures.stream().filter(s -> s.hasNew()).anyMatch(
      signature -> areEquivalentDroppingGenerics(signature.getReturnType(), possiblyResolvable))) {
      return variable;
    }
    return null;
  }

  /**
   * Only the candidate side loses its type arguments: a signature returning Foo<T> is compared as
   * Foo. Two JSTypeImpl types with equal resolved text also count as equal when isEquivalentTo
   * says no.
   */
  private static boolean areEquivalentDroppingGenerics(@Nullable JSType type, @NotNull JSType resolvable) {
    if (type instanceof JSGenericTypeImpl) {
      type = ((JSGenericTypeImpl)type).getType();
    }
    return (resolvable.isEquivalentTo(type, null)) ||
           (resolvable instanceof JSTypeImpl && type instanceof JSTypeImpl &&
            resolvable.getResolvedTypeText().equals(type.getResolvedTypeText()));
  }

  /**
   * True only for a new expression whose class is an interface or abstract, as in new Runnable
   * with interface Runnable; a null class always gives false, as the contract states.
   */
  @Contract("_,null->false")
  public boolean shouldAddAsAbstract(@Nullable PsiElement parent, @Nullable JSClass valueElement) {
    return parent instanceof JSNewExpression &&
           valueElement != null &&
           (valueElement.isInterface() || TypeScriptPsiUtil.isAbstractElement(valueElement))
      ;
  }

  /**
   * insideStringLiteral means the caret is already inside quotes, so only string literals apply
   * and no quotes are added.
   */
  @Nullable
  protected List<LookupElement> getStringLiteralVariants(
          @NotNull JSExpression location, final boolean insideStringLiteral) {
    return getStringLiteralVariants(location, insideStringLiteral, JSDialectSpecificHandlersFactory.findExpectedType(location));
  }

  @Nullable
  private List<LookupElement> getStringLiteralVariants(
          @NotNull JSExpression location, final boolean insideStringLiteral, @Nullable JSType expectedType) {
    // An unknown expected type yields null, so the caller moves on to other kinds of variants.
    return expectedType == null ? null : getLiteralVariantsForExpectedType(location, insideStringLiteral, expectedType);
  }

  /**
   * The expected type is expanded and each of its parts is checked, so 'left' | 'right' | 5 yields
   * three items, or two when inside a string. Returns null rather than an empty list when nothing
   * matched, which getSmartCompletionVariants uses to fall through.
   */
  @Nullable
  protected List<LookupElement> getLiteralVariantsForExpectedType(
      @NotNull JSExpression location, final boolean insideStringLiteral, JSType expectedType) {
    expectedType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(expectedType);
    final List<LookupElement> literalVariants = ContainerUtil.newSmartList();

    JSTypeUtils.processExpandedType(t -> {
      processSingleLiteralVariant(location, insideStringLiteral, literalVariants, t);
      // Returning true keeps the traversal going over all parts.
      return true;
    }, expectedType, false, true, true);

    if (!literalVariants.isEmpty()) return literalVariants;
    return null;
  }

  /**
   * Outside ActionScript, a generic parameter contributes the literals of its constraint through
   * recursion, so T extends 'a' | 'b' yields 'a' and 'b'. A literal type adds one item for its
   * value.
   */
  protected void processSingleLiteralVariant(
      @NotNull JSExpression location, boolean insideStringLiteral, @NotNull List<LookupElement> literalVariants, JSType t) {
    if (!DialectDetector.isActionScript(location) && t instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)t).getConstraintType();

      if (constraintType != null) {
        final List<LookupElement> variantsForExpectedType = getLiteralVariantsForExpectedType(location, insideStringLiteral, constraintType);
        if (variantsForExpectedType != null) literalVariants.addAll(variantsForExpectedType);
      }
    }
    if (t instanceof JSPrimitiveLiteralType) {
      final Object literal = ((JSPrimitiveLiteralType)t).getLiteral();
      addLiteralLookupItem(location, insideStringLiteral, literalVariants, t, literal, JSLookupPriority.SMART_PRIORITY);
    }
  }

  protected void addLiteralLookupItem(@NotNull JSExpression location,
                                      boolean insideStringLiteral,
                                      @NotNull List<LookupElement> literalVariants,
                                      @Nullable JSType type,
                                      Object literal,
                                      JSLookupPriority priority) {
    // A non-string literal cannot be typed inside quotes, so it is dropped there.
    if (insideStringLiteral && !(literal instanceof String)) return;
    // Non-string literals take their text from the type, so a type must be present for them.
    assert literal instanceof String || type != null;
    // Strings outside a literal are wrapped in the quote character from the code style settings,
    // so left becomes 'left' when single quotes are configured; inside a literal no quotes are
    // added.
    final String q = literal instanceof String && !insideStringLiteral ? JSCodeStyleSettings.getQuote(location) : "";
    final String desc = literal instanceof String ? q + literal + q : type.getTypeText(JSType.TypeTextFormat.CODE);
    LookupElement prioritizedLookupItem =
      JSLookupUtilImpl.createPrioritizedLookupItem(null, desc, priority, false, false, null, false,
                                              literal instanceof String ? (String)literal:null);
    LookupElement bolded = JSLookupUtilImpl.setBold(prioritizedLookupItem, true);
    literalVariants.add(bolded);
  }

  /**
   * Names are first collected from the subclass walk, which is never stopped because the processor
   * returns true, then turned into items that carry no PSI element.
   */
  private static void addAllJSClassInheritors(List<LookupElement> variants, String className, PsiElement place) {
    final List<String> all = new ArrayList<>();
    JSTypeEvaluateManager.iterateSubclasses(place, className, new JSTypeEvaluateManager.NamespaceProcessor() {
      @Override
      public boolean process(String qName, VirtualFile file) {
        all.add(qName);
        return true;
      }
    });
    for (String subclass : all) {
      LookupElement item = JSLookupUtilImpl.createPrioritizedLookupItem(null, subclass, JSLookupPriority.SMART_PRIORITY, false, false);
      variants.add(item);
    }
  }

  /**
   * In a new expression the expected type of that expression is used. In x as, x is or x
   * instanceof, the type of the left operand is used, so for a shape of type Shape the subclasses
   * of Shape are offered; when that type is unknown, any or Object, the expected type of the whole
   * expression is used instead. Any other parent gives null.
   */
  @Nullable
  protected JSType findClassType(PsiElement parent) {
    final IElementType opSign;
    if (parent instanceof JSNewExpression) {
      return JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)parent);
    }
    else if (parent instanceof JSBinaryExpression &&
             ((opSign = ((JSBinaryExpression)parent).getOperationSign()) == JSTokenTypes.AS_KEYWORD || opSign == JSTokenTypes.IS_KEYWORD ||
              opSign == JSTokenTypes.INSTANCEOF_KEYWORD)) {
      final JSType type = JSResolveUtil.getExpressionJSType(((JSBinaryExpression)parent).getLOperand());
      if (type == null || type instanceof JSAnyType || type instanceof JSObjectType) {
        return JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)parent);
      }
      return type;
    }
    return null;
  }

  /**
   * Gives an empty immutable list when no type is expected, and a fresh mutable list otherwise.
   */
  @NotNull
  protected List<LookupElement> addVariantsForUnqualifiedReference(@NotNull JSReferenceExpression location) {
    final JSType expectedType = JSDialectSpecificHandlersFactory.findExpectedType(location);
    if (expectedType == null) {
      return Collections.emptyList();
    }
    final List<LookupElement> variants = new ArrayList<>();
    addVariantsForUnqualifiedExpectedType(expectedType, location, variants);
    return variants;
  }

  /**
   * The walks fill the processor in a fixed order: the smart walk, the class hook, then the
   * context-class hook, which may lower the index from which results need a class qualifier.
   * Results are then turned into items with duplicate names dropped.
   */
  protected void addVariantsForUnqualifiedExpectedType(
    @NotNull JSType expectedType, @NotNull JSReferenceExpression location, @NotNull List<LookupElement> variants) {
      final PsiElement parent = location.getParent();
      // With Integer.MAX_VALUE no result is qualified unless processContextClass returns a lower
      // index.
      int qualifiedStaticVariantsStart = Integer.MAX_VALUE;
      final PsiElement parentInOriginalTree = CompletionUtil.getOriginalOrSelf(parent);

      SinkResolveProcessor<?> processor = createProcessor(expectedType, parentInOriginalTree);

      final JSClass ourClass = JSResolveUtil.getClassOfContext(parentInOriginalTree);

      processVariantsIfDoingSmartCompletion(expectedType, variants, parentInOriginalTree, processor, ourClass);
      processClasses(parentInOriginalTree, processor);
      qualifiedStaticVariantsStart = processContextClass(location, expectedType, parent, variants, qualifiedStaticVariantsStart, processor, ourClass);

      int i = 0;
      // Deduplication is by display name, so a qualified A.x and an unqualified x can both appear.
      final Set<String> used = new THashSet<>();
      final List<PsiElement> results = processor.getResults();

      if (results != null) {
        String referencedParameterName = null;

        // When the reference is a call argument, the name of the matching parameter is remembered
        // so a same-named variant gets higher priority.
        if (parent instanceof JSArgumentList) {
          final JSParameterItem parameter = JSResolveUtil.findParameterForUsedArgument(location, (JSArgumentList)parent);
          if (parameter != null) referencedParameterName = parameter.getName();
        }

        for (PsiElement o : results) {
          // The cast relies on the processor recording only named elements.
          JSNamedElement namedElement = (JSNamedElement)o;
          String name = namedElement.getName();
          String additionalPrefix = null;

          // i counts only items actually added, so the index compares against emitted positions. A
          // qualified member keeps its bare name as the extra prefix, as in name x shown as A.x.
          if ((namedElement instanceof JSVariable || namedElement instanceof JSFunction) && needToQualify(qualifiedStaticVariantsStart, i)) {
            final PsiElement element = JSResolveUtil.findParent(namedElement);

            if (element instanceof JSClass) {
              additionalPrefix = name;
              name = ((JSClass)element).getName()+"."+name;
            }
          }

          if (name != null && used.add(name)) {
            JSLookupPriority priority = JSLookupPriority.getSmartVariantPriority(name.equals(referencedParameterName));
            LookupElement prioritizedLookupItem =
              JSLookupUtilImpl.createPrioritizedLookupItem(namedElement, name, priority, false, true, null, false, additionalPrefix);
            variants.add(prioritizedLookupItem);
            i++;
          } else if (i < qualifiedStaticVariantsStart) {
            // a skipped result shifts the start of the variants that need qualification
            qualifiedStaticVariantsStart--;
          }
        }
      }
  }

  protected void processVariantsIfDoingSmartCompletion(@NotNull JSType expectedType,
                                                       @NotNull List<LookupElement> variants,
                                                       PsiElement parentInOriginalTree,
                                                       @NotNull SinkResolveProcessor<?> processor,
                                                       JSClass ourClass) {
    // Runs only for an explicit smart completion action; basic completion skips this walk and the
    // boolean items.
    if (JSCompletionContributor.getInstance().isDoingSmartCodeCompleteAction()) {
      processor.setToProcessHierarchy(true);
      processor.configureClassScope(ourClass);
      JSResolveUtil.treeWalkUp(processor, parentInOriginalTree, parentInOriginalTree.getParent(), parentInOriginalTree);
      // After the walk, statics reached through an instance are no longer accepted by this
      // processor for any later walks.
      processor.setAllowUnqualifiedStaticsFromInstance(false);

      // A boolean expected type always gets true and false items, whatever the walk found.
      if (expectedType instanceof JSBooleanType) {
        variants.add(JSLookupUtilImpl.createPrioritizedLookupItem(null, "true", JSLookupPriority.SMART_PRIORITY, true, true));
        variants.add(JSLookupUtilImpl.createPrioritizedLookupItem(null, "false", JSLookupPriority.SMART_PRIORITY, true, true));
      }
    }
  }

  /**
   * Builds a processor whose sink carries one inheritance context, created once from the place and
   * passed to the acceptability check for each visited element. The processor starts out accepting
   * unqualified statics from an instance and resolving locally.
   */
  @NotNull
  private static SinkResolveProcessor<CompletionResultSink> createProcessor(JSType expectedType, PsiElement parentInOriginalTree) {
    CompletionResultSink resultSink = new CompletionResultSink(parentInOriginalTree, null);
    resultSink.setSmartCompletionInheritanceProcessingContext(JSSmartCompletionVariantsHandler.initProcessingContext(parentInOriginalTree));
    SinkResolveProcessor<CompletionResultSink> processor = new SinkResolveProcessor<CompletionResultSink>(resultSink) {
      {
        setAllowUnqualifiedStaticsFromInstance(true);
        setLocalResolve(true);
      }

      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        // unacceptable variants are skipped without stopping the walk
        return !JSSmartCompletionVariantsHandler.isAcceptableVariant(element,
                                                                     expectedType,
                                                                     resultSink.getSmartCompletionInheritanceProcessingContext()) ||
               super.execute(element, state);
      }
    };
    return processor;
  }

  /**
   * Returns the qualification index unchanged here; an override may add variants and return the
   * position from which results must be qualified.
   */
  protected int processContextClass(@NotNull JSReferenceExpression location,
                                    JSType expectedType,
                                    PsiElement parent,
                                    List<LookupElement> variants,
                                    int qualifiedStaticVariantsStart, SinkResolveProcessor<?> processor, JSClass ourClass) {
    return qualifiedStaticVariantsStart;
  }

  protected boolean needToQualify(int qualifiedStaticVariantsStart, int i) {
    // Results at or after the boundary index are qualified; with Integer.MAX_VALUE none are.
    return qualifiedStaticVariantsStart <= i;
  }

  protected void processClasses(PsiElement parentInOriginalTree, SinkResolveProcessor<?> processor) {
  }

  /**
   * Returns whichever list is non-null, null when both are null, and otherwise the extras first,
   * so [a] and [b] merge to [b, a].
   */
  @Nullable
  protected static <T> List<T> mergeVariants(@Nullable List<T> completionVariants, @Nullable List<T> extraVariants) {
    if (extraVariants == null) return completionVariants;
    if (completionVariants == null) return extraVariants;

    return ContainerUtil.concat(extraVariants, completionVariants);
  }
}
