package com.github.tallanex.libsignal;

/**
 * The address of one device of one user: the user's name and the device id.
 */
public record SignalProtocolAddress(String name, int id) {

}
