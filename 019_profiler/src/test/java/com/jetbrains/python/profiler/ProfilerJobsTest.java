package com.jetbrains.python.profiler;

import backend.start.Start;
import backend.start.TestStart;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.*;

/** The profiler's jobs as the start reaches them, on the primes sample run by the real python3. */
class ProfilerJobsTest {
  static Path primes;
  static Path snapshots;
  static Project project;

  @BeforeAll
  static void open(@TempDir Path dir) throws IOException {
    // The system path is set before the boot, so that sampled snapshots land in system/snapshots.
    System.setProperty("idea.system.path", dir.resolve("system").toString());
    snapshots = dir.resolve("system/snapshots");
    primes = dir.resolve("primes");
    Path source = Paths.get("src/test/resources/primes");
    try (Stream<Path> files = Files.walk(source)) {
      // Files.walk lists a folder before its contents, so each folder exists before its files are
      // copied.
      for (Path file : (Iterable<Path>)files::iterator) {
        Path to = primes.resolve(source.relativize(file).toString());
        if (Files.isDirectory(file)) Files.createDirectories(to);
        else Files.copy(file, to);
      }
    }
    // The project is booted only after the sample has been copied.
    project = Start.boot(primes);
  }

  @AfterAll
  static void close() {
    // The dialog answer and the property are cleared so that they do not leak into other test
    // classes.
    Messages.setTestInputDialog(null);
    System.clearProperty("idea.system.path");
  }

  private static String profile(String configuration, String press, Path png) {
    return TestStart.printed(() -> TestStart.run(project, primes.resolve(".run/" + configuration + ".run.xml"), "Profiler", press, png));
  }

