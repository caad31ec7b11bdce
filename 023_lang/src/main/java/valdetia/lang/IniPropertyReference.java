/*
 * Resolves an INI key reference by looking up properties in the project-wide key index under the
 * upper-cased key, giving one result slot per matching property. resolve returns a target only
 * when exactly one match exists, while isReferenceTo accepts any match that is equivalent to the
 * given element. A rename rewrites only the reference's text range through the host element's
 * manipulator. Two references are equal when they share the same host element instance and the
 * same key text.
 */
package valdetia.lang;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.IncorrectOperationException;

import valdetia.ide.IniPropertyKeyIndex;
import valdetia.lang.psi.IniProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Presents a proxy for the resolved element
 *
 */
public class IniPropertyReference implements PsiPolyVariantReference, EmptyResolveMessageProvider {

  private static final Logger LOG = Logger.getInstance(IniPropertyReference.class);

  protected final @NotNull String myKey;
  protected final @NotNull PsiElement myElement;
  protected boolean mySoft;
  private final TextRange myTextRange;

  public IniPropertyReference(@NotNull String key, boolean soft, @NotNull PsiElement element) {
    // The range defaults to the value range that the element's manipulator reports, so the
    // reference covers the value text rather than the whole element.
    this(key, soft, element, ElementManipulators.getValueTextRange(element));
  }

  public IniPropertyReference(@NotNull String key, boolean soft, @NotNull PsiElement element, TextRange textRange) {
    myKey = key;
    mySoft = soft;
    myElement = element;
    myTextRange = textRange;
  }

  /**
   * @return the resolved element or null
   */
  @Override
  public PsiElement resolve() {
    ResolveResult[] resolveResults = multiResolve(false);
    // Zero matches and several matches both give null; for example, a key defined in two files
    // yields two results and so resolves to null.
    return resolveResults.length == 1? resolveResults[0].getElement() : null;
  }

  protected @NotNull String getKeyText() {
    return myKey;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    IniPropertyReference reference = (IniPropertyReference)o;
    return getElement() == reference.getElement() && getKeyText().equals(reference.getKeyText());
  }

  @Override
  public int hashCode() {
    // Hashing only the key text stays consistent with equals, because equal references always
    // share the same key text.
    return getKeyText().hashCode();
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    return myTextRange;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myKey;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    final ElementManipulator<PsiElement> manipulator = ElementManipulators.getManipulator(myElement);

    if (manipulator == null) {
      // The error is logged but the method still returns normally, giving null when no manipulator
      // exists.
      LOG.error("Cannot find manipulator for " + myElement + " of class " + myElement.getClass());
    }

    // The new name replaces only the text inside getRangeInElement, so text outside that range is
    // left as it is.
    return manipulator != null ? manipulator.handleContentChange(myElement, getRangeInElement(), newElementName) : null;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("not implemented");
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {

    ResolveResult[] resolveResults = multiResolve(false);
    for (ResolveResult resolveResult : resolveResults) {
      PsiElement e = resolveResult.getElement();
      if (e != null && e.isEquivalentTo(element)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    return mySoft;
  }

  @Override
  public @NotNull String getUnresolvedMessagePattern() {
    return "Unresolved key";
  }

  @Override
  public @NotNull ResolveResult[] multiResolve(boolean incompleteCode) {
    String key = getKeyText();
    GlobalSearchScope scope = GlobalSearchScope.allScope(myElement.getProject());

    // The lookup uses the upper-cased key, so "port" is looked up as "PORT", and it searches all
    // scope of the element's project.
    Collection<IniProperty> properties = IniPropertyKeyIndex.getInstance().get(key.toUpperCase(), myElement.getProject(), scope);
    List<IniProperty> propertyList = new ArrayList<IniProperty>(properties);
    return getResolveResults(propertyList);
  }

  protected static ResolveResult[] getResolveResults(List<? extends IniProperty> list) {
    if (list.isEmpty()) {
      return ResolveResult.EMPTY_ARRAY;
    }

    ResolveResult[] result = new ResolveResult[list.size()];
    for (int i = 0; i < list.size(); i++) {
      IniProperty property = list.get(i);
      // A null entry leaves its slot null, so the returned array always has the same length as the
      // list.
      if (property != null) {
        result[i] = new PsiElementResolveResult(property);
      }
    }
    return result;
  }
}
