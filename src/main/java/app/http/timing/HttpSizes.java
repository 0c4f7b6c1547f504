package app.http.timing;

/**
 * Data class for the sizes of a single request or response; nothing fills it yet, so it has no
 * members.
 */
public class HttpSizes {
}
