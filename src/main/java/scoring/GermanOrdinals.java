package scoring;

import com.solvetor.language.ILocalisation;

/**
 * German ordinals are the number followed by a full stop: 1., 2.
 */
public class GermanOrdinals implements ILocalisation {

	@Override
	public String getTranslation(int num, TranslationWord word) {
		return ".";
	}
}
