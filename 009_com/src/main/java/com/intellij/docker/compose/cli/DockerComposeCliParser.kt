package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.CliParserBase
import org.apache.commons.cli.Option
import org.apache.commons.cli.ParseException

/**
 * Reads a docker-compose command line (without the program): the global options up to the sub-command, then the sub-command's
 * options and arguments with the sub-command's parser.
 */
class DockerComposeCliParser : CliParserBase<DockerComposeCliCmd>() {
  fun parse(arguments: Array<String>): DockerComposeCliCmd {
    val cmd = DockerComposeCliCmd()
    parse(cmd, arguments)
    return cmd
  }

  /**
   * The -f values go to files; every other global option is recorded in globalOptions as its flag
   * with its value.
   */
  override fun createAllHandlers(): List<Handler<DockerComposeCliCmd>> {
    return listOf(
      handler(Option("f", "file", true, "compose file")) { cmd, value -> cmd.files.add(value!!) },
      global(Option("p", "project-name", true, "project name")),
      global(Option(null, "project-directory", true, "project directory")),
      global(Option(null, "env-file", true, "environment file")),
      global(Option("H", "host", true, "daemon socket")),
      global(Option(null, "log-level", true, "log level")),
      global(Option(null, "verbose", false, "more output")),
      global(Option(null, "no-ansi", false, "no control characters")),
      global(Option(null, "compatibility", false, "compatibility mode")))
  }

  override fun parseArguments(target: DockerComposeCliCmd, arguments: List<String>) {
    // An empty argument list leaves subCmd null and reads nothing more.
    val command = arguments.firstOrNull() ?: return
    // Only up, run and exec are read; any other sub-command fails the whole parse.
    val parser = when (command) {
      UP_COMMAND -> DockerComposeUpCmdParser()
      RUN_COMMAND -> DockerComposeRunCmdParser()
      EXEC_COMMAND -> DockerComposeExecCmdParser()
      else -> throw IllegalOptionException("Unsupported Docker Compose command: $command")
    }
    // The words after the sub-command name go to that sub-command's parser, with the same target.
    parser.parse(target, arguments.drop(1).toTypedArray())
  }

  private fun handler(option: Option, apply: (DockerComposeCliCmd, String?) -> Unit) = object : Handler<DockerComposeCliCmd>(option) {
    override fun apply(target: DockerComposeCliCmd, value: String?) = apply(target, value)
  }

  /**
   * Each global option is recorded as its command-line flag and its value, null for an option that
   * takes none.
   */
  private fun global(option: Option) = handler(option) { cmd, value -> cmd.globalOptions.add(option.toCommandLineFlag() to value) }
}

/**
 * An option without a value; the long name serves as its description too.
 */
private fun flag(longName: String, shortName: String? = null) = Option(shortName, longName, false, longName)

/**
 * An option that takes a value; the long name serves as its description too.
 */
private fun valued(longName: String, shortName: String? = null) = Option(shortName, longName, true, longName)

class DockerComposeUpCmdParser : DockerComposeSubCmdParserBase<DockerComposeUpCmd>() {
  override fun initializeCmd(cmd: DockerComposeCliCmd) = DockerComposeUpCmd().also { cmd.subCmd = it }

  override fun createAllHandlers() = listOf(
    flag("detach", "d"), flag("no-color"), flag("quiet-pull"), flag("no-deps"), flag("force-recreate"), flag("always-recreate-deps"),
    flag("no-recreate"), flag("no-build"), flag("no-start"), flag("build"), flag("abort-on-container-exit"),
    flag("attach-dependencies"), flag("remove-orphans"), flag("renew-anon-volumes", "V"),
    valued("timeout", "t"), valued("exit-code-from"), valued("scale"))

  // The remaining words are the services to start; with none the list stays empty.
  override fun parseArguments(subCmd: DockerComposeUpCmd, args: List<String>) {
    subCmd.serviceList.addAll(args)
  }
}

class DockerComposeRunCmdParser : DockerComposeSubCmdParserBase<DockerComposeRunCmd>() {
  override fun initializeCmd(cmd: DockerComposeCliCmd) = DockerComposeRunCmd().also { cmd.subCmd = it }

  override fun createAllHandlers() = listOf(
    flag("detach", "d"), flag("no-deps"), flag("rm"), flag("service-ports"), flag("use-aliases"), flag("no-TTY", "T"),
    valued("name"), valued("entrypoint"), valued("env", "e"), valued("label", "l"), valued("user", "u"), valued("publish", "p"),
    valued("volume", "v"), valued("workdir", "w"))

  /**
   * The first word is the service and the rest the command to run in it, which may be empty.
   */
  override fun parseArguments(subCmd: DockerComposeRunCmd, args: List<String>) {
    if (args.isEmpty()) throw ParseException("Docker Compose `run` command needs a service")
    subCmd.service = args[0]
    subCmd.commandLine.addAll(args.drop(1))
  }
}

class DockerComposeExecCmdParser : DockerComposeSubCmdParserBase<DockerComposeExecCmd>() {
  override fun initializeCmd(cmd: DockerComposeCliCmd) = DockerComposeExecCmd().also { cmd.subCmd = it }

  override fun createAllHandlers() = listOf(
    flag("detach", "d"), flag("privileged"), flag("no-TTY", "T"),
    valued("user", "u"), valued("index"), valued("env", "e"), valued("workdir", "w"))

  /**
   * A service and at least one command word are needed: "exec web" alone fails.
   */
  override fun parseArguments(subCmd: DockerComposeExecCmd, args: List<String>) {
    if (args.size < 2) throw ParseException("Docker Compose `exec` command needs a service and a command")
    subCmd.service = args[0]
    subCmd.commandLine.addAll(args.drop(1))
  }
}
