package generalUtils;

/**
 * A mutable int whose text is cached, so drawing a number every frame makes no new string until
 * the value changes.
 */
public class IntString {
	public int value;

	private int minDigits = 1;
	private int cachedValue;
	private String cachedText;

	public IntString() {
		this(0);
	}

	public IntString(int value) {
		this.value = value;
	}

	/** Pads the text with leading zeros to at least this many digits, e.g. 2 shows 5 as "05". */
	public void setMinDigits(int minDigits) {
		this.minDigits = minDigits;
		cachedText = null;
	}

	@Override
	public String toString() {
		if (cachedText == null || cachedValue != value) {
			cachedValue = value;
			String digits = Long.toString(Math.abs((long) value));
			StringBuilder text = new StringBuilder();
			if (value < 0) text.append('-');
			for (int i = digits.length(); i < minDigits; i++) text.append('0');
			cachedText = text.append(digits).toString();
		}
		return cachedText;
	}
}
