// Stand-in for the host IDE's remote-server framework: the settings of a server.
package com.intellij.remoteServer.configuration;

public abstract class ServerConfiguration {
}
