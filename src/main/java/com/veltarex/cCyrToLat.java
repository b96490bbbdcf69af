/*
 * Transliterates text in both directions between a Cyrillic alphabet, where '1' or 'I' after a
 * letter marks an extra sound, and a Latin alphabet with diacritics. cyrToLat and latToCyr each
 * pad the input with two spaces on each side and copy it into a char array. Each then walks the
 * array once, choosing the output from the current character and one or two of its neighbours. Two
 * flags carried from one iteration to the next let a matched group of letters consume the
 * characters that follow it. cyrToLat uses the private predicates to classify a letter's
 * neighbours, while latToCyr tests only exact characters.
 */
package com.veltarex;

/**
 * Has no fields, so separate calls share nothing.
 */
public class cCyrToLat {
	
	private static Boolean byCyr (Character chr) {
		// Covers U+0410 to U+044F only, so Ё (U+0401) and ё (U+0451) count as non-Cyrillic
		// neighbours everywhere this predicate is used.
		return chr >= 'А' && chr <= 'я';
	}
	
	private static Boolean byEng (Character chr) {
		// The range 'A' to 'z' also takes in the six signs between 'Z' and 'a', such as '[' and
		// '_'.
		return chr >= 'A' && chr <= 'z';
	}
	
	private static Boolean byNum (Character chr) {
		return chr >= '0' && chr <= '9';
	}
	
	private static Boolean byNul (Character chr) {
		return chr == null;
	}
	
	private static Boolean bySpc (Character chr) {
		return chr == '\n' || chr == '\t' || chr == '\r' || chr == ' ';
	}
	
	
	
	private static Boolean bySig (Character chr) {
		// The range '!' to '/' already contains '/', '-', '.' and ',', so of the remaining terms
		// only '?', ';', ':' and the low single quotation mark add characters.
		return chr >= '!' && chr <= '/'
				|| chr == '/'
				|| chr == '?'
				|| chr == ';'
				|| chr == ':'
				|| chr == '-'
				|| chr == '.'
				|| chr == ','
				|| chr == '‚';
	}
	
	private static Boolean byDex (Character chr) {
			// Right-neighbour test for ъ: the vowels plus ь and й, lowercase only.
			return chr == 'а'
					|| chr == 'ь'
					|| chr == 'е'
					|| chr == 'и'
					|| chr == 'й'
					|| chr == 'о'
					|| chr == 'ы'
					|| chr == 'у'
					|| chr == 'ю'
					|| chr == 'э'
					|| chr == 'я';
		}
	
	private static Boolean byDoc (Character chr) {
		// Left-neighbour test for ъ: lowercase consonants plus '1', й, ъ and у, so у and й count
		// on both sides.
		return chr == 'б'
				|| chr == 'в'
				|| chr == 'г'
				|| chr == '1'
				|| chr == 'д'
				|| chr == 'ж'
				|| chr == 'з'
				|| chr == 'й'
				|| chr == 'к'
				|| chr == 'ъ'
				|| chr == 'л'
				|| chr == 'м'
				|| chr == 'н'
				|| chr == 'п'
				|| chr == 'р'
				|| chr == 'с'
				|| chr == 'т'
				|| chr == 'у'
				|| chr == 'ф'
				|| chr == 'х'
				|| chr == 'ц'
				|| chr == 'ч'
				|| chr == 'ш';
	}
	
