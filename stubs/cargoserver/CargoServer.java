// Stand-in for the cargo service's API: an in-memory HTTP server on 127.0.0.1 that answers the app's <server>/Api/... calls.
package cargoserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every API answer is HTTP 200 with the envelope {"status": int, "data": {...}} that ApiResponse reads.
 * Driver-scoped paths need the DeviceID/DevicePassword headers handed out by VerifyVerificationCode or
 * RegisterDriver (401 otherwise); the active vehicle comes from the VehicleID header.
 * Steps the shipper or operator takes are admin operations: Java methods below, and POST /admin/<op>.
 */
public class CargoServer {

    public static final String DEFAULT_SEED = "stubs/cargoserver/seed.json";
    public static final String SEED_PROPERTY = "cargoserver.seed";

    // Codes from ir.taltelin.spotbaselib.Managers.Network.ApiStatusCode
    static final int SUCCESS = 0, UNKNOWN_ERROR = 1, LOGIN_ERROR = 401, NEEDS_TO_UPDATE_APP = 409,
            INVALID_MOBILE = 502, INVALID_VERIFICATION_CODE = 503, USER_IS_REGISTERED = 509,
            USER_IS_NOT_REGISTERED = 510, TRAVEL_IS_GIVEN_TO_SOMEONE = 1002, TRAVEL_NOT_FOUND = 1023,
            NO_VEHICLE_IS_FOUND = 1024, TASK_NOT_POSSIBLE = 1027;

    static final Set<Integer> COMPLETED = new HashSet<>(Arrays.asList(2, 6, 18));
    static final Set<Integer> FOR_DOCS = new HashSet<>(Arrays.asList(5, 8, 9, 11, 14, 16));
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    static final ZoneOffset TEHRAN = ZoneOffset.ofHoursMinutes(3, 30);

    static class Driver {
        JsonObject info;
        String phone, nationalId;
        boolean registered, notificationActive;
        List<String> accounts = new ArrayList<>();
        JsonObject registration;
        String pushToken;
        JsonArray supportMessages = new JsonArray(), locations = new JsonArray(), ratings = new JsonArray();
    }

    static class Transit {
        String id, carriageId, phone, vehicleId, lastLoad, acceptedAt, completedAt;
        int status;
        List<Document> documents = new ArrayList<>();
    }

    static class Document {
        String kind, format;
        byte[] bytes;
    }

    static class Payment {
        String id, transitId, phone, key, loadingDateTime, paidDateTime;
        long price;
        boolean isPaid;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String seedPath;
    private HttpServer server;

    private String supportPhoneNumber;
    private Map<String, JsonObject> cities, products, plates, carriages;
    private Map<String, Driver> drivers;
    private Map<String, String[]> codes;          // phone -> {code, nationalId}
    private Map<String, String[]> devices;        // deviceId -> {password, phone}
    private Map<String, String> carriageTransit;  // carriage id -> transit id while taken
    private Map<String, Transit> transits;
    private List<Payment> payments;
    private JsonObject updateNotice;
    private boolean deprecated;
    private int nextTransitId, nextPaymentId;

    public CargoServer() {
        this(System.getProperty(SEED_PROPERTY, DEFAULT_SEED));
    }

