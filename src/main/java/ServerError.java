/**
 * An error reply of the server, or a transport failure dressed as one. The message is the raw
 * reply text "ERR?CODE?text...%"; the human text is the third field.
 */
public class ServerError extends Exception {

    /**
     * @param message the raw reply, e.g. "ERR?BAD_LOGIN?Wrong user ID or password.%"
     */
    public ServerError(String message) {
        super(message);
    }

    /**
     * @return the error code (the second field), e.g. "BAD_ADDRESS"; "" if there is none
     */
    public String getCode() {
        String[] fields = fields();
        if (fields.length < 2) {
            return "";
        }
        String code = fields[1];
        // "ERR?MESSAGE_FOLLOWS:text" carries its text after a colon.
        int colon = code.indexOf(':');
        if (colon >= 0) {
            code = code.substring(0, colon);
        }
        return code;
    }

    /**
     * @return the readable text of the error: the URL-decoded third field, or the text after
     *         "CODE:" for a transport error, or else the code itself
     */
    public String getText() {
        String[] fields = fields();
        if (fields.length >= 3 && fields[2].length() > 0) {
            String text = fields[2];
            try {
                String decoded = UrlDecoder.decode(text);
                if (decoded != null) {
                    text = decoded;
                }
            } catch (IllegalArgumentException e) {
                // a bare "%" in plain text: keep it as it came
            }
            return text;
        }
        if (fields.length >= 2) {
            int colon = fields[1].indexOf(':');
            if (colon >= 0) {
                return fields[1].substring(colon + 1).trim();
            }
        }
        return getCode();
    }

    /**
     * @return true when the server could not place an address (code BAD_ADDRESS); the further
     *         fields are then the candidate addresses
     */
    public boolean isBadAddress() {
        return "BAD_ADDRESS".equals(getCode());
    }

    /** The reply split into its "?" fields, the trailing "%" dropped. */
    private String[] fields() {
        String raw = getMessage();
        if (raw == null) {
            raw = "";
        }
        raw = raw.trim();
        if (raw.endsWith("%")) {
            raw = raw.substring(0, raw.length() - 1);
        }
        return StringUtil.split(raw, "?");
    }
}
