package scoring;

import com.solvetor.language.ILocalisation;

/**
 * Spanish ordinal indicators: 1º puesto (masculine), 1ª palabra (feminine).
 */
public class SpanishOrdinals implements ILocalisation {

	@Override
	public String getTranslation(int num, TranslationWord word) {
		return word == TranslationWord.WORD ? "\u00aa" : "\u00ba";
	}
}
