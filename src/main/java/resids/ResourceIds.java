/*
 * Holds three integer resource identifiers in public, mutable static fields.
 */
package resids;

public abstract class ResourceIds {
	public static int resIdOne = 2131296490;
	public static int resIdTwo = 2131296742;
	public static int resIdThree = 2131296841;
}
