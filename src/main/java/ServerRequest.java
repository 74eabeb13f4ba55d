/*
 * Sends commands to a server servlet over HTTP GET and returns the text of the reply, keeping one
 * session cookie shared by every instance. sendRequest first logs in whenever no session exists or
 * the command is itself a login or registration: it spaces logins at least 20 seconds apart,
 * builds the login query, and keeps the first "?" field of the reply as the session id. Other
 * commands then go through fetchResult. fetchResult builds the URL, sends the cookie, and reads
 * either a PNG image or a text body. It strips an "OK" prefix and answers "ERR" replies by
 * throwing, by logging in again through sendRequest, or by building a substitute result.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Sends a request to the server and retrieve a response from it.
 */
public final class ServerRequest {

    /**
     * Session id sent as cookie. Used to maintain the session with server.
     */
    private static String sessionCookie = null;

    /**
     * Timestamp of last request.
     */
    public static long lastRequestTime = 0;

    /**
     * Appended to baseUrl to form each request URL; replaced through setServletPath.
     */
    private static String servletPath = "tray/TrayServlet";

    private static String phonePath = "phone/";

    /**
     * URL Base for application.
     */
    private static String baseUrl = "http://beta.app-server.example/";

    /**
     * Used to control instance access to server.
     */
    public static Object lock = new Object();

    /**
     * Holds the last error of sending request.
     */
    public static String lastError = "";

    /**
     * Filled only when a reply has content type image/png, in which case fetchResult returns
     * "IMAGEOK" instead of text.
     */
    public Image image;
    /**
     * Prefixed to this instance's log lines; the keyed constructor replaces it with the key.
     */
    public String logPrefix = "*********";



/***************************************  Standard methods begin here  ***************************************/
//@ Begin StandardMethods



    /**
     * Creates a ServerRequest
     */
    public ServerRequest() {
        // An empty string, not null, is the "no session" marker that sendRequest and fetchResult
        // compare against.
        if (sessionCookie == null) {
            sessionCookie = "";
        }
    }



    /**
     * Creates a ServerRequest
     */
    public ServerRequest (String key) {
        // Runs the default constructor first so the shared cookie is initialised before the prefix
        // is set.
        this();
        logPrefix = key;
    }



//@ End StandardMethods

/***************************************  Methods begin here  ***************************************/
//@ Begin Bizrule



    /**
     * Sends a request to the server. This method returns appropriate data based on the request.
     * @param command Keyword to specify what type of data to return.
     * @return Result of specified keyword.
     */
    public final String sendRequest (final String command) throws ServerError {
        String result = "";
        // Commands are "&"-separated with the keyword first, so "K_LOGIN&name&pass" gives three
        // tokens and counts as a login carrying its own credentials.
        String[] tmpStrings = StringUtil.split(command, "&");
        // Default keyword for the automatic login that precedes a non-login command.
        String requestType = "K_LOGIN";
        boolean isLogin = "K_LOGIN".equals(tmpStrings[0]) || "K_REGISTER".equals(tmpStrings[0]);
        boolean loginInfoIncluded = isLogin && tmpStrings.length > 1;
        // Serialises logins across instances; the final fetch for a non-login command runs after
        // this block, outside the lock.
        synchronized (lock) {
            final long requestDifference = System.currentTimeMillis() - lastRequestTime;
            if ("" == sessionCookie || isLogin) {
                // lastRequestTime is only set after a login, so this spaces logins 20000 ms apart;
                // a login 5000 ms ago gives a wait of 15000 ms.
                if (requestDifference < 20000) { // must delay a little bit
                    int wait = 0;
                    if (requestDifference < 20000) {
                        wait = 20000 - (int) requestDifference;
                    }
                    if (requestDifference < 20000) {
                        App.delay(wait);
                    }
                }
                final String separator = "&";
                String loginName;
                String loginPassword;
                if (isLogin && loginInfoIncluded) {
                    requestType = tmpStrings[0];
                    loginName = UrlDecoder.decode(tmpStrings[1]);
                    loginPassword = UrlDecoder.decode(tmpStrings[2]);
                } else {
                    loginName = App.getUser();
                    loginPassword = App.getPassword();
                }

                // A missing, empty or "Default" name is swapped for fixed default credentials, and
                // the password is replaced with it.
                if (loginName == null || loginName.length() == 0 || loginName.equals("Default")) {
                    loginName = "DEFAULT_USER_PLACEHOLDER";
                    loginPassword = "DEFAULT_PASSWORD_PLACEHOLDER";
                }

                try {
                    String locationProvider = "auto";
                    String unitOfMeasure = "English";
                    if (MainView.metric.getBoolean()) {
                        unitOfMeasure = "Metric";
                    }
                    // The login query joins, with "&" in this fixed order: keyword, name, encoded
                    // password, a fixed version field, app key, device string, version, device id,
                    // language, location provider and units.
                    StringBuffer loginRequest = new StringBuffer(requestType);
                    loginRequest.append(separator);
                    loginRequest.append(UrlEncoder.encode(loginName));
                    loginRequest.append(separator);
                    // The password is XOR-encoded, prefixed with "~01", then URL-encoded so the
                    // result is safe in the query.
                    loginRequest.append(UrlEncoder.encode("~01" + xorEncode(loginPassword)));
                    loginRequest.append(separator);
                    loginRequest.append("11.0");
                    loginRequest.append(separator);
                    loginRequest.append(MainView.getAppKey());
                    loginRequest.append(separator);
                    loginRequest.append("Nokia_Series60E3FP1_en_US_uns");
                    loginRequest.append(separator);
                    loginRequest.append(MainView.VERSION);
                    loginRequest.append(separator);
                    loginRequest.append(MainView.getDeviceId());
                    loginRequest.append(separator);
                    loginRequest.append(MainView.getLanguage());
                    loginRequest.append(separator);
                    loginRequest.append(locationProvider);
                    loginRequest.append(separator);
                    loginRequest.append(unitOfMeasure);
                    result = fetchResult(loginRequest.toString());
                } catch (ServerError e) {
                    App.log(logPrefix + " ServerRequest: ProtocolErrorException.");
                    throw e;
                }
                // Only reached when the login fetch did not throw, so failed logins do not reset
                // the spacing timer.
                lastRequestTime = System.currentTimeMillis();

                // The session id is the text before the first "?", so a reply body of "abc?x"
                // stores "abc".
                String[] servletOutput = StringUtil.split(result, "?");
                sessionCookie = servletOutput[0];
            }
        }
        // Login and registration commands return the login reply itself; any other command is sent
        // now with the session set above.
        return isLogin ? result : fetchResult(command);
    }



