/*
 * Checked exception carrying a message about a failed RSA padding step.
 */
package crypto.rsa;

/**
 * A checked failure of an RSA padding step.
 */
public class RsaException extends Exception {

    public RsaException(String message) {
        super(message);
    }
}
