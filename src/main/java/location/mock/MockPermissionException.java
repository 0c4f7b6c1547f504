package location.mock;

/**
 * Checked, but thrown undeclared through sneakyThrow.
 */
public class MockPermissionException extends Exception{}
