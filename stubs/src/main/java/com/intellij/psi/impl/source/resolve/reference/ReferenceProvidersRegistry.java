// Stand-in for the host IDE's platform: the references that contributors give an element. The contributors registered for the
// element's language, its base languages and any language fill one registrar per language (on first use); each provider whose
// pattern accepts the element gives its references, the providers of higher priority first.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceContributorEP;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReferenceProvidersRegistry {
  public static final ExtensionPointName<PsiReferenceContributorEP> CONTRIBUTOR_EP = ExtensionPointName.create("com.intellij.psi.referenceContributor");
  private static final Map<String, Registrar> ourRegistrars = new ConcurrentHashMap<>();

  private ReferenceProvidersRegistry() { }

  private static final class Registration {
    final ElementPattern<?> pattern;
    final PsiReferenceProvider provider;
    final double priority;

    Registration(ElementPattern<?> pattern, PsiReferenceProvider provider, double priority) {
      this.pattern = pattern;
      this.provider = provider;
      this.priority = priority;
    }
  }

  private static final class Registrar extends PsiReferenceRegistrar {
    final List<Registration> registrations = Collections.synchronizedList(new ArrayList<>());

    @Override
    public <T extends PsiElement> void registerReferenceProvider(ElementPattern<T> pattern, PsiReferenceProvider provider, double priority) {
      registrations.add(new Registration(pattern, provider, priority));
    }
  }

  /** The registrar of exactly this language id, filled by its contributors on first use. */
  private static Registrar registrar(String languageId) {
    return ourRegistrars.computeIfAbsent(languageId, id -> {
      Registrar registrar = new Registrar();
      for (PsiReferenceContributorEP ep : CONTRIBUTOR_EP.getExtensionList()) {
        if (id.equals(ep.language)) {
          PsiReferenceContributor contributor = ep.getInstance();
          if (contributor != null) contributor.registerReferenceProviders(registrar);
        }
      }
      return registrar;
    });
  }

  public static PsiReference[] getReferencesFromProviders(PsiElement element) {
    List<Registration> matching = new ArrayList<>();
    List<String> ids = new ArrayList<>();
    for (Language l = element.getLanguage(); l != null; l = l.getBaseLanguage()) ids.add(l.getID());
    ids.add("any");
    for (String id : ids) {
      for (Registration registration : new ArrayList<>(registrar(id).registrations)) {
        if (registration.pattern.accepts(element, new ProcessingContext())) matching.add(registration);
      }
    }
    matching.sort(Comparator.comparingDouble((Registration r) -> r.priority).reversed());
    List<PsiReference> result = new ArrayList<>();
    for (Registration registration : matching) {
      // Each provider gets a fresh context, not the one its pattern filled when accepting; in the
      // IDE the same context goes from pattern to provider, so values a pattern stores are lost
      // here.
      Collections.addAll(result, registration.provider.getReferencesByElement(element, new ProcessingContext()));
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
