package unnamed;

/**
 * Static text helpers used by the script VM: comparison, search, substring
 * extraction, case conversion, replacement, argument formatting, digit
 * grouping and scaled number formatting.
 */
public class TextUtils {

	/** Precomputed powers of ten: 1, 10, 100, ... 10^15. */
	public static final long[] powersOfTen;

	static {
		// Sixteen entries, 10^0 through 10^15; every one fits in a long, so the last multiply (up
		// to 10^16) also stays in range.
		long power = 1;
		powersOfTen = new long[16];
		for (int k = 0; k < powersOfTen.length; k++) {
			powersOfTen[k] = power;
			power *= 10;
		}
	}

	/** String equality by value. */
	public static boolean stringEquals(String a, String b) {
		return a.equals(b);
	}

	/** Returns the index of the first occurrence of {@code b} in {@code a}. */
	public static int indexOfString(String a, String b) {
		return a.indexOf(b);
	}

	public static String takeLeft(String text, int n) {
		return new PageText(text).head(n);
	}

	public static String takeRight(String text, int n) {
		return new PageText(text).tail(n);
	}

	public static String slice(String text, int start, int count) {
		return new PageText(text).slice(start, count);
	}

	public static String compact(String text) {
		return new PageText(text).trimmed();
	}

	public static int measure(String text) {
		return new PageText(text).length();
	}

	/** Converts {@code text} to uppercase. */
	public static String toUpper(String text) {
		return text.toUpperCase();
	}

	/** Converts {@code text} to lowercase. */
	public static String toLower(String text) {
		return text.toLowerCase();
	}

	/** Replaces every occurrence of {@code target} in {@code text} with {@code replacement}. */
	public static String replaceAll(String text, String target, String replacement) {
		// Null or empty text or target returns text unchanged; an empty target would match at
		// every position and never advance.
		if (text != null && text.length() != 0 && target != null && target.length() != 0) {
			// The extra 1000 chars are only initial headroom; the buffer still grows as needed.
			StringBuffer buffer = new StringBuffer(text.length() + 1000);
			int pos = 0;
			int textLength = text.length();
			int targetLength = target.length();
			// Scanning resumes after the match, so matches never overlap: "aaaa" with target "aa"
			// has two matches.
			for (; pos < textLength; pos += targetLength) {
				int start = pos;
				pos = text.indexOf(target, pos);
				if (pos == -1) {
					buffer.append(text.substring(start));
					break;
				}
				buffer.append(text.substring(start, pos));
				buffer.append(replacement);
			}

			return buffer.toString();
		} else {
			return text;
		}
	}

	/** Concatenates two texts, merging their markup headers when both carry one. */
	public static String joinText(String left, String right, ScriptRunner context) {
		if (left == null || left.length() == 0) return right;
		if (right == null || right.length() == 0) return left;
		char first = left.charAt(0);
		if (right.charAt(0) != '\ue300') return left + right;
		if (first != '\ue300') {
			/* Plain left text: place it between right's header and body */
			PageText page = new PageText(right);
			// Left has no header, so it becomes the start of right's body: header(right) + left +
			// body(right).
			String joined = page.getHeaderText() + left + page.getBody();
			new PageText(joined).getBody();
			return joined;
		}
		/* Both have headers: merge the header tables and remap marker indices */
		PageText leftPage = new PageText(left);
		PageText rightPage = new PageText(right);
		RecordTable leftTable = leftPage.getHeader();
		RecordTable rightTable = rightPage.getHeader();
		boolean added = false;
		int leftCount = leftTable.getCount();
		int rightCount = rightTable.getCount();
		String body = rightPage.getBody();
		int[] mapping = new int[rightCount];
		// Temporary codes start at 58368 + shift, above every original right marker and every
		// merged index. A marker is never renamed twice. With leftCount 2 and rightCount 2, shift
		// is 4; right marker 0 mapped to index 1 goes to 58368+5, then back to 58368+1.
		int shift = leftCount + rightCount;
		for (int k = 0; k < rightCount; k++) {
			int keyA = rightTable.getKeyA(k);
			int keyB = rightTable.getKeyB(k);
			int valueB = rightTable.getValueB(k);
			int valueC = rightTable.getValueC(k);
			int index = -1;
			for (int m = 0; m < leftCount; m++) {
				// Rows match on keyA and keyB only; the first matching left row wins.
				if (leftTable.getKeyA(m) != keyA || leftTable.getKeyB(m) != keyB) continue;
				index = m;
				break;
			}

			if (index == -1) {
				index = leftTable.findOrInsert(keyA, keyB, rightTable.getValuesA()[k], valueB, valueC, rightTable.getValueD(k));
				added = true;
			}
			mapping[k] = index;
			/* Move each marker into a temporary range past both tables */
			body = body.replace((char) (58368 + k), (char) (58368 + shift + index));
		}

		/* Second pass: move markers from the temporary range to their merged indices */
		for (int k = 0; k < rightCount; k++) {
			body = body.replace((char) (58368 + mapping[k] + shift), (char) (58368 + mapping[k]));
		}

		// The header is re-encoded only when rows were added. Otherwise left's header already
		// covers every remapped marker.
		if (added) {
			String header = leftTable.toEncodedString();
			String leftBody = leftPage.getBody();
			return header + leftBody + body;
		} else {
			return left + body;
		}
	}

