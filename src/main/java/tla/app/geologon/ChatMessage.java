/*
 * Holds one chat message: its text, an id, and whether it is the user's own.
 */
package tla.app.geologon;

public class ChatMessage {
    public boolean own;
    public String message;
    public String id;

    public ChatMessage(boolean own, String message,String id) {
        super();
        this.own = own;
        this.message = message;
        this.id=id;
    }
}
