// Stand-in for the IDE's RegExp plug-in: finds the language host (regExpLanguageHost, by the class of the element the regular
// expression is injected into) and asks it what an element of the expression may be; with no host all is taken as supported.
package org.intellij.lang.regexp;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.ClassExtension;
import com.intellij.psi.PsiElement;
import org.intellij.lang.regexp.psi.RegExpGroup;

public final class RegExpLanguageHosts {
  private static final ClassExtension<RegExpLanguageHost> EXTENSION = new ClassExtension<>("com.intellij.regExpLanguageHost");
  private static final RegExpLanguageHosts INSTANCE = new RegExpLanguageHosts();

  public static RegExpLanguageHosts getInstance() {
    return INSTANCE;
  }

  /** The host registered for the class of the element the expression holding the element is injected into, or null. */
  public RegExpLanguageHost getHost(PsiElement element) {
    PsiElement host = InjectedLanguageManager.getInstance(element.getProject()).getInjectionHost(element);
    return host == null ? null : EXTENSION.forClass(host.getClass());
  }

  public boolean supportsNamedGroupSyntax(RegExpGroup group) {
    RegExpLanguageHost host = getHost(group);
    return host == null || host.supportsNamedGroupSyntax(group);
  }

  public boolean isValidGroupName(String name, RegExpGroup group) {
    RegExpLanguageHost host = getHost(group);
    return host == null || host.isValidGroupName(name, group);
  }

  public RegExpLanguageHost.Lookbehind supportsLookbehind(RegExpGroup group) {
    RegExpLanguageHost host = getHost(group);
    return host == null ? RegExpLanguageHost.Lookbehind.FULL : host.supportsLookbehind(group);
  }
}
