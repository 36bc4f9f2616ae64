/*
 * Checked exception that carries an IabResult; its message comes from the result's getMessage(),
 * and the int-and-message constructors build the result first.
 */
package hydration.watertracker.waterreminder.exception;

public class CodedException extends Exception {
  IabResult error;

  public CodedException(IabResult r) {
    this(r, null);
  }
  public CodedException(int code, String msg) {
    this(new IabResult(code, msg));
  }
  
  public CodedException(IabResult r, Exception cause) {
    super(r.getMessage(), cause);
    error = r;
  }
  public CodedException(int code, String msg, Exception cause) {
    this(new IabResult(code, msg), cause);
  }
  
  public IabResult getError() { 
    return error;
  }
}
