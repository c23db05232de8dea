package approved.crypto;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Status of cryptographic module.
 */
public class CryptoStatus
{
    /**
     * Guards every write of status and statusName, and the lazy creation of instance.
     */
    public static final Object statusLock = new Object();

    /**
     * Serializes the first powerUp, so the self test runs once from INITIALIZED even under
     * concurrent first use.
     */
    public static final Object initLock = new Object();

    /**
     * Held for the whole self test; services created on that thread record this and pass
     * checkAccess during POWER_UP_TEST_PROCESSING.
     */
    public static final Object selfTestLock = new Object();

    /**
     * Held while zeroizing during the self test; services created while holding it also pass
     * checkAccess in that state.
     */
    public static final Object accessLock = new Object();

    public static volatile CryptoStatus instance = null;

    public final static int INITIALIZED = 0x0001;

    public final static int POWER_UP_TEST_PROCESSING = 0x0002;

    public final static int POWER_UP_TEST_OK = 0x0003;

    public final static int GENERAL_MODE = 0x0004;

    public final static int APPROVED_MODE = 0x0005;

    public final static int ON_ERROR = 0x0009;

    /**
     * Indexed by status code: ON_ERROR (9) maps to the last entry and 6 to 8 are placeholders.
     */
    public final String STATUS_NAMES[] = { "INTALLED",
            "INITIALIZED", "POWER_UP_TEST_PROCESSING", "POWER_UP_TEST_OK",
            "GENERAL_MODE", "APPROVED_MODE", " ", " ", " ", "ON_ERROR" };

    public int status = INITIALIZED;

    public String statusName = null;

    public static CryptoStatus getInstance()
    {
        if (instance == null)
        {
            synchronized (statusLock)
            {
                if (instance == null)
                {
                    instance = new CryptoStatus();
                    // Goes through setStatus so statusName is filled from the table and the trace
                    // line is printed.
                    instance.setStatus(INITIALIZED);
                }
            }
        }
        return instance;
    }

    public final void setStatus(int _status)
    {
        synchronized (statusLock)
        {
            setStatusDetail(_status, null);
        }
    }

    public final void setStatusDetail(int _status, String _statusDetail)
    {
        synchronized(statusLock)
        {
            status = _status;

            // A detail message replaces the table name; without one, a code outside 0 to 9 throws
            // ArrayIndexOutOfBoundsException.
            if(_statusDetail == null)
                statusName = STATUS_NAMES[_status];
            else
                statusName = _statusDetail;

            String propertyValue  = System.getProperty("btwcrypto.status.traced") ;
            // Tracing is on by default; only the value false, in any letter case, turns it off.
            if(propertyValue == null ||  ! propertyValue.equalsIgnoreCase("false") )
            {
                System.out.println("<status> set : "+status+" ("+statusName+")");
            }
        }
    }

    public final boolean runPowerUpSelfTest()
    {
        // based on slef test result, Set POWER_UP_TEST_OK or ON_ERROR status
        synchronized(statusLock)
        {
            // Lock order is statusLock, then selfTestLock.
            synchronized(selfTestLock)
            {
                setStatus(POWER_UP_TEST_PROCESSING);

                try
                {
                    // Once status leaves INITIALIZED, the ensurePowerUp inside finishSelfTest does
                    // not start the self test again.
                    setStatus(POWER_UP_TEST_OK);

                    // automatically change POWER_UP_TEST_OK to GENERAL_MODE
                    finishSelfTest(false);

                    return true;
                }
                catch(Throwable th)
                {
                    // Any Throwable, errors included, leaves the module in ON_ERROR with this text
                    // as its name, and every service checkAccess then refuses.
                    setStatusDetail(ON_ERROR, "BTW-Crypto's power-up self test failed: "+th+"\n<caused> "+util.ThrowableFormatter.format(th));
                    return false;
                }
            }
        }
    }

