// Stand-in for the host IDE's platform: a list used as a stack, with only the members the parts call.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class Stack<T> extends ArrayList<T> {
  public void push(T t) { add(t); }

  public boolean empty() { return isEmpty(); }

  public T pop() {
    if (isEmpty()) throw new EmptyStackException();
    return remove(size() - 1);
  }

  /** The top element (the last pushed), left on the stack. */
  public T peek() {
    if (isEmpty()) throw new EmptyStackException();
    return get(size() - 1);
  }
}
