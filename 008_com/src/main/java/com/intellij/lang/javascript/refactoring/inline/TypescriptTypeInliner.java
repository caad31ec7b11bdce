/*
 * Inlines a TypeScript type alias or interface by replacing each type usage with the alias's
 * aliased type or the interface's body. tryCreateSettings first rejects any type that has a
 * non-empty extends or implements list, and any interface that contains a `this` type.
 * checkConflicts then flags usages found inside extends or implements lists. For each usage,
 * doInlineUsage substitutes the usage's type arguments into the declaration text and adds
 * parentheses where precedence requires. It then replaces the usage's type node with the result.
 */
package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inline refactoring for TypeScript interfaces and type aliases.
 */
class TypescriptTypeInliner extends JSInlineHandler.Inliner {

  /**
   * The alias or interface being inlined; every usage is rewritten from its declaration.
   */
  @NotNull
  private final JSClass myToInline;

  TypescriptTypeInliner(@NotNull JSClass toInline) {
    super(toInline);
    myToInline = toInline;
  }

  @Nullable
  public static JSInlineHandler.Settings tryCreateSettings(@NotNull JSClass element,
                                                           @Nullable Editor editor,
                                                           boolean invokedOnReference,
                                                           @NotNull NotNullLazyValue<Collection<PsiReference>> elementUsages) {
    // `&&` binds tighter than `||`, so a non-empty list of either kind rejects the element.
    if (element.getExtendsList() != null && element.getExtendsList().getExpressions().length > 0 ||
        element.getImplementsList() != null && element.getImplementsList().getExpressions().length > 0) {
      JSInlineHandler.showErrorHint(element, editor, JSBundle.message("inline.cannot.inline.has.supers", new JSNamedElementPresenter(element).describeElementKind()));
      return null;
    }
    // processElements stops and returns false at the first `this` type, so the negated result
    // means one was found.
    if (element.isInterface() && !PsiTreeUtil.processElements(element, t -> !(t instanceof TypeScriptThisType))) {
      JSInlineHandler.showErrorHint(element, editor, JSBundle.message("inline.cannot.inline.references.this.type"));
      return null;
    }
    return new JSInlineHandler.Settings(elementUsages, invokedOnReference);
  }

  @Override
  public void checkConflicts(@NotNull PsiReference reference, @NotNull MultiMap<PsiElement, String> conflicts) {
    super.checkConflicts(reference, conflicts);
    PsiElement referenceElement = reference.getElement();

    // A usage in an extends or implements list cannot take an inline type body; the list's element
    // type selects which keyword the message names, anything other than an implements list
    // counting as extends.
    if (referenceElement.getParent() instanceof JSReferenceListMember) {
      boolean isImplements = referenceElement.getParent().getParent().getNode().getElementType() == JSStubElementTypes.IMPLEMENTS_LIST;
      conflicts.putValue(referenceElement, JSBundle.message("inline.type.used.in.reference.list", isImplements ? "implements" : "extends"));
    }
  }

  @Nullable
  @Override
  PsiElement doInlineUsage(@NotNull JSReferenceExpression usageElement) {
    // Only usages whose parent is a single type reference are rewritten; all others return null
    // and stay unchanged.
    TypeScriptSingleType typeUsageElement = ObjectUtils.tryCast(usageElement.getParent(), TypeScriptSingleType.class);
    JSClass namedType = myToInline;

    JSTypeDeclaration typeDeclaration = getTypeDeclarationFromReferenced(namedType);
    if (typeUsageElement != null && typeDeclaration != null) {
      String replacementText = getTypeTextWithAppliedGenerics(typeUsageElement, (TypeScriptTypeParameterListOwner)namedType, typeDeclaration);

      TypeScriptType usageParent = ObjectUtils.tryCast(typeUsageElement.getParent(), TypeScriptType.class);
      // Parentheses are added only when the usage sits inside another type that is not already
      // parenthesized, the replacement is not itself a single type, and the surrounding type's
      // precedence value is lower than the replacement's.
      boolean needParens = usageParent != null &&
                           !(usageParent instanceof TypeScriptParenthesizedType) &&
                           !(typeDeclaration instanceof TypeScriptSingleType) &&
                           TypeScriptUtil.getTypePrecedence(usageParent) < TypeScriptUtil.getTypePrecedence(typeDeclaration);

      String text = needParens ? "(" + replacementText + ")" : replacementText;
      return typeUsageElement.replace(JSChangeUtil.createTypeScriptType(text, typeUsageElement));
    }

    return null;
  }

  private static String getTypeTextWithAppliedGenerics(@NotNull TypeScriptSingleType typeUsageElement,
                                                       @NotNull TypeScriptTypeParameterListOwner namedType,
                                                       @NotNull JSTypeDeclaration replacementTypeDeclaration)
  {
    JSType usageJSType = typeUsageElement.getJSType();
    // Maps the declaring type's type parameters to the type arguments written at this usage.
    JSTypeSubstitutor substitutor = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(namedType, usageJSType);

    // With nothing to substitute, the declaration text is copied verbatim.
    if (substitutor == null || substitutor.isEmpty()) {
      return replacementTypeDeclaration.getText();
    }

    StringBuilder result = new StringBuilder();
    // Rebuilds the text leaf by leaf, keeping whitespace; e.g. for `type Box<T> = { value: T }`
    // used as `Box<string>`, the `T` reference is replaced by the substituted type and every other
    // leaf is copied unchanged.
    replacementTypeDeclaration.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        PsiElement resolve = node.resolve();
        // A reference to a type parameter is replaced whole by the string form of its substituted
        // type; other references are walked so their leaves are copied.
        if (resolve instanceof TypeScriptTypeParameter) {
          JSTypeSubstitutor.JSTypeGenericId id = ((TypeScriptTypeParameter)resolve).getGenericId();
          result.append(substitutor.get(id));
        }
        else {
          super.visitJSReferenceExpression(node);
        }
      }

      @Override
      public void visitElement(PsiElement element) {
        // Only leaves contribute text; composite elements are descended into.
        if (element instanceof LeafPsiElement) {
          result.append(element.getText());
        }
        else {
          super.visitElement(element);
        }
      }
    });
    return result.toString();
  }

  @Nullable
  private static JSTypeDeclaration getTypeDeclarationFromReferenced(@Nullable JSClass referenced) {
    // An alias supplies its aliased type and an interface its body; any other class yields null,
    // so doInlineUsage rewrites nothing.
    if (referenced instanceof TypeScriptTypeAlias) {
      return ((TypeScriptTypeAlias)referenced).getTypeDeclaration();
    }
    else if (referenced instanceof TypeScriptInterface) {
      return ((TypeScriptInterface)referenced).getBody();
    }

    return null;
  }
}
