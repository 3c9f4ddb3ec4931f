/*
 * Maps a port report's termination code to text through a fixed table indexed by the code.
 */
package com.pelsalio.ra.nms.model;

/**
 * Turns the termination codes of port reports into text.
 */
public class LEPortIODecoder
{
    static final String[] TERMINATIONS = { null, "Normal disconnect", "Idle timeout", "No answer",
        "Busy", "No carrier", "Port reset" };

    public static String TranslateTerminationCode(int code)
    {
        // Index 0 holds null and is excluded, so 0, negatives and codes past the table such as 7
        // give "Unknown termination code 7".
        if (code > 0 && code < TERMINATIONS.length)
        {
            return TERMINATIONS[code];
        }
        return "Unknown termination code " + code;
    }
}
