/*
 * Pins the input rules of WalletUtils with accepted and rejected samples: mobile numbers and their
 * masking, ID-card numbers, and six-digit passwords or codes.
 */
package com.solnorix.plugin.wallet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input checks that the password, card and find-password screens rest on.
 */
public class WalletUtilsTest {

    @Test
    public void mobileMustBeElevenDigitsStartingWithOne() {
        assertTrue(WalletUtils.isValidMobile("13812345678"));
        // CheckInfoFragment takes substring(7, 11) of a mobile that passed.
        for (String bad : new String[]{null, "", "1381234567", "138123456789", "23812345678", "1381234567a", " 13812345678"}) {
            assertFalse(bad, WalletUtils.isValidMobile(bad));
        }
        // Masking keeps the first three and last four digits: 138 + **** + 5678.
        assertEquals("138****5678", WalletUtils.maskMobile("13812345678"));
    }

    @Test
    public void idCardIsFifteenOrEighteenWithAnXCheckDigit() {
        // Fifteen digits pass, and so do eighteen whose last character may be X in either case;
        // sixteen digits, an X that is not last, and nineteen digits all fail.
        assertTrue(WalletUtils.isValidIdCard("110101800101123"));
        assertTrue(WalletUtils.isValidIdCard("11010119800101123X"));
        assertTrue(WalletUtils.isValidIdCard("11010119800101123x"));
        for (String bad : new String[]{null, "", "1101011980010112", "1101011980010112X3", "1101011980010112345"}) {
            assertFalse(bad, WalletUtils.isValidIdCard(bad));
        }
    }

    @Test
    public void passwordsAndCodesAreExactlySixDigits() {
        // A leading zero counts as one of the six digits.
        assertTrue(WalletUtils.isValidSixDigitCode("012345"));
        for (String bad : new String[]{null, "", "12345", "1234567", "12345a"}) {
            assertFalse(bad, WalletUtils.isValidSixDigitCode(bad));
        }
    }
}
