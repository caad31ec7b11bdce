/*
 * Turns parsed docker-compose commands back into command-line text. getArguments visits a
 * subcommand for its positional arguments: service names for up, none for run and exec.
 * toCommandLineArgument renders each option pair as "flag" or "flag value".
 */
@file:JvmName("DockerComposeCliCommands")

package com.intellij.docker.compose.cli

fun DockerComposeCliSubCmd.getSubcommandLineString(): String {
  // Command "up" with options [("-d", null)] and services [web] gives "up -d web".
  return (listOf(command) + options.map { toCommandLineArgument(it) } + getArguments(this)).joinToString(separator = " ")
}

private fun getArguments(cmd: DockerComposeCliSubCmd) =
  cmd.accept(object: DockerComposeCliSubCmd.Visitor<List<String>> {
    override fun visit(upCmd: DockerComposeUpCmd): List<String> {
      return upCmd.serviceList
    }

    override fun visit(runCmd: DockerComposeRunCmd): List<String> {
      return emptyList()
    }

    override fun visit(execCmd: DockerComposeExecCmd): List<String> {
      return emptyList()
    }
  })

fun DockerComposeCliSubCmd.getSubcommandLineOptions(): List<String> {
  // Unlike the string form, each flag and value become separate list items.
  return options.flatMap { (flag, value) ->
    if (value != null) listOf(flag, value) else listOf(flag)
  }
}

fun DockerComposeCliCmd.groupByOptions(): List<String> {
  // Items are groups, not single tokens: "-f file", one item per option, then all arguments joined
  // into one item, which is empty text when there are none.
  return mutableListOf<String>().also { builder ->
    files.forEach { builder.add("-f $it") }

    val subCmd = subCmd
    if (subCmd != null) {
      builder.add(subCmd.command)
      subCmd.options.forEach { builder.add(toCommandLineArgument(it)) }
      builder.add(getArguments(subCmd).joinToString(" "))
    }
  }
}

private fun toCommandLineArgument(pair: Pair<String, String?>): String {
  val (flag, value) = pair
  return if (value != null) "$flag $value" else flag
}
