/*
 * Robolectric shadow that swaps SdkHelper's static SdkLoginFinish for a recorder. Each login the
 * game hands over is kept, in call order, as a list of its eight strings. The list is static and
 * is not cleared here.
 */
package com.common.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what reaches the game's native SdkHelper. */
@Implements(SdkHelper.class)
public class ShadowSdkHelper {
    public static final List<List<String>> logins = new ArrayList<List<String>>();

    @Implementation
    protected static void SdkLoginFinish(String account, String session, String platformUid, String username,
            String token, String accountId, String language, String payType) {
        logins.add(Arrays.asList(account, session, platformUid, username, token, accountId, language, payType));
    }
}