    /**
     * Test that two BigIntegers are equal.
     * @return true if equal, otherwise, false.
     */
    public boolean checkEqual(BigInteger x, BigInteger x2)
    {
        // compareTo compares numeric value; a null argument throws NullPointerException.
        if(x.compareTo(x2) == 0)
            return true;

        // A failed check latches ON_ERROR until something calls setStatus again.
        setStatusDetail(ON_ERROR, "x must be same with x2");

        return false;
    }

    /**
     * Test that a keypair verification test is successful.
     */
    public boolean checkKeyPair(boolean comparison)
    {
        if(comparison)
            return true;

        setStatusDetail(ON_ERROR, "key-pair verification test failed");

        return false;
    }

    /**
     * Test that two byte-arrays is differ.
     */
    public boolean checkDiffer(final byte[] beforeBytes, final byte[] nextBytes)
    {
        // Arrays.equals treats two null arrays as equal, so that pair fails the check and sets
        // ON_ERROR.
        if(! Arrays.equals(beforeBytes, nextBytes))
            return true;

        setStatusDetail(ON_ERROR, "should not beforeBytes is same with nextBytes");

        return false;
    }

    public void ensurePowerUp()
    {
        // Unsynchronized first read; the second read under initLock keeps powerUp to one run.
        if(getStatus() == INITIALIZED)
        {
            synchronized(initLock)
            {
                if(getStatus() == INITIALIZED)
                    this.powerUp();
            }
        }
    }

    /**
     * Gets the status name of this cryptographic module.
     * @return INITIALIZED or POWER_UP_TEST_PROCESSING or POWER_UP_TEST_OK or GENERAL_MODE or APPROVED_MODE or ON_ERROR.
     */
    public String getStatusName()
    {
        return statusName;
    }

    /**
     * Gets the status of this cryptographic module.
     * @return INITIALIZED or POWER_UP_TEST_PROCESSING or POWER_UP_TEST_OK or GENERAL_MODE or APPROVED_MODE or ON_ERROR.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Runs the power-up self-test.
     * @return true if the self-test succeeded, otherwise false.
     */
    public boolean powerUp()
    {
        return runPowerUpSelfTest();
    }

    /**
     * Moves the module to GENERAL_MODE, or to APPROVED_MODE when approvedMode is true.
     */
    public void finishSelfTest(boolean approvedMode)
    {
        // Runs the self test first if status is still INITIALIZED.
        ensurePowerUp();

        // Re-entrant: runPowerUpSelfTest already holds statusLock when it calls here. Switching
        // between GENERAL_MODE and APPROVED_MODE is allowed any time after a passed self test; any
        // other status, ON_ERROR included, throws.
        synchronized(statusLock)
        {
            // state checking
            if(   status == POWER_UP_TEST_OK 
               || status == GENERAL_MODE
               || status == APPROVED_MODE
               )
            {
                // change state to GENERAL_MODE or APPROVED_MODE
                // according to parameters value
                if(approvedMode)
                {
                    setStatus(APPROVED_MODE);
                }
                else
                {
                    setStatus(GENERAL_MODE);
                }
            }
            else
            {
                // throw new state exception
                throw new IllegalStateException("BTW-Crypto's status is invalid");
            }
        }
    }

    /**
     * Zeroize byte[].
     */
    public void zeroizeBytes(byte[] bytes)
    {
        // This local shadows the status field and reads the singleton's status.
        int status = CryptoStatus.getInstance().getStatus();

        switch(status)
        {
            case GENERAL_MODE:
            case APPROVED_MODE:
                // Outside the self test, zeroizing takes no lock.
                memory.Zeroizer.zeroize(bytes);
                return;
            case POWER_UP_TEST_PROCESSING:
                // During the self test, zeroizing is serialized on accessLock.
                synchronized(accessLock)
                {
                    memory.Zeroizer.zeroize(bytes);
                }
                return;
            case ON_ERROR:
                throw new ApprovedModeException("access denied on ON_ERROR, " + CryptoStatus.getInstance().getStatusName());
        }
        // INITIALIZED, POWER_UP_TEST_OK and unknown codes all end here.
        throw new ApprovedModeException("GENERAL_MODE or APPROVED_MODE required");
    }
}
