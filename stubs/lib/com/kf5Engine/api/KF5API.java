/* Stand-in for the KF5 help-desk SDK (not served): the addresses of the KF5 service under the help address. */
package com.kf5Engine.api;

public class KF5API {

    public static String createUser(String helpAddress) {
        return helpAddress + "/users/create";
    }

    public static String loginUser(String helpAddress) {
        return helpAddress + "/users/login";
    }

    public static String createTicket(String helpAddress) {
        return helpAddress + "/tickets/create";
    }
}
