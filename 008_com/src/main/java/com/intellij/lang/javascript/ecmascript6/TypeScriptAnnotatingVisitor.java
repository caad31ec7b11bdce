/*
 * Validates TypeScript syntax trees while annotating, on top of the typed JavaScript annotating
 * visitor. Each visit or check override looks at one kind of element and reports errors through
 * myProblemReporter, often with quick fixes from JSFixFactory, and most then delegate to the
 * superclass so the base checks still run. The problem reporter comes from the
 * TypeScriptAnnotatorCheckerProvider for the context, and the constructor checker shares that
 * reporter. Override and type-predicate checks compare types with a cached processing context; the
 * other checks are structural, covering modifiers, parameter order, overloads and abstract
 * members.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.highlighting.JSFixFactory;
import com.intellij.lang.javascript.highlighting.JSSemanticHighlightingUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.lang.javascript.validation.JSAnnotatorProblemReporter;
import com.intellij.lang.javascript.validation.JSConstructorChecker;
import com.intellij.lang.javascript.validation.TypedJSAnnotatingVisitor;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares no fields of its own; myHolder, myHighlighter and myProblemReporter, used throughout,
 * are inherited from the base visitor.
 */
public class TypeScriptAnnotatingVisitor extends TypedJSAnnotatingVisitor {

