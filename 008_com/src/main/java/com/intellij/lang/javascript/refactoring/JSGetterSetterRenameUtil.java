package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Accessor pairs: a property's getter and setter and the field behind them, which rename together.
 */
public class JSGetterSetterRenameUtil {
  /** A getter or a setter function. */
  public static boolean isGetterSetterFunction(@Nullable PsiElement element) {
    // Only a function that the PSI marks as a getter or a setter counts; an ordinary method of the
    // same name does not.
    return element instanceof JSFunction && JSPsiImplUtils.isGetterOrSetter((JSFunction)element);
  }

  /**
   * A field of a class that has a getter or a setter for it: named as the field, or as the field without its leading underscore
   * ("_size" behind "get size()").
   */
  public static boolean isFieldWithAccessors(@Nullable PsiElement element) {
    if (!(element instanceof JSVariable)) return false;
    String name = ((JSVariable)element).getName();
    // A variable with no enclosing class has no accessors to pair with.
    JSClass jsClass = PsiTreeUtil.getParentOfType(element, JSClass.class);
    if (name == null || jsClass == null) return false;
    // Only one leading underscore is dropped: "_size" gives "size", while "_" alone stays "_"
    // because of the length check.
    String propertyName = name.startsWith("_") && name.length() > 1 ? name.substring(1) : name;
    for (JSFunction function : jsClass.getFunctions()) {
      // A getter or setter of either name form pairs the field with its accessors.
      if (isGetterSetterFunction(function) && function != element && propertyName.equals(function.getName())) return true;
    }
    return false;
  }
}
