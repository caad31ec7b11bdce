/*
 * Models one docker-compose port mapping of up to three colon-separated parts: host address, host
 * port range and container port range. It converts the mapping to and from that string form.
 * Jackson reads it through the String constructor and writes it through stringValue. Both paths
 * use the companion helpers for ranges such as 8000-8010.
 */
package com.intellij.docker.compose.configuration.beans.common

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

import java.util.Objects
import kotlin.ranges.IntRange

data class DockerComposePort(
  var hostAddress: String? = null,
  var hostPort: IntRange? = null,
  var containerPort: IntRange? = null
) {
  @get:JsonValue
  val stringValue: String
    get() {
      var res = toPortRangeString(containerPort!!)

      if (hostPort !== null) {
        res = "${toPortRangeString(hostPort!!)}:$res"

        if (hostAddress !== null) {
          res = "$hostAddress:$res"
        }
      }

      return res
    }

  /**
   * Single ports become one-element ranges, e.g. 80 gives 80..80, which prints back without a
   * dash.
   */
  constructor(hostAddress: String? = null,
              hostPort: Int? = null,
              containerPort: Int? = null) : this (hostAddress,
                                                  hostPort?.let { it..it },
                                                  containerPort?.let { it..it })
  @JsonCreator
  constructor(stringValue: String) : this(null, null as IntRange?, null as IntRange?) {
    // Parts are read from the right, so the last part is always the container port, e.g. 80:8080
    // gives host 80 and container 8080.
    val splitPortStringValue = stringValue.split(":")

    // More than three parts throws IllegalArgumentException.
    require(splitPortStringValue.isNotEmpty() && splitPortStringValue.size <= 3) {
      "Invalid format of the docker-compose port value: $stringValue"
    }

    containerPort = parsePortRange(splitPortStringValue[splitPortStringValue.size - 1])
    if (splitPortStringValue.size > 1) {
      hostPort = parsePortRange(splitPortStringValue[splitPortStringValue.size - 2])
    }

    if (splitPortStringValue.size > 2) {
      hostAddress = splitPortStringValue[splitPortStringValue.size - 3]
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    other as DockerComposePort
    return hostAddress == other.hostAddress &&
           hostPort == other.hostPort &&
           containerPort == other.containerPort
  }

  override fun hashCode(): Int = Objects.hash(hostAddress, hostPort, containerPort)

  companion object {
    // Non-numeric text throws NumberFormatException. A value like 8000-8010 splits at its first
    // dash into 8000..8010.
    fun parsePortRange(value: String): IntRange {
      val separatorPosition = value.indexOf('-')

      return when (separatorPosition) {
        -1 -> {
          val port = value.toInt()
          port..port
        }
        else -> value.substring(0, separatorPosition).toInt()..value.substring(separatorPosition + 1).toInt()
      }
    }

    // This is the inverse of parsePortRange: 80..80 prints as 80, and 8000..8010 prints as
    // 8000-8010.
    fun toPortRangeString(portRange: IntRange): String {
      val startPort = portRange.start
      val endPort = portRange.endInclusive

      if (startPort == endPort) {
        return startPort.toString()
      }

      return "$startPort-$endPort"
    }
  }
}
