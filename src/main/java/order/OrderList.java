/*
 * A list of ordered books, each item giving an id, a name and a price string.
 */
package order;

import java.util.List;

/**
 * 订购列表
 */
public class OrderList {
    public List<OrderListItem> list;

    public static class OrderListItem {
        public int bookId;
        public String bookName;
        public String price;
    }
}
