package com.intellij.docker.agent.cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reads options in the docker command line's form ("-p 80:80", "--name x", ...) into a target: each handler knows one option and
 * applies its value. Options that can't be read, or that the target can't take, throw {@link IllegalOptionException}.
 */
public abstract class CliParserBase<T> {
  protected abstract List<Handler<T>> createAllHandlers();

  /** Applies the options to the target; what follows the options is handed to {@link #parseArguments}. */
  public void parse(@NotNull T target, @NotNull String[] arguments) {
    // New handlers are created for every parse, so no state carries over between calls.
    List<Handler<T>> handlers = createAllHandlers();
    Options options = new Options();
    for (Handler<T> handler : handlers) options.addOption(handler.getOption());
    try {
      // stopAtNonOption is true, so the first non-option and everything after it go to the
      // argument list. For example, "-p 80:80 img cmd" gives option p and the arguments "img" and
      // "cmd".
      CommandLine commandLine = new PosixParser().parse(options, arguments, true);
      for (Option option : commandLine.getOptions()) {
        for (Handler<T> handler : handlers) {
          // Matches by short name where the handler has one, otherwise by long name. Every
          // matching handler is applied, in the order the options were read.
          if (handler.getOption().getOpt() != null ? handler.getOption().getOpt().equals(option.getOpt())
                                                   : handler.getOption().getLongOpt().equals(option.getLongOpt())) {
            // The value is null for an option that takes no argument.
            handler.apply(target, option.getValue());
          }
        }
      }
      // Runs after all options were applied, so the target has already changed if this throws.
      parseArguments(target, commandLine.getArgList());
    }
    catch (ParseException e) {
      // A ParseException from commons-cli, a handler or parseArguments surfaces as this unchecked
      // exception, carrying only its message.
      throw new IllegalOptionException(e.getMessage());
    }
  }

  /** By default no arguments are taken. */
  protected void parseArguments(@NotNull T target, @NotNull List<String> arguments) throws ParseException {
    // Subclasses override this to take positional arguments, such as an image and a command.
    if (!arguments.isEmpty()) throw new ParseException("Unexpected arguments: " + String.join(" ", arguments));
  }

  /** One option and what its value does to the target. */
  public abstract static class Handler<T> {
    private final Option myOption;

    protected Handler(@NotNull Option option) {
      myOption = option;
    }

    @NotNull
    public Option getOption() {
      return myOption;
    }

    public abstract void apply(@NotNull T target, String value) throws ParseException;
  }

  /** An option that is known but can't be used here. */
  public static class IllegalOptionException extends RuntimeException {
    public IllegalOptionException(String message) {
      super(message);
    }
  }
}
