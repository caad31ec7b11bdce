package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The type helper of TypeScript.
 */
public class TypeScriptTypeHelper extends JSTypeHelper {
  /**
   * The only instance. Callers get it through getInstance(), which always returns this same
   * object.
   */
  private static final TypeScriptTypeHelper INSTANCE = new TypeScriptTypeHelper();

  public static TypeScriptTypeHelper getInstance() {
    return INSTANCE;
  }

  /**
   * Whether the class of the checked type is, or inherits from (extends or implements), the class of the base type:
   * not sure when either name has no class.
   */
  @NotNull
  public static JSTypeCastUtil.AssignableResult areNamedTypesClassAssignable(@NotNull JSNamedType base, @NotNull JSNamedType toCheck) {
    String baseName = base.getQualifiedName().getQualifiedName();
    String checkedName = toCheck.getQualifiedName().getQualifiedName();
    // Equal qualified names are assignable at once, without resolving either class.
    if (baseName.equals(checkedName)) return JSTypeCastUtil.AssignableResult.ASSIGNABLE;
    PsiElement scope = toCheck.getSource().getSourceElement();
    // Class lookup needs a PSI context. A type with no source element cannot be resolved, so the
    // answer is "not sure" rather than "no".
    if (scope == null) return JSTypeCastUtil.AssignableResult.NOT_SURE;
    PsiElement checkedClass = JSClassResolver.getInstance().findClassByQName(checkedName, scope);
    if (!(checkedClass instanceof JSClass)) return JSTypeCastUtil.AssignableResult.NOT_SURE;
    // The processor returns false at the first class in the hierarchy whose qualified name is the
    // base's, which stops the walk. The result is negated, so a stopped walk reads as found.
    boolean found = !JSClassUtils.processClassesInHierarchy((JSClass<?>)checkedClass, true, (aClass, substitutor, fromImplements, fromStatic, depth) ->
      !baseName.equals(aClass.getQualifiedName()));
    return found ? JSTypeCastUtil.AssignableResult.ASSIGNABLE : JSTypeCastUtil.AssignableResult.NOT_ASSIGNABLE;
  }
}
