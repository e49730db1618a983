/*
 * Stand-in for the old ad SDK's request, which no registry here serves: only the constant that
 * Config reads.
 */
package com.google.ads;

public class AdRequest {

    /** The device id that marks the emulator as a test device. */
    public static final String TEST_EMULATOR = "TEST_EMULATOR";
}
