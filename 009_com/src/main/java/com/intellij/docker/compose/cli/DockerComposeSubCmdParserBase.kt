/*
 * Parses the tokens of one Docker Compose subcommand. A subclass supplies a fresh subcommand
 * object and the options it accepts. parse records each recognized option on that object and
 * passes the leftover tokens to parseArguments, which rejects any leftovers by default.
 */
package com.intellij.docker.compose.cli

import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import org.apache.commons.cli.PosixParser

abstract class DockerComposeSubCmdParserBase<SUB_CMD : DockerComposeCliSubCmd> {

  protected abstract fun initializeCmd(cmd: DockerComposeCliCmd): SUB_CMD

  protected abstract fun createAllHandlers(): List<Option>

  fun parse(cmd: DockerComposeCliCmd, arguments: Array<String>): SUB_CMD {
    val subCmd = initializeCmd(cmd)

    val optionList = createAllHandlers()

    val commonsOptions = Options().also {
      optionList.forEach { o ->
        it.addOption(o)
      }
    }

    // Because parsing stops at the first non-option, that token and everything after it stay in
    // args instead of failing here. This includes an unknown dash-prefixed token.
    val commandLine = PosixParser().parse(commonsOptions, arguments, true)

    commandLine.options.forEach { handle(it, subCmd) }

    val potentialArguments = commandLine.args.asList()
    // Only the first leftover token is checked: a leading dash there means an option that none of
    // the handlers declared.
    potentialArguments.firstOrNull()?.run {
      if (startsWith("-")) {
        throw ParseException("Unrecognized Docker Compose `${subCmd.command}` command option: $this")
      }
    }

    parseArguments(subCmd, potentialArguments)

    return subCmd
  }

  private fun handle(option: Option, subCmd: SUB_CMD) {
    subCmd.addOption(option.toCommandLineFlag(), option.value)
  }

  /**
   * Subcommands that take positional arguments override this. The base version accepts only an
   * empty list.
   */
  protected open fun parseArguments(subCmd: SUB_CMD, args: List<String>) {
    if (args.isNotEmpty()) {
      throw ParseException("Unexpected Docker Compose `${subCmd.command}` command arguments: ${args.joinToString(" ")}")
    }
  }
}