  /** A .pstat file that cProfile itself saved for the sample. */
  private static Path cProfileSnapshot() {
    Path pstat = primes.resolve("primes.pstat");
    // The file is made once and reused by the later tests of the class.
    if (!Files.exists(pstat)) {
      try {
        Process process = new ProcessBuilder("/usr/bin/python3", "-m", "cProfile", "-o", pstat.toString(), primes.resolve("primes.py").toString())
          .directory(primes.toFile()).redirectErrorStream(true).start();
        // The output is read in full before waitFor, so the process never blocks on a full pipe;
        // stderr is merged into it.
        process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    return pstat;
  }

  /** Performs the action opening a snapshot (the file chooser answered with the file), then the popup steps. */
  private static String openSnapshot(Path snapshot, String... then) {
    // The dialog answers every question with the snapshot's path.
    Messages.setTestInputDialog(message -> snapshot.toString());
    // The arguments are the verb, the action id, then the popup steps as given.
    String[] args = new String[2 + then.length];
    args[0] = "action";
    args[1] = "PyProfiler.OpenPStat";
    System.arraycopy(then, 0, args, 2, then.length);
    return TestStart.printed(() -> TestStart.action(args));
  }

  @Test
  void profilingARunPrintsTheScriptsOutputThenItsStatistics() {
    String output = profile("Profile primes", null, null);
    assertTrue(output.contains("Profile 'Profile primes' (Python) with com.jetbrains.python.profiler.PythonProfileRunner\n"), output);
    assertTrue(output.contains("primes below 20000: 2262\n"), output);
    assertTrue(output.contains("Process finished with exit code 0\n"), output);
    assertTrue(output.contains("opened editor 'primes.pstat' (com.jetbrains.python.profiler.ProfilerSessionEditor):\n"), output);
    assertTrue(output.contains("table: Name | Call Count | Time (ms) | Own Time (ms)\n"), output);
    // cProfile counts every call: is_prime runs once for each number below the limit
    assertTrue(output.contains("      is_prime | 20000 | "), output);
    assertTrue(output.contains("      main | 1 | "), output);
    // A cProfile run has no call tree tab.
    assertFalse(output.contains("tab Call Tree"), output);
  }

  @Test
  void aSampledRunsResultsShowTheCallTreeAndPaint(@TempDir Path dir) throws IOException {
    Path png = dir.resolve("results.png");
    String output = profile("Sample primes", null, png);
    assertTrue(output.contains("opened editor 'primes.prof'"), output);
    assertTrue(output.contains("  tab Call Tree\n    100.0%  <module> - "), output);
    assertTrue(output.contains("      100.0%  main - "), output);
    assertTrue(output.matches("(?s).*        \\d+\\.\\d%  slow_sum - \\d+ ms - .*primes\\.py:18\n.*"), output);
    assertTrue(output.contains("Painted "), output);
    assertTrue(ImageIO.read(png.toFile()).getWidth() >= 400);
  }

  @Test
  void aSnapshotTakenDuringTheRunOpensBesideTheFinalResults() {
    String output = profile("Sample primes", "Capture Snapshot", null);
    assertTrue(output.contains("Pressed 'Capture Snapshot'\n"), output);
    // With limit -1 the split keeps trailing pieces, so pieces minus one counts the editors: the
    // snapshot plus the final results.
    assertEquals(2, output.split("opened editor 'primes.prof'", -1).length - 1, output);
  }

  @Test
  void aSavedPstatFileOpensInTheResultsEditor() {
    String output = openSnapshot(cProfileSnapshot());
    assertTrue(output.contains("opened editor 'primes.pstat'"), output);
    assertTrue(output.contains("        count_primes | 1 | "), output);
  }

  @Test
  void aFunctionOfTheStatisticsNavigatesToItsSource() {
    String output = openSnapshot(cProfileSnapshot(), "--popup", "PyProfile.NavigateToSource", "slow_sum");
    assertTrue(output.contains("Popup menu of com.jetbrains.python.profiler.ExecStatsView on 'slow_sum':\n"), output);
    assertTrue(output.contains("  opened " + primes.resolve("primes.py") + ", caret at line 18\n"), output);
  }

  @Test
  void aFunctionShowsOnTheCallGraphPaintedWithItsCallers(@TempDir Path dir) throws IOException {
    Path png = dir.resolve("graph.png");
    String output = openSnapshot(cProfileSnapshot(), "--popup", "PyProfile.ShowOnCallGraph", "is_prime", "--png", png.toString());
    assertTrue(output.contains("      tab Call Graph (selected)\n"), output);
    assertTrue(output.contains("          node (selected): is_prime x20000 Total: "), output);
    assertTrue(output.contains("          edge: <genexpr> -> is_prime\n"), output);
    assertTrue(output.contains("          edge: main -> count_primes\n"), output);
    assertTrue(ImageIO.read(png.toFile()).getHeight() >= 300);
  }

  @Test
  void aSnapshotsPathReadFromTheInputOpensAndPaintsTheCallGraph(@TempDir Path dir) throws Exception {
    // as README gives it: echo SNAPSHOT | ./start action PyProfiler.OpenPStat --popup PyProfile.ShowOnCallGraph is_prime --png PNG
    Path png = dir.resolve("graph.png");
    // A separate headless JVM with the same class path runs Start's main, reading the snapshot
    // path from its input.
    Process start = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
                                       "-Didea.system.path=" + dir.resolve("system"), "-cp", System.getProperty("java.class.path"),
                                       Start.class.getName(), "action", "PyProfiler.OpenPStat", "--popup", "PyProfile.ShowOnCallGraph",
                                       "is_prime", "--png", png.toString())
      .directory(primes.toFile()).redirectErrorStream(true).start();
    // Closing the input ends it after the one line.
    start.getOutputStream().write((cProfileSnapshot() + "\n").getBytes());
    start.getOutputStream().close();
    // The output is read before waitFor so that the child cannot block on a full pipe.
    String output = new String(start.getInputStream().readAllBytes());
    assertEquals(0, start.waitFor(), output);
    assertTrue(output.contains("          node (selected): is_prime x20000 Total: "), output);
    assertTrue(Files.exists(png), output);
  }

  @Test
  void theLinesOfASampledProfileShowOverTheSource() {
    // The sampled run writes primes.prof into the snapshots folder.
    profile("Sample primes", null, null);
    String output = openSnapshot(snapshots.resolve("primes.prof"), "--popup", "PyProfile.NavigateToSource", "slow_sum");
    assertTrue(output.contains(", caret at line 18\n"), output);
    // the loop of slow_sum takes nearly every sample
    assertTrue(output.matches("(?s).*    gutter, line 21: \\d+ hits \\(com\\.jetbrains\\.python\\.profiler\\.lines\\.ProfileLineMarkerRenderer\\)\n.*"), output);
  }
}
