// Stand-in for the host IDE's platform: collection helpers, with only the members the parts call.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ContainerUtil {
  private ContainerUtil() {}

  /** A hash set (the host's is a compact open-addressing set; any hash set does here). */
  public static <T> Set<T> newTroveSet() { return new HashSet<>(); }

  public static <T> Set<T> newTroveSet(java.util.Collection<? extends T> elements) { return new HashSet<>(elements); }

  @SafeVarargs
  public static <T> Set<T> newTroveSet(T... elements) { return new HashSet<>(Arrays.asList(elements)); }

  @SafeVarargs
  public static <T> LinkedHashSet<T> newLinkedHashSet(T... elements) { return new LinkedHashSet<>(Arrays.asList(elements)); }

  /** Whether the list begins with the elements of the prefix. */
  public static <T> boolean startsWith(List<? extends T> list, List<? extends T> prefix) {
    return list.size() >= prefix.size() && list.subList(0, prefix.size()).equals(prefix);
  }

  /** The items in their natural order. */
  public static <T extends Comparable<? super T>> List<T> sorted(Collection<? extends T> items) {
    List<T> result = new ArrayList<>(items);
    Collections.sort(result);
    return result;
  }

  /** An unmodifiable list of the elements. */
  @SafeVarargs
  public static <T> List<T> list(T... elements) { return Collections.unmodifiableList(Arrays.asList(elements.clone())); }

  /** The map of the pairs' keys to their values (a later pair of a key wins). */
  public static <K, V> java.util.Map<K, V> map2Map(Collection<? extends com.intellij.openapi.util.Pair<? extends K, ? extends V>> pairs) {
    return map2Map(pairs, pair -> pair);
  }

  /** As {@link #map2Map(Collection, Function)} over an array. */
  public static <T, K, V> java.util.Map<K, V> map2Map(T[] array, Function<? super T, ? extends com.intellij.openapi.util.Pair<? extends K, ? extends V>> mapper) {
    return map2Map(Arrays.asList(array), mapper);
  }

  /** The map of the pairs the elements are mapped to (a later pair of one key wins), in the elements' order. */
  public static <T, K, V> java.util.Map<K, V> map2Map(Collection<? extends T> collection, Function<? super T, ? extends com.intellij.openapi.util.Pair<? extends K, ? extends V>> mapper) {
    java.util.Map<K, V> result = new java.util.LinkedHashMap<>();
    for (T t : collection) {
      com.intellij.openapi.util.Pair<? extends K, ? extends V> pair = mapper.fun(t);
      result.put(pair.first, pair.second);
    }
    return result;
  }

  /** The mapped elements in an array of the given array's type. */
  @SuppressWarnings("unchecked")
  public static <T, V> V[] map2Array(Collection<? extends T> collection, V[] to, Function<? super T, ? extends V> mapping) {
    return map2Array(collection, (Class<V>)to.getClass().getComponentType(), mapping);
  }

  /** The elements that satisfy the condition, in an array of the same type. */
  public static <T> T[] findAllAsArray(T[] array, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : array) if (condition.value(t)) result.add(t);
    return result.toArray(java.util.Arrays.copyOf(array, 0));
  }

  public static <T, V> V[] map2Array(T[] array, Class<V> aClass, Function<? super T, ? extends V> mapping) {
    return map2Array(java.util.Arrays.asList(array), aClass, mapping);
  }

  /** The mapped elements in an array of the class. */
  @SuppressWarnings("unchecked")
  public static <T, V> V[] map2Array(Collection<? extends T> collection, Class<V> aClass, Function<? super T, ? extends V> mapping) {
    V[] result = (V[])java.lang.reflect.Array.newInstance(aClass, collection.size());
    int i = 0;
    for (T t : collection) result[i++] = mapping.fun(t);
    return result;
  }

  /** The elements in both collections (in the first one's order). */
  public static <T> Set<T> intersection(Collection<? extends T> collection1, Collection<? extends T> collection2) {
    Set<T> result = new LinkedHashSet<>(collection1);
    result.retainAll(collection2);
    return result;
  }

  /** The elements of either set. */
  public static <T> Set<T> union(Set<? extends T> set1, Set<? extends T> set2) {
    Set<T> result = new LinkedHashSet<>(set1);
    result.addAll(set2);
    return result;
  }

  /**
   * Keys are held strongly here, while the platform's map holds them weakly.
   */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakMap() { return new java.util.concurrent.ConcurrentHashMap<>(); }
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakMap(HashingStrategy<? super K> strategy) { return com.intellij.concurrency.ConcurrentCollectionFactory.createMap(strategy); }

  public static <T> Stack<T> newStack() { return new Stack<>(); }

  /** The elements that pass the condition, in order, as a new list. */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> newConcurrentMap() { return new java.util.concurrent.ConcurrentHashMap<>(); }
  public static <T> java.util.Set<T> newConcurrentSet() { return java.util.concurrent.ConcurrentHashMap.newKeySet(); }

  /** Whether some item of the array meets the condition. */
  public static <T> boolean or(T[] items, Condition<? super T> condition) {
    for (T item : items) if (condition.value(item)) return true;
    return false;
  }

  /** Whether some item of the iterable meets the condition. */
  public static <T> boolean or(Iterable<? extends T> items, Condition<? super T> condition) { return exists(items, condition); }

  public static <T> boolean exists(Iterable<? extends T> iterable, Condition<? super T> condition) { return find(iterable, condition) != null; }

  public static <T, V> List<V> map(T[] array, Function<? super T, ? extends V> mapping) { return map(java.util.Arrays.asList(array), mapping); }

  public static <T> List<T> filter(T[] array, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : array) if (condition.value(t)) result.add(t);
    return result;
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.value(t)) result.add(t);
    }
    return result;
  }

  @SafeVarargs
  public static <T> Set<T> immutableSet(T... elements) {
    return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
  }

  public static <T> HashSet<T> newHashSet() { return new HashSet<>(); }

  public static <T> HashSet<T> newHashSet(Iterable<? extends T> items) {
    HashSet<T> result = new HashSet<>();
    for (T t : items) result.add(t);
    return result;
  }

  @SafeVarargs
  public static <T> HashSet<T> newHashSet(T... elements) { return new HashSet<>(Arrays.asList(elements)); }

  /** The first element that passes the condition, or null. */
  public static <T> T find(T[] array, Condition<? super T> condition) {
    for (T t : array) if (condition.value(t)) return t;
    return null;
  }

  public static <T, V> Set<V> map2Set(T[] items, Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T t : items) result.add(mapping.fun(t));
    return result;
  }

  public static <T> T find(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> T getFirstItem(Collection<T> items) { return getFirstItem(items, null); }

  /** The items from the index on (a copy). */
  public static <T> List<T> subList(List<T> list, int from) { return new ArrayList<>(list.subList(from, list.size())); }

  /** The first element, or the default for a null or empty collection. */
  public static <T> T getFirstItem(Collection<T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }

  /** The last element, or null for a null or empty list. */
  public static <T> T getLastItem(List<T> list) { return list == null || list.isEmpty() ? null : list.get(list.size() - 1); }

  /** Each element mapped, in order, as a new list. */
  public static <T, V> List<V> map(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) result.add(mapping.fun(t));
    return result;
  }

  public static <T> ArrayList<T> newArrayList() { return new ArrayList<>(); }

  public static <T> ArrayList<T> newArrayList(Iterable<? extends T> items) {
    ArrayList<T> result = new ArrayList<>();
    for (T t : items) result.add(t);
    return result;
  }

  public static <T> void addAll(Collection<? super T> collection, Iterable<? extends T> items) { for (T item : items) collection.add(item); }
  public static <T> void addAll(Collection<? super T> collection, java.util.Enumeration<? extends T> items) { while (items.hasMoreElements()) collection.add(items.nextElement()); }

  @SafeVarargs
  public static <T> void addAll(Collection<? super T> collection, T... items) { collection.addAll(java.util.Arrays.asList(items)); }

  @SafeVarargs
  public static <T> ArrayList<T> newArrayList(T... items) { return new ArrayList<>(java.util.Arrays.asList(items)); }
  public static <T> ArrayList<T> newArrayList(T[] items, int start, int end) { return new ArrayList<>(java.util.Arrays.asList(items).subList(start, end)); }
  /** An unmodifiable copy of the list. */
  public static <T> ImmutableList<T> immutableList(java.util.List<? extends T> list) { return new ImmutableList<>(new ArrayList<>(list)); }

  /** A list that cannot be changed, of the given items. */
  @SafeVarargs
  public static <T> ImmutableList<T> immutableList(T... items) { return new ImmutableList<>(java.util.Arrays.asList(items.clone())); }

  /** Puts the value under the key unless the value is null. */
  public static <K, V> void putIfNotNull(K key, V value, java.util.Map<K, V> map) { if (value != null) map.put(key, value); }

  public static <K, V> java.util.LinkedHashMap<K, V> newLinkedHashMap() { return new java.util.LinkedHashMap<>(); }
  @SafeVarargs
  public static <K, V> java.util.LinkedHashMap<K, V> newLinkedHashMap(com.intellij.openapi.util.Pair<? extends K, ? extends V> first,
                                                                     com.intellij.openapi.util.Pair<? extends K, ? extends V>... entries) {
    java.util.LinkedHashMap<K, V> map = new java.util.LinkedHashMap<>();
    map.put(first.first, first.second);
    for (com.intellij.openapi.util.Pair<? extends K, ? extends V> entry : entries) map.put(entry.first, entry.second);
    return map;
  }

  public static <T> LinkedList<T> newLinkedList() { return new LinkedList<>(); }

  public static <K, V> HashMap<K, V> newHashMap() { return new HashMap<>(); }

  public static <T> ConcurrentList<T> createConcurrentList() { return new ConcurrentListImpl<>(); }

  private static final class ConcurrentListImpl<T> extends java.util.concurrent.CopyOnWriteArrayList<T> implements ConcurrentList<T> {
  }

  /** The list sorted by the comparator (a new list; the given one stays as it is). */
  public static <T> List<T> sorted(java.util.Collection<? extends T> list, java.util.Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(list);
    result.sort(comparator);
    return result;
  }

  public static <T> List<T> createLockFreeCopyOnWriteList() { return new java.util.concurrent.CopyOnWriteArrayList<>(); }

  public static <K, V> HashMap<K, V> newHashMap(java.util.Map<? extends K, ? extends V> map) { return new HashMap<>(map); }

  /** A map of the pairs' keys to their values. */
  @SafeVarargs
  public static <K, V> java.util.Map<K, V> newHashMap(com.intellij.openapi.util.Pair<? extends K, ? extends V> first,
                                                     com.intellij.openapi.util.Pair<? extends K, ? extends V>... entries) {
    java.util.Map<K, V> map = new HashMap<>();
    map.put(first.getFirst(), first.getSecond());
    for (com.intellij.openapi.util.Pair<? extends K, ? extends V> entry : entries) map.put(entry.getFirst(), entry.getSecond());
    return map;
  }

  public static <K extends Enum<K>, V> java.util.EnumMap<K, V> newEnumMap(Class<K> keyType) { return new java.util.EnumMap<>(keyType); }

  @SafeVarargs
  public static <T> Set<T> set(T... items) { return newHashSet(items); }

  public static <T> void sort(List<T> list, java.util.Comparator<? super T> comparator) { list.sort(comparator); }
  public static boolean isEmpty(Collection<?> collection) { return collection == null || collection.isEmpty(); }

  /** A new list with the items of {@code list} in reverse order. */
  public static <T> List<T> reverse(List<? extends T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }

  public static <T> List<T> emptyList() { return java.util.Collections.emptyList(); }

  public static <T> ArrayList<T> newArrayListWithCapacity(int size) { return new ArrayList<>(size); }

  public static <T> List<T> newSmartList() { return new com.intellij.util.SmartList<>(); }
  public static <T> List<T> newSmartList(T element) { return new com.intellij.util.SmartList<>(element); }

  public static <T> LinkedHashSet<T> newLinkedHashSet() { return new LinkedHashSet<>(); }
  public static <T> LinkedHashSet<T> newLinkedHashSet(Iterable<? extends T> elements) {
    LinkedHashSet<T> result = new LinkedHashSet<>();
    for (T t : elements) result.add(t);
    return result;
  }

  /** A concurrent map of int keys. */
  public static <V> ConcurrentIntObjectMap<V> createConcurrentIntObjectMap() { return new ConcurrentIntObjectMap.Impl<>(); }

  /** A concurrent map of int keys whose values the memory manager may drop (here: kept). */
  public static <V> ConcurrentIntObjectMap<V> createConcurrentIntObjectSoftValueMap() { return new ConcurrentIntObjectMap.Impl<>(); }

  public static <K, V> java.util.Map<K, V> newTroveMap() { return new HashMap<>(); }

  /** A sorted set in the comparator's order (items it counts as equal are kept once). */
  public static <T> java.util.TreeSet<T> newTreeSet(java.util.Comparator<? super T> comparator) { return new java.util.TreeSet<>(comparator); }

  /** Tells objects apart by identity. */
  public static <T> HashingStrategy<T> identityStrategy() {
    return new HashingStrategy<T>() {
      @Override
      public int hashCode(T object) { return System.identityHashCode(object); }

      @Override
      public boolean equals(T o1, T o2) { return o1 == o2; }
    };
  }

  /** A set whose elements are equal as the strategy tells, in the order added. */
  public static <T> Set<T> newTroveSet(HashingStrategy<T> strategy) {
    return new java.util.AbstractSet<T>() {
      private final java.util.Map<StrategyKey<T>, T> myMap = new java.util.LinkedHashMap<>();

      @SuppressWarnings("unchecked")
      private StrategyKey<T> key(Object o) {
        return new StrategyKey<>((T)o, strategy);
      }

      @Override public boolean add(T o) { return myMap.putIfAbsent(key(o), o) == null; }
      @Override public boolean contains(Object o) { return myMap.containsKey(key(o)); }
      @Override public boolean remove(Object o) { return myMap.remove(key(o)) != null; }
      @Override public java.util.Iterator<T> iterator() { return myMap.values().iterator(); }
      @Override public int size() { return myMap.size(); }
    };
  }

  /** An object as a key of a map, told apart by the strategy. */
  static final class StrategyKey<T> {
    private final T myValue;
    private final HashingStrategy<? super T> myStrategy;

    StrategyKey(T value, HashingStrategy<? super T> strategy) {
      myValue = value;
      myStrategy = strategy;
    }

    @Override
    public int hashCode() {
      return myStrategy.hashCode(myValue);
    }

    @Override
    public boolean equals(Object o) {
      @SuppressWarnings("unchecked") StrategyKey<T> other = o instanceof StrategyKey ? (StrategyKey<T>)o : null;
      return other != null && myStrategy.equals(myValue, other.myValue);
    }
  }

  /** A concurrent map whose keys are equal as the strategy tells (keys and values are held strongly here). */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakKeyWeakValueMap(HashingStrategy<? super K> strategy) {
    return new StrategyConcurrentMap<>(strategy);
  }

  /** A map whose keys and values the memory manager may drop (here: kept). */
  public static <K, V> java.util.Map<K, V> createWeakMap() { return java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>()); }

  private static final class StrategyConcurrentMap<K, V> extends java.util.AbstractMap<K, V> implements java.util.concurrent.ConcurrentMap<K, V> {
    private final java.util.concurrent.ConcurrentHashMap<StrategyKey<K>, Entry<K, V>> myMap = new java.util.concurrent.ConcurrentHashMap<>();
    private final HashingStrategy<? super K> myStrategy;

    StrategyConcurrentMap(HashingStrategy<? super K> strategy) { myStrategy = strategy; }

    @SuppressWarnings("unchecked")
    private StrategyKey<K> key(Object o) { return new StrategyKey<>((K)o, myStrategy); }

    @Override public V get(Object key) { Entry<K, V> e = myMap.get(key(key)); return e == null ? null : e.getValue(); }
    @Override public boolean containsKey(Object key) { return myMap.containsKey(key(key)); }
    @Override public V put(K key, V value) { Entry<K, V> e = myMap.put(key(key), new SimpleImmutableEntry<>(key, value)); return e == null ? null : e.getValue(); }
    @Override public V remove(Object key) { Entry<K, V> e = myMap.remove(key(key)); return e == null ? null : e.getValue(); }
    @Override public void clear() { myMap.clear(); }
    @Override public int size() { return myMap.size(); }
    @Override public V putIfAbsent(K key, V value) { Entry<K, V> e = myMap.putIfAbsent(key(key), new SimpleImmutableEntry<>(key, value)); return e == null ? null : e.getValue(); }
    @Override public boolean remove(Object key, Object value) {
      Entry<K, V> e = myMap.get(key(key));
      return e != null && java.util.Objects.equals(e.getValue(), value) && myMap.remove(key(key), e);
    }
    @Override public boolean replace(K key, V oldValue, V newValue) {
      Entry<K, V> e = myMap.get(key(key));
      return e != null && java.util.Objects.equals(e.getValue(), oldValue) && myMap.replace(key(key), e, new SimpleImmutableEntry<>(key, newValue));
    }
    @Override public V replace(K key, V value) { Entry<K, V> e = myMap.replace(key(key), new SimpleImmutableEntry<>(key, value)); return e == null ? null : e.getValue(); }
    @Override public Set<Entry<K, V>> entrySet() {
      return new java.util.AbstractSet<Entry<K, V>>() {
        @Override public java.util.Iterator<Entry<K, V>> iterator() {
          java.util.Iterator<Entry<StrategyKey<K>, Entry<K, V>>> it = myMap.entrySet().iterator();
          return new java.util.Iterator<Entry<K, V>>() {
            @Override public boolean hasNext() { return it.hasNext(); }
            @Override public Entry<K, V> next() { return it.next().getValue(); }
            @Override public void remove() { it.remove(); }
          };
        }
        @Override public int size() { return myMap.size(); }
      };
    }
  }

  /** A map whose keys are equal as the strategy tells. */
  public static <K, V> java.util.Map<K, V> newTroveMap(HashingStrategy<K> strategy) {
    return new java.util.AbstractMap<K, V>() {
      private final java.util.List<Entry<K, V>> myEntries = new java.util.ArrayList<>();

      @Override
      public V put(K k, V v) {
        // Each lookup scans every entry and never calls the strategy's hashCode, so it takes time
        // linear in the map's size. The platform's map hashes keys by the strategy.
        for (Entry<K, V> e : myEntries) {
          if (strategy.equals(e.getKey(), k)) return e.setValue(v);
        }
        myEntries.add(new java.util.AbstractMap.SimpleEntry<>(k, v));
        return null;
      }

      @Override
      public V get(Object k) {
        @SuppressWarnings("unchecked") K key = (K)k;
        for (Entry<K, V> e : myEntries) {
          if (strategy.equals(e.getKey(), key)) return e.getValue();
        }
        return null;
      }

      @Override
      public java.util.Set<Entry<K, V>> entrySet() {
        return new java.util.AbstractSet<Entry<K, V>>() {
          @Override public java.util.Iterator<Entry<K, V>> iterator() { return myEntries.iterator(); }
          @Override public int size() { return myEntries.size(); }
        };
      }
    };
  }

  /** Whether both lists hold the same objects (by identity) in the same order. */
  public static <T> boolean equalsIdentity(List<? extends T> list1, List<? extends T> list2) {
    if (list1.size() != list2.size()) return false;
    for (int i = 0; i < list1.size(); i++) if (list1.get(i) != list2.get(i)) return false;
    return true;
  }

  /** An empty set for null, else a set of the one element. */
  public static <T> java.util.Set<T> createMaybeSingletonSet(T element) {
    return element == null ? Collections.emptySet() : Collections.singleton(element);
  }

  /** An empty list for null, else a list of the one element. */
  public static <T> List<T> createMaybeSingletonList(T element) {
    return element == null ? Collections.emptyList() : Collections.singletonList(element);
  }

  public static <T> void addIfNotNull(Collection<? super T> result, T element) {
    if (element != null) result.add(element);
  }

  @SafeVarargs
  public static <T> void addAllNotNull(Collection<? super T> result, T... elements) {
    for (T element : elements) addIfNotNull(result, element);
  }

  public static <T> void addAllNotNull(Collection<? super T> result, Iterable<? extends T> elements) {
    if (elements != null) for (T element : elements) addIfNotNull(result, element);
  }

  /** The results of the mapping that are not null, in order. */
  public static <T, V> List<V> mapNotNull(Iterable<? extends T> items, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T item : items) addIfNotNull(result, mapping.fun(item));
    return result;
  }

  public static <T, V> List<V> mapNotNull(T[] items, Function<? super T, ? extends V> mapping) {
    return mapNotNull(Arrays.asList(items), mapping);
  }

  public static <T, V> Set<V> map2Set(Collection<? extends T> items, Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T item : items) result.add(mapping.fun(item));
    return result;
  }

  /** The first item that is an instance of the class, or null. */
  public static <T, U extends T> U findInstance(Iterable<? extends T> items, Class<? extends U> aClass) {
    for (T item : items) if (aClass.isInstance(item)) return aClass.cast(item);
    return null;
  }

  /** A list of the lists' items in order. */
  @SafeVarargs
  public static <T> List<T> concat(List<? extends T>... lists) {
    List<T> result = new ArrayList<>();
    for (List<? extends T> list : lists) result.addAll(list);
    return result;
  }

  /** A list of the collections' items in order. */
  public static <T> List<T> concat(Iterable<? extends Collection<T>> collections) {
    List<T> result = new ArrayList<>();
    for (Collection<T> c : collections) result.addAll(c);
    return result;
  }

  /** A list of the first list's items followed by the second's. */
  public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
    List<T> result = new ArrayList<>(list1.size() + list2.size());
    result.addAll(list1);
    result.addAll(list2);
    return result;
  }

  /** The first iterable's items followed by the second's. */
  public static <T> List<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
    List<T> result = new ArrayList<>();
    for (T item : first) result.add(item);
    for (T item : second) result.add(item);
    return result;
  }

  /** Hands each item to the processor until it returns false; false then. */
  public static <T> boolean process(Iterable<? extends T> items, com.intellij.util.Processor<? super T> processor) {
    for (T item : items) if (!processor.process(item)) return false;
    return true;
  }

  public static <T> List<T> notNullize(List<T> list) { return list == null ? Collections.emptyList() : list; }

  /** A map to cache values in (the stand-in keeps its keys and values strongly). */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakKeySoftValueMap() { return new java.util.concurrent.ConcurrentHashMap<>(); }

  /** A map to cache values in (the stand-in keeps its values strongly). */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentWeakValueMap() { return new java.util.concurrent.ConcurrentHashMap<>(); }

  public static <K, V> ImmutableMapBuilder<K, V> immutableMapBuilder() { return new ImmutableMapBuilder<>(); }

  /** Builds a map that cannot be changed, entry by entry. */
  public static final class ImmutableMapBuilder<K, V> {
    private final java.util.Map<K, V> myMap = new java.util.LinkedHashMap<>();

    public ImmutableMapBuilder<K, V> put(K key, V value) {
      myMap.put(key, value);
      return this;
    }

    public java.util.Map<K, V> build() { return Collections.unmodifiableMap(myMap); }
  }

  /** A concurrent map (its values are kept strongly here). */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentSoftMap() { return new java.util.concurrent.ConcurrentHashMap<>(); }

  /** A map of the values by the key each gives. */
  public static <K, V> java.util.Map<K, V> newMapFromValues(java.util.Iterator<? extends V> values, Convertor<? super V, ? extends K> keyConvertor) {
    java.util.Map<K, V> result = new java.util.HashMap<>();
    while (values.hasNext()) {
      V value = values.next();
      result.put(keyConvertor.convert(value), value);
    }
    return result;
  }

  public static <T> java.util.Set<T> newHashSet(int initialCapacity) { return new java.util.HashSet<>(initialCapacity); }

  public static <T, V> V[] map(T[] array, Function<? super T, ? extends V> mapping, V[] emptyArray) {
    return map(java.util.Arrays.asList(array), mapping).toArray(emptyArray);
  }

  public static <T> Iterable<T> emptyIterable() { return java.util.Collections.emptyList(); }

  @SafeVarargs
  public static <T> T[] ar(T... elements) { return elements; }

  /** The elements of the class, in order. */
  public static <T, V extends T> List<V> findAll(java.util.Collection<? extends T> collection, Class<V> instanceOf) {
    List<V> result = new java.util.ArrayList<>();
    for (T t : collection) if (instanceOf.isInstance(t)) result.add(instanceOf.cast(t));
    return result;
  }

  /** The list from its last element to its first. */
  public static <T> Iterable<T> iterateBackward(List<? extends T> list) {
    return () -> new java.util.Iterator<T>() {
      private final java.util.ListIterator<? extends T> it = list.listIterator(list.size());
      @Override public boolean hasNext() { return it.hasPrevious(); }
      @Override public T next() { return it.previous(); }
    };
  }

  /**
   * Values are held strongly here, while the platform's map lets them be collected under memory
   * pressure.
   */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentSoftValueMap() { return new java.util.concurrent.ConcurrentHashMap<>(); }

  /** An unmodifiable view of the set, the empty set for an empty one. */
  public static <T> java.util.Set<T> unmodifiableOrEmptySet(java.util.Set<? extends T> original) {
    return original.isEmpty() ? java.util.Collections.emptySet() : java.util.Collections.unmodifiableSet(original);
  }

  /** The collection's items in a new array made by the factory. */
  public static <T> T[] toArray(java.util.Collection<? extends T> collection, com.intellij.util.ArrayFactory<? extends T> factory) {
    return collection.toArray(factory.create(collection.size()));
  }
}
