/*
 * Checks that a sender key name parses from, and formats back to, the group, sender name and
 * device id joined by double colons, and which malformed inputs fail and with what exception.
 */
package com.github.tallanex.libsignal.groups;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SignalSenderKeyNameTest {
    @Test
    void parsesAndFormats() {
        var name = SignalSenderKeyName.of("group-1::alice::3");
        assertEquals("group-1", name.groupId());
        assertEquals("alice", name.sender().name());
        assertEquals(3, name.sender().id());
        assertEquals("group-1::alice::3", name.toString());
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so this checks that an id past the
        // signed int range still parses, prints unchanged and yields an equal name.
        var high = SignalSenderKeyName.of("group-1::alice::3000000000");
        assertEquals("group-1::alice::3000000000", high.toString());
        assertEquals(high, SignalSenderKeyName.of(high.toString()));
    }

    @Test
    void rejectsMalformedNames() {
        // With two parts, the lookup of the third one runs past the array; a fourth part and a
        // minus sign are both reported as NumberFormatException rather than ignored.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> SignalSenderKeyName.of("group-1::alice"));
        assertThrows(NumberFormatException.class, () -> SignalSenderKeyName.of("group-1::alice::3::4"));
        assertThrows(NumberFormatException.class, () -> SignalSenderKeyName.of("group-1::alice::-3"));
    }
}
