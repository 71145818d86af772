/*
 * Checks two string helpers: a number URI keeps only the digits of the dialed number, and a quoted
 * display name in front of a SIP address is taken as the caller's name.
 */
package com.belrorix.voxox.sip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SipUriUtilsTest {

    @Test
    public void numberUriDropsSeparators() {
        assertEquals("sip:5551234567@sip.test:5060", SipUriUtils.buildNumberUri("555-123 4567", "sip.test", 5060));
    }

    @Test
    public void aQuotedNameBeforeTheAddressIsShownAsTheCaller() {
        assertEquals("Jane", DisplayNames.formatDisplayName("\"Jane\" <sip:1000@host>"));
    }
}
