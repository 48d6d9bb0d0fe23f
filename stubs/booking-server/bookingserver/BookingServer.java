/*
 * Stand-in for the booking server that the app talks to, which can't be had here (see README.md,
 * "Stand-ins"). An HTTP server on this machine, on the JDK's own HttpServer, that answers the
 * requests of shared/API.md from the form fields that the app sends. Cities and buses come from
 * seed.json beside this folder; users, bookings and ratings are kept in memory while it runs.
 *
 * Run: bookingserver.BookingServer [port] [seed file]
 */
package bookingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingServer {

    private final JSONArray cities;
    private final JSONArray buses;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> ratings = new ArrayList<>();
    private final List<JSONObject> bookings = new ArrayList<>();

    private BookingServer(String seedFile) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        cities = seed.getJSONArray("cities");
        buses = seed.getJSONArray("buses");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, args.length > 1 ? args[1] : "stubs/booking-server/seed.json");
        System.out.println("Booking server stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts a server on this machine (port 0: any free port) with its own fresh state. */
    public static HttpServer start(int port, String seedFile) throws IOException, JSONException {
        BookingServer state = new BookingServer(seedFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", state::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body.isEmpty() ? query : body);
        JSONObject reply;
        try {
            reply = answer(exchange.getRequestURI().getPath().substring(1), form);
        } catch (JSONException | RuntimeException e) {
            reply = refusal("Bad request: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "sign_up": return signUp(form);
            case "login": return login(form);
            case "social_login": return socialLogin(form);
            case "forgot_password":
                return findUser("email", form.get("email_id")) != null ? success()
                        : refusal("No account is registered with this email id");
            case "get_locality": return success().put("all_city_list", cities);
            case "search_bus": return searchBus(form);
            case "rating_list": return ratingList(form.get("bus_id"));
            case "bus_seats": return busSeats(form);
            case "update_profile": return updateProfile(form);
            case "booking_history": return bookingHistory(form.get("user_id"));
            case "add_ratings": return addRating(form);
            case "book_seats": return bookSeats(form);
            default: return refusal("Unknown service " + path);
        }
    }

    private JSONObject signUp(Map<String, String> form) throws JSONException {
        if (findUser("email", form.get("email")) != null) return refusal("Email id is already registered");
        addUser(form.get("full_name"), form.get("email"), form.get("password"), form.get("mobile_no"));
        return success();
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONObject user = findUser("email", form.get("email"));
        if (user == null || !form.get("password").equals(user.optString("password", null))) {
            return refusal("Invalid email id or password");
        }
        return success().put("user_details", userDetails(user));
    }

    private JSONObject socialLogin(Map<String, String> form) throws JSONException {
        JSONObject user = findUser("email", form.get("email"));
        if (user == null) user = addUser(form.get("full_name"), form.get("email"), null, null);
        return success().put("user_details", new JSONArray().put(userDetails(user)));
    }

    private JSONObject updateProfile(Map<String, String> form) throws JSONException {
        JSONObject user = findUser("user_id", form.get("user_id"));
        if (user == null) return refusal("Unknown user");
        user.put("full_name", form.get("full_name")).put("mobile_no", form.get("mobile_no"));
        return success();
    }

    private JSONObject searchBus(Map<String, String> form) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < buses.length(); i++) {
            JSONObject bus = buses.getJSONObject(i);
            String from = cityName(bus.getString("from_city_id")), to = cityName(bus.getString("to_city_id"));
            if (from.equalsIgnoreCase(form.get("from_city_name")) && to.equalsIgnoreCase(form.get("to_city_name"))
                    && bus.getJSONArray("days").toString().contains("\"" + form.get("day") + "\"")) {
                list.put(new JSONObject()
                        .put("bus_id", bus.getString("bus_id")).put("bus_name", bus.getString("bus_name"))
                        .put("bus_type", bus.getString("bus_type")).put("price", bus.getInt("price"))
                        .put("arrival_time", bus.getString("arrival_time")).put("departure_time", bus.getString("departure_time"))
                        .put("total_seat", String.valueOf(bus.getInt("total_seat")))
                        .put("from_city", from).put("to_city", to).put("route_id", bus.getString("route_id"))
                        .put("bus_rating", averageRating(bus.getString("bus_id")))
                        .put("from_city_id", bus.getString("from_city_id")).put("to_city_id", bus.getString("to_city_id"))
                        .put("amenity", bus.get("amenity")).put("discount", bus.get("discount")));
            }
        }
        return success().put("bus_list", list);
    }

    private JSONObject busSeats(Map<String, String> form) throws JSONException {
        JSONObject bus = findBus(form.get("bus_id"));
        if (bus == null) return refusal("Unknown bus");
        List<String> taken = takenSeats(bus.getString("bus_id"), day(form.get("journey_date")));
        JSONArray seats = new JSONArray();
        for (int n = 1; n <= bus.getInt("total_seat"); n++) {
            String seatId = bus.getString("bus_id") + "-" + n;
            seats.put(new JSONObject().put("seat_id", seatId).put("bus_id", bus.getString("bus_id"))
                    .put("seat_name", String.valueOf(n)).put("status", taken.contains(seatId) ? "1" : "0"));
        }
        return success().put("seat_details", seats);
    }

    private JSONObject bookSeats(Map<String, String> form) throws JSONException {
        JSONObject user = findUser("user_id", form.get("user_id"));
        JSONObject bus = findBus(form.get("bus_id"));
        if (user == null || bus == null) return refusal("Unknown user or bus");
        JSONArray seats = new JSONArray(form.get("seat_details"));
        if (seats.length() == 0) return refusal("No seat selected");
        List<String> taken = takenSeats(bus.getString("bus_id"), day(form.get("journey_date")));
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i);
            String seatId = seat.getString("seat_id");
            int number = Integer.parseInt(seatId.substring(seatId.indexOf('-') + 1));
            if (!seatId.startsWith(bus.getString("bus_id") + "-") || number < 1 || number > bus.getInt("total_seat")) {
                return refusal("Seat " + seat.getString("seat_name") + " is not in this bus");
            }
            if (taken.contains(seatId)) return refusal("Seat " + seat.getString("seat_name") + " is already booked");
            taken.add(seatId);
        }
        int orderId = bookings.size() + 1;
        bookings.add(new JSONObject().put("order_id", String.valueOf(orderId)).put("user_id", user.getString("user_id"))
                .put("bus_id", bus.getString("bus_id")).put("journey_date", form.get("journey_date"))
                .put("transaction_amount", form.get("transaction_amount")).put("transaction_id", "TXN" + (100000 + orderId))
                .put("booking_date", LocalDate.now().toString()).put("seat", seats));
        return success();
    }

    private JSONObject bookingHistory(String userId) throws JSONException {
        JSONObject user = findUser("user_id", userId);
        JSONArray list = new JSONArray();
        if (user == null) return success().put("history_list", list);
        for (JSONObject booking : bookings) {
            if (!booking.getString("user_id").equals(userId)) continue;
            JSONObject bus = findBus(booking.getString("bus_id"));
            JSONArray seats = new JSONArray();
            JSONArray booked = booking.getJSONArray("seat");
            for (int i = 0; i < booked.length(); i++) {
                JSONObject seat = booked.getJSONObject(i);
                seats.put(new JSONObject().put("seat_name", seat.getString("seat_name"))
                        .put("passenger_name", seat.getString("passenger_name"))
                        .put("passenger_number", seat.getString("passenger_number")));
            }
            boolean upcoming = !LocalDate.parse(day(booking.getString("journey_date"))).isBefore(LocalDate.now());
            list.put(new JSONObject(booking.toString()).put("seat", seats).put("full_name", user.getString("full_name"))
                    .put("bus_name", bus.getString("bus_name")).put("bus_type", bus.getString("bus_type"))
                    .put("from_city_name", cityName(bus.getString("from_city_id")))
                    .put("to_city_name", cityName(bus.getString("to_city_id")))
                    .put("journey_status", upcoming ? "1" : "2")
                    .put("arrival_timing", bus.getString("arrival_time")).put("departure_timing", bus.getString("departure_time"))
                    .put("amenity", bus.isNull("amenity") ? "N/A" : bus.getString("amenity")));
        }
        return success().put("history_list", list);
    }

    private JSONObject addRating(Map<String, String> form) throws JSONException {
        if (findUser("user_id", form.get("user_id")) == null || findBus(form.get("bus_id")) == null) {
            return refusal("Unknown user or bus");
        }
        int stars = Integer.parseInt(form.get("rating_num"));
        if (stars < 1 || stars > 5) return refusal("Give one to five stars");
        ratings.add(new JSONObject().put("rate_id", String.valueOf(ratings.size() + 1)).put("bus_id", form.get("bus_id"))
                .put("user_id", form.get("user_id")).put("rating_num", String.valueOf(stars))
                .put("comment", form.get("comment")).put("rate_date", LocalDate.now().toString()));
        return success();
    }

    private JSONObject ratingList(String busId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject rating : ratings) {
            if (rating.getString("bus_id").equals(busId)) {
                list.put(new JSONObject(rating.toString())
                        .put("full_name", findUser("user_id", rating.getString("user_id")).getString("full_name")));
            }
        }
        return success().put("rate_list", list);
    }

    private double averageRating(String busId) throws JSONException {
        int count = 0, total = 0;
        for (JSONObject rating : ratings) {
            if (rating.getString("bus_id").equals(busId)) {
                count++;
                total += rating.getInt("rating_num");
            }
        }
        return count == 0 ? 0 : (double) total / count;
    }

    /** Seat ids booked on that bus for that day. */
    private List<String> takenSeats(String busId, String day) throws JSONException {
        List<String> taken = new ArrayList<>();
        for (JSONObject booking : bookings) {
            if (booking.getString("bus_id").equals(busId) && day(booking.getString("journey_date")).equals(day)) {
                JSONArray seats = booking.getJSONArray("seat");
                for (int i = 0; i < seats.length(); i++) taken.add(seats.getJSONObject(i).getString("seat_id"));
            }
        }
        return taken;
    }

    /** The yyyy-MM-dd day of a journey date, which the app sends as its label "yyyy-MM-dd ( Weekday )". */
    private static String day(String journeyDate) {
        return journeyDate.length() > 10 ? journeyDate.substring(0, 10) : journeyDate;
    }

    private JSONObject addUser(String fullName, String email, String password, String mobile) throws JSONException {
        JSONObject user = new JSONObject().put("user_id", String.valueOf(users.size() + 1)).put("full_name", fullName)
                .put("email", email).put("password", password).put("mobile_no", mobile == null ? JSONObject.NULL : mobile)
                .put("register_date", LocalDate.now().toString());
        users.add(user);
        return user;
    }

    private JSONObject findUser(String key, String value) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString(key).equalsIgnoreCase(String.valueOf(value))) return user;
        }
        return null;
    }

    private JSONObject findBus(String busId) throws JSONException {
        for (int i = 0; i < buses.length(); i++) {
            if (buses.getJSONObject(i).getString("bus_id").equals(busId)) return buses.getJSONObject(i);
        }
        return null;
    }

    private String cityName(String cityId) throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("id").equals(cityId)) return cities.getJSONObject(i).getString("city_name");
        }
        return "";
    }

    private static JSONObject userDetails(JSONObject user) throws JSONException {
        return new JSONObject().put("user_id", user.getString("user_id")).put("full_name", user.getString("full_name"))
                .put("email", user.getString("email")).put("mobile_no", user.get("mobile_no"))
                .put("register_date", user.getString("register_date"));
    }

    private static JSONObject success() {
        return new JSONObject(Map.of("error_code", "1", "msg", "success"));
    }

    private static JSONObject refusal(String msg) {
        return new JSONObject(Map.of("error_code", "0", "msg", msg));
    }
}