    public CargoServer(String seedPath) {
        this.seedPath = seedPath;
        reset();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        CargoServer cargoServer = args.length > 1 ? new CargoServer(args[1]) : new CargoServer();
        cargoServer.start(port);
        System.out.println("[cargoserver] listening on " + cargoServer.getBaseUrl() + " (seed " + cargoServer.seedPath + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- lifecycle

    /** Port 0 picks any free port; getPort() tells which. */
    public CargoServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash; the API lives under getBaseUrl() + "/Api/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Forgets everything and reloads the seed file. */
    public synchronized void reset() {
        JsonObject seed = gson.fromJson(readSeed(), JsonObject.class);
        supportPhoneNumber = seed.get("supportPhoneNumber").getAsString();
        cities = byId(seed.getAsJsonArray("cities"));
        products = byId(seed.getAsJsonArray("products"));
        plates = byId(seed.getAsJsonArray("plates"));
        carriages = byId(seed.getAsJsonArray("carriages"));
        drivers = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            Driver d = new Driver();
            d.info = e.getAsJsonObject();
            d.phone = str(d.info, "phoneNumber");
            d.nationalId = str(d.info, "nationalId");
            d.registered = d.info.get("registered").getAsBoolean();
            d.notificationActive = d.info.get("notificationActive").getAsBoolean();
            for (JsonElement a : d.info.getAsJsonArray("accounts"))
                d.accounts.add(a.getAsString());
            drivers.put(d.phone, d);
        }
        codes = new HashMap<>();
        devices = new HashMap<>();
        carriageTransit = new HashMap<>();
        transits = new LinkedHashMap<>();
        payments = new ArrayList<>();
        updateNotice = null;
        deprecated = false;
        nextTransitId = 5001;
        nextPaymentId = 9001;
    }

    private String readSeed() {
        try {
            Path path = Paths.get(seedPath);
            if (Files.exists(path))
                return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            InputStream in = CargoServer.class.getResourceAsStream("/cargoserver/seed.json");
            if (in == null)
                throw new IllegalStateException("cargoserver: seed not found at " + path.toAbsolutePath());
            try (InputStream stream = in) {
                return new String(readAll(stream), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cargoserver: cannot read seed " + seedPath, e);
        }
    }

    // ---------------------------------------------------------------- admin operations (operator / shipper)

    /** Operator's approval steps: 1 -> 3 (approved), 3 -> 4 (introduced to origin), 12 -> 13. Returns the new status. */
    public synchronized int approveTransit(String transitId) {
        Transit t = transitOrThrow(transitId);
        int to = t.status == 1 ? 3 : t.status == 3 ? 4 : t.status == 12 ? 13 : -1;
        return moveOrThrow(t, to);
    }

    /** Operator refuses the introduction: 1 -> 2. */
    public synchronized int rejectTransit(String transitId) {
        Transit t = transitOrThrow(transitId);
        return moveOrThrow(t, t.status == 1 ? 2 : -1);
    }

    /** Document review: 7 -> 9 / 8, 10 -> 12 / 11, 15 -> 17 / 16 (accept / reject). */
    public synchronized int reviewDocuments(String transitId, boolean accept) {
        Transit t = transitOrThrow(transitId);
        int to = -1;
        if (t.status == 7)
            to = accept ? 9 : 8;
        else if (t.status == 10)
            to = accept ? 12 : 11;
        else if (t.status == 15)
            to = accept ? 17 : 16;
        return moveOrThrow(t, to);
    }

    /** Finance settles the freight: 17 -> 18, the transit's payment is made. */
    public synchronized int settleTransit(String transitId) {
        Transit t = transitOrThrow(transitId);
        return moveOrThrow(t, t.status == 17 ? 18 : -1);
    }

    /** Puts a transit at any status 1..18 (with the same side effects as the normal steps). */
    public synchronized int setTransitStatus(String transitId, int status) {
        Transit t = transitOrThrow(transitId);
        return moveOrThrow(t, status >= 1 && status <= 18 ? status : -1);
    }

    /** From now on NeedUpdate answers this notice (forceToUpdate hides "later" and blocks login). */
    public synchronized void setUpdateNotice(String title, String description, String url, boolean forceToUpdate) {
        updateNotice = new JsonObject();
        updateNotice.addProperty("title", title);
        updateNotice.addProperty("description", description);
        updateNotice.addProperty("url", url);
        updateNotice.addProperty("forceToUpdate", forceToUpdate);
    }

    public synchronized void clearUpdateNotice() {
        updateNotice = null;
    }

    /** When on, every /Api call answers status 409 (NeedsToUpdateApp). Off by default. */
    public synchronized void setDeprecated(boolean on) {
        deprecated = on;
    }

    /** The code last generated by sendVerificationCode for this phone, or null. */
    public synchronized String lastVerificationCode(String phoneNumber) {
        String[] pending = codes.get(phoneNumber);
        return pending == null ? null : pending[0];
    }

    /** Hands a registered driver a fresh device, as a successful login would: {"deviceId", "devicePassword"}. */
    public synchronized JsonObject issueDevice(String phoneNumber) {
        Driver d = drivers.get(phoneNumber);
        if (d == null || !d.registered)
            throw new IllegalArgumentException("no registered driver " + phoneNumber);
        return newDevice(d);
    }

    /** What is recorded for a driver: registration, accounts, notification flag, push token, locations, support messages, ratings, transits. */
    public synchronized JsonObject driverState(String phoneNumber) {
        Driver d = drivers.get(phoneNumber);
        if (d == null)
            throw new IllegalArgumentException("no driver " + phoneNumber);
        JsonObject o = new JsonObject();
        o.addProperty("phoneNumber", d.phone);
        o.addProperty("nationalId", d.nationalId);
        o.addProperty("registered", d.registered);
        o.add("registration", d.registration);
        o.add("accounts", gson.toJsonTree(d.accounts));
        o.addProperty("notificationActive", d.notificationActive);
        o.addProperty("pushToken", d.pushToken);
        o.add("lastLocation", d.locations.size() == 0 ? JsonNull.INSTANCE : d.locations.get(d.locations.size() - 1));
        o.add("locations", d.locations);
        o.add("supportMessages", d.supportMessages);
        o.add("ratings", d.ratings);
        JsonArray list = new JsonArray();
        for (Transit t : transits.values())
            if (t.phone.equals(d.phone))
                list.add(transitState(t.id));
        o.add("transits", list);
        return o;
    }

    /** A transit as the server keeps it, with its documents counted and sized. */
    public synchronized JsonObject transitState(String transitId) {
        Transit t = transitOrThrow(transitId);
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("carriageId", t.carriageId);
        o.addProperty("phoneNumber", t.phone);
        o.addProperty("vehicleId", t.vehicleId);
        o.addProperty("status", t.status);
        o.addProperty("lastLoad", t.lastLoad);
        o.addProperty("acceptedAt", t.acceptedAt);
        JsonArray docs = new JsonArray();
        long total = 0;
        for (Document doc : t.documents) {
            JsonObject j = new JsonObject();
            j.addProperty("kind", doc.kind);
            j.addProperty("format", doc.format);
            j.addProperty("bytes", doc.bytes.length);
            docs.add(j);
            total += doc.bytes.length;
        }
        o.addProperty("documentCount", t.documents.size());
        o.addProperty("documentBytes", total);
        o.add("documents", docs);
        Payment p = paymentOf(t.id);
        o.add("payment", p == null ? JsonNull.INSTANCE : paymentJson(p));
        return o;
    }

    /** The decoded bytes of the transit's documents, in upload order. */
    public synchronized List<byte[]> documents(String transitId) {
        List<byte[]> list = new ArrayList<>();
        for (Document doc : transitOrThrow(transitId).documents)
            list.add(doc.bytes);
        return list;
    }

    private JsonObject admin(String op, JsonObject req) {
        JsonObject data = new JsonObject();
        try {
            switch (op) {
                case "approvetransit":
                    data.addProperty("status", approveTransit(str(req, "id")));
                    break;
                case "rejecttransit":
                    data.addProperty("status", rejectTransit(str(req, "id")));
                    break;
                case "reviewdocuments":
                    data.addProperty("status", reviewDocuments(str(req, "id"), bool(req, "accept", true)));
                    break;
                case "settletransit":
                    data.addProperty("status", settleTransit(str(req, "id")));
                    break;
                case "settransitstatus":
                    data.addProperty("status", setTransitStatus(str(req, "id"), req.get("status").getAsInt()));
                    break;
                case "setupdatenotice":
                    setUpdateNotice(str(req, "title"), str(req, "description"), str(req, "url"), bool(req, "forceToUpdate", false));
                    break;
                case "clearupdatenotice":
                    clearUpdateNotice();
                    break;
                case "setdeprecated":
                    setDeprecated(bool(req, "on", true));
                    break;
                case "lastverificationcode":
                    data.addProperty("code", lastVerificationCode(str(req, "phoneNumber")));
                    break;
                case "issuedevice":
                    data = issueDevice(str(req, "phoneNumber"));
                    break;
                case "driverstate":
                    data = driverState(str(req, "phoneNumber"));
                    break;
                case "transitstate":
                    data = transitState(str(req, "id"));
                    break;
                case "reset":
                    reset();
                    break;
                default:
                    return null;
            }
        } catch (IllegalArgumentException e) {
            data.addProperty("error", e.getMessage());
            return envelope(TRAVEL_NOT_FOUND, data);
        } catch (IllegalStateException e) {
            data.addProperty("error", e.getMessage());
            return envelope(TASK_NOT_POSSIBLE, data);
        }
        return envelope(SUCCESS, data);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").toLowerCase(Locale.US);
            if (path.length() > 1 && path.endsWith("/"))
                path = path.substring(0, path.length() - 1);
            JsonObject request = parseBody(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JsonObject answer = null;
            synchronized (this) {
                if (path.startsWith("/admin/"))
                    answer = admin(path.substring(7), request);
                else if (path.startsWith("/api/"))
                    answer = deprecated ? envelope(NEEDS_TO_UPDATE_APP, null) : api(path.substring(5), request, exchange.getRequestHeaders());
            }
            System.out.println("[cargoserver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " -> " + (answer == null ? "no such path" : "status " + answer.get("status")));
            send(exchange, answer == null ? 404 : 200, answer == null ? envelope(UNKNOWN_ERROR, null) : answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 200, envelope(UNKNOWN_ERROR, null));
        }
    }

    private void send(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Raw JSON; tolerates no body, a leading '=' (an unnamed form field) and URL encoding. */
    private JsonObject parseBody(String body) {
        String text = body.trim();
        if (text.startsWith("="))
            text = text.substring(1).trim();
        try {
            if (!text.startsWith("{") && text.startsWith("%7"))
                text = URLDecoder.decode(text, "UTF-8");
            JsonElement e = gson.fromJson(text, JsonElement.class);
            if (e != null && e.isJsonObject())
                return e.getAsJsonObject();
        } catch (Exception ignored) {
        }
        return new JsonObject();
    }

    private JsonObject api(String op, JsonObject req, Headers headers) {
        switch (op) {
            case "account/sendverificationcode":
                return sendVerificationCode(req);
            case "account/verifyverificationcode":
                return verifyVerificationCode(req);
            case "account/registerdriver":
                return registerDriver(req);
            case "application/needupdate":
                return updateNotice == null ? envelope(SUCCESS, null) : ok(obj("mobileVersion", updateNotice.deepCopy()));
            case "application/supportphonenumber":
                return ok(obj("supportNumber", obj("phoneNumber", supportPhoneNumber)));
            case "account/getcities":
                return ok(obj("cities", idTitles(cities)));
            case "account/getproducts":
                return ok(obj("products", idTitles(products)));
        }
        String[] device = devices.get(header(headers, "DeviceID"));
        Driver d = device == null || !device[0].equals(header(headers, "DevicePassword")) ? null : drivers.get(device[1]);
        String vehicleId = header(headers, "VehicleID");
        JsonObject answer = d == null ? null : driverApi(op, req, d, vehicleId);
        if (d == null && isDriverPath(op))
            return envelope(LOGIN_ERROR, null);
        return answer;
    }

    private static boolean isDriverPath(String op) {
        return op.startsWith("account/") || op.startsWith("carriage/") || op.startsWith("transit/")
                || op.startsWith("documents/") || op.startsWith("location/");
    }

    private JsonObject driverApi(String op, JsonObject req, Driver d, String vehicleId) {
        switch (op) {
            case "account/getaccountsdriver": {
                JsonArray list = new JsonArray();
                for (String id : d.accounts) {
                    JsonObject account = new JsonObject();
                    account.addProperty("id", id);
                    account.addProperty("title", str(plates.get(id), "title"));
                    list.add(account);
                }
                return ok(obj("accounts", list));
            }
            case "account/getvehicledatabydriver": {
                JsonObject plate = findPlate(req);
                if (plate == null)
                    return ok(new JsonObject());
                JsonObject vehicle = new JsonObject();
                vehicle.addProperty("maximumLoadWeight", plate.get("maximumLoadWeight").getAsInt());
                vehicle.addProperty("vehicleNumber", str(plate, "vehicleNumber"));
                vehicle.addProperty("year", plate.get("year").getAsInt());
                vehicle.addProperty("activityStatus", str(plate, "activityStatus"));
                return ok(obj("vehicle", vehicle));
            }
            case "account/registervehicle": {
                JsonObject plate = findPlate(req);
                if (plate == null)
                    return envelope(NO_VEHICLE_IS_FOUND, null);
                if (!d.accounts.contains(str(plate, "id")))
                    d.accounts.add(str(plate, "id"));
                return ok(null);
            }
            case "account/getnotificationstatus": {
                JsonObject active = new JsonObject();
                active.addProperty("isActive", d.notificationActive);
                return ok(obj("notification", active));
            }
            case "account/setnotificationstatus":
                d.notificationActive = bool(req, "active", d.notificationActive);
                return ok(null);
            case "account/registerpushnotification":
                d.pushToken = str(req, "id");
                return ok(null);
            case "account/getsupportmessage": {
                JsonObject message = req.deepCopy();
                message.addProperty("at", now());
                d.supportMessages.add(message);
                return ok(null);
            }
            case "location/setlivelocationbydriver": {
                JsonObject location = new JsonObject();
                location.addProperty("latitude", num(req, "latitude"));
                location.addProperty("longitude", num(req, "longitude"));
                location.addProperty("vehicleId", vehicleId);
                location.addProperty("at", now());
                d.locations.add(location);
                return ok(null);
            }
            case "transit/setpointbydriver": {
                JsonObject rating = new JsonObject();
                rating.addProperty("id", str(req, "id"));
                rating.addProperty("value", (int) num(req, "value"));
                d.ratings.add(rating);
                return ok(null);
            }
            case "account/getprofiledriver":
                return ok(obj("profile", profile(d, vehicleId)));
            case "account/getsalarybydriver":
                return ok(obj("salary", salary(d)));
            case "account/getpaymentsbydriver": {
                List<JsonElement> list = new ArrayList<>();
                for (int i = payments.size() - 1; i >= 0; i--)
                    if (payments.get(i).phone.equals(d.phone))
                        list.add(paymentJson(payments.get(i)));
                return ok(obj("payments", page(list, req, 10)));
            }
            case "transit/gettransitbydriver": {
                Transit t = transits.get(str(req, "Id"));
                if (t == null || !t.phone.equals(d.phone))
                    return envelope(TRAVEL_NOT_FOUND, null);
                JsonObject transit = transitJson(t);
                transit.addProperty("status", t.status);
                return ok(obj("transit", transit));
            }
            case "carriage/getcumulativecarriagesbydriver":
                return ok(obj("carriages", offers(req)));
            case "carriage/getcarriagebyid": {
                JsonObject c = carriages.get(str(req, "id"));
                if (c == null)
                    return envelope(TRAVEL_NOT_FOUND, null);
                if (carriageTransit.containsKey(str(c, "id")))
                    return envelope(TRAVEL_IS_GIVEN_TO_SOMEONE, null);
                return ok(obj("carriage", carriageJson(c)));
            }
            case "carriage/acceptcarriagebydriver":
                return accept(req, d, vehicleId);
            case "carriage/cancelcarriagebydriver":
                return step(req, d, 6, 1, 3, 4);
            case "transit/arrivedtoorigintransitbydriver":
                return step(req, d, 5, 4);
            case "documents/settransitdocumentbydriver_mobile":
                return upload(req, d, "loading", 7, 5, 8);
            case "documents/settransittollsdocumentbydriver_mobile":
                return upload(req, d, "tolls", 10, 9, 11);
            case "transit/waitforunloadtransitbydriver":
                return step(req, d, 14, 13);
            case "documents/settransitdischargedocumentbydriver_mobile":
                return upload(req, d, "discharge", 15, 14, 16);
            case "transit/getactivetransitsbydriver":
                return ok(obj("transits", transitList(d, 0)));
            case "transit/getactivetransitsbydriverfordocs":
                return ok(obj("transits", transitList(d, 1)));
            case "transit/getcompletedtranistsbydriver": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement e : transitList(d, 2))
                    list.add(e);
                return ok(obj("transits", page(list, req, 10)));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- login and registration

    private JsonObject sendVerificationCode(JsonObject req) {
        String phone = str(req, "phoneNumber");
        if (phone == null || !phone.matches("09\\d{9}"))
            return envelope(INVALID_MOBILE, null);
        // The code is only stored in the codes map and printed to standard output; no message goes
        // to the phone, whereas the real service sends the code to the driver. Tests therefore
        // read it back with lastVerificationCode or POST /admin/lastverificationcode.
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(phone, new String[]{code, str(req, "nationalId")});
        System.out.println("[cargoserver] verification code for " + phone + ": " + code);
        return ok(null);
    }

    /** The code stays valid after this call: RegisterDriver sends it again. */
    private JsonObject verifyVerificationCode(JsonObject req) {
        String phone = str(req, "phonenumber");
        String[] pending = codes.get(phone);
        if (pending == null || !pending[0].equals(str(req, "verificationcode")))
            return envelope(INVALID_VERIFICATION_CODE, null);
        Driver d = drivers.get(phone);
        JsonObject data = new JsonObject();
        if (d == null || !d.nationalId.equals(str(req, "nationalId"))) {
            data.addProperty("registered", false);
            data.add("driver", JsonNull.INSTANCE);
        } else if (d.registered) {
            JsonObject device = newDevice(d);
            data.addProperty("registered", true);
            data.addProperty("hasMultipleAccount", d.accounts.size() > 1);
            data.add("deviceId", device.get("deviceId"));
            data.add("devicePassword", device.get("devicePassword"));
        } else {
            JsonObject driver = new JsonObject();
            for (String key : new String[]{"nationalId", "phoneNumber", "name", "familyName", "smartNumber", "picture", "activityStatus"})
                driver.addProperty(key, str(d.info, key));
            data.addProperty("registered", false);
            data.add("driver", driver);
        }
        return ok(data);
    }

    private JsonObject registerDriver(JsonObject req) {
        String phone = str(req, "phoneNumber");
        String[] pending = codes.get(phone);
        if (pending == null || !pending[0].equals(str(req, "verificationCode")))
            return envelope(INVALID_VERIFICATION_CODE, null);
        Driver d = drivers.get(phone);
        if (d == null || !d.nationalId.equals(str(req, "nationalCode")))
            return envelope(USER_IS_NOT_REGISTERED, null);
        if (d.registered)
            return envelope(USER_IS_REGISTERED, null);
        d.registered = true;
        d.registration = req.deepCopy();
        return ok(newDevice(d));
    }

    private JsonObject newDevice(Driver d) {
        String deviceId = UUID.randomUUID().toString();
        String password = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        devices.put(deviceId, new String[]{password, d.phone});
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", deviceId);
        o.addProperty("devicePassword", password);
        return o;
    }

    private JsonObject findPlate(JsonObject req) {
        for (JsonObject p : plates.values())
            if (same(p, req, "serialSection") && same(p, req, "firstSection") && same(p, req, "letterSection") && same(p, req, "lastSection"))
                return p;
        return null;
    }

    private JsonObject profile(Driver d, String vehicleId) {
        String plateId = d.accounts.contains(vehicleId) ? vehicleId : d.accounts.isEmpty() ? null : d.accounts.get(0);
        JsonObject plate = plateId == null ? new JsonObject() : plates.get(plateId);
        JsonObject p = new JsonObject();
        p.addProperty("title", str(d.info, "name") + " " + str(d.info, "familyName"));
        p.addProperty("phoneNumber", d.phone);
        p.addProperty("nationalId", d.nationalId);
        for (String key : new String[]{"vehicleTitle", "vehicleLoadTitle", "vehicleNumber", "year", "tankerType", "pipeLocation", "wheels"})
            p.addProperty(key, plate.has(key) ? str(plate, key) : "");
        for (String key : new String[]{"picture", "shortCode", "smartNumber", "bankName", "shabaNumber"})
            p.addProperty(key, str(d.info, key));
        String address = d.registration == null ? "" : str(d.registration, "address");
        p.addProperty("address", address == null || address.isEmpty() ? str(d.info, "address") : address);
        p.addProperty("completeTransit", countTransits(d, 18, null));
        p.addProperty("hasMultipleAccount", d.accounts.size() > 1);
        p.addProperty("point", d.info.get("point").getAsInt());
        return p;
    }

    // ---------------------------------------------------------------- money

    /** transitsCount: completed (18); salary: what was paid; accountSum: minus what is still owed to the driver (negative = creditor). */
    private JsonObject salary(Driver d) {
        long paid = 0, owed = 0;
        for (Payment p : payments)
            if (p.phone.equals(d.phone)) {
                if (p.isPaid)
                    paid += p.price;
                else
                    owed += p.price;
            }
        JsonObject s = new JsonObject();
        s.addProperty("transitsCount", String.valueOf(countTransits(d, 18, null)));
        s.addProperty("transitsCountInMonth", String.valueOf(countTransits(d, 18, now().substring(0, 7))));
        s.addProperty("salary", String.valueOf(paid));
        s.addProperty("accountSum", String.valueOf(-owed));
        return s;
    }

    private int countTransits(Driver d, int status, String completedMonth) {
        int n = 0;
        for (Transit t : transits.values())
            if (t.phone.equals(d.phone) && t.status == status
                    && (completedMonth == null || (t.completedAt != null && t.completedAt.startsWith(completedMonth))))
                n++;
        return n;
    }

    private Payment paymentOf(String transitId) {
        for (Payment p : payments)
            if (p.transitId.equals(transitId))
                return p;
        return null;
    }

    private JsonObject paymentJson(Payment p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("transitId", p.transitId);
        o.addProperty("key", p.key);
        o.addProperty("loadingDateTime", p.loadingDateTime);
        o.addProperty("price", String.valueOf(p.price));
        o.addProperty("paidDateTime", p.paidDateTime);
        o.addProperty("isPaid", p.isPaid);
        return o;
    }

    // ---------------------------------------------------------------- carriages and transits

    /** Offers not taken, filtered by originCityId / destinationCityId / the day of startTime ("2020-3-5T00:00:00"); skip is a page index. */
    private JsonArray offers(JsonObject req) {
        String origin = str(req, "originCityId"), destination = str(req, "destinationCityId"), day = dayOf(str(req, "startTime"));
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : carriages.values()) {
            if (carriageTransit.containsKey(str(c, "id")))
                continue;
            if (origin != null && !origin.isEmpty() && !origin.equals(str(c, "originCityId")))
                continue;
            if (destination != null && !destination.isEmpty() && !destination.equals(str(c, "destinationCityId")))
                continue;
            if (day != null && !day.equals(dayOf(str(c, "dateTimeOffset"))))
                continue;
            list.add(carriageJson(c));
        }
        return page(list, req, 10);
    }

    /** "2020-3-5T00:00:00" and "2020-03-05T08:00:00+03:30" both give "2020-3-5"; null when unreadable. */
    private static String dayOf(String date) {
        if (date == null)
            return null;
        String[] parts = date.split("T")[0].split("-");
        try {
            return Integer.parseInt(parts[0].trim()) + "-" + Integer.parseInt(parts[1].trim()) + "-" + Integer.parseInt(parts[2].trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject carriageJson(JsonObject c) {
        JsonObject o = transitFields(c);
        o.addProperty("id", str(c, "id"));
        o.addProperty("start", str(c, "start"));
        o.addProperty("end", str(c, "end"));
        o.addProperty("point", c.get("point").getAsInt());
        return o;
    }

    private JsonObject transitJson(Transit t) {
        JsonObject o = transitFields(carriages.get(t.carriageId));
        o.addProperty("id", t.id);
        o.addProperty("status", String.valueOf(t.status));
        return o;
    }

    private JsonObject transitFields(JsonObject c) {
        JsonObject origin = cities.get(str(c, "originCityId")), destination = cities.get(str(c, "destinationCityId"));
        JsonObject o = new JsonObject();
        o.addProperty("origin", str(origin, "title"));
        o.addProperty("originLatitude", str(origin, "latitude"));
        o.addProperty("originLongitude", str(origin, "longitude"));
        o.addProperty("destination", str(destination, "title"));
        o.addProperty("destinationLatitude", str(destination, "latitude"));
        o.addProperty("destinationLongitude", str(destination, "longitude"));
        o.addProperty("product", str(products.get(str(c, "productId")), "title"));
        for (String key : new String[]{"loadType", "carriageContractor", "key", "description", "pricePerUnitDriver", "priceBeforeTransit", "extraPrice", "dateTimeOffset"})
            o.addProperty(key, str(c, key));
        return o;
    }

    /** which: 0 active (all but 2, 6, 18), 1 awaiting a driver upload (5, 8, 9, 11, 14, 16), 2 completed (2, 6, 18). Newest first. */
    private JsonArray transitList(Driver d, int which) {
        List<Transit> list = new ArrayList<>(transits.values());
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            Transit t = list.get(i);
            boolean in = which == 0 ? !COMPLETED.contains(t.status) : which == 1 ? FOR_DOCS.contains(t.status) : COMPLETED.contains(t.status);
            if (t.phone.equals(d.phone) && in)
                out.add(transitJson(t));
        }
        return out;
    }

    private JsonObject accept(JsonObject req, Driver d, String vehicleId) {
        JsonObject c = carriages.get(str(req, "id"));
        if (c == null)
            return envelope(TRAVEL_NOT_FOUND, null);
        if (carriageTransit.containsKey(str(c, "id")))
            return envelope(TRAVEL_IS_GIVEN_TO_SOMEONE, null);
        if (!d.accounts.contains(vehicleId))
            return envelope(NO_VEHICLE_IS_FOUND, null);
        Transit t = new Transit();
        t.id = String.valueOf(nextTransitId++);
        t.carriageId = str(c, "id");
        t.phone = d.phone;
        t.vehicleId = vehicleId;
        t.lastLoad = str(req, "lastLoad");
        t.acceptedAt = now();
        t.status = 1;
        transits.put(t.id, t);
        carriageTransit.put(t.carriageId, t.id);
        return ok(null);
    }

    /** A driver action on one of its transits: allowed only from the given statuses. */
    private JsonObject step(JsonObject req, Driver d, int to, int... from) {
        Transit t = transits.get(str(req, "id"));
        if (t == null || !t.phone.equals(d.phone))
            return envelope(TRAVEL_NOT_FOUND, null);
        for (int status : from)
            if (t.status == status) {
                move(t, to);
                return ok(null);
            }
        return envelope(TASK_NOT_POSSIBLE, null);
    }

    /** Documents come as "Files": [{"File": base64, "FileFormat": ".jpg"}] (or one "file"); they are decoded and kept. */
    private JsonObject upload(JsonObject req, Driver d, String kind, int to, int... from) {
        Transit t = transits.get(str(req, "id"));
        if (t == null || !t.phone.equals(d.phone))
            return envelope(TRAVEL_NOT_FOUND, null);
        if (t.status != from[0] && t.status != from[1])
            return envelope(TASK_NOT_POSSIBLE, null);
        List<Document> docs = new ArrayList<>();
        try {
            JsonElement files = req.get("Files");
            if (files != null && files.isJsonArray())
                for (JsonElement e : files.getAsJsonArray())
                    docs.add(document(kind, str(e.getAsJsonObject(), "File"), str(e.getAsJsonObject(), "FileFormat")));
            if (str(req, "file") != null)
                docs.add(document(kind, str(req, "file"), null));
        } catch (IllegalArgumentException e) {
            return envelope(TASK_NOT_POSSIBLE, null);
        }
        t.documents.addAll(docs);
        move(t, to);
        return ok(null);
    }

    private static Document document(String kind, String base64, String format) {
        Document doc = new Document();
        doc.kind = kind;
        doc.format = format;
        doc.bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64.trim());
        return doc;
    }

    private Transit transitOrThrow(String transitId) {
        Transit t = transits.get(transitId);
        if (t == null)
            throw new IllegalArgumentException("no transit " + transitId);
        return t;
    }

    private int moveOrThrow(Transit t, int to) {
        if (to < 0)
            throw new IllegalStateException("transit " + t.id + " is at status " + t.status);
        move(t, to);
        return to;
    }

    /** Side effects: 6 puts the carriage back on offer, 17 sends the freight to finance (an unpaid payment), 18 pays it. */
    private void move(Transit t, int to) {
        t.status = to;
        if (to == 6)
            carriageTransit.remove(t.carriageId);
        if (to == 17 || to == 18) {
            Payment p = paymentOf(t.id);
            if (p == null) {
                JsonObject c = carriages.get(t.carriageId);
                p = new Payment();
                p.id = String.valueOf(nextPaymentId++);
                p.transitId = t.id;
                p.phone = t.phone;
                p.key = str(c, "key");
                p.loadingDateTime = str(c, "dateTimeOffset");
                p.price = c.get("weight").getAsLong() * Long.parseLong(str(c, "pricePerUnitDriver"))
                        + Long.parseLong(str(c, "extraPrice")) - Long.parseLong(str(c, "priceBeforeTransit"));
                p.paidDateTime = now();
                payments.add(p);
            }
            if (to == 18 && !p.isPaid) {
                p.isPaid = true;
                p.paidDateTime = now();
                t.completedAt = now();
            }
        }
    }

    // ---------------------------------------------------------------- small helpers

    private JsonObject ok(JsonObject data) {
        return envelope(SUCCESS, data);
    }

    private static JsonObject envelope(int status, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (data != null)
            o.add("data", data);
        return o;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement)
            o.add(key, (JsonElement) value);
        else
            o.addProperty(key, (String) value);
        return o;
    }

    private static JsonArray idTitles(Map<String, JsonObject> map) {
        JsonArray list = new JsonArray();
        for (JsonObject e : map.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e, "id"));
            o.addProperty("title", str(e, "title"));
            list.add(o);
        }
        return list;
    }

    /** skip is a page index (the app sends 0, 1, 2...), count the page size. */
    private static JsonArray page(List<JsonElement> list, JsonObject req, int defaultCount) {
        int count = req.has("count") && !req.get("count").isJsonNull() ? req.get("count").getAsInt() : defaultCount;
        int skip = req.has("skip") && !req.get("skip").isJsonNull() ? req.get("skip").getAsInt() : 0;
        JsonArray out = new JsonArray();
        for (int i = skip * count; i < list.size() && i < (skip + 1) * count; i++)
            out.add(list.get(i));
        return out;
    }

    private static Map<String, JsonObject> byId(JsonArray array) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : array)
            map.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        return map;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key, boolean otherwise) {
        String s = str(o, key);
        return s == null ? otherwise : Boolean.parseBoolean(s.trim());
    }

    private static double num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean same(JsonObject plate, JsonObject req, String key) {
        String s = str(req, key);
        return s != null && s.trim().equals(str(plate, key));
    }

    private static String header(Headers headers, String name) {
        String value = headers.getFirst(name);
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    private static String now() {
        return OffsetDateTime.now(TEHRAN).format(DATE);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
