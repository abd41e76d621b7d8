// Stand-in for the app maker's UML ad SDK (com.galravia.bla.llib; not public): only the members this app calls. No network, no ads.
package com.galravia.bla.llib;

import android.content.Context;

/** Holds the SDK context and base URL. No server config is fetched: the default one is always given. */
public class UMLGs {

    /** The server config: no ad placement and no cross-promo screen. */
    public static class ServerConfig {
        public boolean loadAdX = false;
        private String fbAdSpace;

        public String getFb_ad_space_uml() {
            return fbAdSpace;
        }
    }

    private static final ServerConfig serverConfig = new ServerConfig();
    static Context context;
    private static String baseUrl;

    public static void init(UMLBuilder config) {
        context = config.context;
        baseUrl = config.domainUrl;
    }

    public static ServerConfig getServerConfig() {
        return serverConfig;
    }

    public static Context getUMLContext() {
        return context;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
