/*
 * Declares translating a word for a given count, with the translatable words as an enum.
 */
package com.brarito.localisation;

public interface ILocalisation {
	String translate(int count, TranslationWord word);

	enum TranslationWord {
		
		PLACE,
		WORD;

	}
}
