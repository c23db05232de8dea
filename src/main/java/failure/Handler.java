/*
 * Receives a Failure together with a Context and returns a result object.
 */
package failure;

import context.Context;

public interface Handler {
    Object handle(Failure failure, Context context);
}
