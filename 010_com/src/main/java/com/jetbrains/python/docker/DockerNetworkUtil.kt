/*
 * Works out the addresses that Docker-hosted Python interpreters use to reach the host machine and
 * the Docker engine, based on a DockerCloudConfiguration. getHostAddress picks a strategy from the
 * connection kind and OS: the docker0 interface on Linux, a fixed name on macOS, or fixed IPs for
 * docker-machine and legacy Windows connections. Configurations are found from credentials by
 * looking up the Docker server by account name through RemoteServersManager. Most failures throw
 * IllegalStateException instead of returning null; only getDockerEngineAddress returns null, for
 * Unix sockets.
 */
package com.jetbrains.python.docker

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URI

private val LOG = Logger.getInstance("#com.jetbrains.python.docker.DockerNetworkUtilKt")

/**
 * Wildcard IPv4 address that stands for all local interfaces.
 */
const val INADDR_ANY = "0.0.0.0"

/**
 * The Unix socket check runs first, so a socket configuration that also has a machine set still
 * gets the OS-based address.
 */
fun getHostAddress(configuration: DockerCloudConfiguration): String {
  when {
    DockerUtil.isUnixSocket(configuration) -> {
      return when {
        SystemInfo.isWindows -> throw IllegalStateException("Unix domain socket ${configuration.apiUrl} is not supported on Windows")
        SystemInfo.isMac -> getDockerForMacHostAddress()
        else -> getDockerForLinuxHostAddress()
      }
    }
    // Any non-null machine selects the VirtualBox address, whatever the OS.
    configuration.machine  != null -> return getVirtualBoxHostAddress()
    isDockerForWindowsLegacyClientConnection(configuration) -> return getDockerForWindowsHostAddress()
    else -> throw IllegalStateException("Host address cannot be detected for ${configuration.apiUrl} Docker connection")
  }
}

private fun getDockerForLinuxHostAddress(): String {
  val address = getInterfaceHostAddress("docker0")
  LOG.debug("Using $address host machine address taken from docker0 network interface")
  return address
}

private fun getDockerForMacHostAddress(): String {
  LOG.debug("Using docker.for.mac.localhost host machine address available for Docker 17.06+")
  return "docker.for.mac.localhost"
}

private fun getVirtualBoxHostAddress(): String {
  LOG.debug("Using VirtualBox host machine default IP address 10.0.2.2")
  return "10.0.2.2"
}

fun getDockerForWindowsHostAddress(): String {
  LOG.debug("Using Docker for Windows default host machine IP address 10.0.75.1")
  return "10.0.75.1"
}

fun isDockerForWindowsLegacyClientConnection(configuration: DockerCloudConfiguration): Boolean =
  SystemInfo.isWindows && (configuration.apiUrl?.toLowerCase()?.let {
    it.contains("127.0.0.1:2375") || it.contains("localhost:2375")
  } ?: false)

fun getDockerCloudConfiguration(credentials: DockerCredentialsHolder): DockerCloudConfiguration = getDockerCloudConfiguration(credentials.accountName)

fun getDockerCloudConfiguration(credentials: DockerComposeCredentialsHolder): DockerCloudConfiguration = getDockerCloudConfiguration(credentials.accountName)

/**
 * A null or blank name throws before the lookup, and the cast assumes every server of
 * DockerCloudType holds a DockerCloudConfiguration.
 */
private fun getDockerCloudConfiguration(accountName: String?): DockerCloudConfiguration {
  if(accountName.isNullOrBlank()) {
    throw IllegalStateException("Docker account not specified")
  }
  val server = RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance())
               ?: throw IllegalStateException("Docker account not found")
  return server.configuration as DockerCloudConfiguration
}

@Throws(SocketException::class)
fun getInterfaceHostAddress(networkInterfaceName: String): String {
  val networkInterface = NetworkInterface.getByName(networkInterfaceName)
                         ?: throw IllegalStateException("Network interface $networkInterfaceName could not be found")
  return getInterfaceHostAddress(networkInterface.interfaceAddresses)
         ?: throw IllegalStateException("Host address for network interface $networkInterfaceName is absent")
}

private fun getInterfaceHostAddress(addresses: Iterable<InterfaceAddress>): String? {
  var resultAddress: String? = null
  for (interfaceAddress in addresses) {
    if (interfaceAddress.broadcast != null) {
      return interfaceAddress.address.hostAddress
    }
    resultAddress = interfaceAddress.address.hostAddress
  }
  return resultAddress
}

fun getDockerEngineAddress(configuration: DockerCloudConfiguration): String? {
  val apiUrl = configuration.apiUrl ?: throw IllegalArgumentException("Docker Engine API URL must be specified")
  return when {
    DockerUtil.isUnixSocket(configuration) -> when {
      SystemInfo.isWindows -> throw IllegalStateException("Unix domain socket $apiUrl is not supported on Windows")
      else -> null
    }
    else -> URI(apiUrl).host
  }
}
