/*
 * Reads the device code through the app's content provider and checks it against AccountHelper,
 * and checks that a new AccountHelper accepts a supplied code.
 */
package com.torrono.mobile.jszs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountHelper;

@RunWith(RobolectricTestRunner.class)
public class LTContentProviderTest {

    @Test
    public void queryReturnsTheStoredDeviceCode() {
        String code = AccountHelper.getInstance(RuntimeEnvironment.getApplication()).getDeviceCode();
        assertFalse(code.isEmpty());
        // The provider answers this URI with one row whose deviceCode column holds the same value
        // AccountHelper returns.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.torrono.mobile.jszs/deviceCode"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(code, cursor.getString(cursor.getColumnIndex("deviceCode")));
        }
    }

    @Test
    public void aSuppliedDeviceCodeIsKeptWhenNoneIsStored() {
        AccountHelper helper = new AccountHelper(RuntimeEnvironment.getApplication());
        // setDeviceCode returns 1 when it stores the code, and the getter then returns it.
        assertEquals(1, helper.setDeviceCode("peer-code-1"));
        assertEquals("peer-code-1", helper.getDeviceCode());
    }
}
