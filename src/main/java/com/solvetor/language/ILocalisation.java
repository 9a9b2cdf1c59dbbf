/*
 * Maps a number and a word kind, place or word, to translated text.
 */
package com.solvetor.language;

public interface ILocalisation 
{
	public enum TranslationWord {
		PLACE,
		WORD;
	};
	
	public String getTranslation(int num, TranslationWord word);
}
