/*
 * Builds user-facing labels for a PSI element by joining a localized kind word with the element's
 * short or qualified name. The kind is fixed in the constructor, and both names are computed on
 * first request and then cached in fields. The qualified name falls back to the short name when
 * the element has no fully qualified name, and the short name falls back to an anonymous name. For
 * default exports, and for constructors named "constructor", the describe methods return the kind
 * word alone.
 */
package com.intellij.lang.javascript.presentable;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSNamedElementBase;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSNamedElementPresenter {

  /**
   * Derived once from the element in the constructor; it picks the bundle key and the special
   * cases in the describe methods.
   */
  private final JSNamedElementKind myKind;
  private final Capitalization myCapitalization;

  /**
   * Null means not yet computed; once set, these caches are never cleared for this presenter.
   */
  private String myShortName;
  private String myQualifiedName;

  private final PsiElement myElement;

  public JSNamedElementPresenter(@NotNull PsiElement element) {
    this(element, Capitalization.LowerCase);
  }

  public JSNamedElementPresenter(@NotNull PsiElement element, @NotNull Capitalization capitalization) {
    myKind = JSNamedElementKind.kind(element);
    myCapitalization = capitalization;
    myElement = element;
  }

  /**
   * Presets the short-name cache, so later getShortName calls return this value; if the qualified
   * name is not yet cached and the element has no fully qualified name, the qualified name also
   * becomes this value.
   */
  void overrideShortName(@NotNull String name) {
    myShortName = name;
  }

  @NotNull
  public String getQualifiedName() {
    // Only the first call computes the qualified name; every later call returns the cached string.
    if (myQualifiedName != null) {
      @NotNull
      @Nls(capitalization = Nls.Capitalization.Sentence) @NlsContexts.DialogMessage String res = myQualifiedName;
      return res;
    }
    @NotNull
    @Nls(capitalization = Nls.Capitalization.Sentence) @NlsContexts.DialogMessage String res = computePresentableName(true);
    myQualifiedName = res;
    return res;
  }

  @NotNull
  public String getShortName() {
    if (myShortName != null) {
      @NotNull
      @Nls(capitalization = Nls.Capitalization.Sentence) @NlsContexts.DialogMessage String res = myShortName;
      return res;
    }
    @NotNull
    @Nls(capitalization = Nls.Capitalization.Sentence) @NlsContexts.DialogMessage String res = computePresentableName(false);
    myShortName = res;
    return res;
  }

  @NotNull
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NlsContexts.DialogMessage String describeElementKind() {
    String message = JSBundle.message(myKind.humanReadableKey());
    // UpperCase capitalizes only the first letter of the bundle text, LowerCase returns the text
    // unchanged, and any other constant capitalizes words, so "local variable" can become "Local
    // variable" or "Local Variable".
    return switch (myCapitalization) {
      case UpperCase -> StringUtil.capitalize(message);
      case LowerCase -> message;
      default -> StringUtil.capitalizeWords(message, true);
    };
  }

  @NotNull
  private String computePresentableName(boolean qualified) {
    if (qualified) {
      // Only qualified-named elements can supply a dotted name here; a null result falls through
      // to the short name.
      if (myElement instanceof JSQualifiedNamedElement elem) {
        String fqn = elem.getQualifiedName();
        if (fqn != null) {
          return fqn;
        }
      }
      // Going through getShortName means the short-name cache and any override are reused instead
      // of recomputing the name.
      return getShortName();
    }

    else {
      String name = null;
      if (myElement instanceof JSPsiNamedElementBase) {
        // Implicit elements use their plain name, while other JS named elements may yield computed
        // property name text.
        name = myElement instanceof JSImplicitElementImpl ? ((JSImplicitElementImpl)myElement).getName()
                                                          : JSPsiImplUtils.getNameOrComputedPropertyName((JSNamedElementBase)myElement, true);
      }
      else if (myElement instanceof PsiNamedElement namedElement) {
        name = namedElement.getName();
      }
      // With no name from any branch, an anonymous placeholder is used, so the result is never
      // null.
      return name != null ? name : JSFormatUtil.getAnonymousName(myElement);
    }
  }

  @NotNull
  public String describeWithShortName() {
    return describeWithShortName(false);
  }

  @NotNull
  public String describeWithShortName(boolean htmlEmphasize) {
    // Default exports are described by their kind alone, with no name.
    if (myKind == JSNamedElementKind.ES6_DEFAULT_EXPORT) return describeElementKind();

    String name = getShortName();
    // Skips the redundant "constructor 'constructor'" form.
    if (myKind == JSNamedElementKind.CONSTRUCTOR && "constructor".equals(name)) {
      return describeElementKind();
    }
    // Example: kind "function" and name foo give "function 'foo'", or the HTML-emphasized foo when
    // htmlEmphasize is true.
    if (htmlEmphasize) return describeElementKind() + " " + StringUtil.htmlEmphasize(name);
    return describeElementKind() + " '" + name + "'";
  }

  @NotNull
  public String describeWithQualifiedName() {
    if (myKind == JSNamedElementKind.ES6_DEFAULT_EXPORT) return describeElementKind();
    String name = getQualifiedName();
    // Unlike the short form, the qualified name is appended without quotes.
    return describeElementKind() + " " + name;
  }
}
