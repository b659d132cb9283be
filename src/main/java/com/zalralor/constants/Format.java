/*
 * Single punctuation, space and digit strings for building text. DECIMAL and PERIOD are the same
 * dot, and SLASH_B is one backslash.
 */
package com.zalralor.constants;

public interface Format {
	
	public static final String  COMMA = ",", COMMA_SP = ", ",
								DASH = "-", DASH_SPACED = " - ",
								DECIMAL = ".", PERIOD = ".",
								L_PAREN = "(", R_PAREN = ")",
								NL = "\n",
								ONE_SP = " ",
								SLASH_F = "/", SLASH_B = "\\",
								TWO_SP = "  ",
								UNDER = "_",
								ZERO = "0";

}
