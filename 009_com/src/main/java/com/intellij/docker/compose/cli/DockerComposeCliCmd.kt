package com.intellij.docker.compose.cli

/**
 * A docker-compose command line as read by [DockerComposeCliParser]: the global options (the compose files among them) and the
 * sub-command with its options.
 */
class DockerComposeCliCmd {
  /**
   * Every -f/--file value in command-line order; these never go into globalOptions.
   */
  val files = mutableListOf<String>()
  val globalOptions = mutableListOf<Pair<String, String?>>()
  var subCmd: DockerComposeCliSubCmd? = null
}
