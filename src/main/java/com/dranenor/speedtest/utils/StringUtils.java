package com.dranenor.speedtest.utils;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

public class StringUtils {
	
	/**
	 * Applies the styles to the text between the first two occurrences of token and removes both
	 * tokens. Example: "a **b** c" with "**" gives "a b c" with b styled. Text without a closing
	 * token is returned unchanged.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text,
			String token, CharacterStyle[] cs) {
		// Start and end refer to the points where the span will apply
		int tokenLen = token.length();
		int start = text.toString().indexOf(token) + tokenLen;
		int end = text.toString().indexOf(token, start);

		if (start > -1 && end > -1) {
			// Copy the spannable string to a mutable spannable string
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			for (CharacterStyle c : cs) {
				ssb.setSpan(c, start, end, 0);
			}
			// The closing token is removed first so the opening token's offsets stay valid.
			ssb.delete(end, end + tokenLen);
			ssb.delete(start - tokenLen, start);
			text = ssb;
		}
		return text;
	}
}
