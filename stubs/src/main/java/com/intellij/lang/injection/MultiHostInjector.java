// Stand-in for the host IDE's platform: injects languages into hosts, a language's text possibly spread over several hosts
// (extension point multiHostInjector).
package com.intellij.lang.injection;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface MultiHostInjector {
  ExtensionPointName<MultiHostInjector> MULTIHOST_INJECTOR_EP_NAME = ExtensionPointName.create("com.intellij.multiHostInjector");

  void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context);

  /** The kinds of host this injector looks at. */
  List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
