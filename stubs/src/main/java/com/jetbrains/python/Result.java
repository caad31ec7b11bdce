// Stand-in for the IDE's Python plug-in: a value or the error that came instead.
package com.jetbrains.python;

public abstract class Result<T, E> {
  private Result() { }

  public static final class Success<T, E> extends Result<T, E> {
    private final T myValue;

    public Success(T value) { myValue = value; }

    public T getValue() { return myValue; }
  }

  public static final class Failure<T, E> extends Result<T, E> {
    private final E myError;

    public Failure(E error) { myError = error; }

    public E getError() { return myError; }
  }
}
