package org.jalrarel.logger;

import java.util.logging.Logger;

/**
 * GPEL logger on top of java.util.logging.
 */
public class GLogger {
  private final Logger logger;

  private GLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * Returns GPEL logger.
   * @return
   */
  public static GLogger getLogger() {
    return new GLogger(Logger.getLogger("org.jalrarel"));
  }

  /**
   * Logs message at the finest level.
   * @param msg
   */
  public void finest(String msg) {
    logger.finest(msg);
  }
}
