package com.torbedor.iReader.out;

/**
 * Whether the host has refused the privacy terms. While it is set, no device or network
 * identifier (OAID, Android id, MAC, IP addresses) is read.
 */
public class PrivacyState {

    public static volatile boolean notAllowPrivacy = false;

    private PrivacyState() {
    }
}
