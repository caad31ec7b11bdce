// Stand-in for the host IDE's platform: runs the registered multi-host injectors on a host and takes what they register: per
// injection its language and places; the injected text (each place's prefix, host text and suffix, joined) is parsed by the
// language's parser definition into a file of its own. The injections are kept on the host. A host that is a place of another
// host's injection gets none from that injector again.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InjectionRegistrarImpl implements MultiHostRegistrar {
  static final Key<List<Injection>> INJECTIONS = Key.create("InjectionRegistrarImpl.injections");
  /** On a host that is a place of an injection made for another host: the injectors that made one (they skip this host). */
  private static final Key<java.util.Set<MultiHostInjector>> COVERED = Key.create("InjectionRegistrarImpl.covered");

  /** A range of a host that holds a piece of the injected text, with the text put before and after it. */
  public static final class Place {
    public final String prefix;
    public final String suffix;
    public final PsiLanguageInjectionHost host;
    public final TextRange range;

    Place(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange range) {
      this.prefix = prefix;
      this.suffix = suffix;
      this.host = host;
      this.range = range;
    }
  }

  /** One injection: the injector, the language, the places and the injected file (null where the language has no parser). */
  public static final class Injection {
    public final MultiHostInjector injector;
    public final Language language;
    public final List<Place> places = new ArrayList<>();
    public PsiFile file;

    Injection(MultiHostInjector injector, Language language) {
      this.injector = injector;
      this.language = language;
    }

    /** The injected text: each place's prefix, the host's text in its range and its suffix. */
    public String getText() {
      StringBuilder text = new StringBuilder();
      for (Place place : places) {
        if (place.prefix != null) text.append(place.prefix);
        text.append(place.range.substring(place.host.getText()));
        if (place.suffix != null) text.append(place.suffix);
      }
      return text.toString();
    }
  }

  private final MultiHostInjector myInjector;
  private final List<Injection> myInjections;
  private Injection myCurrent;

  private InjectionRegistrarImpl(MultiHostInjector injector, List<Injection> injections) {
    myInjector = injector;
    myInjections = injections;
  }

  /** Runs each registered injector that takes the host's kind on the host; what they injected, kept on the host. */
  public static List<Injection> inject(PsiElement host) {
    List<Injection> injections = new ArrayList<>();
    host.putUserData(INJECTIONS, injections);
    for (MultiHostInjector injector : MultiHostInjector.MULTIHOST_INJECTOR_EP_NAME.getExtensionList()) {
      boolean takes = false;
      for (Class<? extends PsiElement> kind : injector.elementsToInjectIn()) takes |= kind.isInstance(host);
      java.util.Set<MultiHostInjector> covered = host.getUserData(COVERED);
      if (takes && (covered == null || !covered.contains(injector))) {
        injector.getLanguagesToInject(new InjectionRegistrarImpl(injector, injections), host);
      }
    }
    return Collections.unmodifiableList(injections);
  }

  @Override
  public MultiHostRegistrar startInjecting(Language language) {
    if (myCurrent != null) throw new IllegalStateException("startInjecting called before the last injection's doneInjecting");
    myCurrent = new Injection(myInjector, language);
    return this;
  }

  @Override
  public MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange rangeInsideHost) {
    if (myCurrent == null) throw new IllegalStateException("addPlace called before startInjecting");
    if (rangeInsideHost.getStartOffset() < 0 || rangeInsideHost.getEndOffset() > host.getTextLength() ||
        rangeInsideHost.getStartOffset() > rangeInsideHost.getEndOffset()) {
      throw new IllegalArgumentException("The range " + rangeInsideHost + " is not inside the host's text (length " + host.getTextLength() + ")");
    }
    myCurrent.places.add(new Place(prefix, suffix, host, rangeInsideHost));
    return this;
  }

  @Override
  public void doneInjecting() {
    Injection injection = myCurrent;
    if (injection == null) throw new IllegalStateException("doneInjecting called before startInjecting");
    myCurrent = null;
    if (injection.places.isEmpty()) throw new IllegalStateException("doneInjecting called with no place added");
    PsiElement host = injection.places.get(0).host;
    for (Place place : injection.places) {
      if (place.host == host) continue;
      java.util.Set<MultiHostInjector> covered = place.host.getUserData(COVERED);
      if (covered == null) place.host.putUserData(COVERED, covered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>()));
      covered.add(myInjector);
    }
    injection.file = PsiFileFactory.getInstance(host.getProject()).createFileFromText("injected", injection.language, injection.getText());
    injection.file.putUserData(com.intellij.lang.injection.InjectedLanguageManager.INJECTION_HOST, (PsiLanguageInjectionHost)host);
    myInjections.add(injection);
  }
}
