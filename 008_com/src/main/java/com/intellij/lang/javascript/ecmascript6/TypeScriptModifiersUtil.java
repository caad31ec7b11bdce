package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Which modifier keywords TypeScript allows where: "declare" on declarations at the top level (of a file or a module);
 * "abstract" on classes; access modifiers, "static", "abstract" and "override" on class members, "readonly" on fields, and
 * on property and index signatures; access modifiers and "readonly" on a constructor's parameters (parameter properties);
 * "async" on functions.
 */
public final class TypeScriptModifiersUtil {
  /**
   * These alone, with "readonly", are what a constructor parameter may carry.
   */
  private static final TokenSet ACCESS_MODIFIERS =
    TokenSet.create(JSTokenTypes.PUBLIC_KEYWORD, JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PROTECTED_KEYWORD);
  private static final TokenSet MEMBER_MODIFIERS = TokenSet.orSet(ACCESS_MODIFIERS, TokenSet.create(
    JSTokenTypes.STATIC_KEYWORD, JSTokenTypes.ABSTRACT_KEYWORD, JSTokenTypes.OVERRIDE_KEYWORD));

  private TypeScriptModifiersUtil() {
  }

  public static boolean isAllowClassModifier(@NotNull JSClass jsClass, @NotNull IElementType modifier, boolean isTopLevel) {
    // "abstract" depends only on the class being a TypeScriptClass, at any depth; every other
    // class modifier falls to the top-level "declare" rule.
    if (modifier == JSTokenTypes.ABSTRACT_KEYWORD) return jsClass instanceof TypeScriptClass;
    return isAllowCommon(jsClass, modifier, isTopLevel);
  }

  /** A variable statement, a field (its statement in a class) or a parameter. */
  public static boolean isAllowVariableModifier(@NotNull PsiElement container, @NotNull IElementType modifier, boolean isTopLevel) {
    // Parameters come first: the nearest enclosing function must exist and be a constructor, else
    // every modifier is rejected.
    if (container instanceof JSParameter) {
      JSFunction function = PsiTreeUtil.getParentOfType(container, JSFunction.class);
      return function != null && function.isConstructor() &&
             (ACCESS_MODIFIERS.contains(modifier) || modifier == JSTokenTypes.READONLY_KEYWORD);
    }
    // A field, directly in a class or inside a class member, takes member modifiers plus
    // "readonly" whatever isTopLevel says; "declare" is not among them.
    if (container.getParent() instanceof JSClass || JSUtils.getMemberContainingClass(container) != null) {
      return MEMBER_MODIFIERS.contains(modifier) || modifier == JSTokenTypes.READONLY_KEYWORD;
    }
    return isAllowCommon(container, modifier, isTopLevel);
  }

  public static boolean isAllowFunctionModifier(@NotNull JSFunction function, @NotNull IElementType modifier, boolean isTopLevel) {
    // Checked before the class-member rule, so a method may be "async" though MEMBER_MODIFIERS
    // lacks it.
    if (modifier == JSTokenTypes.ASYNC_KEYWORD) return true;
    // Methods take member modifiers only; "readonly" and "declare" are rejected.
    if (function.getParent() instanceof JSClass) return MEMBER_MODIFIERS.contains(modifier);
    return isAllowCommon(function, modifier, isTopLevel);
  }

  /** An import alias ("import a = b.c", "import x = require('m')") takes no modifier keyword. */
  public static boolean isAllowImportModifier(@NotNull IElementType modifier, boolean isTopLevel) {
    return false;
  }

  public static boolean isAllowTypeSignature(@NotNull TypeScriptTypeMember member, @NotNull IElementType modifier, boolean isTopLevel) {
    // isTopLevel plays no part: only "readonly", and only on property and index signatures.
    return modifier == JSTokenTypes.READONLY_KEYWORD &&
           (member instanceof TypeScriptPropertySignature || member instanceof TypeScriptIndexSignature);
  }

  /** Any other declaration (an interface, an enum, a module, a type alias, a variable statement): "declare" at the top level. */
  public static boolean isAllowCommon(@NotNull PsiElement container, @NotNull IElementType modifier, boolean isTopLevel) {
    // The container plays no part; only "declare" passes, and only at the top level.
    return modifier == JSTokenTypes.DECLARE_KEYWORD && isTopLevel;
  }

  @NotNull
  public static String getModifierErrorMessage(@NotNull ASTNode modifier, boolean isTopLevel) {
    // A "declare" below the top level gets its own message; any other rejected keyword gets the
    // generic one. Both quote the keyword's text.
    if (modifier.getElementType() == JSTokenTypes.DECLARE_KEYWORD && !isTopLevel) {
      return JSBundle.message("typescript.validation.message.modifier.only.top.level", modifier.getText());
    }
    return JSBundle.message("typescript.validation.message.modifier.cannot.be.used.here", modifier.getText());
  }
}
