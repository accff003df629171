// Stand-in for the NetBackup vendor logging library: the product id and originator id (OID) whose
// settings the log configuration reads.
package com.netbackup.logging.util;

public class OidConfiguration {
    private final int productId;
    private final int oid;

    public OidConfiguration(int productId, int oid) {
        this.productId = productId;
        this.oid = oid;
    }

    int getProductId() {
        return productId;
    }

    int getOid() {
        return oid;
    }
}
