package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visibility of members: who may use what by its access modifier and where it is used from.
 */
public final class JSVisibilityUtil {
  private JSVisibilityUtil() { }

  /** Whether the name reads as private by convention ("_name") or is an ECMAScript private name ("#name"). */
  public static boolean seemsToBePrivateSymbol(@Nullable String name) {
    return name != null && name.length() > 1 && (name.charAt(0) == '_' || name.charAt(0) == '#');
  }

  /**
   * The qualified names of the declarations around the context, innermost first (a method's class, the class's
   * namespace, ...).
   */
  @NotNull
  public static List<JSQualifiedName> calculateContextNames(@Nullable PsiElement context) {
    List<JSQualifiedName> result = new ArrayList<>();
    for (PsiElement e = context; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof JSQualifiedNamedElement) {
        String name = ((JSQualifiedNamedElement)e).getQualifiedName();
        if (name != null && !name.isEmpty()) result.add(JSQualifiedNameImpl.fromQualifiedName(name));
      }
    }
    return result;
  }

  /**
   * Whether a member with the access type can be used from a place: private only from its own declaration (the
   * nearest level), protected from within it or what inherits it, package-local from the same file's package, public
   * from anywhere.
   */
  public static boolean isAccessible(@NotNull JSPsiElementBase element, @NotNull JSAttributeList.AccessType accessType, boolean sameLevel,
                                     boolean withinScope, boolean sameFile) {
    switch (accessType) {
      case PRIVATE:
        return sameLevel && withinScope;
      case PROTECTED:
        return withinScope;
      case PACKAGE_LOCAL:
        return sameFile;
      default:
        return true;
    }
  }

  /** The keyword of the access type in the dialect ("private"; ActionScript's package-local is "internal", elsewhere it has none: ""). */
  @NotNull
  public static String accessTypeToKeyword(@NotNull JSAttributeList.AccessType accessType, @Nullable com.intellij.lang.javascript.DialectOptionHolder dialect) {
    if (accessType == JSAttributeList.AccessType.PACKAGE_LOCAL) return dialect != null && dialect.isECMA4 ? "internal" : "";
    return accessType.name().toLowerCase(java.util.Locale.ROOT);
  }

  /** How the visibility to escalate to is computed. */
  public static final Options DEFAULT_OPTIONS = new Options();

  public static final class Options {
    /** When set, a subclass of the member's class is no place the member's protected access reaches. */
    public boolean ignoreClassInheritance;
  }

  /**
   * The least open access type, more open than the current one, under which the element can be used from the place: private
   * from inside its class, protected also from a subclass (unless the options ignore inheritance), package-local from the same
   * file, else public.
   */
  @NotNull
  public static JSAttributeList.AccessType getEscalatedVisibility(@NotNull PsiElement element, @NotNull PsiElement place,
                                                                 @Nullable JSAttributeList.AccessType current, @NotNull Options options) {
    com.intellij.lang.javascript.psi.ecmal4.JSClass<?> ownClass = com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.intellij.lang.javascript.psi.ecmal4.JSClass.class);
    com.intellij.lang.javascript.psi.ecmal4.JSClass<?> placeClass = com.intellij.psi.util.PsiTreeUtil.getParentOfType(place, com.intellij.lang.javascript.psi.ecmal4.JSClass.class);
    boolean sameLevel = ownClass != null && ownClass == placeClass;
    boolean[] withinScope = {sameLevel};
    if (!sameLevel && ownClass != null && placeClass != null && !options.ignoreClassInheritance) {
      com.intellij.lang.javascript.psi.util.JSClassUtils.processClassesInHierarchy(placeClass, false, (aClass, substitutor, fromImplements, fromStaticContext, depth) -> !(withinScope[0] = aClass == ownClass));
    }
    boolean sameFile = element.getContainingFile() == place.getContainingFile();
    JSAttributeList.AccessType[] order = {JSAttributeList.AccessType.PRIVATE, JSAttributeList.AccessType.PACKAGE_LOCAL,
      JSAttributeList.AccessType.PROTECTED, JSAttributeList.AccessType.PUBLIC};
    int start = current == null ? 0 : java.util.Arrays.asList(order).indexOf(current) + 1;
    for (int i = start; i < order.length; i++) {
      if (isAccessible(element instanceof JSPsiElementBase ? (JSPsiElementBase)element : null, order[i], sameLevel, withinScope[0], sameFile)) return order[i];
    }
    return JSAttributeList.AccessType.PUBLIC;
  }

  /** The access type a JSDoc visibility tag of the element has to name so that the reference may use it. */
  @NotNull
  public static JSAttributeList.AccessType getEscalatedJSDocVisibility(@NotNull JSQualifiedNamedElement element, @NotNull PsiElement place) {
    return getEscalatedVisibility(element, place, JSAttributeList.AccessType.PRIVATE, new Options());
  }
}
