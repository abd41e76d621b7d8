// Stand-in for RxBilling 2.x (com.gen.rxbilling; not served by Maven Central): only the members this app calls.
package com.gen.rxbilling.flow;

public final class BuyItemRequest {
    public final String type;
    public final String id;
    public final int requestCode;
    public final String developerPayload;

    public BuyItemRequest(String type, String id, int requestCode, String developerPayload) {
        this.type = type;
        this.id = id;
        this.requestCode = requestCode;
        this.developerPayload = developerPayload;
    }
}
