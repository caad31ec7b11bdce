// Stand-in for the host IDE's platform: an item of the completion list with a priority (higher comes first), a group (higher groups
// come first) and an explicit proximity.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
  private final double myPriority;
  private final int myGrouping;
  private final int myExplicitProximity;

  private PrioritizedLookupElement(T delegate, double priority, int grouping, int explicitProximity) {
    super(delegate);
    myPriority = priority;
    myGrouping = grouping;
    myExplicitProximity = explicitProximity;
  }

  public double getPriority() { return myPriority; }
  public int getGrouping() { return myGrouping; }
  public int getExplicitProximity() { return myExplicitProximity; }

  private static <T extends LookupElement> PrioritizedLookupElement<?> existing(T element) {
    // Only a direct instance counts; the platform also finds one under other decorators and keeps
    // its values.
    return element instanceof PrioritizedLookupElement ? (PrioritizedLookupElement<?>)element : null;
  }

  private static LookupElement unwrapped(LookupElement element) {
    return element instanceof PrioritizedLookupElement ? ((PrioritizedLookupElement<?>)element).getDelegate() : element;
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    PrioritizedLookupElement<?> old = existing(element);
    return new PrioritizedLookupElement<>(unwrapped(element), priority, old == null ? 0 : old.myGrouping, old == null ? 0 : old.myExplicitProximity);
  }

  public static LookupElement withGrouping(LookupElement element, int grouping) {
    PrioritizedLookupElement<?> old = existing(element);
    return new PrioritizedLookupElement<>(unwrapped(element), old == null ? 0 : old.myPriority, grouping, old == null ? 0 : old.myExplicitProximity);
  }

  public static LookupElement withExplicitProximity(LookupElement element, int explicitProximity) {
    PrioritizedLookupElement<?> old = existing(element);
    return new PrioritizedLookupElement<>(unwrapped(element), old == null ? 0 : old.myPriority, old == null ? 0 : old.myGrouping, explicitProximity);
  }
}
