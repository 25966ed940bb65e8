/*
 * Three pure static functions each take a current state and an input code and return the next
 * state. A caller steps through a sequence by passing each result back in as the next state
 * argument, and the caller owns the current value because nothing is stored here. Tables A and B
 * give the same transitions under different input codes. Table C uses A's input codes but reaches
 * different targets. State 12 has no outgoing row in any table, so once it is reached every later
 * input keeps it at 12.
 */
package com.lorreno.opensdk.searchwifi;

/**
 * Transition tables mapping a current state and an input code to the next state.
 * Any pair not listed in a table yields 12.
 */
public class SearchWifiStateTable {

	/**
	 * Accepts input codes 0, 4, 5, 6 and 7, and codes 6 and 7 always lead to the same next state.
	 * Example: from 0, inputs 4, 5, 5 give 2, 4, 6, and a further 0 returns to 0.
	 */
	public static int nextStateTableA(int state, int action) {

		// State 6 leaves only on input 0, and that is the only way back to 0. Any other input from
		// 6 gives 12.
		if (state == 6 && action == 0) {
			return 0;
		} else if (state == 0 && action == 0) {
			return 1;
		} else if (state == 0 && action == 4) {
			return 2;
		} else if (state == 1 && action == 4) {
			return 3;
		} else if (state == 2 && action == 5) {
			return 4;
		} else if (state == 3 && action == 5) {
			return 5;
		} else if (state == 4 && action == 5) {
			return 6;
		} else if (state == 5 && action == 5) {
			return 7;
		} else if (state == 2 && action == 6) {
			return 8;
		} else if (state == 3 && action == 6) {
			return 9;
		} else if (state == 4 && action == 6) {
			return 10;
		} else if (state == 5 && action == 6) {
			return 11;
		} else if (state == 2 && action == 7) {
			return 8;
		} else if (state == 3 && action == 7) {
			return 9;
		} else if (state == 4 && action == 7) {
			return 10;
		} else if (state == 5 && action == 7) {
			return 11;
		} else if (state == 7) {
			if (action == 5) {
				return 7;
			} else if (action == 6) {
				return 11;
			} else if (action == 7) {
				return 11;
			}
			return 12;
		} else if (state == 8) {
			if (action == 5) {
				return 6;
			} else if (action == 6) {
				return 10;
			} else if (action == 7) {
				return 10;
			}
			return 12;
		} else if (state == 9) {
			if (action == 5) {
				return 5;
			} else if (action == 6) {
				return 9;
			} else if (action == 7) {
				return 9;
			}
			return 12;
		} else if (state == 10) {
			if (action == 5) {
				return 7;
			} else if (action == 6) {
				return 11;
			} else if (action == 7) {
				return 11;
			}
			return 12;
		} else if (state == 11) {
			if (action == 5) {
				return 7;
			} else if (action == 6) {
				return 11;
			} else if (action == 7) {
				return 11;
			}
			return 12;
		} else {
			return 12;
		}
	}

	/**
	 * Gives the same transitions as table A, with input codes 1, 2, 3, 4 in place of 4, 5, 6, 7,
	 * while code 0 keeps its meaning. Example: from 0, inputs 1, 2, 2 give 2, 4, 6.
	 */
	public static int nextStateTableB(int state, int action) {

		if (state == 6 && action == 0) {
			return 0;
		} else if (state == 0 && action == 0) {
			return 1;
		} else if (state == 0 && action == 1) {
			return 2;
		} else if (state == 1 && action == 1) {
			return 3;
		} else if (state == 2 && action == 2) {
			return 4;
		} else if (state == 3 && action == 2) {
			return 5;
		} else if (state == 4 && action == 2) {
			return 6;
		} else if (state == 5 && action == 2) {
			return 7;
		} else if (state == 2 && action == 3) {
			return 8;
		} else if (state == 3 && action == 3) {
			return 9;
		} else if (state == 4 && action == 3) {
			return 10;
		} else if (state == 5 && action == 3) {
			return 11;
		} else if (state == 2 && action == 4) {
			return 8;
		} else if (state == 3 && action == 4) {
			return 9;
		} else if (state == 4 && action == 4) {
			return 10;
		} else if (state == 5 && action == 4) {
			return 11;
		} else if (state == 7) {
			if (action == 2) {
				return 7;
			} else if (action == 3) {
				return 11;
			} else if (action == 4) {
				return 11;
			}
			return 12;
		} else if (state == 8) {
			if (action == 2) {
				return 6;
			} else if (action == 3) {
				return 10;
			} else if (action == 4) {
				return 10;
			}
			return 12;
		} else if (state == 9) {
			if (action == 2) {
				return 5;
			} else if (action == 3) {
				return 9;
			} else if (action == 4) {
				return 9;
			}
			return 12;
		} else if (state == 10) {
			if (action == 2) {
				return 7;
			} else if (action == 3) {
				return 11;
			} else if (action == 4) {
				return 11;
			}
			return 12;
		} else if (state == 11) {
			if (action == 2) {
				return 7;
			} else if (action == 3) {
				return 11;
			} else if (action == 4) {
				return 11;
			}
			return 12;
		} else {
			return 12;
		}
	}

	/**
	 * Uses the same input codes as table A but different targets. From 0 or 1, input 4 leads to 13
	 * or 14. Neither of those has a row, so any further input from them gives 12. This table never
	 * returns 2 or 3. Example: from 3, inputs 5, 6, 5 give 4, 11, 10.
	 */
	public static int nextStateTableC(int state, int action) {
		if (state == 6 && action == 0) {
			return 0;
		} else if (state == 0 && action == 0) {
			return 1;
		} else if (state == 0 && action == 4) {
			return 13;
		} else if (state == 1 && action == 4) {
			return 14;
		} else if (state == 2 && action == 5) {
			return 8;
		} else if (state == 3 && action == 5) {
			return 4;
		} else if (state == 4 && action == 5) {
			return 10;
		} else if (state == 5 && action == 5) {
			return 6;
		} else if (state == 2 && action == 6) {
			return 9;
		} else if (state == 3 && action == 6) {
			return 5;
		} else if (state == 4 && action == 6) {
			return 11;
		} else if (state == 5 && action == 6) {
			return 7;
		} else if (state == 2 && action == 7) {
			return 9;
		} else if (state == 3 && action == 7) {
			return 5;
		} else if (state == 4 && action == 7) {
			return 11;
		} else if (state == 5 && action == 7) {
			return 7;
		} else if (state == 7) {
			// Here input 5 moves 7 to 6 rather than keeping it at 7, so a following 0 returns to
			// 0.
			if (action == 5) {
				return 6;
			}
			if (action == 6) {
				return 7;
			} else if (action == 7) {
				return 7;
			}
			return 12;
		} else if (state == 8) {
			if (action == 5) {
				return 10;
			}
			if (action == 6) {
				return 11;
			} else if (action == 7) {
				return 11;
			}
			return 12;
		} else if (state == 9) {
			if (action == 5) {
				return 8;
			}
			if (action == 6) {
				return 9;
			} else if (action == 7) {
				return 9;
			}
			return 12;
		} else if (state == 10) {
			// State 10 stays at 10 on 5 and moves to 11 on 6 or 7, and 11 comes back to 10 on 5.
			if (action == 5) {
				return 10;
			}
			if (action == 6) {
				return 11;
			} else if (action == 7) {
				return 11;
			}
			return 12;
		} else if (state == 11) {
			if (action == 5) {
				return 10;
			}
			if (action == 6) {
				return 11;
			} else if (action == 7) {
				return 11;
			}
			return 12;
		} else {
			return 12;
		}
	}
}
