/*
 * Extends the JavaScript smart completion with TypeScript variants: computed-property keys of a
 * qualifier's type, enum members for an enum-typed position, and same-signature call arguments.
 * For an unqualified reference outside a strict type context, any unqualified variants found are
 * returned alone. Otherwise the computed-key items, the base class's variants and the
 * same-signature items are merged. Symbols from other files are offered only if they can be
 * imported, and such items carry a Runnable that inserts the import into the original file, not
 * the completion copy. ActionState decides both whether an item is offered and whether it needs
 * that action.
 */
package com.intellij.lang.typescript.completion;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.completion.JSSmartCompletionContributor;
import com.intellij.lang.javascript.ecmascript6.TypeScriptLiteralKeyUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUniqueSymbolTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptSmartCompletionContributor extends JSSmartCompletionContributor {

  @Nullable
  @Override
  public List<LookupElement> getSmartCompletionVariants(@NotNull JSReferenceExpression location) {
    // A non-empty result here short-circuits, so the qualified and same-signature variants below
    // are not computed at all.
    if (location.getQualifier() == null && !JSResolveUtil.isExprInStrictTypeContext(location)) {
      List<LookupElement> variants = addVariantsForUnqualifiedReference(location);
      if (!variants.isEmpty()) return variants;
    }
    return mergeVariants(getVariantForDynamicallyNamedProperties(location),
                         mergeVariants(super.getSmartCompletionVariants(location),
                                       TypeScriptSameSignatureCallParametersContributor
                                         .getSameSignatureCallItems(location)));
  }

  @Nullable
  private static List<LookupElement> getVariantForDynamicallyNamedProperties(@NotNull JSReferenceExpression location) {
    JSExpression qualifier = location.getQualifier();

    // Computed-property keys only make sense after a qualifier, as in obj.|, so unqualified
    // references yield nothing.
    if (qualifier == null) return null;
    JSType type = JSResolveUtil.getExpressionJSType(qualifier);

    if (type == null) return null;
    final List<LookupElement> results = ContainerUtil.newArrayList();
    // Visits the properties of the qualifier's type, passing each one's nesting depth on so deeper
    // members get a lower priority; the callback returns false for every member.
    TypeScriptLiteralKeyUtil.evalForAllProperties(type, (member, element, nestingDepth) -> {
      addVariantIfComputedProp(member, results, nestingDepth, location);
      return false;
    }, true);
    return results.size() == 0 ? null : results;
  }

  /**
   * Finds the variable a literal key type came from: either the source element is itself a const
   * field variable, or the source is a literal expression that is exactly its parent variable's
   * initializer. For const KEY = "id", the type's source is the "id" literal, its parent is KEY,
   * and KEY is returned.
   */
  @Nullable
  private static JSFieldVariable getConstByInitializerType(@NotNull JSLiteralType type) {

    PsiElement e = type.getSource().getSourceElement();
    if (e instanceof JSFieldVariable && ((JSFieldVariable)e).isConst()) return (JSFieldVariable)e;
    if (!(e instanceof JSLiteralExpression)) return null;
    JSFieldVariable result = ObjectUtils.tryCast(e.getParent(), JSFieldVariable.class);
    // The identity check rejects literals nested deeper inside the initializer, such as one
    // operand of a concatenation.
    if (result != null && result.getInitializerOrStub() == e) return result;
    return null;
  }

  /**
   * Turns a member's computed name into insert text. String and number keys first try a bracketed
   * reference to the variable they came from. Otherwise a string key is inserted as-is if it is a
   * valid property name and escaped with the file's quote character if not, and a number key is
   * inserted as its code text. Unique-symbol keys are offered only through their declaring
   * variable. Returns null when there is no computed name or the key has any other type.
   */
  @Nullable
  public static ItemWithAction getSpecialItemForCompletion(@NotNull JSComputedPropertyNameOwner member, PsiElement location) {
    final ES6ComputedName computedPropertyName = member.getComputedPropertyName();
    if (computedPropertyName == null) return null;
    JSType expressionJSType =
      TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(TypeScriptLiteralKeyUtil.getTypeForComputedPropExpression(computedPropertyName));

    if (expressionJSType instanceof JSStringLiteralTypeImpl) {
      ItemWithAction indexedItem = getIndexerItemForVariableIfAvailable(location, getConstByInitializerType((JSLiteralType)expressionJSType));
      if (indexedItem != null) return indexedItem;

      final String literal = ((JSStringLiteralTypeImpl)expressionJSType).getLiteral();
      char quoteChar = JSCodeStyleSettings.getQuoteChar(member);
      return new ItemWithAction(JSSymbolUtil.isValidPropertyName(literal) ? literal : JSSymbolUtil.handleSpecialPropertyNames(literal, quoteChar),
                                null);
    }
    else if (expressionJSType instanceof JSNumberLiteralTypeImpl) {
      ItemWithAction indexedItem = getIndexerItemForVariableIfAvailable(location, getConstByInitializerType((JSLiteralType)expressionJSType));
      if (indexedItem != null) return indexedItem;

      // Widening is switched off before rendering so the text is the literal key itself rather
      // than a widened type.
      expressionJSType = ((JSNumberLiteralTypeImpl)expressionJSType).copyWithAllowWidening(false);
      return new ItemWithAction(expressionJSType.getTypeText(JSType.TypeTextFormat.CODE), null);
    } else if (expressionJSType instanceof JSUniqueSymbolTypeImpl) {
      // A unique symbol has no literal text, so its only usable form is a reference to the
      // variable that declares it.
      JSFieldVariable element = ((JSUniqueSymbolTypeImpl)expressionJSType).getElement();
      return getIndexerItemForVariableIfAvailable(location, element);
    }
    return null;
  }

  /**
   * The location lives in the completion copy, so its file is mapped back to the original before
   * comparing. A symbol in the same file needs no import; otherwise it is offered only when ES6
   * import creation is possible.
   */
  private static ActionState getActionState(JSQualifiedNamedElement elementToImport, PsiElement location) {
    PsiFile originalFile = CompletionUtil.getOriginalOrSelf(location.getContainingFile());
    if (elementToImport.getContainingFile() == originalFile) {
      return ActionState.Available;
    } else {
      return ES6CreateImportUtil.isAvailableForImport(elementToImport, location) ? ActionState.ShouldImport : ActionState.NotAvailable;
    }
  }

  /**
   * Builds a "[name]" item that indexes by the variable. For a class field the class name is
   * prepended and the class becomes what gets imported, so field KEY of class Keys gives
   * "[Keys.KEY]". Returns null when the variable, its name or its class is missing, or when it
   * cannot be reached from the location.
   */
  @Nullable
  private static ItemWithAction getIndexerItemForVariableIfAvailable(@NotNull PsiElement location, @Nullable JSFieldVariable element) {
    if (element == null) return null;

    String name = element.getName();
    if (name == null) return null;
    JSQualifiedNamedElement elementToImport = element;

    if (element instanceof JSField) {
      JSClass context = JSResolveUtil.getClassOfContext(element);
      if (context == null) return null;
      elementToImport = context;
      name = context.getName() + "." + name;
    }
    ActionState state = getActionState(elementToImport, location);

    if (!state.isAvailable()) return null;
    JSQualifiedNamedElement finalElementToImport = elementToImport;
    return new ItemWithAction("[" + name + "]", state.getAction(location, finalElementToImport));
  }

  /**
   * Inserts an import under the element's own name, then optimizes the original file's imports.
   */
  private static void importIfNeeded(PsiFile originalFile, JSQualifiedNamedElement finalElementToImport) {
    ES6CreateImportUtil.insertImport(originalFile, finalElementToImport, finalElementToImport.getName());
    ES6CreateImportUtil.optimizeImports(originalFile);
  }

  private static void addVariantIfComputedProp(@Nullable Object member,
                                               @NotNull List<LookupElement> results,
                                               int nestingDepth,
                                               PsiElement location) {
    // Only object-literal properties and class fields are handled; the cast below relies on both
    // being JSComputedPropertyNameOwner.
    if (!(member instanceof ES6Property) && !(member instanceof JSField)) return;

    final ItemWithAction nameForCompletion = getSpecialItemForCompletion(((JSComputedPropertyNameOwner)member), location);
    if (nameForCompletion != null) {
      // The flag computed from isValidPropertyName is set when the inserted text is not a plain
      // property name, as for "[KEY]" or a quoted key.
      results.add(JSLookupUtilImpl.createPrioritizedLookupItem(((PsiElement)member), nameForCompletion.item,
                                                               JSLookupPriority.getNestingLevelPriority(nestingDepth),
                                                               true,
                                                               false,
                                                               null,
                                                               !JSSymbolUtil.isValidPropertyName(nameForCompletion.item),
                                                               null,
                                                               nameForCompletion.importAction));
    }
  }


  /**
   * Adds enum members after the base class's literal variants, but never inside a string literal.
   * A single enum-literal type yields one item, such as Color.Red. On a reference expression, an
   * enum type yields one item per field of each resolved enum.
   */
  @Override
  protected void processSingleLiteralVariant(@NotNull JSExpression location,
                                             boolean insideStringLiteral,
                                             @NotNull List<LookupElement> literalVariants, JSType type) {
    super.processSingleLiteralVariant(location, insideStringLiteral, literalVariants, type);

    if (insideStringLiteral) return;

    if (type instanceof JSResolvableType && type.isTypeScript()) {
      final JSResolvedTypeInfo resolvedType = ((JSResolvableType)type).resolveType();

      if (resolvedType.isEnumLiteral()) {
        final TypeScriptEnumField field = resolvedType.getDeclarationOfType(TypeScriptEnumField.class);
        // Cast of the field's containing class; ownEnum may be null, and that case is skipped
        // below.
        final TypeScriptEnum ownEnum = (TypeScriptEnum)JSUtils.getMemberContainingClass(field);
        if (ownEnum != null) {
          ActionState state = getActionState(ownEnum, location);

          if (state.isAvailable()) {
            String enumFieldName = getEnumFieldName(ownEnum, field.getName(), location);
            if (enumFieldName != null) {
              final LookupElement prioritizedLookupItem = JSLookupUtilImpl.createPrioritizedLookupItem(field, enumFieldName, JSLookupPriority.SMART_PRIORITY, false, false, null, false, null, state
                .getAction(location, ownEnum));
              literalVariants.add(prioritizedLookupItem);
            }
           }
        }
      }
     }

    // The per-field listing applies only to reference expressions, so typing an identifier where
    // an enum is expected lists all of its members.
    if (location instanceof JSReferenceExpression && JSTypeUtils.isEnumType(type)) {
      Collection<? extends PsiElement> resolvedElements = TypeScriptTypeParser.resolveElementsByType(type);
      for (PsiElement element : resolvedElements) {
        if (element instanceof TypeScriptEnum) {
          JSField[] fields = ((TypeScriptEnum)element).getFields();
          for (JSField field : fields) {
            String fieldName = field.getName();
            String enumFieldName = getEnumFieldName((TypeScriptEnum)element, fieldName, location);
            // Fields of an enum with no qualified name are skipped.
            if (enumFieldName == null) continue;
            ActionState state = getActionState(((TypeScriptEnum)element), location);

            if (state.isAvailable()) {
              literalVariants.add(JSLookupUtilImpl.createPrioritizedLookupItem(field,
                                                                               enumFieldName,
                                                                               JSLookupPriority.SMART_PRIORITY, true, false, null,
                                                                               false, null, state.getAction(location, ((TypeScriptEnum)element))));
            }
          }
        }
      }
    }
  }

  /**
   * Builds a named type for the enum's qualified name and asks for the shortest name that resolves
   * at the location, then appends the field: field Red of enum Color gives "Color.Red" when Color
   * is that shortest name. Returns null only when the enum has no qualified name.
   */
  @Nullable
  private static String getEnumFieldName(TypeScriptEnum element, String fieldName, JSExpression location) {
    String qualifiedName = element.getQualifiedName();
    if (qualifiedName == null) return null;
    JSType type = JSNamedTypeFactory.createType(qualifiedName, JSTypeSourceFactory.createTypeSource(element, true), JSTypeContext.INSTANCE);

    String name = TypeScriptUtil.getShortestTypeNameInContext(type, location);
    return name + "." + fieldName;
  }

  @Override
  protected void addVariantsForUnqualifiedExpectedType(@NotNull JSType expectedType,
                                                       @NotNull JSReferenceExpression location,
                                                       @NotNull List<LookupElement> variants) {
    // Literal variants for the expected type are added before the base class's variants, so they
    // come first in the list.
    List<LookupElement> result = getLiteralVariantsForExpectedType(location, false, expectedType);

    if (result != null) {
       variants.addAll(result);
    }
    super.addVariantsForUnqualifiedExpectedType(expectedType, location, variants);
  }

  @SuppressWarnings("SameParameterValue")
  private enum ActionState {
    Available,
    NotAvailable,
    ShouldImport;

    public boolean isAvailable() {
      return this == Available || this == ShouldImport;
    }

    /**
     * Returns no action for Available and an import Runnable for either other state; callers check
     * isAvailable first, so NotAvailable items never reach this call.
     */
    public Runnable getAction(PsiElement location, JSQualifiedNamedElement finalElementToImport) {
      if (this == Available) return null;
      // the original file is captured now, before the completion copy goes away
      PsiFile originalFile = CompletionUtil.getOriginalOrSelf(location.getContainingFile());
      return () -> importIfNeeded(originalFile, finalElementToImport);
    }
  }

  /**
   * Returns true for every index, so every static variant is qualified.
   */
  @Override
  protected boolean needToQualify(int qualifiedStaticVariantsStart, int i) {
    return true;
  }
}
