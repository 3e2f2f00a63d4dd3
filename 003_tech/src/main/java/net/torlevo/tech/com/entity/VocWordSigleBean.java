/*
 * Holds a word with its menu id and two pinyin renderings of it, computed once in the constructor,
 * so that words can be compared by how far their pronunciations differ. compareTo feeds both
 * renderings to VocCompare.getEditDistance; score is a separate settable value that starts at 99.
 */
package net.torlevo.tech.com.entity;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import net.torlevo.tech.com.util.VocCompare;

public class VocWordSigleBean implements java.lang.Comparable, java.io.Serializable {

	String word;
	String pinyin1;
	String pinyin2;
	String menuId;
	int score = 99;

	public VocWordSigleBean() {
			
	}
	/**
	 * For 中国, pinyin1 would be "zhong1,guo2" and pinyin2 "zhong,guo"; if conversion throws, the
	 * stack trace is printed and both stay null.
	 */
	public VocWordSigleBean(String word, String menuId) {
		this.word = word;
		this.menuId = menuId;
		try {
			this.pinyin1 = PinyinHelper.convertToPinyinString(word, ",", PinyinFormat.WITH_TONE_NUMBER);
			this.pinyin2 = PinyinHelper.convertToPinyinString(word, ",", PinyinFormat.WITHOUT_TONE);
		} catch (PinyinException e) {
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return word;
	}
	
	// Returns the summed pinyin edit distance (with and without tones), not an ordering sign
	@Override
	public int compareTo(Object o) {
		
		// Any argument that is not a VocWordSigleBean, including null, yields 0.
		if(o instanceof VocWordSigleBean) {
			VocWordSigleBean o1 = (VocWordSigleBean) o;
			int score1 = VocCompare.getEditDistance(this.pinyin1, o1.pinyin1);
			int score2 = VocCompare.getEditDistance(this.pinyin2, o1.pinyin2);
			return score1+score2;
		}
		else
			return 0;
	}
	public String getWord() {
		return word;
	}
	public String getMenuId() {
		return menuId;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	
	public void setWord(String word) {
		this.word = word;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	
	
}
