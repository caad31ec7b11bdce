package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects, interface by interface, the members that a class has to implement: for each interface in the class's
 * hierarchy that it accepts, the interface's members that the result sink takes are handed to processMembers.
 */
public abstract class JSCollectMembersToImplementProcessor {
  @NotNull protected final PsiElement place;
  private final boolean myIncludeInterfacesOfSuperClasses;

  /**
   * @param place                           the member or class the members are collected for
   * @param includeInterfacesOfSuperClasses the interfaces that super classes implement count too
   */
  protected JSCollectMembersToImplementProcessor(@NotNull PsiElement place, boolean includeInterfacesOfSuperClasses) {
    this.place = place;
    myIncludeInterfacesOfSuperClasses = includeInterfacesOfSuperClasses;
  }

  /** Receives the members collected in one interface. */
  protected abstract void processMembers(@NotNull List<PsiElement> processorResults);

  /** A fresh sink for the members of one interface; its name (when not null) selects the members. */
  @NotNull
  protected abstract ResultSink createResultSink();

  protected boolean shouldProcessClass(@NotNull JSClass jsClass) {
    return true;
  }

  public void execute(@NotNull JSClass<?> jsClass) {
    List<JSClass<?>> owners = new ArrayList<>();
    // Returning false stops the walk after the first class, so super classes' interfaces are
    // gathered only when asked for.
    JSClassUtils.processClassesInHierarchy(jsClass, false, (aClass, substitutor, fromImplements, fromStaticContext, depth) -> {
      owners.add(aClass);
      return myIncludeInterfacesOfSuperClasses;
    });
    // Shared across all owners, so an interface reached by several paths is handled once.
    Set<JSClass<?>> visited = new HashSet<>();
    for (JSClass<?> owner : owners) {
      for (JSClass<?> anInterface : owner.getImplementedInterfaces()) {
        JSClassUtils.processClassesInHierarchy(anInterface, true, (aClass, substitutor, fromImplements, fromStaticContext, depth) -> {
          // The interface is marked visited even when shouldProcessClass rejects it, so it is
          // never asked again.
          if (visited.add(aClass) && shouldProcessClass(aClass)) processInterface(aClass);
          return true;
        });
      }
    }
  }

  private void processInterface(@NotNull JSClass<?> anInterface) {
    // A fresh sink per interface keeps one interface's members apart from the next.
    ResultSink sink = createResultSink();
    String name = sink.getName();
    for (JSElement member : anInterface.getMembers()) {
      // With a name, only named members of exactly that name are offered to the sink.
      if (name != null && !(member instanceof PsiNamedElement && name.equals(((PsiNamedElement)member).getName()))) continue;
      if (sink.accepts(member)) sink.addResult(member, ResolveState.initial(), null);
    }
    List<PsiElement> results = sink.getResults();
    // Interfaces that yield nothing never reach processMembers.
    if (results != null && !results.isEmpty()) processMembers(results);
  }
}