	/** Replaces {@code %N;} with the N-th argument (1-based); {@code %%} yields a literal percent sign. */
	public static String format(String pattern, String[] args, ScriptRunner context) {
		// Null or empty pattern, or no args, returns the pattern untouched, so "%%" is not
		// collapsed then.
		if (pattern == null || pattern.length() == 0 || args == null || args.length == 0) return pattern;
		String result = "";
		int pos = 0;
		for (int length = pattern.length(); pos < length; ) {
			int start = pos;
			pos = pattern.indexOf('%', pos);
			if (pos > start) result += pattern.substring(start, pos);
			if (pos == -1) {
				result += pattern.substring(start);
				break;
			}
			// A lone '%' at the very end is dropped.
			if (pos + 1 == pattern.length()) break;
			if (pattern.charAt(++pos) == '%') {
				pos++;
				result = result + "%";
				continue;
			}
			int end = pattern.indexOf(';', pos);
			if (end == -1) {
				// With no closing ';' the rest, from the '%' on, is copied verbatim.
				result += pattern.substring(pos - 1);
				break;
			}
			String indexText = pattern.substring(pos, end);
			try {
				int argIndex = Integer.parseInt(indexText);
				// Joined through joinText so argument headers merge. "%2;" with args {"a","b"}
				// gives "b". An index of 0 or past args.length is logged like a non-numeric one.
				result = joinText(result, args[argIndex - 1], context);
			}
			catch (NumberFormatException e) {
				if (context != null) context.logIfVisible("[str_format] ca'nt parse argument index '" + indexText + "' as integer");
			}
			catch (ArrayIndexOutOfBoundsException e) {
				if (context != null) context.logIfVisible("[str_format] argument index '" + indexText + "' out of range");
			}
			pos = end + 1;
		}

		return result;
	}

	/**
	 * Formats {@code value} in units of {@code unit} with up to two decimals after
	 * {@code separator}, followed by {@code suffix}; null if {@code value} is below one unit.
	 */
	private static String formatScaled(long value, String separator, String thousandsSeparator, int unit, char suffix) {
		if (value < unit) return null;
		long whole = value / unit;
		String text = "" + whole;
		long rest = value - whole * unit;
		if (rest > 0L) {
			// Two decimals, truncated. Value 1234567 with unit 1000000 gives whole 1, rest 234567,
			// fraction 23, "1" + separator + "23" + suffix.
			long fraction = rest / (unit / 100);
			if (fraction < 10L) {
				// Pads one digit: 1050000 gives fraction 5, "05". A rest too small for a hundredth
				// (1000500) gives "00".
				text = text + separator + "0" + fraction;
			} else if (fraction % 10L == 0L) {
				// A trailing zero is dropped: 1500000 gives fraction 50, shown as "5".
				text = text + separator + fraction / 10L;
			} else {
				text = text + separator + fraction;
			}
		}
		return text + suffix;
	}

	/** Formats {@code value} using the suffix characters in {@code suffixes} for thousands, millions and billions. */
	public static String formatMagnitude(long value, String separator, String thousandsSeparator, String suffixes) {
		// Largest unit first. Values below 1000, negatives included, come back as plain digits.
		// suffixes needs at least three chars; charAt(2) runs before any check.
		String result = formatScaled(value, separator, thousandsSeparator, 1000000000, suffixes.charAt(2));
		if (result != null) return result;
		result = formatScaled(value, separator, thousandsSeparator, 1000000, suffixes.charAt(1));
		if (result != null) return result;
		result = formatScaled(value, separator, thousandsSeparator, 1000, suffixes.charAt(0));
		if (result != null) return result;
		return "" + value;
	}

	/** Groups digits in threes with a separator character. */
	public static String groupDigits(long value, char separator) {
		String digits = "" + value;
		if (digits != null && digits.length() > 3) {
			String result = "";
			int pos;
			// Takes three digits at a time from the right. 1234567 gives "567", then "234,567".
			for (pos = digits.length() - 3; pos >= 0; pos -= 3) if (result.length() > 0) result = digits.substring(pos, pos + 3) + separator + result;
			else result = digits.substring(pos, pos + 3);

			// pos ends at -1 or -2 when one or two leading digits remain. They are prefixed here,
			// giving "1,234,567". At -3 nothing is left, and a lone minus sign is prefixed without
			// a separator: -123456 gives "-123,456".
			if (pos >= -2 && pos < 0) result = digits.substring(0, pos + 3) + (pos == -2 && value < 0 ? "" : "" + separator) + result;
			return result;
		} else {
			return digits;
		}
	}

	/** Groups digits in threes with a separator string. */
	public static String groupDigitsWith(long value, String separator) {
		String digits = "" + value;
		if (digits != null && digits.length() > 3) {
			String result = "";
			int pos;
			for (pos = digits.length() - 3; pos >= 0; pos -= 3) if (result.length() > 0) result = digits.substring(pos, pos + 3) + separator + result;
			else result = digits.substring(pos, pos + 3);

			if (pos >= -2 && pos < 0) result = digits.substring(0, pos + 3) + (pos == -2 && value < 0 ? "" : separator) + result;
			return result;
		} else {
			return digits;
		}
	}
}
