package scoring;

import com.solvetor.language.ILocalisation;

/**
 * French ordinals: 1re place (feminine), 1er mot (masculine), then 2e, 3e...
 */
public class FrenchOrdinals implements ILocalisation {

	@Override
	public String getTranslation(int num, TranslationWord word) {
		if (num == 1) {
			return word == TranslationWord.PLACE ? "re" : "er";
		}
		return "e";
	}
}
