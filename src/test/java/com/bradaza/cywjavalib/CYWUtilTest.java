/*
 * Checks CYWUtil's billing set-up and its version getters; the target store and Amazon flag are
 * global, so each test puts Google back afterwards.
 */
package com.bradaza.cywjavalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.bradaza.cywjavalib.CYWUtil.BILLING_STORE;

import org.junit.After;
import org.junit.Test;

public class CYWUtilTest extends GameTest {

    @After
    public void backToGoogle() {
        CYWUtil.SetAmazonApp(false);
        CYWUtil.GetInstance().SetTargetStore(BILLING_STORE.GOOGLE);
    }

    @Test
    public void enableBillingSetsStoreAndKeyAndVersionsComeFromThePackage() {
        // The key is the hex form of plain with each hex digit XORed with salt digit i % 4: for
        // 'M', 0x4d, the digits 4 and d meet 5 and A and become 1 and 7, so the key starts "17".
        String plain = "MIIBIjANBgkq", salt = "5A3c", hex = "";
        for (byte b : plain.getBytes()) hex += String.format("%02x", b);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < hex.length(); i++)
            key.append(Integer.toHexString(Character.digit(hex.charAt(i), 16) ^ Character.digit(salt.charAt(i % 4), 16)));
        CYWUtil util = CYWUtil.GetInstance();
        util.EnableBilling(BILLING_STORE.GOOGLE, key.toString(), salt);
        assertTrue(util.IsBillingEnabled());
        assertEquals(BILLING_STORE.GOOGLE, util.GetTargetStore());
        assertFalse(CYWUtil.IsAmazonApp());
        // The getter is expected to undo that XOR with the salt and give back the plain text.
        assertEquals(plain, util.GetBase64EncodedPublicKey());

        util.EnableBilling(BILLING_STORE.AMAZON, "", "0");
        assertEquals(BILLING_STORE.AMAZON, util.GetTargetStore());
        assertTrue(CYWUtil.IsAmazonApp());

        // The package info is edited after setup and the getters are expected to see the change;
        // versionCode 12 comes back as the string "12".
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionCode = 12;
        info.versionName = "1.2";
        assertEquals("12", CYWUtil.GetVersionCode());
        assertEquals("1.2", CYWUtil.GetVersionName());
    }
}
