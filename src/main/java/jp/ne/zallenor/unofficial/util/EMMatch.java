package jp.ne.zallenor.unofficial.util;

/**
 * Helpers for regular-expression matching.
 */
public class EMMatch {

	/**
	 * Escapes every regular-expression metacharacter, so the text matches itself literally.
	 */
	public static String escape(String aText) {
		return aText.replaceAll("([\\\\\\[\\]{}()*+?.^$|])", "\\\\$1");
	}
}
