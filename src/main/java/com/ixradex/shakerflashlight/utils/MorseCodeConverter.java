/*
 * Turns text into Morse codes using a case-insensitive table of letters, digits and some
 * punctuation. translate walks the message once, keeps each character that has a code, collapses
 * runs of spaces, and returns both the kept text and the code sequence.
 */
package com.ixradex.shakerflashlight.utils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MorseCodeConverter {
	/**
	 * Upper and lower case letters map to the same code, so lookups need no case change.
	 */
	private Map<String, String> translator = new LinkedHashMap<String, String>();
	
	public MorseCodeConverter() {
		translator.put("a", ".-");
		translator.put("A", ".-");
		translator.put("b", "-...");
		translator.put("B", "-...");
		translator.put("c", "-.-.");
		translator.put("C", "-.-.");
		translator.put("d", "-..");
		translator.put("D", "-..");
		translator.put("e", ".");
		translator.put("E", ".");
		translator.put("f", "..-.");
		translator.put("F", "..-.");
		translator.put("g", "--.");
		translator.put("G", "--.");
		translator.put("h", "....");
		translator.put("H", "....");
		translator.put("i", "..");
		translator.put("I", "..");
		translator.put("j", ".---");
		translator.put("J", ".---");
		translator.put("k", "-.-");
		translator.put("K", "-.-");
		translator.put("l", ".-..");
		translator.put("L", ".-..");
		translator.put("m", "--");
		translator.put("M", "--");
		translator.put("n", "-.");
		translator.put("N", "-.");
		translator.put("o", "---");
		translator.put("O", "---");
		translator.put("p", ".--.");
		translator.put("P", ".--.");
		translator.put("q", "--.-");
		translator.put("Q", "--.-");
		translator.put("r", ".-.");
		translator.put("R", ".-.");
		translator.put("s", "...");
		translator.put("S", "...");
		translator.put("t", "-");
		translator.put("T", "-");
		translator.put("u", "..-");
		translator.put("U", "..-");
		translator.put("v", "...-");
		translator.put("V", "...-");
		translator.put("w", ".--");
		translator.put("W", ".--");
		translator.put("x", "-..-");
		translator.put("X", "-..-");
		translator.put("y", "-.--");
		translator.put("Y", "-.--");
		translator.put("z", "--..");
		translator.put("Z", "--..");
		//END OF LETTERS
		translator.put("0", "-----");
		translator.put("1", ".----");
		translator.put("2", "..---");
		translator.put("3", "...--");
		translator.put("4", "....-");
		translator.put("5", ".....");
		translator.put("6", "-....");
		translator.put("7", "--...");
		translator.put("8", "---..");
		translator.put("9", "----.");
		//END OF NUMBERS
		translator.put(".", ".-.-.-");
		translator.put(",", "--..--");
		translator.put("?", "..--..");
		translator.put("!", "-.-.--");
		translator.put(":", "---...");
		translator.put("\"", ".-..-.");
		translator.put("'", ".----.");
		translator.put("=", "-...-");
		//END OF PONCTUATIONS
		
		
	}
	
	public List<List<String>> translate(String message) {
		final char[] letras = message.toCharArray();
		
		// An empty message gives null rather than a list, so callers have to check for it.
		if(letras.length == 0) {
			return null;
		}
		
		String originalMessageFiltered = "";
		final List<String> res = new LinkedList<String>();
		for(final char c : letras) {
			final String s = String.valueOf(c);
			if(" ".equals(s)) {
				//for space, check if last inserted was space
				if(res.isEmpty() || !" ".equals(res.get(res.size()-1))) {
					res.add(s);
					originalMessageFiltered += s;
				}
			} else {
				// Characters missing from the table, such as '#' or a newline, are dropped from
				// both outputs.
				if(this.translator.containsKey(s)) {
					originalMessageFiltered += s;
					res.add(this.translator.get(s));
				}
			}
		}
		
		final List<List<String>> list = new LinkedList<List<String>>();
		
		// For non-empty input the result has two entries: a one-element list with the filtered
		// text, then the codes with each space kept as " ". For example, "Hi  5#" gives [["Hi 5"],
		// ["....", "..", " ", "....."]].
		final List<String> original = new LinkedList<String>();
		original.add(originalMessageFiltered);
		
		list.add(original);
		list.add(res);
		
		return list;
	}
}
