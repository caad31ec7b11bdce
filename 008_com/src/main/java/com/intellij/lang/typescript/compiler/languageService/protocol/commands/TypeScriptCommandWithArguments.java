package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command of the TypeScript service: its name and arguments, sent as they are ({"command", "arguments"}).
 */
public class TypeScriptCommandWithArguments<T> implements JSLanguageServiceSimpleCommand, JSLanguageServiceObject {
  @NotNull public final String command;
  @Nullable public final T arguments;

  public TypeScriptCommandWithArguments(@NotNull String command, @Nullable T arguments) {
    this.command = command;
    this.arguments = arguments;
  }

  public TypeScriptCommandWithArguments(@NotNull String command) {
    this(command, null);
  }

  @NotNull
  @Override
  public JSLanguageServiceObject toSerializableObject() {
    // The command is its own sent object, so its public non-transient fields are what goes out.
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Only the same concrete class can be equal, so classes sharing a command name stay apart; the
    // arguments compare by their own equals.
    if (o == null || getClass() != o.getClass()) return false;
    TypeScriptCommandWithArguments<?> other = (TypeScriptCommandWithArguments<?>)o;
    return command.equals(other.command) && Objects.equals(arguments, other.arguments);
  }

  @Override
  public int hashCode() {
    return Objects.hash(command, arguments);
  }
}
