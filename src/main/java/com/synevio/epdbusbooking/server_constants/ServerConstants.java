package com.synevio.epdbusbooking.server_constants;

/**
 * Addresses of the booking server. The base address is a setting: the "epd.server.url" system
 * property, or the booking server stand-in on this machine when it is not set.
 */
public class ServerConstants {

    public static final String BASE_URL = System.getProperty("epd.server.url", "http://localhost:8080/");

    public static class ServerUrl {
        public static final String SIGN_UP = BASE_URL + "sign_up";
        public static final String LOGIN = BASE_URL + "login";
        public static final String SOCIAL_LOGIN = BASE_URL + "social_login";
        public static final String GET_LOCALITY = BASE_URL + "get_locality";
        public static final String SEARCH_BUS = BASE_URL + "search_bus";
        public static final String RATING_LIST = BASE_URL + "rating_list";
        public static final String BUS_SEATS = BASE_URL + "bus_seats";
        public static final String UPDATE_PROFILE = BASE_URL + "update_profile";
        public static final String BOOKING_HISTORY = BASE_URL + "booking_history";
        public static final String ADD_RATINGS = BASE_URL + "add_ratings";
        public static final String FORGOT_PASSWORD = BASE_URL + "forgot_password";
        public static final String BOOK_SEATS = BASE_URL + "book_seats";
    }
}
