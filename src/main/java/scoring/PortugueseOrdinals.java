package scoring;

import com.solvetor.language.ILocalisation;

/**
 * Portuguese ordinal indicators: 1º lugar (masculine), 1ª palavra (feminine).
 */
public class PortugueseOrdinals implements ILocalisation {

	@Override
	public String getTranslation(int num, TranslationWord word) {
		return word == TranslationWord.WORD ? "\u00aa" : "\u00ba";
	}
}
