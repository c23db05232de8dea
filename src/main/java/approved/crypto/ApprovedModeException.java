/*
 * An unchecked exception, carrying only a message, for operations that the module state refuses.
 */
package approved.crypto;

/**
 * Thrown when the module state refuses an operation.
 */
public class ApprovedModeException extends RuntimeException
{
    public ApprovedModeException(String message)
    {
        super(message);
    }
}
