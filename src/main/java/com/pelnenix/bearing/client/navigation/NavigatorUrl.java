package com.pelnenix.bearing.client.navigation;

public class NavigatorUrl {

    public static String detailUrlWithTableNameAndOid(String tableName, String oid) {
        return "nx://" + tableName + "/" + oid;
    }
}
