package location.mock;

/**
 * Checked; the sources throw it undeclared through sneakyThrow, LocationProvider declares it.
 */
public class MockPermissionException extends Exception{}
