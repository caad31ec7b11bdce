// Stand-in for the host: the order attribute of an extension ("first", "last", "before ID", "after ID", several joined by
// commas) and the sort that honours it over a list of orderables (ids compared as written).
package com.intellij.openapi.extensions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LoadingOrder {
  public static final LoadingOrder ANY = new LoadingOrder(false, false, new HashSet<>(), new HashSet<>());

  private final boolean myFirst;
  private final boolean myLast;
  private final Set<String> myBefore;
  private final Set<String> myAfter;

  private LoadingOrder(boolean first, boolean last, Set<String> before, Set<String> after) {
    myFirst = first;
    myLast = last;
    myBefore = before;
    myAfter = after;
  }

  public static LoadingOrder readOrder(String orderString) {
    if (orderString == null || orderString.trim().isEmpty()) return ANY;
    boolean first = false;
    boolean last = false;
    Set<String> before = new HashSet<>();
    Set<String> after = new HashSet<>();
    for (String part : orderString.split(",")) {
      String trimmed = part.trim();
      if (trimmed.equalsIgnoreCase("first")) first = true;
      else if (trimmed.equalsIgnoreCase("last")) last = true;
      else if (trimmed.toLowerCase().startsWith("before ")) before.add(trimmed.substring("before ".length()).trim());
      else if (trimmed.toLowerCase().startsWith("after ")) after.add(trimmed.substring("after ".length()).trim());
      else throw new IllegalArgumentException("Invalid specification: " + orderString);
    }
    return new LoadingOrder(first, last, before, after);
  }

  /** Sorts in place: of the ones whose "after"/"before" ids are placed, the first ones go first, the last ones last, else as listed. */
  public static void sort(List<? extends Orderable> orderables) {
    List<Orderable> pending = new ArrayList<>(orderables);
    List<Orderable> sorted = new ArrayList<>();
    while (!pending.isEmpty()) {
      Orderable next = null;
      for (Orderable candidate : pending) {
        if (ready(candidate, pending) && (next == null || rank(candidate) < rank(next))) next = candidate;
      }
      if (next == null) throw new IllegalStateException("Cyclic order among " + pending.size() + " extensions");
      pending.remove(next);
      sorted.add(next);
    }
    @SuppressWarnings("unchecked") List<Orderable> target = (List<Orderable>)orderables;
    for (int i = 0; i < sorted.size(); i++) target.set(i, sorted.get(i));
  }

  private static int rank(Orderable orderable) {
    LoadingOrder order = orderable.getOrder();
    return order.myFirst ? 0 : order.myLast ? 2 : 1;
  }

  // nothing still pending must come before it
  private static boolean ready(Orderable candidate, List<Orderable> pending) {
    for (Orderable other : pending) {
      if (other == candidate) continue;
      if (candidate.getOrder().myAfter.contains(other.getOrderId())) return false;
      if (candidate.getOrderId() != null && other.getOrder().myBefore.contains(candidate.getOrderId())) return false;
    }
    return true;
  }

  public interface Orderable {
    String getOrderId();

    LoadingOrder getOrder();
  }
}
