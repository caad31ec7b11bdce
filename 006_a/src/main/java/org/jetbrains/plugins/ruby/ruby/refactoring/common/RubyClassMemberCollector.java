/*
 * Walks a Ruby PSI tree and gathers the elements that identifiers resolve to, filtered by a
 * subclass. Every reference of each RIdentifier is resolved in turn, and each resolved RPsiElement
 * that passes shouldCollect goes into a caller-supplied set, so repeated targets are stored once.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.Set;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public abstract class RubyClassMemberCollector extends RubyRecursiveElementVisitor {
  /**
   * Owned by the caller and filled in place while visiting.
   */
  private final Set<? super RPsiElement> collection;

  protected RubyClassMemberCollector(final Set<? super RPsiElement> collection) {
    super();
    this.collection = collection;
  }

  public void visitRIdentifier(final RIdentifier identifier) {
    final PsiReference[] references = identifier.getReferences();
    for (PsiReference ref : references) {
      // An unresolved reference gives null, which fails the instanceof check and is skipped.
      final PsiElement resolve = ref.resolve();
      if (resolve instanceof RPsiElement) {
        final RPsiElement rubyMember = (RPsiElement)resolve;
        if (shouldCollect(rubyMember)) {
          collection.add(rubyMember);
        }
      }
    }
  }

  /**
   * Decides which resolved Ruby elements are kept.
   */
  protected abstract boolean shouldCollect(final RPsiElement rubyMember);
}
