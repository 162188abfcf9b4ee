package async;

/**
 * A result that arrives later, as IdFetcher returns it.
 */
public interface AsyncResult<T> {
}
