package jp.ne.zallenor.unofficial.data;

/**
 * Has no state, so instances differ only by identity.
 */
public class EMNullData
{
	// Note: This class is immutable.
}