  /**
   * Passes the element and holder straight to the base visitor; no TypeScript-specific setup
   * happens here.
   */
  public TypeScriptAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    super(psiElement, holder);
  }

  @Override
  @NotNull
  protected JSConstructorChecker createConstructorChecker() {
      // Hands the checker the same myProblemReporter, so constructor problems are reported through
      // the same channel as every other check in this visitor.
      return new TypescriptConstructorChecker(myProblemReporter);
  }

  @Override
  @NotNull
  protected JSAnnotatorProblemReporter createProblemReporter(PsiElement context) {
    // The provider is looked up from the given context, so the reporter, and also the skip flag
    // read by skipTypeChecking, can differ from one context to another.
    final TypeScriptAnnotatorCheckerProvider provider = TypeScriptAnnotatorCheckerProvider.getCheckerProvider(context);
    return provider.getProblemReporter(myHolder);
  }

  @Override
  public void visitComment(PsiComment comment) {
    // The base comment checks run first; the TypeScript reference checks below are added on top of
    // them.
    super.visitComment(comment);

    // Only end-of-line comments are examined, which is where triple-slash reference directives
    // live; block comments get no reference checks here.
    if (comment.getNode().getElementType() == JSTokenTypes.END_OF_LINE_COMMENT) {
      checkReferences(comment, ProblemHighlightType.ERROR);
      // The last argument turns validation on only when the context's checker provider does not
      // skip errors, so a provider that skips errors silences reference-path problems too.
      JSFixFactory.getInstance().typeScriptReferencePathValidator()
        .checkReferences(comment, myHolder, !skipTypeChecking(comment));
    }
  }

  @Override
  protected boolean checkReferences(@NotNull  PsiElement element) {
    // A literal module augmentation name, or an element whose parent is a dynamic import() call,
    // is excluded here: false is returned and the base reference check is never called for it.
    if (TypeScriptPsiUtil.isLiteralModuleAugmentationName(element) || element.getParent() instanceof ES6ImportCall) {
      return false;
    }

    return super.checkReferences(element);
  }

  @Override
  protected void checkImplementedMethods(@NotNull JSClass jsClass, JSAnnotatingVisitor.ErrorReportingClient reportingClient) {
    // The map pairs each missing member with the class or interface that declares it; an empty map
    // means nothing is missing, so no problem is reported.
    final Map<TypeScriptMemberInfo, JSClass> membersToImplement = TypeScriptUtil.getUnimplementedMembers(jsClass, false);

    if (membersToImplement.isEmpty()) return;
    // When the class itself is abstract, a second fix that implements the members as abstract is
    // offered alongside the implement-all fix.
    boolean allImplementIsAbstract = TypeScriptPsiUtil.isAbstractElement(jsClass);

    final IntentionAction implementAllFix = JSFixFactory.getInstance().typeScriptImplementMembersFix(jsClass);
    final IntentionAction implementAbstractFix = JSFixFactory.getInstance().typeScriptImplementMembersAbstractFix(jsClass);


    // Deduplicates by the final message text, so two missing members that produce the same message
    // (same name and same container) are reported only once; the set is sized to the map.
    Set<String> processed = ContainerUtil.newHashSet(membersToImplement.size());
    for (Map.Entry<TypeScriptMemberInfo, JSClass> entry : membersToImplement.entrySet()) {
      final JSClass containerClass = entry.getValue();
      final String interfaceName = containerClass.getName();
      JSElement memberToImplement = (JSElement)entry.getKey().getElement();
      String message = getErrorMessageForNotImplementedError(containerClass, interfaceName, memberToImplement);
      // getErrorMessageForNotImplementedError returns null only for members that are none of:
      // method, property, implicit element, call signature or index signature; this loop relies on
      // the map holding only those kinds.
      assert message != null;
      if (!processed.add(message)) continue;
      // The anchor falls back step by step: the class name, then the class keyword for a class
      // without a name, then the class's first child.
      PsiElement nameIdentifier = jsClass.getNameIdentifier();
      if (nameIdentifier == null) {
        ASTNode classKeyword = jsClass.getNode().findChildByType(JSTokenTypes.CLASS_KEYWORD);
        nameIdentifier = classKeyword != null ? classKeyword.getPsi()  : null;
      }
      if (nameIdentifier == null) nameIdentifier = jsClass.getFirstChild();
      // Both branches register the same message; only the set of fixes differs, depending on
      // whether the class is abstract.
      if (allImplementIsAbstract) {
        myProblemReporter.registerProblem(
          nameIdentifier,
          message,
          ProblemHighlightType.GENERIC_ERROR, implementAllFix, implementAbstractFix
        );
      } else {
        myProblemReporter.registerProblem(
        nameIdentifier,
        message,
        ProblemHighlightType.GENERIC_ERROR, implementAllFix
        );
      }
    }
  }

  @Nullable
  private static String getErrorMessageForNotImplementedError(@NotNull JSClass containerClass,
                                                                    @Nullable String interfaceName,
                                                                    @NotNull JSElement memberToImplement) {
      final boolean isFunction = TypeScriptUtil.isTypeScriptMethod(memberToImplement);
    final boolean isProperty = TypeScriptUtil.isTypeScriptProperty(memberToImplement);
    // An implicit element that is not a method falls through to the property message, because
    // isFunction is false for it.
    if (isFunction || isProperty || memberToImplement instanceof JSLocalImplicitElementImpl) {
      final String messageId = getMessageIdForNotImplementedError(containerClass, isFunction);
      return JSBundle.message(
        messageId,
        memberToImplement.getName(),
        interfaceName
      );
    }
    else if (memberToImplement instanceof TypeScriptCallSignature) {
      return JSBundle.message("javascript.validation.message.interface.call.signature.not.implemented",
                              interfaceName
      );
    }
    else if (memberToImplement instanceof TypeScriptIndexSignature) {
      return JSBundle.message(
        "javascript.validation.message.interface.index.signature.not.implemented",
        interfaceName
      );
    }
    else {
      // Any other member kind yields null, which checkImplementedMethods does not expect.
      return null;
    }
  }

  /**
   * Two inputs select one of four keys: function versus property, and TypeScriptClass versus any
   * other container, which gets the interface wording.
   */
  @NotNull
  private static String getMessageIdForNotImplementedError(@NotNull JSClass containerClass, boolean isFunction) {
      if (isFunction) {
      if  (containerClass instanceof TypeScriptClass) {
          return "javascript.validation.message.class.method.not.implemented";
      } else {
          return "javascript.validation.message.interface.method.not.implemented";
      }
    } else {
      if  (containerClass instanceof TypeScriptClass) {
          return "javascript.validation.message.class.property.not.implemented";
      } else {
          return "javascript.validation.message.interface.property.not.implemented";
      }
    }
  }

  @Override
  protected void checkSetterReturnType(@NotNull JSFunction function) {
      // Any explicit return type annotation on a setter is reported, whatever type it names, void
      // included.
      final PsiElement returnTypeElement = function.getReturnTypeElement();

    if (returnTypeElement != null) {
      myProblemReporter.registerGenericError(returnTypeElement, JSBundle.message("javascript.validation.message.class.setter.cannot.have.return.type"));
    }
  }

  @Override
  protected void validateSetter(@NotNull JSFunction setter,
                                @NotNull JSFunction getter,
                                JSParameterListElement param,
                                JSType setterType,
                                JSType retType) {
      // Only the access-type match is checked here; param, setterType and retType are unused, and
      // the base implementation is not called.
      checkAccessorAccessTypeMatch(setter, getter, "typescript.validation.message.getter.and.setter.must.have.same.access.type");
  }

  @Override
  protected void validateGetter(@NotNull JSFunction getter, @Nullable JSFunction setter, JSType type) {
      // A getter without a setter has nothing to compare against and passes; with a setter, the
      // same access-type check as validateSetter runs from the getter's side.
      if (setter != null) {
      checkAccessorAccessTypeMatch(getter, setter, "typescript.validation.message.getter.and.setter.must.have.same.access.type");
    }
  }

  @Override
  public void visitTypeScriptIndexSignature(TypeScriptIndexSignature indexSignature) {
    // Highlighting happens before validation, so it is applied even when the signature is invalid.
    JSSemanticHighlightingUtil.highlight(indexSignature, myHighlighter, myHolder);

    final PsiElement nameElement = indexSignature.getParameterNameElement();
    final JSTypeDeclaration parameterType = indexSignature.getParameterType();
    // When the parameter name is absent nothing is reported; a name without a type gets the
    // no-type error.
    if (nameElement != null) {
      if (parameterType == null) {
        myProblemReporter.registerGenericError(
          nameElement,
          JSBundle.message("javascript.validation.message.index.no.type")
        );
      } else {
        JSSemanticHighlightingUtil.highlight(indexSignature, myHighlighter, myHolder);
        // The type is compared by its source text, so only the exact spellings listed in
        // POSSIBLE_TYPES pass; an alias that resolves to one of those types is still reported,
        // because its text differs.
        final String parameterTypeText = parameterType.getText();
        if (!TypeScriptIndexSignature.POSSIBLE_TYPES.contains(parameterTypeText)) {
          // The error message lists every allowed type, joined with ", ".
          myProblemReporter.registerGenericError(parameterType, JSBundle.message("javascript.validation.message.index.wrong.type",
                                                                                 StringUtil.join(TypeScriptIndexSignature.POSSIBLE_TYPES,
                                                                                                 ", ")));
        }
      }
    }
  }

  @Override
  public void visitTypeScriptPropertySignature(TypeScriptPropertySignature propertySignature) {
    // This visitor and the three that follow only add semantic highlighting; none of them reports
    // problems or calls the superclass visitor.
    JSSemanticHighlightingUtil.highlight(propertySignature, myHighlighter, myHolder);
  }

  @Override
  public void visitTypeScriptFunctionSignature(JSFunctionSignature functionSignature) {
    JSSemanticHighlightingUtil.highlight(functionSignature, myHighlighter, myHolder);
  }

  @Override
  public void visitTypeScriptTypeParameter(TypeScriptTypeParameter typeParameter) {
    JSSemanticHighlightingUtil.highlight(typeParameter, myHighlighter, myHolder);
  }

  @Override
  public void visitTypeScriptMappedTypeParameter(TypeScriptMappedTypeParameter typeParameter) {
    JSSemanticHighlightingUtil.highlight(typeParameter, myHighlighter, myHolder);
  }

  @Override
  protected void checkOverriddenMethods(@NotNull JSClass aClass) {
    // Builds the instance-side record type (second argument false) and the static,
    // constructor-side record type (true); checkOverride compares each side only against the same
    // side of the parent.
    JSRecordType aClassInstanceType = TypeScriptTypeParser.buildTypeFromClass(aClass, false, false);
    JSRecordType aClassConstructorType = TypeScriptTypeParser.buildTypeFromClass(aClass, true, false);

    // For each own property signature, each multimap records which parent classes it was already
    // compared against; instance and static sides keep separate maps.
    MultiMap<JSRecordType.PropertySignature, JSClass> checkedMembersInstance = MultiMap.createSet();
    MultiMap<JSRecordType.PropertySignature, JSClass> checkedMembersConstructor = MultiMap.createSet();
    // The second argument is true only when the checked type is an interface; the parents may
    // include the class itself, which is skipped.
    for (JSClass parentClass : TypeScriptUtil.getNonStrictParents(aClass, aClass instanceof TypeScriptInterface)) {
      if (parentClass == aClass) continue;

      checkOverride(aClass, aClassInstanceType, parentClass, false, checkedMembersInstance);
      checkOverride(aClass, aClassConstructorType, parentClass, true, checkedMembersConstructor);
    }
  }

  private void checkOverride(@NotNull JSClass aClass,
                             @NotNull JSRecordType aClassType,
                             @NotNull JSClass parentClass,
                             boolean isStatic,
                             @NotNull MultiMap<JSRecordType.PropertySignature, JSClass> checkedMembers) {
      // The parent type is built for the same side as aClassType; the cached comparing context is
      // reused for every property in the loop.
      JSRecordType parentClassInstanceType = TypeScriptTypeParser.buildTypeFromClass(parentClass, isStatic, false);
    ProcessingContext contextWithCache = JSTypeComparingContextService.getProcessingContextWithCache(aClass);
    for (JSRecordType.PropertySignature parentClassPropertySignature : parentClassInstanceType.getProperties()) {
      String name = parentClassPropertySignature.getMemberName();
      // Parent members that aClass does not declare or inherit into its record type are not
      // checked here.
      JSRecordType.PropertySignature aClassPropertySignature = aClassType.findPropertySignature(name);
      if (aClassPropertySignature != null) {
        // Only the first parent compared for a signature is recorded. Later parents are skipped
        // when isParentClass holds for a recorded class and them; otherwise they are compared but
        // not added to the record.
        final Collection<JSClass> classes = checkedMembers.get(aClassPropertySignature);
        if (!classes.isEmpty()) {
          // skip members already checked against a class of the same hierarchy
          boolean wasCheckedForHierarchy = false;
          for (JSClass checkedClass : classes) {
            if (JSInheritanceUtil.isParentClass(checkedClass, parentClass)) {
              wasCheckedForHierarchy = true;
              break;
            }
          }

          if (wasCheckedForHierarchy) {
            continue;
          }
        } else {
          checkedMembers.putValue(aClassPropertySignature, parentClass);
        }

        // A parent property without a type is never compared, so it produces no override error.
        JSType type = parentClassPropertySignature.getJSType();
        if (type != null) {
          // Parent types that refer to type parameters foreign to aClass are first specialized
          // through applyGenericsToType. For example, a Base<T> method taking T is checked against
          // class C extends Base<string> with T replaced by string.
          type = JSTypeUtils.hasForeignGenericParameter(type) ? TypeScriptUtil.applyGenericsToType(type,aClass,parentClass) : type;
          // The check asks whether the child's property type is directly assignable to the
          // parent's type; only a failure leads to the member search below.
          if (!type.isDirectlyAssignableType(aClassPropertySignature.getJSType(), contextWithCache)) {

            // Every own member with the same name and the same static-ness is flagged, so each
            // overload or accessor declared under that name gets its own error.
            for (JSNamedElement classMember : TypeScriptUtil.getNamedMembers(aClass)) {
              if (!name.equals(classMember.getName())) continue;
              boolean isStaticMember = false;
              if (classMember instanceof JSAttributeListOwner) {
                JSAttributeList attributeList = ((JSAttributeListOwner)classMember).getAttributeList();
                // A member without an attribute list counts as an instance member.
                isStaticMember = (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.STATIC));
              }

              if (isStaticMember != isStatic) continue;

              ASTNode nameIdentifier = classMember.findNameIdentifier();
              // Members without a name identifier have no anchor and are skipped silently.
              if (nameIdentifier == null) continue;

              myProblemReporter.registerGenericError(nameIdentifier, JSBundle.message("javascript.validation.message.incompatible.override", parentClass.getName()));
            }
          }
        }
      }
    }
  }

  @Override
  protected ProblemHighlightType getHighlightTypeForTypeOrSignatureProblem(@NotNull  PsiElement node) {
      // For a call, the callee expression decides the highlight style, not the whole call.
      if (node instanceof JSCallExpression) {
      node = ((JSCallExpression)node).getMethodExpression();
    }
    // A reference that does not resolve strictly is styled like an unknown symbol; anything else,
    // including a non-reference node, gets a generic error.
    return node instanceof JSReferenceExpression && !TypeScriptUtil.resolveIsStrict((JSReferenceExpression)node) ?
           ProblemHighlightType.LIKE_UNKNOWN_SYMBOL : ProblemHighlightType.GENERIC_ERROR;
  }

  @Override
  protected boolean checkExtendsRef(JSClass jsClass, JSClass referencedClass, JSExpression expr) {
    // Always returns true without reporting, in place of the base extends-reference check.
    return true;
  }

  @Override
  protected boolean checkImplementsRef(JSClass jsClass, JSExpression expr) {
    // Always returns true without reporting, in place of the base implements-reference check.
    return true;
  }

  @Override
  public void visitTypeScriptImportStatement(TypeScriptImportStatement importStatement) {
    // Only import statements with an external module reference, such as import x = require("..."),
    // get the extension check.
    final TypeScriptExternalModuleReference externalModuleReference = importStatement.getExternalModuleReference();
    if (externalModuleReference != null) {
      final ASTNode referenceNode = externalModuleReference.findReferenceNode();
      // The quotes are removed before the suffix test. For example, './a.ts' becomes ./a.ts and is
      // reported, and ./a.d.ts also ends with .ts and is reported, while ./a passes.
      final String referenceNodeText = referenceNode != null ? StringUtil.unquoteString(referenceNode.getText()) : null;
      if (referenceNodeText != null && referenceNodeText.endsWith(".ts")) {
        myProblemReporter.registerGenericError(
          referenceNode,
          JSBundle.message("typescript.validation.module.reference.with.extension"));
      }
    }

    final PsiElement identifier = importStatement.getNameIdentifier();
    if (identifier != null) {
        // The identifier is highlighted as the element computed from the import statement, rather
        // than as the statement itself.
        PsiElement meaningfulElement = JSStubBasedPsiTreeUtil.calculateMeaningfulElement(importStatement);
        JSSemanticHighlightingUtil.highlight(identifier, meaningfulElement, myHighlighter, myHolder);
    }

    // The base import checks run after the TypeScript-specific ones.
    super.visitTypeScriptImportStatement(importStatement);
  }

  @Override
  protected void checkFunctionDeclaration(@NotNull JSFunction node) {
      // For a function outside any class, parentClass is null: the class-member checks are
      // skipped, but signature validation still runs with a null parent.
      final JSClass parentClass = TypeScriptPsiUtil.getParentClass(node);
    if (parentClass != null) {
      validateClassMember(node, parentClass);
    }

    validateSignatureFunction(node, parentClass);

    // The base function checks run last, after both TypeScript validations.
    super.checkFunctionDeclaration(node);
  }

  private void validateSignatureFunction(JSFunction node, JSClass parentClass) {
    // Only TypeScript functions that are not function expressions are examined; everything else
    // returns at once.
    if (!(node instanceof TypeScriptFunction) || node instanceof JSFunctionExpression) return;
    TypeScriptFunction function = (TypeScriptFunction)node;
    boolean noBody = function.getBlock() == null;
    boolean isOverload = function.isOverloadDeclaration();
    boolean isAbstract = TypeScriptPsiUtil.isAbstractElement(function);
    boolean isOptional = function.isOptional();
    boolean isAmbient = TypeScriptPsiUtil.isAmbientDeclaration(function);

    // A function without a body passes only as an overload, optional, abstract or ambient
    // declaration. Otherwise a missing-implementation error is reported, with a make-abstract fix
    // when one applies, and the method stops there.
    if (noBody && !isOverload && !isOptional && !isAbstract && !isAmbient) {
      final Collection<IntentionAction> intentions = ContainerUtil.newArrayList();
      addMakeMethodAbstractIntention(parentClass, function, intentions);
      myProblemReporter.registerGenericError(function.getNameIdentifier(), JSBundle.message("typescript.validation.message.function.implementation.missing"), intentions.toArray(IntentionAction.EMPTY_ARRAY));
      return;
    } else if (function.isGenerator()) {
      if (isOverload) {
        ASTNode multNode = JSUtils.getStarFromGenerator(function);
        myProblemReporter.registerGenericError(multNode, JSBundle.message("typescript.validation.generators.overload"));
        return;
      }
      if (isAmbient) {
        ASTNode multNode = JSUtils.getStarFromGenerator(function);
        myProblemReporter.registerGenericError(multNode, JSBundle.message("typescript.validation.generators.ambient"));
        return;
      }
    }
    // Inside a class, an implementation with overloads must be all abstract or not abstract at
    // all. The set holds every abstract member among the implementation and its overloads. For
    // example, with two overloads and an implementation where only one overload is abstract, the
    // size is 1, not 3, so that one abstract keyword is flagged. With no abstract members the set
    // is empty and nothing is reported.
    if (!isOverload && !isAmbient) {
      final List<TypeScriptFunction> otherFunctions = function.getOverloadDeclarations();
      if (otherFunctions.size() > 0 && parentClass != null) {
        Set<TypeScriptFunction> abstracts = ContainerUtil.newHashSet();
        if (isAbstract) abstracts.add(function);
        for (TypeScriptFunction declaration : otherFunctions) {
          if (TypeScriptPsiUtil.isAbstractElement(declaration)) abstracts.add(declaration);
        }
        if (abstracts.size() != otherFunctions.size() + 1) {
          for (TypeScriptFunction anAbstract : abstracts) {
            JSAttributeList list = anAbstract.getAttributeList();
            PsiElement element = list != null ? list.findModifierElement(JSAttributeList.ModifierType.ABSTRACT) : null;
            if (element != null) {
              myProblemReporter.registerGenericError(element, JSBundle.message("typescript.validation.message.abstract.overload"));
            }
          }
        }
      }
    }
  }

  /**
   * The insert-abstract fix is offered only when the container is a TypeScript class marked
   * abstract and the method has an attribute list without static; a method with no attribute list
   * gets no fix.
   */
  private static void addMakeMethodAbstractIntention(JSClass parentClass,
                                                     TypeScriptFunction function,
                                                     Collection<IntentionAction> intentions) {
    if (!(parentClass instanceof TypeScriptClass)) return;
    if (parentClass.getAttributeList() == null) return;
    final JSAttributeList list = parentClass.getAttributeList();

    if (!list.hasModifier(JSAttributeList.ModifierType.ABSTRACT)) return;

    final JSAttributeList methodAttributeList = function.getAttributeList();

    if (methodAttributeList != null && !methodAttributeList.hasModifier(JSAttributeList.ModifierType.STATIC)) {
      intentions.add(JSFixFactory.getInstance().insertModifier(function, JSAttributeList.ModifierType.ABSTRACT));
    }
  }

  private void validateClassMember(JSFunction member, JSClass parentClass) {
    // An ambient member that has a body is reported on its name; a member without a name
    // identifier gets no such error.
    if (TypeScriptPsiUtil.isAmbientDeclaration(member)) {
      if (member.getBlock() != null) {
        final PsiElement identifier = member.getNameIdentifier();
        if (identifier != null) {
          myProblemReporter.registerGenericError(identifier, JSBundle.message("javascript.ambient.declaration.should.have.no.body"));
        }
      }
    }
    final JSAttributeList list = member.getAttributeList();
    if (list != null) {
      final PsiElement element = list.findModifierElement(JSAttributeList.ModifierType.ABSTRACT);
      if (element != null) {
        // Private and static are reported as alternatives: a private static abstract member gets
        // only the private message.
        if (list.getExplicitAccessType() == JSAttributeList.AccessType.PRIVATE) {
          myProblemReporter.registerGenericError(element, JSBundle.message("typescript.validation.message.abstract.cannot.be.used", "private"));
        }
         else if (list.hasModifier(JSAttributeList.ModifierType.STATIC)) {
          myProblemReporter.registerGenericError(element, JSBundle.message("typescript.validation.message.abstract.cannot.be.used", "static"));
        }

        // At most one of these three errors is reported: an abstract constructor, an abstract
        // member with a body, or a valid abstract member inside a class not marked abstract.
        if (member.isConstructor()) {
          myProblemReporter.registerGenericError(element, JSBundle.message("typescript.validation.message.constructor.cannot.be.abstract"), createRemoveAbstractKeywordFix(element));
        } else if (member.getBlock() != null) {
          myProblemReporter.registerGenericError(member.getNameIdentifier(), JSBundle.message("typescript.validation.message.abstract.cannot.have.body"), createRemoveAbstractKeywordFix(element));
        } else {
          final JSAttributeList attrList = parentClass.getAttributeList();
          if (attrList == null || !attrList.hasModifier(JSAttributeList.ModifierType.ABSTRACT)) {
            // The error sits on the member's abstract keyword, but the fix adds abstract to the
            // enclosing class.
            myProblemReporter.registerGenericError(element, JSBundle.message("typescript.validation.message.abstract.class.should.be"), JSFixFactory.getInstance().insertModifier(parentClass, JSAttributeList.ModifierType.ABSTRACT));
          }
        }
      }
    }
  }

  /**
   * The fix deletes the abstract keyword's node; the first argument is the bundle key for the
   * fix's text.
   */
  private static IntentionAction createRemoveAbstractKeywordFix(PsiElement element) {
    return JSFixFactory.getInstance().removeASTNodeFix("javascript.fix.remove.abstract.keyword", element.getNode());
  }

  @Override
  public void visitJSAttributeList(JSAttributeList attributeList) {
    // The container picks which modifier rule applies; place is derived from it through
    // getParentOverDefaultAssignable and is used only to decide whether the element is top level.
    final PsiElement container = attributeList.getParent();
    final PsiElement place = TypeScriptPsiUtil.getParentOverDefaultAssignable(container);
    final boolean isTopLevel = TypeScriptPsiUtil.isTopLevelContainer(place);
    final ASTNode[] children = attributeList.getNode().getChildren(JSTokenTypes.MODIFIERS);
    // With no modifier tokens the method returns early, and the base attribute-list check is not
    // called either.
    if (children.length == 0) return;
    final Set<IElementType> modifiers = ContainerUtil.newHashSet();
    for (ASTNode child : children) {
      final IElementType elementType = child.getElementType();
      boolean isAllow;
      // The branches are tried in order, so an element matching several of these types uses the
      // first matching rule.
      if (container instanceof JSClass) {
        isAllow = TypeScriptModifiersUtil.isAllowClassModifier(((JSClass)container), elementType, isTopLevel);
      }
      else if (container instanceof JSVariable || container instanceof JSVarStatement) {
        isAllow = TypeScriptModifiersUtil.isAllowVariableModifier(container, elementType, isTopLevel);
      }
      else if (container instanceof JSFunction) {
        isAllow = TypeScriptModifiersUtil.isAllowFunctionModifier(((JSFunction)container), elementType, isTopLevel);
      }
      else if (container instanceof TypeScriptImportStatement) {
        isAllow = TypeScriptModifiersUtil.isAllowImportModifier(elementType, isTopLevel);
      }
      else if (container instanceof TypeScriptTypeMember) {
        isAllow = TypeScriptModifiersUtil.isAllowTypeSignature((TypeScriptTypeMember)container, elementType, isTopLevel);
      }
      else if (container instanceof TypeScriptArrayType || container instanceof TypeScriptTupleType) {
        // Array and tuple types allow only readonly, as in readonly string[]; any other modifier
        // on them is reported.
        isAllow = elementType == JSTokenTypes.READONLY_KEYWORD;
      }
      else {
        isAllow = TypeScriptModifiersUtil.isAllowCommon(container, elementType, isTopLevel);
      }

      // A disallowed modifier is reported and never added to the set. A repeated disallowed
      // modifier therefore gets the not-allowed error each time, never the duplicate error.
      if (!isAllow) {
        myProblemReporter.registerGenericError(child, TypeScriptModifiersUtil.getModifierErrorMessage(child, isTopLevel), JSFixFactory.getInstance().removeASTNodeFix("javascript.fix.remove.modifier", child));
      }
      else {
        // A second occurrence of an allowed modifier is reported as a duplicate, with a fix that
        // removes that occurrence.
        if (!modifiers.add(child.getElementType())) {
          myProblemReporter.registerGenericError(child, JSBundle.message("typescript.validation.message.duplicate.modifier", child.getText()), JSFixFactory.getInstance().removeASTNodeFix("javascript.fix.remove.modifier", child));
        }
      }
    }

    super.visitJSAttributeList(attributeList);
  }

  @Override
  protected void validateRestParameterType(JSParameterListElement parameter) {
    // Only JSParameter elements with a type annotation are checked; other parameter-list elements,
    // or parameters without an annotation, pass.
    PsiElement typeElement = parameter.getTypeElement();
    if (typeElement != null && parameter instanceof JSParameter) {
      // The annotated type is expanded and optimized first, so the check below sees the underlying
      // type and not the annotation as written.
      JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(((TypeScriptType)typeElement).getJSType());
      // The type is accepted when it is indexable, or when it is a generic parameter whose
      // constraint has an indexable component type, for example ...args: T where T extends any[].
      if (!JSTypeUtils.isIndexableType(type) &&
          !(type instanceof JSGenericParameterImpl && JSTypeUtils.getIndexableComponentType(((JSGenericParameterImpl)type).getConstraintType()) != null)) {
        // The fix proposes an array of the current type: for ...args: string, the suggested text
        // is string[].
        String newTypeText =
          new JSArrayTypeImpl(type, type.getSource()).getTypeText(JSType.TypeTextFormat.CODE);
        IntentionAction changeTypeFix =
          JSFixFactory.getInstance().changeTypeFix((JSParameter)parameter, newTypeText,
                                                   "typescript.validation.message.unexpected.type.for.rest.parameter.fix");
        myProblemReporter.registerGenericError(
          typeElement,
          JSBundle.message("typescript.validation.message.unexpected.type.for.rest.parameter"),
          changeTypeFix);
      }
    }
  }

  @Override
  public void visitJSVariable(JSVariable variable) {
    // Enum members are exempt; for any other ambient containing class or interface, a member
    // variable with an initializer is reported on the initializer.
    final JSClass containingClass = JSUtils.getMemberContainingClass(variable);
    if (containingClass != null && !(containingClass instanceof TypeScriptEnum) &&
        TypeScriptPsiUtil.isAmbientDeclaration(containingClass) && variable.hasInitializer()) {

      myProblemReporter.registerGenericError(
        variable.getInitializer(),
        JSBundle.message("javascript.ambient.declaration.should.have.no.initializer")
      );
    }

    super.visitJSVariable(variable);
  }

  @Override
  public void visitTypeScriptExportAssignment(TypeScriptExportAssignment exportAssignment) {
    final PsiElement parent = exportAssignment.getParent();
    // export = directly inside a module that isInternal reports true for is an error; the base
    // checks still run afterwards.
    if (parent instanceof TypeScriptModule && ((TypeScriptModule)parent).isInternal()) {
      myProblemReporter.registerGenericError(
        exportAssignment.getNode(),
        JSBundle.message("typescript.export.assignment.cannot.be.used.in.internal.modules")
      );
    }

    super.visitTypeScriptExportAssignment(exportAssignment);
  }

  @Override
  public void visitTypeScriptSingleType(TypeScriptSingleType singleType) {
    // The base checks run before the type-argument check, and they run even when the method
    // returns early below.
    super.visitTypeScriptSingleType(singleType);
    final JSReferenceExpression referenceExpression = singleType.getReferenceExpression();
    TypeScriptTypeArgumentList arguments = singleType.getTypeArgumentList();
    // Nothing is checked without a type-argument list, without a reference, or when the list has
    // no arguments.
    if (arguments == null) return;
    JSTypeDeclaration[] declarations = singleType.getTypeArguments();
    if (referenceExpression == null || declarations.length == 0) {
      return;
    }
    // Every resolve candidate is examined, not just the first one.
    final ResolveResult[] results = referenceExpression.multiResolve(false);

    String name = StringUtil.notNullize(singleType.getQualifiedTypeName());
    for (ResolveResult result : results) {
      final PsiElement element = result.getElement();
      // For class or type-parameter candidates: an owner with no type parameters gets the error
      // once and the method returns. A candidate that owns no type-parameter list gets the error
      // and the loop continues. For example, Foo<string> where Foo is a class with no type
      // parameters is reported.
      if (element instanceof JSClass || element instanceof TypeScriptTypeParameter) {
        if (element instanceof TypeScriptTypeParameterListOwner) {
          TypeScriptTypeParameterList expectedList = ((TypeScriptTypeParameterListOwner)element).getTypeParameterList();
          if (expectedList == null || expectedList.getTypeParameters().length == 0) {
            myProblemReporter.registerGenericError(arguments, JSBundle.message("typescript.generics.should.not.be", name));
            return;
          }
        }
        else {
          myProblemReporter.registerGenericError(arguments, JSBundle.message("typescript.generics.should.not.be", name));
        }
      }
    }
  }

  @Override
  public void visitTypeScriptTypePredicate(@NotNull TypeScriptTypePredicate predicate) {
      PsiElement parent = predicate.getParent();

    // A misplaced predicate has already been reported by checkTypePredicateShouldBeReturnType and
    // skips the parameter checks; super runs in both cases.
    if (!checkTypePredicateShouldBeReturnType(predicate, parent)) {
      // A this-predicate such as this is Foo has no parameter to match and skips the remaining
      // checks.
      if ("this".equals(predicate.getParameterName())) return;
      JSParameter parameter = predicate.getParameterMatchName();
      // When no parameter matches the name, the error is anchored on the predicate's name, or on
      // the whole predicate if it has no name identifier.
      if (parameter == null) {
        PsiElement anchor = predicate.getNameIdentifier();
        if (anchor == null) anchor = predicate;
        myProblemReporter.registerGenericError(anchor.getNode(), JSBundle.message("typescript.type.predicate.not.match.name", predicate.getParameterName()));
        return;
      } else if (parameter.isRest()) {
        myProblemReporter.registerGenericError(predicate.getNameIdentifier(), JSBundle.message("typescript.type.predicate.rest"));
        return;
      } else {
        PsiElement nameParent = parameter.getParent();
        // A parameter whose parent is a destructuring container, property or array rest element
        // cannot be named by a predicate.
        if (nameParent instanceof JSDestructuringContainer || nameParent instanceof JSDestructuringProperty ||
            nameParent instanceof JSDestructuringArrayRestElement) {
          myProblemReporter.registerGenericError(predicate.getNameIdentifier(), JSBundle.message("typescript.type.predicate.destructuring"));
          return;
        } else {
          JSType parameterType = parameter.getJSType();

          if (parameterType != null) {
            JSType guardType = predicate.getGuardType();

            // The guard type must be assignable to the parameter's declared type. For example, x
            // is number for a parameter x: string is reported, and the message names string. A
            // parameter without a type skips this check.
            if (guardType != null && !parameterType.isDirectlyAssignableType(guardType, JSTypeComparingContextService.getProcessingContextWithCache(predicate))) {
              myProblemReporter.registerGenericError(predicate, JSBundle.message("typescript.type.predicate.incompatible.types",
                                                                                  parameterType.getTypeText(JSType.TypeTextFormat.PRESENTABLE)));
            }
          }
        }
      }
    }

    super.visitTypeScriptTypePredicate(predicate);
  }

  /**
   * Returns false when the predicate sits in an allowed place: the return type of a
   * non-constructor TypeScript function, or, for a this-predicate, the type of a field. Otherwise
   * it reports the fitting error and returns true.
   */
  private boolean checkTypePredicateShouldBeReturnType(@NotNull TypeScriptTypePredicate predicate,
                                                       @NotNull PsiElement parent) {
      boolean isParentCorrectFunction = parent instanceof TypeScriptFunction &&
                                      !((TypeScriptFunction)parent).isConstructor() &&
                                      ((TypeScriptFunction)parent).getReturnTypeElement() == predicate;

    if (isParentCorrectFunction) {
      return false;
    }

    if (predicate.isThisType()) {
      if (parent instanceof JSField && ((JSField)parent).getTypeElement() == predicate) {
        return false;
      }

      myProblemReporter.registerGenericError(predicate.getNode(), JSBundle.message("typescript.type.this.predicate.not.return"));
      return true;
    }

    myProblemReporter.registerGenericError(predicate.getNode(), JSBundle.message("typescript.type.predicate.not.return"));
    return true;
  }

  @Override
  public void visitTypeScriptTupleType(TypeScriptTupleType tupleType) {
    // An empty tuple [] is reported only when it has no attribute list; an empty tuple that
    // carries an attribute list passes.
    if (tupleType.getAttributeList() == null && tupleType.getElements().length == 0) {
      myProblemReporter.registerGenericError(tupleType, JSBundle.message("typescript.tuple.type.list.cannot.be.empty"));
    }
    super.visitTypeScriptTupleType(tupleType);
  }

  @Override
  public void visitJSParameterList(JSParameterList node) {
    // hasOptional is updated only after the checks, so the first optional parameter is never
    // flagged against itself.
    boolean hasOptional = false;
    for (JSParameterListElement param : node.getParameters()) {
      // Once any optional parameter has been seen, each later required parameter is flagged unless
      // it is a rest parameter. For example, (a?, b, ...c) flags b but not c.
      if ((hasOptional && !param.isOptional() && !param.isRest())) {
        myProblemReporter.registerGenericError(param, JSBundle.message("javascript.validation.message.parameter.non.optional.after.optional"));
      }

      // A rest parameter marked optional is reported independently of the ordering rule, so it can
      // get this error even when it comes first.
      if (param.isRest() && param.isOptional()) {
        myProblemReporter.registerGenericError(param, JSBundle.message("javascript.validation.message.parameter.rest.optional"));
      }

      hasOptional = hasOptional || param.isOptional();
    }
    super.visitJSParameterList(node);
  }

  @Nullable
  @Override
  protected LocalQuickFix[] getQuickFixesForReferenceProblem(@NotNull PsiReference ref, @Nullable String message) {
      // Only import or export specifiers with a message get special handling; all other references
      // use the base fixes.
      if (ref instanceof ES6ImportExportSpecifier && message != null) {
      ResolveResult[] result = ((ES6ImportExportSpecifier)ref).multiResolve(false);
      for (ResolveResult result1 : result) {
        // The first resolve result that carries the config-inclusion problem key supplies the
        // fixes, built from typeScriptConfigFixes for that result's element; the other results are
        // ignored.
        if (result1 instanceof JSResolveResult && ((JSResolveResult) result1).getResolveProblemKey() == "javascript.element.need.to.be.included.to.config") {
          return JSFixFactory.getInstance().typeScriptConfigFixes((JSElement)ref, result1.getElement()).toArray(LocalQuickFix.EMPTY_ARRAY);
        }
      }
    }
    return super.getQuickFixesForReferenceProblem(ref, message);
  }

  /**
   * True when the context's checker provider skips errors; here it only decides whether
   * reference-path validation in comments reports problems.
   */
  private static boolean skipTypeChecking(@NotNull PsiElement context) {
      return TypeScriptAnnotatorCheckerProvider.getCheckerProvider(context).skipErrors();
  }

  @Override
  public void visitTypeScriptEntityName(TypeScriptEntityName entityName) {
    // The entity name is highlighted first, then the base entity-name checks run.
    JSSemanticHighlightingUtil.highlight(entityName, myHighlighter, myHolder);
    super.visitTypeScriptEntityName(entityName);
  }
}
