package scoring;

import com.solvetor.language.ILocalisation;

/**
 * Italian ordinal indicators: 1º posto (masculine), 1ª parola (feminine).
 */
public class ItalianOrdinals implements ILocalisation {

	@Override
	public String getTranslation(int num, TranslationWord word) {
		return word == TranslationWord.WORD ? "\u00aa" : "\u00ba";
	}
}
