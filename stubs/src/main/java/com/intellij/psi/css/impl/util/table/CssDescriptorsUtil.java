// Stand-in for the host IDE's CSS plug-in: lookups of the CSS scheme's descriptors.
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.descriptor.CssFunctionDescriptor;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class CssDescriptorsUtil {
  private CssDescriptorsUtil() { }

  /** The descriptors of the CSS function of that name (names compare ignoring case); empty when CSS has no such function. */
  public static Collection<? extends CssFunctionDescriptor> getFunctionDescriptors(String functionName, PsiElement context) {
    if (functionName == null) return Collections.emptyList();
    String name = functionName.toLowerCase();
    if (!CssElementDescriptorFactory2.getInstance().getFunctionNames().contains(name)) return Collections.emptyList();
    CssFunctionDescriptor descriptor = () -> name;
    return Collections.singletonList(descriptor);
  }

  /** The first descriptor provider (of the point css.elementDescriptorProvider) that knows the element's context, or null. */
  public static com.intellij.psi.css.CssElementDescriptorProvider findDescriptorProvider(PsiElement context) {
    if (context == null) return null;
    return com.intellij.psi.css.CssElementDescriptorProvider.EP_NAME.findFirstSafe(p -> p.isMyContext(context));
  }

  /** The descriptors in the order they are tried; the stand-in's scheme ranks none above another, so they keep its order. */
  public static <T> List<T> sortDescriptors(Collection<? extends T> descriptors) {
    return new ArrayList<>(descriptors);
  }
}
