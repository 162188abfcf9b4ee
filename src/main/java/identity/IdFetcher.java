/*
 * A contract for fetching an identifier asynchronously, given a fail flag.
 */
package identity;

import async.AsyncResult;

public interface IdFetcher {

    public AsyncResult<String> fetchId(boolean fail);
}
