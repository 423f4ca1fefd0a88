/*
 * Holds the server URLs for one server address, fixed at construction. Each URL is the base
 * address followed by a relative path with no leading slash, so the base must end with "/". For
 * example, a base ending in "api/" gives "api/user/login", while a base ending in "api" would give
 * "apiuser/login".
 */
package com.sk.weichat;

/**
 * The server's URLs, all built from one base address (which ends with "/").
 */
public class AppConfig {
    public static final String SERVER_ADDRESS_KEY = "server_address";
    public static final String DEFAULT_SERVER = "http://localhost:8092/";

    public final String apiUrl;
    public final String USER_LOGIN;
    public final String USER_REGISTER;
    public final String USER_PASSWORD_RESET;
    public final String CHECK_AUTH_LOGIN;
    public final String FRIENDS_LIST;
    public final String ROOM_LIST;
    public final String ROOM_MEMBER_LIST;
    public final String MESSAGE_SEND;
    public final String userRegisterUrl;
    public final String privacyPolicyUrl;

    public AppConfig(String apiUrl) {
        // The raw base address. RXNetManager compares this value to decide whether to rebuild its
        // Retrofit service.
        this.apiUrl = apiUrl;
        USER_LOGIN = apiUrl + "user/login";
        USER_REGISTER = apiUrl + "user/register";
        USER_PASSWORD_RESET = apiUrl + "user/password/reset";
        CHECK_AUTH_LOGIN = apiUrl + "auth/check";
        FRIENDS_LIST = apiUrl + "friends/list";
        ROOM_LIST = apiUrl + "room/list";
        ROOM_MEMBER_LIST = apiUrl + "room/member/list";
        MESSAGE_SEND = apiUrl + "message/send";
        userRegisterUrl = apiUrl + "pages/agreement.html";
        privacyPolicyUrl = apiUrl + "pages/privacy.html";
    }
}
