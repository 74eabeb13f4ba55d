/**
 * Receives the reply of a request made on its behalf through App (route, map, radar search,
 * geocoding, sign-up). The entry's name is the request string, so getBaseName() is the keyword;
 * a failed request gives an entry whose error is set.
 */
public interface ReplyHandler {

    /**
     * Handles one reply.
     *
     * @param entry the reply, or the error for the request
     */
    void handleReply(ListEntry entry);
}
