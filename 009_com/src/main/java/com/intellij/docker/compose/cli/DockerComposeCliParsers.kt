/*
 * Splits a docker-compose options line into grouped parts. The line is tokenized like shell
 * parameters, parsed into a command and regrouped by groupByOptions.
 */
package com.intellij.docker.compose.cli

import com.intellij.docker.agent.cli.CliParserBase
import com.intellij.util.execution.ParametersListUtil
import org.apache.commons.cli.Option
import org.apache.commons.cli.ParseException

internal fun Option.toCommandLineFlag(): String {
  return if (opt != null) "-$opt" else "--$longOpt"
}

private fun trySplitCliOptions(optionsLine: String): DockerComposeCliCmd {
  return DockerComposeCliParser().parse(ParametersListUtil.parseToArray(optionsLine))
}

fun splitCliOptions(optionsLine: String): List<String> {
  return try {
    trySplitCliOptions(optionsLine).groupByOptions()
  }
  catch (e: ParseException) {
    listOf(optionsLine)
  }
  catch (e: CliParserBase.IllegalOptionException) {
    listOf(optionsLine)
  }
}
