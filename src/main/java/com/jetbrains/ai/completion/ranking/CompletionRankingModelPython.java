/*
 * Opens a bundled classpath resource as a stream, reporting a missing resource as
 * FileNotFoundException instead of null.
 */
package com.jetbrains.ai.completion.ranking;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class CompletionRankingModelPython {

  public static final String RESOURCE_PATH = "completion-ranking-model-python-0.0.1dev";

  public static @NotNull InputStream getStream() throws FileNotFoundException {
    InputStream stream = CompletionRankingModelPython.class.getClassLoader().getResourceAsStream(RESOURCE_PATH);
    // The class loader resolves the path from the classpath root and returns null when nothing is
    // there; the caller must close the stream it gets back.
    if (stream == null) {
      throw new FileNotFoundException(RESOURCE_PATH);
    }
    return stream;
  }
}
