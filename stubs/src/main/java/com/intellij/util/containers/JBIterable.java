// Stand-in for the host IDE's platform: a chainable iterable, with only the members the parts call.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the platform's JBIterable, which is lazy, most operations here copy the items into a new
 * list at once. Functions and conditions therefore run when the operation is called, and later
 * changes to the source are not seen.
 */
public class JBIterable<E> implements Iterable<E> {
  private final Iterable<? extends E> myItems;

  protected JBIterable(Iterable<? extends E> items) {
    myItems = items;
  }

  /** The items; a null iterable gives an empty one. */
  public static <E> JBIterable<E> from(Iterable<? extends E> items) {
    return new JBIterable<>(items == null ? Collections.<E>emptyList() : items);
  }

  public static <E> JBIterable<E> empty() {
    return new JBIterable<>(Collections.<E>emptyList());
  }

  /** The one item, or none for null. */
  public static <E> JBIterable<E> of(E item) {
    return new JBIterable<>(item == null ? Collections.<E>emptyList() : Collections.singletonList(item));
  }

  @SafeVarargs
  public static <E> JBIterable<E> of(E... items) {
    return new JBIterable<>(items == null ? Collections.<E>emptyList() : Arrays.asList(items));
  }

  /** The seed, then the function of each item, until the function gives null. */
  public static <E> JBIterable<E> generate(E seed, Function<? super E, ? extends E> next) {
    List<E> result = new ArrayList<>();
    // This walks to the null right away, unlike the platform's lazy generate. A sequence that
    // never reaches null never returns here, even if take follows.
    for (E e = seed; e != null; e = next.fun(e)) result.add(e);
    return new JBIterable<>(result);
  }

  /** The items from the first for which the condition does not hold. */
  public JBIterable<E> skipWhile(Condition<? super E> condition) {
    List<E> result = new ArrayList<>();
    boolean skipping = true;
    for (E item : myItems) {
      if (skipping && condition.value(item)) continue;
      skipping = false;
      result.add(item);
    }
    return new JBIterable<>(result);
  }

  /** The items for which the condition holds. */
  public JBIterable<E> filter(Condition<? super E> condition) {
    List<E> result = new ArrayList<>();
    for (E item : myItems) {
      if (condition.value(item)) result.add(item);
    }
    return new JBIterable<>(result);
  }

  public <T> JBIterable<T> map(Function<? super E, ? extends T> function) {
    List<T> result = new ArrayList<>();
    for (E item : myItems) result.add(function.fun(item));
    return new JBIterable<>(result);
  }

  /** The items that the function gives for each item, in order. */
  public <T> JBIterable<T> flatMap(Function<? super E, ? extends Iterable<? extends T>> function) {
    List<T> result = new ArrayList<>();
    for (E item : myItems) for (T t : function.fun(item)) result.add(t);
    return new JBIterable<>(result);
  }

  public <T> JBIterable<T> transform(Function<? super E, ? extends T> function) {
    return map(function);
  }

  /** The function's results that are not null. */
  public <T> JBIterable<T> filterMap(Function<? super E, ? extends T> function) {
    List<T> result = new ArrayList<>();
    for (E item : myItems) {
      T t = function.fun(item);
      if (t != null) result.add(t);
    }
    return new JBIterable<>(result);
  }

  /** The items of the iterables the function gives for each item, one after the other (null gives none). */
  public <T> JBIterable<T> flatten(Function<? super E, ? extends Iterable<? extends T>> function) {
    List<T> result = new ArrayList<>();
    for (E item : myItems) {
      Iterable<? extends T> items = function.fun(item);
      if (items != null) for (T t : items) result.add(t);
    }
    return new JBIterable<>(result);
  }

  /** The items in the comparator's order. */
  public JBIterable<E> sort(java.util.Comparator<? super E> comparator) {
    return from(ContainerUtil.sorted(toList(), comparator));
  }

  /** The items whose keys have not come before, in their first order. */
  public JBIterable<E> unique(Function<? super E, ?> key) {
    java.util.Set<Object> seen = new java.util.HashSet<>();
    List<E> result = new ArrayList<>();
    for (E e : this) if (seen.add(key.fun(e))) result.add(e);
    return new JBIterable<>(result);
  }

  /** The items without repeats, in their first order. */
  public JBIterable<E> unique() {
    return new JBIterable<>(new ArrayList<>(new LinkedHashSet<>(toList())));
  }

  /** The first item the condition accepts, or null. */
  public E find(com.intellij.openapi.util.Condition<? super E> condition) {
    for (E e : this) if (condition.value(e)) return e;
    return null;
  }

