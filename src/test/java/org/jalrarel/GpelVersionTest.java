/*
 * Tests GpelVersion's command-line output, its version check and its version parser by calling the
 * static methods directly and checking printed text, thrown exceptions and parsed arrays.
 */
package org.jalrarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GpelVersionTest {

  @Test
  public void commandPrintsChosenValue() {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // System.out is swapped for a buffer so the printed lines can be compared, and the finally
    // block restores it even if main throws.
    System.setOut(new PrintStream(buf, true));
    try {
      GpelVersion.main(new String[] {"-spec"});
      GpelVersion.main(new String[] {"-impl"});
      GpelVersion.main(new String[] {"-server"});
    } finally {
      System.setOut(out);
    }
    assertEquals(String.format("1.0.4%n1.0.4-BETA%nGPEL-Engine/1.0.4-BETA%n"), buf.toString());
  }

  @Test
  public void requireVersionAcceptsEqualOrLowerOnly() {
    for(String ok : new String[] {"1.0", "1.0.4", "1.0.3"}) {
      GpelVersion.requireVersion(ok);
    }
    for(String bad : new String[] {"1.0.5", "1.1", "2.0", "0.9", "1", "1.x", "-1.0"}) {
      assertThrows(bad, IllegalStateException.class, () -> GpelVersion.requireVersion(bad));
    }
  }

  @Test
  public void parseVersionRefusesNegativeParts() {
    // A missing third part is expected to be filled with zero, so 1.2 parses to {1, 2, 0}.
    assertArrayEquals(new int[] {1, 2, 0}, GpelVersion.parseVersion("1.2"));
    for(String bad : new String[] {"1.-2", "1.2.-3"}) {
      assertThrows(bad, NumberFormatException.class, () -> GpelVersion.parseVersion(bad));
    }
  }
}
