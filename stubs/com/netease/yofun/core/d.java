// Stand-in for the channel SDK's session handling: a() runs when the server says the session
// expired (code 1008), and signs the signed-in user out.
package com.netease.yofun.core;

import com.netease.yofun.external.Api;

public class d {
    public static void a() {
        Api.getInstance().logout(null);
    }
}
