/*
 * Checks the Validation rules at both ends of each range and on malformed input.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidationTest {

    @Test
    void addressesAndPorts() {
        assertTrue(Validation.isIP("127.0.0.1"));
        assertFalse(Validation.isIP("300.1.1.1"));
        // A name containing a space is rejected, while isOptionalIP accepts a blank value.
        assertFalse(Validation.isIP("no such host.invalid"));
        assertTrue(Validation.isOptionalIP(" "));
        assertFalse(Validation.isOptionalIP("300.1.1.1"));

        assertTrue(Validation.isPort("0") && Validation.isPort("65535"));
        // Ports run from 0 to 65535; blank, signed, non-digit and null input are all rejected.
        assertFalse(Validation.isPort("65536") || Validation.isPort("-1") || Validation.isPort("80a") || Validation.isPort(" ") || Validation.isPort(null));
        assertTrue(Validation.isOptionalPort(""));
        assertFalse(Validation.isOptionalPort("70000"));
    }

    @Test
    void numbersWithinTheirRanges() {
        // The com start runs from 1 to 256 and history days from 1 to 1096.
        assertTrue(Validation.isComStart("1") && Validation.isComStart("256"));
        assertFalse(Validation.isComStart("0") || Validation.isComStart("257") || Validation.isComStart("COM3"));
        assertTrue(Validation.isHistDays("1") && Validation.isHistDays("1096"));
        assertFalse(Validation.isHistDays("0") || Validation.isHistDays("1097") || Validation.isHistDays(""));
    }

    @Test
    void accountNamesAndPasswords() {
        // MySQL names take 1 to 16 characters. User names take 4 to 16 ASCII letters or digits, so
        // underscores, spaces and Cyrillic letters fail.
        assertTrue(Validation.isMySQLAuth("sixteen-chars-ok"));
        assertFalse(Validation.isMySQLAuth("") || Validation.isMySQLAuth("seventeen-chars-x"));
        assertTrue(Validation.isUser("abc1") && Validation.isUser("ABCDEFGH12345678"));
        assertFalse(Validation.isUser("abc") || Validation.isUser("ABCDEFGH123456789") || Validation.isUser("ab_cd")
                || Validation.isUser("ab cd") || Validation.isUser("пароль1"));
        assertTrue(Validation.isUserPassword("5492abcd"));
        assertFalse(Validation.isUserPassword("54-92"));
    }

    @Test
    void overlappingAddressesAndInterceptionRanges() {
        // "080" matches port 80 on the same address, so ports are compared as numbers.
        assertTrue(Validation.crossEachOther("10.0.0.1", "80", "10.0.0.2", "81", "10.0.0.1", "080"));
        assertFalse(Validation.crossEachOther("10.0.0.1", "80", "10.0.0.2", "80", "", "", "10.0.0.1", ""));
        // A port on the same address crosses a range when it lies within it, ends included: 6000
        // and 6010 cross, 6011 does not.
        assertTrue(Validation.confCross("10.0.0.1", "6000", "10.0.0.1", "6000", "6010"));
        assertTrue(Validation.confCross("10.0.0.1", "6010", "10.0.0.1", "6000", "6010"));
        assertFalse(Validation.confCross("10.0.0.1", "6011", "10.0.0.1", "6000", "6010"));
        assertFalse(Validation.confCross("10.0.0.2", "6005", "10.0.0.1", "6000", "6010"));
        // Empty addresses never cross, even when the port lies inside the range.
        assertFalse(Validation.confCross("", "6005", "", "6000", "6010"));
    }
}