  /** Folds the items into the first value, left to right. */
  public <V> V reduce(V first, com.intellij.util.PairFunction<? super V, ? super E, ? extends V> function) {
    V result = first;
    for (E e : this) result = function.fun(result, e);
    return result;
  }

  public E last() {
    E last = null;
    for (E e : this) last = e;
    return last;
  }

  public E first() {
    Iterator<? extends E> it = myItems.iterator();
    return it.hasNext() ? it.next() : null;
  }

  /** The only item, or null when there are none or several. */
  public E single() {
    Iterator<? extends E> it = myItems.iterator();
    if (!it.hasNext()) return null;
    E e = it.next();
    return it.hasNext() ? null : e;
  }

  public boolean isNotEmpty() {
    return !isEmpty();
  }

  public boolean isEmpty() {
    return !myItems.iterator().hasNext();
  }

  public int size() {
    int n = 0;
    for (E ignored : myItems) n++;
    return n;
  }

  public List<E> toList() {
    List<E> result = new ArrayList<>();
    for (E item : myItems) result.add(item);
    return result;
  }

  public Set<E> toSet() {
    return new LinkedHashSet<>(toList());
  }

  /** The items that are instances of the class, cast to it. */
  public <T> JBIterable<T> filter(Class<T> type) {
    List<T> result = new ArrayList<>();
    for (E item : myItems) {
      if (type.isInstance(item)) result.add(type.cast(item));
    }
    return new JBIterable<>(result);
  }

  /** The items, gathered now (later changes of the source are not seen). */
  public JBIterable<E> collect() {
    return new JBIterable<>(toList());
  }

  /** The items, then the one given. */
  public JBIterable<E> append(E element) {
    List<E> result = new ArrayList<>();
    for (E item : myItems) result.add(item);
    result.add(element);
    return new JBIterable<>(result);
  }

  public JBIterable<E> append(Iterable<? extends E> other) {
    List<E> result = toList();
    if (other != null) for (E e : other) result.add(e);
    return new JBIterable<>(result);
  }

  /** The items, then those of the array. */
  public JBIterable<E> append(E[] other) {
    return append(java.util.Arrays.asList(other));
  }

  /** Adds the items to the collection and gives it back. */
  public <C extends java.util.Collection<? super E>> C addAllTo(C collection) {
    for (E item : myItems) collection.add(item);
    return collection;
  }

  /** The iterator, as the iterator type this iterable is known to give. */
  @SuppressWarnings("unchecked")
  public <I extends Iterator<E>> I typedIterator() {
    return (I)iterator();
  }

  /** How split treats the items the condition holds for. */
  public enum Split { OFF, AFTER, BEFORE, AROUND }

  /**
   * The runs of items between the items the condition holds for: OFF drops those items, AFTER ends a run with one,
   * BEFORE starts a run with one, AROUND makes each a run of its own. Empty runs are left out.
   */
  public JBIterable<JBIterable<E>> split(Split mode, Condition<? super E> separator) {
    List<JBIterable<E>> result = new ArrayList<>();
    List<E> run = new ArrayList<>();
    for (E item : myItems) {
      if (!separator.value(item)) {
        run.add(item);
        continue;
      }
      if (mode == Split.AFTER) run.add(item);
      if (!run.isEmpty()) result.add(new JBIterable<>(run));
      run = new ArrayList<>();
      if (mode == Split.BEFORE) run.add(item);
      if (mode == Split.AROUND) result.add(JBIterable.of(item));
    }
    if (!run.isEmpty()) result.add(new JBIterable<>(run));
    return new JBIterable<>(result);
  }

  /** The index of the first element the condition takes (-1: none). */
  public int indexOf(Condition<? super E> condition) {
    int i = 0;
    for (E element : this) {
      if (condition.value(element)) return i;
      i++;
    }
    return -1;
  }

  /** Gives each element to the consumer. */
  public void consumeEach(com.intellij.util.Consumer<? super E> consumer) {
    for (E element : this) consumer.consume(element);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Iterator<E> iterator() {
    return (Iterator<E>)myItems.iterator();
  }

  /** The items after the first count ones. */
  public JBIterable<E> skip(int count) {
    List<E> result = new ArrayList<>();
    int i = 0;
    for (E e : this) if (i++ >= count) result.add(e);
    return new JBIterable<>(result);
  }

  public boolean contains(Object item) {
    for (E e : this) if (java.util.Objects.equals(e, item)) return true;
    return false;
  }

  /** The first count items. */
  public JBIterable<E> take(int count) {
    List<E> result = new ArrayList<>();
    for (E e : this) {
      if (result.size() >= count) break;
      result.add(e);
    }
    return new JBIterable<>(result);
  }
}
