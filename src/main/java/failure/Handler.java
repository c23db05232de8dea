package failure;

import context.Context2;

public interface Handler {
    Object handle(Failure failure, Context2 context);
}