	/**
	 * Walks the padded text once and appends to output. A letter that opens a two-character group,
	 * such as кх or т1, writes its Latin form and sets okey so the second character is not written
	 * again. A three-character group, such as гг1 or ххь, sets dkey instead. A null input becomes
	 * the text "null" through String.valueOf, and since that text is Latin it is returned
	 * unchanged.
	 */
	public static String cyrToLat (String input) {
		// The two leading and two trailing spaces are padding, so a lookahead of arr[i+2] from any
		// character of the input stays inside the array. They come off again through trim() on
		// return. Input that itself starts or ends with whitespace loses it too. A stored palochka
		// (U+04CF) is read as the '1' typed in its place.
		String s = "  " + String.valueOf(input).replace('\u04cf', '1') + "  "; 
		// okey skips the next character, dkey skips the next three
		boolean okey = false, dkey = false;
		String output = "";
		char prevchar, nextchar, itchar;
		int prevIndex, nextIndex, txl;
		char[] arr = new char[s.length()];
		// txl is the last valid index of the padded array.
		txl = arr.length-1;
		for (int j=0; j<s.toCharArray().length; j++) {
			arr[j] = s.charAt(j);
		}
		for (int i = 0; i <= txl; i++) {
			// okey is cleared as it is used, so it drops exactly one character.
			if (okey){okey = false;continue;}
			// Adding 2 here on top of the loop's own increment moves from a group's first letter
			// at i to i+3. The two characters after that letter are therefore never visited, and
			// the trailing padding keeps i+3 inside the array.
			if (dkey){dkey = false;i+=2;}
			// Only Cyrillic letters from 'А' to 'я', 'Ё' and 'ё', the backslash, '1' and 'I' go
			// through the switch. Everything else, including Latin letters, digits other than 1 and
			// punctuation, is copied unchanged.
			if ((arr[i]>='А'&&arr[i]<='я')||(arr[i]=='Ё')||(arr[i]=='ё')||(arr[i]=='\\')||(arr[i]=='1')||(arr[i]=='I')){
				// '×' stands for a neighbour outside the text
				prevIndex = i-1;
				if(prevIndex < 0){prevchar='×';}
				else {prevchar=arr[prevIndex];}
				nextIndex = i+1;
				if(nextIndex > txl){nextchar='×';}
				else {nextchar=arr[nextIndex];}
				try {itchar=arr[i];} catch(Exception e) {itchar='×';}
				switch (itchar) {
				case ' ':
					output += " ";
					break;
				case '1':
				case 'I':
					if(byCyr(prevchar)&&!bySpc(prevchar)&&!bySig(prevchar)&&!byEng(prevchar)
							||byCyr(nextchar)&&!bySpc(nextchar)&&!bySig(nextchar)&&!byEng(nextchar)){
						if(!bySig(prevchar)&&!bySpc(prevchar)){output += "j";}
						else{output += "J";}
					}
					else{output += "I";}
					break;
				case '\\':
					output += "\\";
					break;
				case 'Ё':
					output += "Yo";
					break;
				case 'А':
					if(bySig(nextchar) || bySpc(nextchar)){
						output += "A";
						break;
					}
					// Аь merges into Ä and the ь is skipped. Any other next character gives A.
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "Ä";
						break;
					case 'а':
						output += "A";
						break;
					default:
						output += "A";
						break;
					}
					break;
				case 'Б':
					output += "B";
					break;
				case 'В':
					output += "V";
					break;
				case 'Г':
					switch(nextchar) {
					case 'г':
						// The lookahead at i+2 relies on the padding.
						if((arr[i+2]=='1')||(arr[i+2]=='I')){
							dkey = true;
							output += "ġġ";	
						}
						else{output += "G";}
						break;
					case 'I':
						okey = true;
						output += "Ġ";
						break;
					case '1':
						okey = true;
						output += "Ġ";
						break;
					default:
						output += "G";
						break;
					}
					break;
				case 'Д':
					output += "D";
					break;
				case 'Е':
					// Е is written Ye when the character before it is outside 'А' to 'я' and is
					// not a 1 or I. This covers word starts, digits, Latin letters and Ё. Example:
					// "Ель" at the start of the text gives "Yel".
					if((prevchar < 'А'||prevchar > 'я')&&(prevchar != '1')&&(prevchar != 'I')){
						output += "Ye";
					}
					else{output += "E";}
					// The second letter of Ее is always written Ye and is then skipped.
					if(nextchar=='е'){
						okey = true;
						output += "Ye";
					}
					break;
				case 'Ж':
					output += "Ż";
					break;
				case 'З':
					output += "Z";
					break;
				case 'И':
					output += "I";
					break;
				case 'Й':
					output += "Y";
					break;
				case 'К':
					switch(nextchar) {
					case 'к':
						// ккх gives Qq and ккъ gives Ǩǩ, each consuming both following characters.
						// Any other кк writes only K.
						if(arr[i+2]=='х'){
							dkey = true;
							output += "Qq";	
						}
						else if(arr[i+2]=='ъ'){
							dkey = true;
							output += "Ǩǩ";	
						}
						else{output += "K";}
						break;
					case 'I':
						okey = true;
						output += "Ḱ";
						break;
					case '1':
						okey = true;
						output += "Ḱ";
						break;
					// кх becomes Q and къ becomes Ǩ, and the second letter is skipped. A ъ taken
					// this way never reaches the Ъ/ъ cases.
					case 'х':
						okey = true;
						output += "Q";	
						break;
					case 'ъ':
						okey = true;
						output += "Ǩ";	
						break;
					default:
						output += "K";
						break;
					}
					break;
				case 'Л':
					output += "L";
					break;
				case 'М':
					output += "M";
					break;
				case 'Н':
					output += "N";
					break;
				case 'О':
					// Оь merges into Ö.
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "Ö";
						break;
					default:
						output += "O";
						break;
					}
					break;
				case 'П':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "Ṗ";
						break;
					case '1':
						okey = true;
						output += "Ṗ";
						break;
					default:
						output += "P";
						break;
					}
					break;
				case 'Р':
					output += "R";
					break;
				case 'С':
					output += "S";
					break;						
				case 'Т':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "Ṫ";
						break;
					case '1':
						okey = true;
						output += "Ṫ";
						break;
					case 'т':
						if((arr[i+2]=='1')||(arr[i+2]=='I')){
							dkey = true;
							output += "Ṫṫ";
						}
						else{output += "T";}
						break;
					default:
						output += "T";
						break;
					}
					break;
				case 'У':
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "Ü";
						break;
					default:
						output += "U";
						break;
					}
					break;
				case 'Ф':
					output += "Ph";
					break;
				case 'Х':
					// Х1 gives H and Хь gives Ẋ. Otherwise the letter is X.
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "H";
						break;
					case '1':
						okey = true;
						output += "H";
						break;
					case 'х':
						if((arr[i+2]=='1')||(arr[i+2]=='I')){
							dkey = true;
							output += "Hh";	
						}
						else if(arr[i+2]=='ь'){
							dkey = true;
							output += "Ẋẋ";	
						}
						else{output += "X";}
						break;
					case 'ь':
						okey = true;
						output += "Ẋ";
						break;
					default:
						output += "X";
						break;
					}
					break;
				case 'Ц':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "Ċ";
						break;
					case '1':
						okey = true;
						output += "Ċ";
						break;
					default:
						output += "C";
						break;
					}
					break;
				case 'Ч':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "Ḉ";
						break;
					case '1':
						okey = true;
						output += "Ḉ";
						break;
					default:
						output += "Ç";
						break;
					}
					break;
				case 'Ш':
					output += "Ş";
					break;
				case 'Ъ':
					// Ъ becomes y only when its left neighbour is in byDoc and its right neighbour
					// is in byDex, otherwise Ә. Both sets hold only lowercase letters and '1', so
					// a capital on either side always gives Ә. The non-short-circuit & evaluates
					// both tests.
					if(byDoc(prevchar) & byDex(nextchar)){output += "y";}
					else{output += "Ә";}
					break;
				case 'Ы':
					output += "Ɨ";
					break;
				case 'Э':
					output += "E";
					break;
				case 'Ю':
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "Yü";
						break;
					default:
						output += "Yu";
						break;
					}
					break;
				case 'Я':
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "Yä";
						break;
					default:
						output += "Ya";
						break;
					}
					break;
				case 'а':
					// The ь lookahead runs only when the next character is neither a sign nor a
					// space. аь merges into ä.
					if(!bySig(nextchar)&&!bySpc(nextchar)||nextchar=='а'){
						switch(nextchar) {
						case 'ь':
							okey = true;
							output += "ä";
							break;
						default:
							output += "a";
							break;
						}
					}
					else{output += "a";}
					break;
				case 'б':
					output += "b";
					break;
				case 'в':
					output += "v";
					break;
				case 'г':
					switch(nextchar) {
					case 'г':
						if((arr[i+2]=='1')||(arr[i+2]=='I')){
							dkey = true;
							output += "ġġ";	
						}
						else{output += "g";}
						break;
					case 'I':
						okey = true;
						output += "ġ";
						break;
					case '1':
						okey = true;
						output += "ġ";
						break;
					default:
						output += "g";
						break;
					}
					break;
				case 'д':
					output += "d";
					break;
				case 'е':
					// Lowercase е follows the same rule as Е. Example: "бее" gives "b", then "e"
					// after the Cyrillic б, then "ye" for the doubled letter, so the result is
					// "beye".
					if((prevchar < 'А'||prevchar > 'я')&&(prevchar != '1')&&(prevchar != 'I')){
						output += "ye";
					}
					else{output += "e";}
					if(nextchar=='е'){
						okey = true;
						output += "ye";
					}
					break;
				case 'ж':
					output += "ż";
					break;
				case 'з':
					output += "z";
					break;
				case 'и':
					output += "i";
					break;
				case 'й':
					output += "y";
					break;
				case 'к':
					switch(nextchar) {
					case 'к':
						if(arr[i+2]=='х'){
							dkey = true;
							output += "qq";	
						}
						else if(arr[i+2]=='ъ'){
							dkey = true;
							output += "ǩǩ";	
						}
						else{output += "k";}
						break;
					case 'I':
						okey = true;
						output += "ḱ";
						break;
					case '1':
						okey = true;
						output += "ḱ";
						break;
					case 'х':
						okey = true;
						output += "q";	
						break;
					case 'ъ':
						okey = true;
						output += "ǩ";	
						break;
					default:
						output += "k";
						break;
					}
					break;
				case 'л':
					output += "l";
					break;
				case 'м':
					output += "m";
					break;
				case 'н':
					output += "n";
					break;
				case 'о':
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "ö";
						break;
					default:
						output += "o";
						break;
					}
					break;
				case 'п':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "ṗ";
						break;
					case '1':
						okey = true;
						output += "ṗ";
						break;
					default:
						output += "p";
						break;
					}
					break;
				case 'р':
					output += "r";
					break;
				case 'с':
					output += "s";
					break;
				case 'т':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "ṫ";
						break;
					case '1':
						okey = true;
						output += "ṫ";
						break;
					case 'т':
						if((arr[i+2]=='1')||(arr[i+2]=='I')){
							dkey = true;
							output += "ṫṫ";
						}
						else{output += "t";}
						break;
					default:
						output += "t";
						break;
					}
					break;
				case 'у':
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "ü";
						break;
					default:
						output += "u";
						break;
					}
					break;
				case 'ф':
					output += "ph";
					break;
				case 'х':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "h";
						break;
					case '1':
						okey = true;
						output += "h";
						break;
					case 'х':
						if((arr[i+2]=='1')||(arr[i+2]=='I')){
							dkey = true;
							output += "hh";	
						}
						else if(arr[i+2]=='ь'){
							dkey = true;
							output += "ẋẋ";	
						}
						else{output += "x";}
						break;
					case 'ь':
						okey = true;
						output += "ẋ";
						break;
					default:
						output += "x";
						break;
					}
					break;
				case 'ц':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "ċ";
						break;
					case '1':
						okey = true;
						output += "ċ";
						break;
					default:
						output += "c";
						break;
					}
					break;
				case 'ч':
					switch(nextchar) {
					case 'I':
						okey = true;
						output += "ḉ";
						break;
					case '1':
						okey = true;
						output += "ḉ";
						break;
					default:
						output += "ç";
						break;
					}
					break;
				case 'ш':
					output += "ş";
					break;
				case 'ъ':
					// Same neighbour rule as for Ъ.
					if(byDoc(prevchar) & byDex(nextchar)){output += "y";}
					else{output += "ә";}
					break;
				case 'ы':
					output += "ɨ";
					break;
				case 'э':
					output += "e";
					break;
				case 'ю':
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "yü";
						break;
					default:
						output += "yu";
						break;
					}
					break;
				case 'я':
					switch(nextchar) {
					case 'ь':
						okey = true;
						output += "yä";
						break;
					default:
						output += "ya";
						break;
					}
					break;
				case 'ё':
					output += "yo";
					break;
				// Letters in the filter range with no case here, such as ь, Ь and щ, produce
				// nothing. So a ь that no preceding vowel or х consumed disappears from the
				// output.
				default:
					break;
				}
			}
			else{
				output += arr[i];
			}
		}
		// trim() strips the padding. The replace deletes any '×' the input carried, since the
		// method itself never appends one.
		return output.trim().replace("×", "");
	}
	
	/**
	 * Maps each Latin character to Cyrillic using only the next character as context. y or Y
	 * before a vowel makes one iotated letter, and diacritic letters expand to a base letter plus
	 * 1, ь or ъ. A null input is concatenated as "null" and comes out as "нулл". Letters with no
	 * case, such as q, w, Q and W, are copied unchanged, so a Q from cyrToLat stays Q.
	 */
	public static String latToCyr (String input) {
		// No character beyond i+1 is examined, so only the trailing padding matters for the
		// lookahead.
		String s = "  " + input + "  "; 
		boolean okey = false, dkey = false;
		// The output starts with '×', a marker that the final replace deletes before trim().
		String output = "×";
		char prevchar, nextchar, itchar;
		int prevIndex, nextIndex, txl;
		char[] arr = new char[s.length()];
		txl = arr.length-1;
		for (int j=0; j<s.toCharArray().length; j++) {
			arr[j] = s.charAt(j);
		}
		for (int i = 0; i <= txl; i++) {
			// okey is set by y or Y before a vowel. It drops that vowel so the vowel is not
			// written twice.
			if (okey){okey = false;continue;}
			if (dkey){dkey = false;i+=2;}
			prevIndex = i-1;
			if(prevIndex < 0){prevchar='×';}
			else {prevchar=arr[prevIndex];}
			nextIndex = i+1;
			if(nextIndex > txl){nextchar='×';}
			else {nextchar=arr[nextIndex];}
			try {itchar=arr[i];} catch(Exception e) {itchar='×';}
			switch (itchar) {
				case 'A':
					output += "А";
					break;
				case 'B':
					output += "Б";
					break;
				case 'C':
					output += "Ц";
					break;
				case 'D':
					output += "Д";
					break;
				case 'E':
					if(prevchar=='Y'){
						output += "Э";
					}
					else {
						output += "Е";
					}
					break;
				case 'F':
					output += "Ф";
					break;
				case 'G':
					output += "Г";
					break;
				case 'H':
					// H and h expand to Х1 and х1, which cyrToLat reads back as H and h.
					output += "Х1";
					break;
				case 'I':
					output += "И";
					break;
				case 'J':
					// j and J give the marker '1' on its own. cyrToLat writes j or J for a 1 that
					// stands next to a Cyrillic letter.
					output +="1";
					break;
				case 'K':
					output += "К";
					break;
				case 'L':
					output += "Л";
					break;
				case 'M':
					output += "М";
					break;
				case 'N':
					output += "Н";
					break;
				case 'O':
					output += "О";
					break;
				case 'P':
					output += "П";
					break;
				case 'R':
					output += "Р";
					break;
				case 'S':
					output += "С";
					break;						
				case 'T':
					output += "Т";
					break;
				case 'U':
					output += "У";
					break;
				case 'V':
					output += "В";
					break;
				case 'X':
					output += "Х";
					break;
				case 'Y':
					switch(nextchar) {
					case 'A':
						okey = true;
						output += "Я";
						break;
					// Ye and ye give Е and е, the same letters a bare E or e gives. So cyrToLat's
					// Э, written E, comes back as Е.
					case 'E':
						okey = true;
						output += "Е";
						break;
					case 'O':
						okey = true;
						output += "Ё";
						break;
					case 'U':
						okey = true;
						output += "Ю";
						break;
					// Y before Ä or Ü yields two letters, the iotated vowel followed by a capital
					// Ь.
					case 'Ä':
						okey = true;
						output += "ЯЬ";
						break;
					case 'Ü':
						okey = true;
						output += "ЮЬ";
						break;
					default:
						output += "Й";
						break;
					}
					break;
				case 'Z':
					output += "З";
					break;
				case 'a':
					output += "а";
					break;
				case 'b':
					output += "б";
					break;
				case 'c':
					output += "ц";
					break;
				case 'd':
					output += "д";
					break;
				case 'e':
					if(prevchar=='y'){
						output += "э";
					}
					else {
						output += "е";
					}
					break;
				case 'f':
					output += "ф";
					break;
				case 'g':
					output += "г";
					break;
				case 'h':
					output += "х1";
					break;
				case 'i':
					output += "и";
					break;
				case 'j':
					output +="1";
					break;
				case 'k':
					output += "к";
					break;
				case 'l':
					output += "л";
					break;
				case 'm':
					output += "м";
					break;
				case 'n':
					output += "н";
					break;
				case 'o':
					output += "о";
					break;
				case 'p':
					output += "п";
					break;
				case 'r':
					output += "р";
					break;
				case 's':
					output += "с";
					break;
				case 't':
					output += "т";
					break;
				case 'u':
					output += "у";
					break;
				case 'v':
					output += "в";
					break;
				case 'x':
					output += "х";
					break;
				case 'y':
					switch(nextchar) {
					case 'a':
						okey = true;
						output += "я";
						break;
					case 'o':
						okey = true;
						output += "ё";
						break;
					case 'e':
						okey = true;
						output += "е";
						break;
					case 'u':
						okey = true;
						output += "ю";
						break;
					case 'ä':
						okey = true;
						output += "яь";
						break;
					case 'ü':
						okey = true;
						output += "юь";
						break;
					default:
						output += "й";
						break;
				}
					break;
				case 'z':
					output += "з";
					break;
				// Dotted letters expand to the base letter plus 1, e.g. Ċ gives Ц1, the group
				// cyrToLat turns into Ċ.
				case 'Ċ':
					output += "Ц1";
					break;
				case 'Ġ':
					output += "Г1";
					break;
				case 'Ż':
					output += "Ж";
					break;
				case 'ċ':
					output += "ц1";
					break;
				case 'ġ':
					output += "г1";
					break;
				// Ŋ and ŋ have no marker form and map to plain Н and н.
				case 'Ŋ':
					output += "Н";
					break;
				case 'ŋ':
					output += "н";
					break;
				case 'ż':
					output += "ж";
					break;
				case 'Ḱ':
					output += "К1";
					break;
				case 'Ṗ':
					output += "П1";
					break;
				case 'Ṫ':
					output += "Т1";
					break;
				case 'Ḉ':
					output += "Ч1";
					break;
				// Ẋ, Ä, Ü, Ö and their lowercase forms expand to the base letter plus ь.
				case 'Ẋ':
					output += "Хь";
					break;
				case 'Ä':
					output += "Аь";
					break;
				case 'Ü':
					output += "Уь";
					break;
				case 'Ö':
					output += "Оь";
					break;
				case 'ä':
					output += "аь";
					break;
				case 'ü':
					output += "уь";
					break;
				case 'ö':
					output += "оь";
					break;
				case 'ẋ':
					output += "хь";
					break;
				case 'Ɨ':
					output += "Ы";
					break;
				case 'ɨ':
					output += "ы";
					break;
				case 'ḱ':
					output += "к1";
					break;
				// Ǩ and ǩ expand to Къ and къ, the pairs cyrToLat turns into them.
				case 'Ǩ':
					output += "Къ";
					break;
				case 'ǩ':
					output += "къ";
					break;
				case 'ṗ':
					output += "п1";
					break;
				case 'ṫ':
					output += "т1";
					break;
				case 'ḉ':
					output += "ч1";
					break;
				case 'Ç':
					output += "Ч";
					break;
				case 'ç':
					output += "ч";
					break;
				case 'Ş':
					output += "Ш";
					break;
				case 'ş':
					output += "ш";
					break;
				case 'Ə':
					output += "Ъ";
					break;
				case 'ə':
					output += "ъ";
					break;
				// Spaces, digits, signs, Cyrillic letters and any other unlisted character are
				// copied as they stand.
				default:
					output += itchar;
				break;
			}
		}
		// The replace runs before trim. Output begins with '×' followed by the two padding spaces,
		// so trimming first would leave those spaces behind once '×' is removed.
		return output.replace("×", "").trim();
	}
}
