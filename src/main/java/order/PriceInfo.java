/*
 * Whole-book price data, with a nested BookPrice holding the same three fields for buying the book
 * on its own.
 */
package order;

/**
 * 整本书的价格信息：status 1 为已购
 */
public class PriceInfo {
    public int status;
    public String price;
    public String priceDesc;
    /**
     * 整本购买的价格，status 1 时按单本购买显示
     */
    public BookPrice bookPrice;

    public static class BookPrice {
        public int status;
        public String price;
        public String priceDesc;
    }
}
