/*
 * Outcome value whose stored message already includes the code.
 */
package hydration.watertracker.waterreminder.exception;

/**
 * Outcome of a billing call: the response code (0 is success, the service's own codes are
 * positive, the helper's are below -1000) and a message for the log.
 */
public class IabResult {
  int response;
  String message;

  public IabResult(int response, String message) {
    this.response = response;
    // Appends the code, so the log text reads, for example, "User canceled. (response: -1005)".
    this.message = message + " (response: " + response + ")";
  }

  public int getResponse() {
    return response;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return response == 0;
  }
}