    /**
     * Sends request to server and returns results.
     * @param request The request to send.
     * @return Result of request.
     */
    private String fetchResult(final String request) throws ServerError {

        StringBuffer strbuf = new StringBuffer(1024);
        String fullUrl = "";
        // Records how far the request got, so error messages and lastError can name the last
        // completed step.
        String stage = "initialization.";
        HttpConnection httpConn = null;
        DataInputStream strm = null;
        try {
            StringBuffer tmpbuf = new StringBuffer();
            tmpbuf.append(baseUrl);
            tmpbuf.append(servletPath);
            tmpbuf.append("?");
            tmpbuf.append(request);
            fullUrl = tmpbuf.toString();
            // the query may carry login data, so only the servlet address is logged
            App.log(MainView.logLevelInfo, logPrefix + " A ServerRequest.fetchResult: URL: " + baseUrl + servletPath);
            httpConn = (HttpConnection) Connector.open(fullUrl, Connector.READ_WRITE);
            stage = "connection made.";
            // Pauses half a second after opening the connection, before setting request
            // properties.
            Thread.sleep(500L);

            httpConn.setRequestMethod(HttpConnection.GET);
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            // The cookie header is sent only once a session id is held.
            if ("" != sessionCookie) {
                httpConn.setRequestProperty("Cookie", "JSESSIONID=" + sessionCookie);
            }
            stage = "request properties set.";
            strm = new DataInputStream(httpConn.openInputStream());
            stage = "input stream opened.";

            // PNG replies are decoded straight into the image field and never reach the text
            // handling below.
            if ("image/png".equals(httpConn.getType())) {
                stage = "image";
                image = Image.createImage(strm);
                stage = "image returned.";
                return "IMAGEOK";
            }

            int tmpByte;
            // getLength returns -1 when the length is unknown; the else branch then reads until
            // end of stream.
            long len = httpConn.getLength();
            if (len != -1) { //data given in one block
                // Reads exactly len bytes, dropping any -1 returned early; each byte becomes one
                // char with no charset decoding.
                for (int i = 0; i < len; i ++) {
                    tmpByte = strm.read();
                    if (tmpByte != -1) {
                        strbuf.append((char) tmpByte);
                    }
                }
            } else { //data not given in one block...chunk it.
                while ((tmpByte = strm.read()) != -1) {
                    strbuf.append((char) tmpByte);
                }
            }
            stage = "message buffer filled.";
        } catch (OutOfMemoryError error) {
            // Running out of memory while decoding an image gives a map-memory error; elsewhere it
            // gives a network error naming the stage.
            stage = stage.equals("image") ? "ERR?MAP_MEMORY" : "ERR?NETWORK_ACCESS?after " + stage + "%";
            throw new ServerError(stage);
        } catch (ConnectionNotFoundException error) {
            throw new ServerError("ERR?MESSAGE_FOLLOWS:" + error.getMessage());
        } catch (final Throwable exception) {
            App.log(logPrefix + " ServerRequest.fetchResult: Exception thrown:" + exception.getMessage());
            App.log(logPrefix + " ServerRequest.fetchResult: Progress to:" + stage);
            exception.printStackTrace();
            lastError = "ServerRequest.fetchResult IO error after stage " + stage + ". Message: " + exception.getMessage();
            // The servlet address is added to lastError only when the failure came before any
            // connection was made.
            if ("initialization.".equals(stage)) {
                lastError += "\nURL: " + baseUrl + servletPath;
            }
            App.log(MainView.logLevelError, lastError);
            throw new ServerError("ERR?NETWORK_ACCESS?after " + stage + "%");
        } finally {
            // Stream and connection are each closed in their own try, so a failure closing one
            // does not skip the other.
            try {
                if (strm != null) {
                    strm.close();
                }
            } catch (final IOException exception) {
                // Ignore it.
            }

            try {
                if (httpConn != null) {
                    httpConn.close();
                }
                // Half-second pause after every request, successful or not.
                Thread.sleep(500L);
            } catch (final IOException exception) {
                // Ignore it.
            } catch (final Throwable exception) {
                App.log(MainView.logLevelError, logPrefix + " ServerRequest.fetchResult(finally): Exception thrown:" + exception.getMessage());
            }
        }
        String result = strbuf.toString();
        if (result.startsWith("OK")) {
            // Drops "OK" and the one separator after it, so "OK?data" becomes "data".
            result = result.substring(3);
        } else {
            if (result.startsWith("ERR")) {
                // some error is returned 
                App.log(logPrefix + " ServerRequest.fetchResult, Bad Result: " + result);
                ServerError error = new ServerError(result);
                // A lost or unknown session on an ordinary request clears the cookie and any
                // login, then resends through sendRequest, which logs in first because the cookie
                // is now empty.
                if ((result.startsWith("ERR?NO_USER") || result.startsWith("ERR?BAD_SESSION")) && !request.startsWith("K_LOGIN")
                        && !request.startsWith("K_REGISTER")) {
                    sessionCookie = ""; // reset in all cases
                    if (App.isLoggedIn()) {
                        App.clearLogin(null);
                    }
                    App.log(logPrefix + " ServerRequest.fetchResult, Requeued");
                    result = sendRequest(request); // will login
                } else if (result.startsWith("ERR?UNKNOWN_KEYWORD") && request.startsWith("K_FINDBY")) {
                    // do some conversion
                    DataReader reader = new DataReader(request, "&");
                    StringBuffer tmpbuf = new StringBuffer("");
                    // Skips the keyword and the next two fields, then builds a location result
                    // from the fourth and fifth: "K_FINDBY&a&b&c&d" gives "c?d?0?LOCATION%".
                    reader.nextString(); // keyword
                    reader.nextString();
                    reader.nextString();
                    tmpbuf.append(reader.nextString());
                    tmpbuf.append("?");
                    tmpbuf.append(reader.nextString());
                    tmpbuf.append("?0?");
                    tmpbuf.append("LOCATION%");
                    result = tmpbuf.toString();
                } else {
                    // Any other "ERR" reply is thrown with the server's text as its message.
                    throw error;
                }
            } else {
                App.log(logPrefix + " ServerRequest.fetchResult, WTF Result: " + result);
                // A reply starting with neither "OK" nor "ERR" becomes a generic unknown error.
                throw new ServerError("ERR?UNK%");
            }
        }
        return result;
    }



//@ End Bizrule

/***************************************  Methods begin here  ***************************************/
//@ Begin Methods



