package com.intellij.docker.remote.run.runtime;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a tar stream that may be gzip-compressed (the engine sends plain tar; an archive file may be a .tar.gz). */
final class TarCompressionUtil {
  private TarCompressionUtil() {
  }

  static InputStream uncompressStream(InputStream stream) throws IOException {
    // mark/reset needs mark support, so the stream is wrapped if it lacks it.
    InputStream buffered = stream.markSupported() ? stream : new BufferedInputStream(stream);
    buffered.mark(2);
    // 0x1f 0x8b opens every gzip stream. A stream shorter than two bytes reads -1 and is treated
    // as plain.
    int first = buffered.read(), second = buffered.read();
    buffered.reset();
    return first == 0x1f && second == 0x8b ? new GzipCompressorInputStream(buffered) : buffered;
  }
}
