package com.jetbrains.plugins.reactnative;

import backend.start.RunVerb;
import backend.start.Start;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A React Native run configuration, run as `./start run reactnative/.run/App.run.xml` does, with this machine's node and the
 * project's tiny fake react-native package (its packager serves on 127.0.0.1): the first run starts the packager (`cli.js start`
 * with REACT_DEBUGGER set and the arguments of the project's packager settings, `.idea/misc.xml`) and, once it is ready, launches
 * `run-android` with the run arguments; the second run finds the same packager; closing the project ends it.
 */
@Timeout(60)
class ReactNativeRunTest {
  @Test
  void theFirstRunStartsThePackagerTheNextFindsItBothLaunchTheAppAgainstIt(@TempDir Path dir) throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = socket.getLocalPort(); }
    Path source = Path.of(ReactNativeRunTest.class.getResource("/reactnative").toURI());
    try (Stream<Path> files = Files.walk(source)) {
      for (Path file : (Iterable<Path>)files::iterator) {
        Path target = dir.resolve(source.relativize(file).toString());
        if (Files.isDirectory(file)) Files.createDirectories(target);
        else Files.writeString(target, Files.readString(file).replace("8081", String.valueOf(port)));
      }
    }
    Project project = Start.boot(dir);
    VirtualFile workingDir = LocalFileSystem.getInstance().findFileByPath(dir.toString());
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(printed, true));
    ProcessHandler packager;
    try {
      assertTrue(RunVerb.run(project, dir.resolve(".run/App.run.xml"), -1, null));
      packager = ReactNativePackager.Companion.getInstance(project).findStartedPackager(workingDir).getProcessHandler();
      assertTrue(RunVerb.run(project, dir.resolve(".run/App.run.xml"), -1, null));
      assertSame(packager, ReactNativePackager.Companion.getInstance(project).findStartedPackager(workingDir).getProcessHandler());
    }
    finally {
      System.setOut(out);
      project.dispose();
    }
    String line = "run-android --port " + port + ": packager start --port " + port + ", REACT_DEBUGGER=:\n";
    assertEquals(List.of(line, line), printed.toString().lines().filter(l -> l.startsWith("run-")).map(l -> l + "\n").toList(), printed.toString());
    assertTrue(packager.waitFor(10_000) && packager.isProcessTerminated());
  }
}
