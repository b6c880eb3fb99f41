/*
 * Checks FileNameValidator.isInvalidFileName: a name with a space and digits passes, while a blank
 * name, a leading or trailing dot, a colon and a comma are each refused.
 */
package com.welvozo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileNameValidatorTest {
    @Test
    public void refusesEmptyDottedAndReservedNames() {
        FileNameValidator validator = new FileNameValidator();
        assertFalse(validator.isInvalidFileName("Holiday 2024"));
        assertTrue(validator.isInvalidFileName("  "));
        assertTrue(validator.isInvalidFileName(".hidden"));
        assertTrue(validator.isInvalidFileName("name."));
        assertTrue(validator.isInvalidFileName("a:b"));
        assertTrue(validator.isInvalidFileName("a,b"));
    }
}
