package com.branetix.extramessage.bili.define;

/**
 * Chapter states as stored in the game-state table.
 */
public class GameFields {

    public static class StateNames {

        /** The name of a chapter state, for logs; unknown states give their number. */
        public static String getStateName(int state) {
            switch (state) {
                case 16:
                    return "PLAYING";
                case 17:
                    return "COMPLETED";
                case 18:
                    return "FAILED";
                case 19:
                    return "LOCKED";
                case 20:
                    return "AUTHORISED";
                case 21:
                    return "NOT_AVAILABLE";
                case 24:
                    return "IDLE";
                default:
                    return String.valueOf(state);
            }
        }
    }
}
