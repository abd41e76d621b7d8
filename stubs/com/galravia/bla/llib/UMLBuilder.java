// Stand-in for the app maker's UML ad SDK (com.galravia.bla.llib; not public): only the members this app calls. No network, no ads.
package com.galravia.bla.llib;

import android.content.Context;

/** Collects the SDK settings; build() gives the settings UMLGs.init takes. */
public class UMLBuilder {
    final Context context;
    String domainUrl;
    String packName;
    String facebookTestKey;
    boolean testMode;

    private UMLBuilder(Context context) {
        this.context = context;
    }

    public static UMLBuilder create_uml(Context context) {
        return new UMLBuilder(context);
    }

    public UMLBuilder setDomainUrl_uml(String domainUrl) {
        this.domainUrl = domainUrl;
        return this;
    }

    public UMLBuilder setPackName_uml(String packName) {
        this.packName = packName;
        return this;
    }

    public UMLBuilder setFacebookTestKey_uml(String facebookTestKey) {
        this.facebookTestKey = facebookTestKey;
        return this;
    }

    public UMLBuilder setTestMode_uml(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public UMLBuilder build() {
        return this;
    }
}
