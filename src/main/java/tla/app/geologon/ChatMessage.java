package tla.app.geologon;

/**
 * Plain holder with public, mutable fields, filled by the constructor.
 */
public class ChatMessage {
    public boolean left;
    public String message;
    public String id;

    public ChatMessage(boolean left, String message,String id) {
        super();
        this.left = left;
        this.message = message;
        this.id=id;
    }
}
