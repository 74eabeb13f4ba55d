import java.io.UnsupportedEncodingException;

public final class UrlDecoder {
	/**
	 * Taken from UrlEncoder so decoding uses the same charset as encoding.
	 */
	public static String defaultEncoding = UrlEncoder.charset;

	public static String decode(String encoded) {
		String decoded = null;
		try {
			// An unsupported charset makes this return null.
			decoded = decodeWithEncoding(encoded, defaultEncoding);
		} catch (java.io.UnsupportedEncodingException e) {}
		return decoded;
	}

	private static String decodeWithEncoding(String s, String enc)
			throws java.io.UnsupportedEncodingException {

		boolean needToChange = false;
		int numChars = s.length();
		StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2
				: numChars);
		int i = 0;

		if (enc.length() == 0) {
			throw new java.io.UnsupportedEncodingException(
					"URLDecoder: empty string enc parameter");
		}

		char c;
		byte[] bytes = null;

		while (i < numChars) {
			c = s.charAt(i);
			switch (c) {
			case '+':
				sb.append(' ');
				i++;
				needToChange = true;
				break;
			case '%':
				/*
				 * Starting with this instance of %, process all consecutive
				 * substrings of the form %xy. Each substring %xy will yield a
				 * byte. Convert all consecutive bytes obtained this way to
				 * whatever character(s) they represent in the provided encoding.
				 */
				try {

					// (numChars-i)/3 is an upper bound for the number
					// of remaining bytes
					if (bytes == null)
						bytes = new byte[(numChars - i) / 3];
					// The buffer sized at the first '%' is reused; later runs start further right,
					// so they never need more room. For "a%41%42", i=1 gives 2 bytes.
					int pos = 0;

					// Consecutive %xy bytes are decoded together so a multi-byte character in the
					// charset stays whole.
					while (((i + 2) < numChars) && (c == '%')) {
						bytes[pos++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
						i += 3;
						if (i < numChars)
							c = s.charAt(i);
					}

					// A trailing, incomplete byte encoding such as
					// "%x" will cause an exception to be thrown

					if ((i < numChars) && (c == '%'))
						throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");

					sb.append(new String(bytes, 0, pos, enc));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException( "URLDecoder: Illegal hex characters in escape (%) pattern - "
														+ e.getMessage());
				}
				needToChange = true;
				break;
			default:
				sb.append(c);
				i++;
				break;
			}
		}
		// Returns the input itself when it held no '+' or '%'.
		return (needToChange ? sb.toString() : s);
	}
}
