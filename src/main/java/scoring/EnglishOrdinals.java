package scoring;

import com.solvetor.language.ILocalisation;

/**
 * English number endings: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st...
 */
public class EnglishOrdinals implements ILocalisation {

	@Override
	public String getTranslation(int num, TranslationWord word) {
		int lastTwo = Math.abs(num) % 100;
		if (lastTwo >= 11 && lastTwo <= 13) {
			return "th";
		}
		switch (lastTwo % 10) {
			case 1:
				return "st";
			case 2:
				return "nd";
			case 3:
				return "rd";
			default:
				return "th";
		}
	}
}
