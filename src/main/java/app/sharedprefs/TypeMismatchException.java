package app.sharedprefs;

/**
 * Raised only for a request type the writer has no case for.
 */
class TypeMismatchException extends Exception {
  TypeMismatchException() {
    super("Value type does not match given in request");
  }
}
