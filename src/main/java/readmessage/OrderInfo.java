package readmessage;

/**
 * The order notice of a book as the server sends it to the reader (parsed with fastjson); a is
 * the notice shown in the reading menu, null when there is none.
 */
public class OrderInfo {
    public String a;
}