    /**
     * Getter for server base URL.
     * @return Server base URL
     */
    public static String getBaseUrl () {
        return baseUrl;
    }



    /**
     * Setter for server base URL.
     * @param url URL of the base of server
     */
    public static void setBaseUrl (String url) {
        // Removes one trailing carriage return, such as one left when the value was read from a
        // line ending in CR LF.
        if (url.endsWith("\r")) {
            url = url.substring(0, url.length() - 1);
        }
        baseUrl = url;
    }



    /**
     * Setter for servlet path.
     * @param path  Servlet Path
     */
    public static void setServletPath (String path) {
        if (path.endsWith("\r")) {
            path = path.substring(0, path.length() - 1);
        }
        servletPath = path;
    }



    /**
     * Getter for phone path.
     * @return Phone path.
     */
    public static String getPhonePath () {
        return phonePath;
    }



    /**
     * Setter for phone path.
     * @param path Phone path.
     */
    public static void setPhonePath (String path) {
        if (path.endsWith("\r")) {
            path = path.substring(0, path.length() - 1);
        }
        phonePath = path;
    }



    /**
     * XOR encoding.
     * @param text text to encode
     * @return encoded text
     */
    private static String xorEncode(final String text) {
        // Each byte of the text is XORed with the fixed mask, so a byte of 65 becomes 20; applying
        // it twice restores the original.
        final byte[] out = StringUtil.toBytes(text);
        final int XOR_MASK = 85;
        for (int i = 0; i < out.length; i ++) {
            out[i] = (byte) ((out[i] ^ XOR_MASK) & 0xFF);
        }
        return StringUtil.fromBytes(out);
    }



//@ End Methods
}
