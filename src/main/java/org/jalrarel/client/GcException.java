package org.jalrarel.client;

/**
 * Unchecked exception thrown when GPEL engine can not be accessed or its answer is incorrect.
 */
public class GcException extends RuntimeException {
  /**
   * @param msg
   */
  public GcException(String msg) {
    super(msg);
  }

  /**
   * @param msg
   * @param cause
   */
  public GcException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
