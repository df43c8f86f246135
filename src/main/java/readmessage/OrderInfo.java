package readmessage;

/**
 * The order notice of a book as the server sends it to the reader (parsed with fastjson); a is
 * the notice shown in the reading menu, null when there is none; banner is the banner the reading
 * menu opens, by its url.
 */
public class OrderInfo {
    public String a;
    public Banner banner;

    public static class Banner {
        public String url;
    }
}
