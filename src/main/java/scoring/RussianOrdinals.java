package scoring;

import com.solvetor.language.ILocalisation;

/**
 * Russian ordinals as written with digits: 1-е место, 1-е слово (both neuter).
 */
public class RussianOrdinals implements ILocalisation {

	@Override
	public String getTranslation(int num, TranslationWord word) {
		return "-\u0435";
	}
}
